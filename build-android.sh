#!/usr/bin/env bash
# Android build step for Maven, run by exec-maven-plugin in phase generate-sources, after
# maven-dependency-plugin copied the AARs to target/aar-files/{main,test}. It
#  1. unzips each AAR to target/aars/<name>/ (main) or target/test-aars/<name>/ (test only),
#     rewrites the little aapt2-only syntax that aapt v1 rejects, and unzips its classes.jar
#     (and libs/*.jar) into target/classes or target/test-classes: that puts them on the
#     compile and test class paths;
#  2. links app res + every AAR's res with aapt v1 against framework-res.apk
#     -> target/resources.ap_ and R.java for the app and every library package;
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resources.
# usage: build-android.sh <target dir> <app package>
set -euo pipefail
T="$1"; PKG="$2"
BASE="$(cd "$(dirname "$0")" && pwd)"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$BASE/src/main/AndroidManifest.xml"

# A changed set of AARs (version bump, added/removed library): start the Android parts afresh.
list=$(cd "$T/aar-files" && ls main test 2>/dev/null)
if [ "$list" != "$(cat "$T/aars.list" 2>/dev/null)" ]; then
  rm -rf "$T/aars" "$T/test-aars" "$T/classes" "$T/test-classes" "$T/resources.ap_"
fi

explode() { # $1 = dir of .aar files, $2 = dir to unzip them into, $3 = class output dir
  mkdir -p "$2" "$3"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d="$2/$(basename "$a" .aar)"
    [ -f "$d/.done" ] && continue
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt2-only syntax in AAR values that aapt v1 rejects:
      #  <id name="x"/>                                    -> <item type="id" name="x"/>
      #  <attr format="f" name="android:x"/> in a styleable -> <attr name="android:x"/>
      find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e '
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
        s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;' {} +
      #  forward reference "@id/x" (declared further down) -> "@+id/x" in layouts, menus, xml
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$3"
    done
    touch "$d/.done"
  done
}
explode "$T/aar-files/main" "$T/aars" "$T/classes"
explode "$T/aar-files/test" "$T/test-aars" "$T/test-classes"
echo "$list" > "$T/aars.list"
rm -rf "$T/aar-files"   # copy-dependencies never deletes: an old version's file would linger

# The bundled transit database: src/main/sql/transit.sql -> SQLite (sqlite3) -> XZ (xz -T1: one
# thread, one block) -> src/main/assets/transit.sl3 (git-ignored), which the app copies on first
# run. Made again only when the SQL is newer than the asset.
SQL="$BASE/src/main/sql/transit.sql"
DB_ASSET="$BASE/src/main/assets/transit.sl3"
if [ ! -f "$DB_ASSET" ] || [ "$SQL" -nt "$DB_ASSET" ]; then
  mkdir -p "$(dirname "$DB_ASSET")"
  rm -f "$T/transit.sqlite"
  sqlite3 -bail "$T/transit.sqlite" < "$SQL"
  xz -T1 -6 -c "$T/transit.sqlite" > "$DB_ASSET.tmp"
  mv "$DB_ASSET.tmp" "$DB_ASSET"
  rm -f "$T/transit.sqlite"
fi

res_args=(-S "$BASE/src/main/res")   # first -S wins: the app's own res, then the libraries'
extra=()
for d in "$T"/aars/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  # an R class for every library whose R.txt is not empty (its classes read R.<type>.<name>
  # of their own package, also for resources of the libraries below it)
  [ -s "$d/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && extra+=("$p")
done
extra_args=()
[ ${#extra[@]} -gt 0 ] && extra_args=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)")
asset_args=(); [ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

# skip when nothing changed, so R.java keeps its timestamp and javac need not recompile
if [ ! -f "$T/resources.ap_" ] || [ -n "$(find "$MANIFEST" "$BASE/src/main/res" "$T/aars" \
      ${asset_args[1]:+"${asset_args[1]}"} -newer "$T/resources.ap_" -print -quit)" ]; then
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" -I "$FRAMEWORK" "${extra_args[@]}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$PKG
PROPS
