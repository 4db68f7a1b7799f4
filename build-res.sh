#!/bin/bash
# Unpacks the AARs that the dependency plugin copied into target/, puts their classes on the class
# paths, and runs Debian's aapt once over the app's res/ and theirs: it writes R for the app and for
# every library package, and the resource apk that Robolectric reads through test_config.properties.
set -e
cd target
for a in aars/*.aar test-aars/*.aar; do
    d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
    out=classes; case $a in test-aars/*) out=test-classes;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
done
res=(); pkgs=()
for d in aars/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.priletia.easyvideodownload\n' \
    "$(cd ..; pwd)/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
