#!/bin/bash
# Unpacks the library AARs that Maven copied to TARGET/aars, puts their classes into
# TARGET/classes, and runs Debian's aapt over the app's and the libraries' resources: it writes R
# for the app and for each library into R_DIR, and the resource APK that Robolectric reads.
set -e
target=$1; rdir=$2
mkdir -p "$target/aar" "$target/classes" "$rdir"
res=(); pkgs=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar); dir="$target/aar/$name"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        # exit 11: a jar that holds nothing but META-INF
        unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$rdir" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" --extra-packages "$extra"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
P
