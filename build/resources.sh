#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar and packages the app's resources with Debian's aapt.
# Usage (run by Maven in generate-sources): bash build/resources.sh <capacitor src/main>
set -euo pipefail
capacitor=$1
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res -S stubs/res -S "$capacitor/res")
packages=com.mobile.auth.gatewayauth
mkdir -p "$target/classes" "$target/aar/test-classes" "$target/aar/unpacked" "$target/generated-sources/aapt"

for aar in "$target"/aar/main/*.aar; do
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
        # Debian's aapt does not take the <id name="..."/> shorthand.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done

# AARs that only the tests bring (Robolectric's androidx.test ones) go onto surefire's class path.
for aar in "$target"/aar/test/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] && continue
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/aar/test-classes" -x 'META-INF/*'
done

aapt package -f --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" -A "$capacitor/assets" \
    -F "$target/resources.ap_" -m -J "$target/generated-sources/aapt" \
    --custom-package com.getcapacitor.android --extra-packages "$packages"

# Robolectric finds the app's resources and manifest through this file on the class path.
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.oblafen.breather
PROPS
