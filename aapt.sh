#!/bin/bash
# Unpacks AAR classes into target/classes, merges library resources and runs aapt.
set -e
T=target; A=$T/aar
mkdir -p $T/classes $T/res $T/generated-sources/r
S=""; P=""
for f in $A/*.aar; do d=${f%.aar}; [ -d $d ] || unzip -q -o $f -d $d; done
for d in $A/*/; do
  n=$(basename $d)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../../$d/classes.jar -x 'META-INF/*')
  case $n in com.android.support.*) continue;; esac  # support-library resources clash with androidx.core; only their classes are needed
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    rm -rf $T/res/$n; cp -r $d/res $T/res/$n
    S="$S -S $T/res/$n"; P="$P:$(grep -m1 -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
find $T/res -name '*.xml' | xargs sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g; /<attr name="android:lStar"\/>/d; s/ android:lStar="[^"]*"//g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} \
  -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_
# androidx.core still reads ColorStateListItem_android_lStar (dropped above): give it the index of
# the library's own lStar, which it reads in its place.
find $T/generated-sources/r -name R.java | xargs sed -i 's/^\( *public static final int ColorStateListItem\)_lStar = \([0-9]*\);/&\n\1_android_lStar = \2;/'
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dorrevex.universalapp
android_merged_assets=$PWD/src/main/assets
EOP
