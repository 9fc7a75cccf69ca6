#!/usr/bin/env bash
# Generate-sources step: unpacks the AARs that Maven copied to target/aar (their classes into
# target/classes), links src/main/res with their resources into target/app.apk for Robolectric
# and writes the AAR packages' R classes. The hand-written R.java stays the app's R.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x generated-sources/aapt
mkdir -p aar-x classes generated-sources/aapt
res=() pkgs=()
for aar in aar/*.aar; do
    d=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F app.apk -m -J generated-sources/aapt
rm generated-sources/aapt/cn/landevo/blueeye/R.java
