#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path and makes R and the resource apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-target}"; mkdir -p "$T"; T=$(cd "$T" && pwd)
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
for a in $T/aar/*/*.aar; do
  [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"
done
res=() pkgs=()
for d in $T/aar/main/*/; do
  [ -f "$d/classes.jar" ] && (unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for d in $T/aar/test/*/; do
  [ -d "$T/aar/main/$(basename "$d")" ] && continue
  [ -f "$d/classes.jar" ] && (unzip -qo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*')
done
mkdir -p $T/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
[ -f build/dict.sh ] && bash build/dict.sh "$T/assets"
[ -f native/build.sh ] && bash native/build.sh "$T/native"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.apk
