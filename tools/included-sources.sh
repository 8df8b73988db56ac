#!/usr/bin/env bash
# Copies src/main/java to target/included-sources, less the paths listed in tools/excluded-sources.txt
# (first-commit files that do not compile yet; one path or glob per line, relative to src/main/java).
# Usage: included-sources.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE=$1
DEST=$2/included-sources
rm -rf "$DEST"
mkdir -p "$DEST"
cp -r "$BASE/src/main/java/." "$DEST/"
cd "$DEST"
while IFS= read -r line; do
  line=${line%%#*}
  line=$(echo "$line" | xargs)
  [ -n "$line" ] || continue
  # shellcheck disable=SC2086
  rm -rf $line
done < "$BASE/tools/excluded-sources.txt"
find . -type d -empty -delete
