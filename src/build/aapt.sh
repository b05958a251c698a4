#!/bin/sh
# Compiles the app's res + every AAR's res with aapt1 (Debian's aapt 10.0.0) against API-29 framework-res:
# target/generated-sources/r/**/R.java (the app's R and one R per AAR package) and target/resources.ap_.
# usage: sh aapt.sh <project.basedir> <project.build.directory> [sanitize: true|false]
set -eu
BASE=$1
TARGET=$2
SANITIZE=${3:-true}
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$TARGET/generated-sources/r
STAMP=$TARGET/aapt.stamp
# copy-dependencies never removes an AAR whose version changed, and target/classes keeps its old classes:
# two versions of one artifact in target/aar means a dependency changed since the last clean build
DUP=$(ls "$TARGET/aar" | sed -n 's/\.aar$//p' | sed 's/-[0-9].*$//' | sort | uniq -d)
if [ -n "$DUP" ]; then echo "stale AARs in target/aar ($DUP): run mvn clean" >&2; exit 1; fi
RESCACHE=$TARGET/aar-res   # per-AAR copies of res/, rewritten for aapt1 unless sanitize=false
if [ "$SANITIZE" = false ]; then RESCACHE=$TARGET/aar-res-raw; rm -f "$STAMP"; fi
# skip when nothing changed since the last run (keeps R.java's mtime, so javac's incremental check holds)
if [ -f "$STAMP" ] && [ -f "$TARGET/resources.ap_" ] && [ -z "$(find "$BASE/src/main/AndroidManifest.xml" "$BASE/src/main/res" \
      "$BASE/src/main/assets" "$BASE/src/build" "$TARGET/aar" -newer "$STAMP" -print 2>/dev/null | head -1)" ]; then
  echo "aapt: resources up to date"; exit 0
fi
touch "$STAMP.new"
rm -rf "$GEN" && mkdir -p "$GEN"

# public android:attr names of the framework we compile against (aapt1 rejects any other android:X)
FWA=$TARGET/aapt-framework-attrs.txt
aapt dump resources "$FW" | sed -n 's#^ *spec resource 0x0101[0-9a-f]* android:attr/\([A-Za-z0-9_]*\): flags=0x40000000#\1#p' > "$FWA"

set --    # collects "-S <lib res>" arguments in $@
PKGS=""
for d in "$TARGET"/aar/*/; do
  [ -d "$d/res" ] || continue
  name=$(basename "$d")
  res=$RESCACHE/$name
  if [ ! -d "$res" ]; then   # a copy of the AAR's res, rewritten into what aapt1 accepts
    mkdir -p "$RESCACHE" && rm -rf "$res.tmp" && cp -r "$d/res" "$res.tmp"
    [ "$SANITIZE" = false ] || sh "$BASE/src/build/aapt1-sanitize.sh" "$res.tmp" "$FWA"
    mv "$res.tmp" "$res"
  fi
  set -- "$@" -S "$res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done

ASSETS=""   # git keeps no empty folder
[ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  -S "$BASE/src/main/res" "$@" \
  $ASSETS \
  --extra-packages "calvizo.pusna.push$PKGS" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"
mv "$STAMP.new" "$STAMP"
