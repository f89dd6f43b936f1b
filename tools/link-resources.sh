#!/bin/bash
# Links the app's resources with those of each AAR dependency through Debian's aapt2 (from the aapt
# package), generates R, puts each AAR's classes on the class path (target/classes) and writes
# Robolectric's test_config. Run by Maven (exec-maven-plugin, generate-sources) from the project's root.
# aapt2, not aapt: res/values/public.xml pins anim ids to type 0x01, which aapt refuses ("First type
# is not attr!").
set -euo pipefail
root=$(pwd)
aars=target/aar
out=target/aar-unpacked
flat=target/res-compiled
mkdir -p "$out" "$flat" target/classes/com/android/tools target/generated-sources/r
overlays=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
    overlays+=(-R "$flat/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# App packages whose code reads an unqualified R (or holders built on it) get an R of their own.
packages+=(com.norvalia com.solritra.MMDMR com.nornenix com.ecommerce.modulelib)
extra=$(IFS=:; echo "${packages[*]}")
rm -f "$flat/app.zip"
aapt2 compile --dir src/main/res -o "$flat/app.zip"
# Later overlays win, so the app's own resources come last.
aapt2 link --auto-add-overlay --no-version-vectors \
  --manifest src/main/AndroidManifest.xml "${overlays[@]}" -R "$flat/app.zip" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --java target/generated-sources/r -o target/resources.ap_
cat > target/classes/com/android/tools/test_config.properties <<CONFIG
android_resource_apk=$root/target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.dalsavio
CONFIG
