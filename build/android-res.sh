#!/usr/bin/env bash
# Links the app's resources with Debian's aapt (version 1), the way the Android build would:
#  - the AARs (copied to target/aar-files) are unpacked into target/aars/<artifact>; they give their
#    classes (into target/classes) and res;
#  - aapt links src/main/res over the AARs' res into target/resources.ap_ and writes the R classes
#    of the app and of every AAR package that has resources into target/generated-sources/r;
#  - Robolectric finds the result through com/android/tools/test_config.properties.
# Usage: android-res.sh <project dir> <build dir> <ASM class path for build/Jetify.java>
set -euo pipefail
base=$1
out=$2
asm=$3
aars=$out/aars
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

mkdir -p "$out/classes" "$out/aar-res" "$out/generated-sources/r" "$aars"

for aar in "$out"/aar-files/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
done

# AAR classes go where javac, kotlinc and the tests see them
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    stamp=$out/aar-res/.$name.classes
    if [ ! -e "$stamp" ]; then
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
        done
        touch "$stamp"
    fi
done
# The SmartRefreshLayout and RoundedImageView AARs still name the old support library: give them the AndroidX names
if [ ! -e "$out/aar-res/.jetified" ]; then
    java -cp "$asm" "$base/build/Jetify.java" "$out/classes/com/scwang" "$out/classes/com/makeramen"
    touch "$out/aar-res/.jetified"
fi

# AAR res, with the <id name="x"/> form that aapt 1 rejects rewritten
res_args=(-S "$base/src/main/res")
packages=()
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    copy=$out/aar-res/$name
    if [ ! -d "$copy" ]; then
        cp -r "$dir/res" "$copy"
        { grep -rl '<id name=' "$copy" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
    fi
    res_args+=(-S "$copy")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
packages+=(com.talmerex.libvideoplayer)
extra=$(IFS=:; echo "${packages[*]}")

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" "${assets[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" \
    -F "$out/resources.ap_"

# Robolectric's view of the app
config=$out/classes/com/android/tools
mkdir -p "$config"
{
    echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
    echo "android_resource_apk=$out/resources.ap_"
    echo "android_merged_assets=$base/src/main/assets"
    echo "android_custom_package=com.talmerex.robrtc"
} > "$config/test_config.properties"
