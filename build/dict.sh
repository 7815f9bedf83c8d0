#!/usr/bin/env bash
# Builds the bundled dictionary asset <dir>/dictPic.jpg from data/dict.sql with Debian's sqlite3: a zip of one
# SQLite file (page size 1024, user_version 1) padded with free pages to MyDBHelper.DATABASE_SIZE bytes.
set -euo pipefail
mkdir -p "$1"; out="$(cd "$1" && pwd)/dictPic.jpg"
cd "$(dirname "$0")/.."
size=69421056 src=data/dict.sql
[ "$out" -nt "$src" ] && [ "$out" -nt build/dict.sh ] && exit 0
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
db="$tmp/dictPic.jpg"
sqlite3 -bail "$db" "PRAGMA page_size=1024;" ".read $src" "PRAGMA user_version=1;" "CREATE TABLE pad(b BLOB);"
n=$(( size / 1024 - $(sqlite3 "$db" "PRAGMA page_count;") ))
# One row of 103 local payload bytes (5 of them record header) and n overflow pages of 1020 bytes; dropping
# the table leaves those pages free, so the file keeps its size.
sqlite3 -bail "$db" "INSERT INTO pad VALUES(zeroblob($(( n * 1020 + 98 ))));" "DROP TABLE pad;"
[ "$(stat -c %s "$db")" -eq "$size" ] || { echo "dict.sh: database is $(stat -c %s "$db") bytes, not $size" >&2; exit 1; }
rm -f "$out"
jar cfM "$out" -C "$tmp" dictPic.jpg
