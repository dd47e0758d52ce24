#!/bin/bash
# Unpacks the AARs onto the class paths, makes R with Debian's aapt and writes Robolectric's config.
# Run by Maven (generate-sources) from the project's root.
set -euo pipefail

need=()
command -v aapt >/dev/null || need+=(aapt)
command -v unzip >/dev/null || need+=(unzip)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi

root=$(pwd)
out=target
rm -rf $out/unpacked $out/generated-sources/aapt
mkdir -p $out/unpacked $out/classes $out/test-classes $out/generated-sources/aapt $out/robolectric/com/android/tools

res_args=()
packages=()
for kind in main test; do
    classes=$out/classes
    [ $kind = test ] && classes=$out/test-classes
    for aar in $out/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=$out/unpacked/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d $classes -x 'META-INF/*'; fi
        done
        if [ $kind = main ]; then
            if [ -d "$dir/res" ]; then
                # aapt v1 rejects the <id name="x"/> shorthand.
                { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
                res_args+=(-S "$dir/res")
            fi
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/aapt --extra-packages "$extra" \
    -F $out/resources.ap_

cat > $out/robolectric/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.oblalix.notifications
PROPS
