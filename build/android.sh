#!/usr/bin/env bash
# Build step for Maven (generate-sources): puts each AAR's classes.jar into target/classes (test
# AARs into target/test-classes), links the app's and the AARs' resources with Debian's aapt against
# Debian's framework-res.apk (R classes for the app and every AAR package, and the resource APK),
# and points Robolectric at them.
set -euo pipefail
base=$1; t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(); pkgs=()
abrir() { # $1 aar folder, $2 classes folder
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    d=${f%.aar}
    if [ ! -d "$d" ]; then
      unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
      # Debian's aapt (v1) reads no <id name=.../> and no <macro> tags in values
      find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<macro [^>]*>[^<]*</macro>##g' -e '/<attr name="android:lStar"[^>]*\/>/d' {} +
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
}
abrir "$t/aar" "$t/classes"
abrir "$t/aar-test" "$t/test-classes"
aapt package -f --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# Debian's aapt writes one flat R.java: file it under its package and copy it for each AAR package
for p in com.jalrimex.sonora "${pkgs[@]}"; do
  mkdir -p "$t/generated-sources/r/${p//.//}"
  sed "s/^package .*;/package $p;/" "$t/generated-sources/r/R.java" > "$t/generated-sources/r/${p//.//}/R.java"
done
rm "$t/generated-sources/r/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.jalrimex.sonora
PROPS
