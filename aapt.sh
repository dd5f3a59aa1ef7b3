# Unpacks the AARs and links all resources with aapt.
set -e
c=node_modules/@capacitor/android/capacitor/src/main r="-S $c/res" p=com.getcapacitor.android
for a in target/dependency/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d target/classes
  [ ! -d $d/res ] || { grep -rl '<id ' $d/res | xargs -r sed -i 's/<id /<item type="id" /'
    r="$r -S $d/res" p="$p:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; }
done
mkdir -p target/gen target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  $r -A $c/assets -J target/gen --custom-package com.getcapacitor.android --extra-packages $p -F target/app.apk
printf "android_resource_apk=$PWD/target/app.apk\nandroid_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  > target/test-classes/com/android/tools/test_config.properties
