#!/usr/bin/env bash
# Unpacks the classes of each AAR on the class paths and links the app's resources with the AARs'
# resources through Debian's aapt. Writes:
#   target/classes            the main AARs' classes (so javac and the tests see them)
#   target/aar-test/classes   the test-only AARs' classes
#   target/generated-sources/r  R.java for the app and each library package with resources
#   target/resources.ap_      the resource package Robolectric loads (test_config.properties points at it)
# Argument: framework-res.apk. The AARs come from target/aar-files/{main,test} (maven-dependency-plugin).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework="$1"
mkdir -p "$target/classes" "$target/aar-test/classes" "$target/aar" "$target/generated-sources/r" \
    "$target/test-classes/com/android/tools"

res_args=(); packages=()
for aar in "$target"/aar-files/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        touch "$dir/.done"
    fi
    dest="$target/classes"
    [ -f "$target/aar-files/main/$name.aar" ] || dest="$target/aar-test/classes"
    if [ -f "$dir/classes.jar" ] && [ ! -f "$dest/.$name" ]; then
        unzip -q -o "$dir/classes.jar" -d "$dest" || [ $? -eq 1 ]  # 1: a warning, such as an empty jar
        touch "$dest/.$name"
    fi
    # Intercom's layouts use flexbox attributes, and flexbox is not served: its resources stay out.
    if [ "$dest" = "$target/classes" ] && [ -d "$dir/res" ] && [ -s "$dir/R.txt" ] \
            && [[ "$name" != intercom-sdk-base-* ]]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.ce.android.base.app
PROPS
