#!/usr/bin/env bash
# generate-sources step: the AARs' classes, R.java with the resource APK (one aapt call, so the ids
# agree), and Robolectric's test_config.properties. Run from the project's root by Maven.
set -euo pipefail
t=target
# Main AARs' classes go into target/classes (the compiler's output, so on every class path);
# test-only AARs keep their classes.jar beside them for surefire.
mkdir -p $t/classes
for a in $t/aar/*.aar $t/aar-test/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; mkdir -p "$d"
  (cd "$d" && jar xf "../$(basename "$a")" classes.jar)
  case $a in $t/aar/*) (cd $t/classes && jar xf "../../$d/classes.jar" && rm -rf META-INF) ;; esac
done
mkdir -p $t/generated-sources/r
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -F $t/resources.ap_ \
  -M src/main/AndroidManifest.xml -S src/main/res "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zallarix.zmgamesdk\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
