#!/usr/bin/env bash
# Called by the pom before compiling: build-res.sh LOCAL_REPOSITORY AAR...
# Maven puts no AAR on a class path, so each AAR is unpacked into a folder named after its
# repository path and its classes.jar into the main output folder; Debian's aapt then builds R
# and the resource apk, and the test class path gets the config that tells Robolectric of them.
set -e
repo=$1
shift
res=()
packages=()
mkdir -p target/aar target/classes target/generated-sources/r target/test-classes/com/android/tools
for aar in "$@"; do
    dir=target/aar/$(dirname "${aar#"$repo"/}" | tr / _)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r -F target/resources.apk
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.apk
android_custom_package=dalvelio.kabuto.animaker
EOF
