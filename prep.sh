#!/bin/sh
# Unpacks the aars copied to target/libs: classes into target/classes, resources for aapt; runs aapt for R and
# target/resources.ap_; writes the test config that points Robolectric at them.
set -e
mkdir -p target/aar target/classes target/generated-sources/r target/test-libs/com/android/tools
res=""; pkgs=""
for aar in target/libs/*.aar; do
  name=$(basename "$aar" .aar)
  case $name in monitor-*) unzip -o -q -p "$aar" classes.jar > target/test-libs/androidx-test-monitor.jar; continue;; esac
  d=target/aar/$name
  unzip -o -q "$aar" -d $d
  if [ -f $d/classes.jar ]; then unzip -o -q $d/classes.jar -d target/classes -x 'META-INF/*'; fi
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
  $( [ -d src/main/assets ] && echo -A src/main/assets )
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.mivorio.dev854418.app973990\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-libs/com/android/tools/test_config.properties
