#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, merges their classes into target/aar-classes,
# and has Debian's aapt make R (for the app and every AAR package) and the resource APK that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar" "$target/aar-classes" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/aar-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
packages=()
resources=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d "$target/aar-classes"
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    # The AndroidX 1.0.0 resources redefine support-compat 28 attributes: their packages get R,
    # their res/ stays out.
    if [ -d "$dir/res" ] && [[ "$(basename "$aar")" != androidx.* ]]; then
        resources+=(-S "$dir/res")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=au.com.zaltenia.yesmoustache
PROPERTIES
