#!/bin/bash
# Build step run by Maven (pom.xml): puts the classes of each AAR in target/aars on the class path
# (target/classes), links src/main/res with the AARs' res through Debian's aapt into R.java and
# target/resources.ap_, and writes the config by which Robolectric finds them.
set -e
framework=$1
T=target
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
res="" packages=""
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  if unzip -l "$aar" classes.jar > /dev/null 2>&1; then
    unzip -p "$aar" classes.jar > $T/aar-res/$name.jar
    unzip -qo $T/aar-res/$name.jar -d $T/classes
  fi
  if unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' -d $T/aar-res/$name
    # aapt 1 rejects <id name="x"/>
    find $T/aar-res/$name/res -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res="$res -S $T/aar-res/$name/res"
    packages="$packages:$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "${packages#:}" -I "$framework" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.brineria.czyyyft
PROPS
