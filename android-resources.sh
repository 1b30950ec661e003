#!/usr/bin/env bash
# Build step run by the pom before compile: Maven puts no AAR on a class path, so this unpacks
# each AAR's classes (and libs/*.jar) into the class folders, then links the app's resources with
# those of the AARs in one call of Debian's aapt, which writes R for the app and each library
# package, and the resource apk that Robolectric reads.
# Arguments: the build folder (target) and the folder for the generated R sources.
set -euo pipefail
cd "$(dirname "$0")"
target=$1
gen=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

# unpack AAR_FOLDER CLASS_FOLDER: classes of every AAR in the folder; prints the unpacked folders
unpack() {
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    echo "$dir"
  done
}

unpack "$target/aar-test" "$target/test-classes" >/dev/null
res=(-S src/main/res)
packages=()
for dir in $(unpack "$target/aar" "$target/classes"); do
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.cardview keeps the R that the project ships in src/main/java.
  [ "$package" = androidx.cardview ] || packages+=("$package")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res[@]}" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(readlink -f "$target/resources.ap_")
android_merged_manifest=$(readlink -f src/main/AndroidManifest.xml)
android_merged_assets=$(readlink -f src/main)/assets
android_custom_package=com.net.netlunchmobile
PROPS
