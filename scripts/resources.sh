#!/usr/bin/env bash
# Does for the AARs what Maven can't: puts each AAR's classes.jar (and libs/*.jar) into
# target/classes, then runs Debian's aapt over the app's res and every AAR's res and assets to make
# R for the app and each AAR package, and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
aars="$1"
target=target
gen="$target/generated-sources/r"
assets="$target/aar-assets"
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"
rm -rf "$assets" && mkdir -p "$assets"
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}/"
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$dir"res ] && res_args+=(-S "$dir"res)
    [ -d "$dir"assets ] && cp -r "$dir"assets/. "$assets"/
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A "$assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"
root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$target/resources.ap_
android_custom_package=kava.mymedia
PROPS
