#!/usr/bin/env bash
# Puts the AAR dependencies on the class path and compiles the app's own resources.
#  - each AAR listed in $target/aars.txt: classes.jar and libs/*.jar unpacked into target/classes,
#    and an R class for its package (build/r_classes.py) in target/generated-sources/r;
#  - src/main/res and the manifest: aapt makes the app's R and resources.ap_;
#  - Robolectric's test_config.properties points at them.
set -euo pipefail
target=$1
top=$(pwd)
classes=$target/classes
rdir=$target/generated-sources/r
work=$target/aars
# A changed AAR list starts the unpacked classes afresh, so no class of an older version stays.
if ! cmp -s "$target/aars.txt" "$work/aars.txt"; then
  rm -rf "$work" "$classes" "$rdir"
fi
mkdir -p "$classes" "$rdir" "$work" "$target/android" "$target/test-classes/com/android/tools"

list=()
if [ -s "$target/aars.txt" ]; then IFS=: read -r -a list < "$target/aars.txt" || true; fi
for aar in "${list[@]}"; do
  dir=$work/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" classes.jar 'libs/*.jar' AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes" >/dev/null
    done
  fi
done
cp "$target/aars.txt" "$work/aars.txt" 2>/dev/null || true
framework=/usr/share/android-framework-res/framework-res.apk
python3 "$top/build/r_classes.py" "$work" "$rdir" "$framework"

aapt package -f -m -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" -I "$framework" \
  -J "$rdir" -F "$target/android/resources.ap_"

package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$top/src/main/AndroidManifest.xml" | head -n 1)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=$package
PROPS
