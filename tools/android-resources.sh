#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied into target/,
# merges their classes into the class folders, runs Debian's aapt for R.java and the resource apk,
# and writes the test_config.properties that Robolectric reads.
set -euo pipefail
t=target
unpack() {  # $1: folder of .aar files, $2: class folder their classes go to
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/$(basename "$aar" .aar)
    [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; }
    mkdir -p "$2"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack $t/aars $t/classes
unpack $t/test-aars $t/test-aar-classes

args=(-S src/main/res)
pkgs=()
for d in $t/aar/*; do
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"); fi
done
if [ -d src/main/assets ]; then args+=(-A src/main/assets); fi
mkdir -p $t/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${args[@]}" \
  -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.lorrilor
PROPS
