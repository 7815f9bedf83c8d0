#!/usr/bin/env bash
# Builds the JNI library libsoundstretch.so into the given folder, beside libsoundtouch.so, a link
# to Debian's SoundTouch library (libsoundtouch-dev), the name that System.loadLibrary asks for.
set -euo pipefail
out="${1:?usage: build.sh OUTPUT_DIR}"
mkdir -p "$out"; out=$(cd "$out" && pwd)
cd "$(dirname "$0")"
lib=$(dpkg -L libsoundtouch-dev | grep '/libSoundTouch\.so$' | head -1)
[ -n "$lib" ] || { echo "libSoundTouch.so not found: install libsoundtouch-dev" >&2; exit 1; }
ln -sf "$(readlink -f "$lib")" "$out/libsoundtouch.so"
[ "$out/libsoundstretch.so" -nt soundstretch.cpp ] && [ "$out/libsoundstretch.so" -nt build.sh ] && exit 0
java_home=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
g++ -shared -fPIC -O2 -o "$out/libsoundstretch.so" soundstretch.cpp \
  -I"$java_home/include" -I"$java_home/include/linux" $(pkg-config --cflags --libs soundtouch)
