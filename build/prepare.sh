#!/bin/bash
# Lays out the build: copies the sources that are in the build (all of src/main/java but those named
# in build/excluded.txt) to $T/src, unpacks the AARs that Maven copied to $T/aars (classes into
# $T/classes, resources for aapt), and runs Debian's aapt once over the app's and the AARs'
# resources. aapt writes R for the app's package and, with the same ids, for every other package
# whose R the code imports.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/src && mkdir -p $T/src $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' \
  | grep -vxF -f ../../../build/excluded.txt | tar -cf - -T -) | tar -xf - -C $T/src
res=(-S src/main/res)
pkgs=cn.com.obrafen:cn.com.obrafen.views:cn.com.ralrinix
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$pkgs"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(readlink -f $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cn.com.obrafen.businessweek
PROPS
