#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin:list
# has written every <type>aar</type> dependency, with its path in the local repository, to <build>/aars.txt.
#   0. unzips each aar into <build>/aars/<name>/;
#   1. unzips each aar's classes.jar (+ libs/*.jar) into <build>/classes, so kotlinc, javac
#      and surefire all see them (Maven itself never puts an .aar on a classpath);
#   2. jetifies old android.support.* references (tools/Jetify.java);
#   3. runs Debian's aapt over src/main/res + every aar's res/ -> R.java for the app package
#      and for each aar package whose code uses its R (--extra-packages), and the resource apk
#      (resources.ap_) that Robolectric loads in binary-resources mode;
#   4. writes com/android/tools/test_config.properties (Robolectric's build-system API).
#   5. copies src/main/java less the files named in left-out.txt to <build>/app-src (the main source root).
# Usage: android-prep.sh <basedir> <build-dir> <app-package>
set -euo pipefail
base=$1 build=$2 pkg=$3
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aapt=${AAPT:-aapt}
aars=$build/aars
xz() { # xz <zip> <dest-dir>: unzip, or the JDK's jar tool where unzip is missing
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

if ! command -v "$aapt" >/dev/null || [ ! -f "$fw" ]; then
  echo "android-prep: needs Debian's aapt and $fw (apt-get install aapt android-framework-res)" >&2
  exit 1
fi

# ---- 0. unpack aars ------------------------------------------------------------------------
rm -rf "$aars"; mkdir -p "$aars"
n=0
while IFS=: read -r g a _type v _scope f; do    # g:a:aar:v:scope:/abs/path/a-v.aar (no classifiers here)
  xz "$f" "$aars/$g.$a-$v"
  n=$((n+1))
done < <(grep -E ':aar:.*\.aar$' "$build/aars.txt" | sed 's/^[[:space:]]*//')
echo "android-prep: $n aars"

# ---- 1+2. aar classes ------------------------------------------------------------------
stage=$build/aar-classes
rm -rf "$stage"; mkdir -p "$stage" "$build/classes"
while IFS= read -r jar; do
  xz "$jar" "$stage"
done < <(find "$aars" \( -name classes.jar -o -path '*/libs/*.jar' \) | sort)
rm -f "$stage/META-INF/MANIFEST.MF"
# only the prefixes Jetify.java maps: androidx.core itself still ships android/support/v4/** AIDL classes
mapfile -t old < <(grep -rlE --include='*.class' 'android/support/(annotation|v7)/' "$stage" || true)
if [ ${#old[@]} -gt 0 ]; then
  echo "android-prep: jetifying ${#old[@]} class files"
  java "$base/tools/Jetify.java" "${old[@]}"
fi
cp -a "$stage/." "$build/classes/"
# kotlinc hides nested classes found in its own output directory (FragmentActivity's supertypes):
# it writes through this link, so it reads target/classes as a plain classpath entry
ln -sfn classes "$build/kotlin-classes"

# ---- 3. resources ------------------------------------------------------------------------
# aapt (v1) cannot read two things that AGP/aapt2-era aars contain; rewrite the unpacked copies:
#  - <id name="x"/>                       -> <item type="id" name="x"/>   ("Found tag id where item is expected")
#  - <attr format=".." name="android:x"/> -> <attr name="android:x"/>     ("Attribute android:x has already been defined")
find "$aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
# -S order = priority (first wins): app, then aars (sorted: deterministic, not Gradle's order).
res_dirs=("$base/src/main/res")
pkgs=()
while IFS= read -r d; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_dirs+=("$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$p" ] && [ "$p" != "$pkg" ]; then pkgs+=("$p"); fi
done < <(find "$aars" -name AndroidManifest.xml -printf '%h\n' | sort)
# R classes only for aar packages whose classes (or our sources) reference <pkg>.R: 19 of 68 here.
# Generating all 68 made javac spend ~35 s on R.java alone.
used_r=$( { grep -rhoaE '[A-Za-z0-9_/]+/R\$[a-z]+' --include='*.class' "$stage" | sed 's#/R\$.*##' | tr / . || true
            grep -rhoE '\b[a-z][a-z0-9_]*(\.[a-z0-9_]+)+\.R\.' "$base/src" 2>/dev/null | sed 's/\.R\.$//' || true
          } | sort -u)
extra=$(comm -12 <(printf '%s\n' "${pkgs[@]}" | sort -u) <(echo "$used_r") | paste -sd: -)
# aapt (v1) rejects a forward @id/x whose @+id/x comes later (material's layouts do that) and a
# <public type="id"> whose id only comes from a layout: declare every @+id once in values/.
idres=$build/generated-res/ids
rm -rf "$idres"; mkdir -p "$idres/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${res_dirs[@]}" || true; } | sed 's#@+id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$idres/values/ids.xml"
res_dirs+=("$idres")
res_args=(); for d in "${res_dirs[@]}"; do res_args+=(-S "$d"); done

gen=$build/generated-sources/aapt
out=$build/robolectric
rm -rf "$gen"; mkdir -p "$gen" "$out"
asset_args=()
if [ -d "$base/src/main/assets" ]; then asset_args=(-A "$base/src/main/assets"); fi
"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
  -I "$fw" -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"
echo "android-prep: R.java for $pkg + $(echo "$extra" | tr ':' '\n' | wc -l) library packages, $(( ${#res_args[@]} / 2 )) res dirs"

# ---- 4. Robolectric build-system properties -------------------------------------------------
tc=$build/generated-test-resources/robolectric/com/android/tools
mkdir -p "$tc"
cat > "$tc/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
EOF

# ---- 5. the app's sources: src/main/java less the files named in left-out.txt -------------------
app=$build/app-src
rm -rf "$app"; mkdir -p "$app"
cp -a "$base/src/main/java/." "$app/"
left=$( { grep -vE '^[[:space:]]*(#|$)' "$base/left-out.txt" 2>/dev/null || true; } )
while IFS= read -r f; do [ -n "$f" ] && rm -f "$app/$f"; done <<< "$left"
echo "android-prep: $(find "$app" -type f | wc -l) app sources, $(grep -c . <<< "$left" || true) left out"
