#!/usr/bin/env bash
# Gathers the compile set: links every .java/.kt file of src/main/java and of each stubs/<name>/ folder
# into target/compile-src, except the files that the pom's compile.excludes leaves out (shell patterns on
# paths relative to their source root, space separated; '*' also matches '/').
set -euo pipefail
BASEDIR=${1:?basedir}; TARGET=${2:?build dir}; EXCLUDES=${3:-}
OUT=$TARGET/compile-src
rm -rf "$OUT"; mkdir -p "$OUT"
set -f; PATTERNS=($EXCLUDES); set +f
n=0; left=0
for root in "$BASEDIR/src/main/java" "$BASEDIR"/stubs/*/; do
  [ -d "$root" ] || continue
  while IFS= read -r -d '' f; do
    rel=${f#"$root"/}; rel=${rel#/}
    skip=0
    for p in "${PATTERNS[@]}"; do [[ $rel == $p ]] && { skip=1; break; }; done
    if [ $skip = 1 ]; then left=$((left+1)); continue; fi
    mkdir -p "$OUT/$(dirname "$rel")"; ln -sf "$f" "$OUT/$rel"; n=$((n+1))
  done < <(find "$root" \( -name '*.java' -o -name '*.kt' \) -print0)
done
echo "compile-set.sh: $n source files in the build, $left left out"
