#!/bin/bash
# Run by exec-maven-plugin (generate-sources) from the project dir; $1 = framework-res.apk.
# maven-dependency-plugin has copied the AARs to target/aar/{main,test}/. For each AAR:
#   classes.jar -> unpacked into target/classes (main) or target/test-classes (test AARs);
#   res/        -> one more aapt -S, after the app's own res (--auto-add-overlay);
#   package     -> aapt --extra-packages, so the library's R class exists (classes.jar has none).
# Then aapt writes R.java for all those packages plus target/resources.ap_, and
# target/test-classes/com/android/tools/test_config.properties tells Robolectric where it is.
set -euo pipefail
FW=$1; B=$PWD; T=$B/target
# While the whole tree does not compile, only the files in subset.txt (closed under references,
# kept by subset.sh) are copied to target/subset, the build's source folder.
rm -rf "$T/subset"; mkdir -p "$T/subset"
(cd "$B/src/main/java" && xargs -r -a "$B/subset.txt" cp --parents -t "$T/subset")
APP_EXTRA_PKG=com.galmeren.eas.mobile          # R also as com.galmeren.eas.mobile.R
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
S=(-S "$B/src/main/res"); PKGS=$APP_EXTRA_PKG
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  kind=$(basename "$(dirname "$aar")")
  d=$T/aar/x/$(basename "$aar" .aar); mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  out=$T/classes; [ "$kind" = test ] && out=$T/test-classes
  if [ -f "$d/classes.jar" ]; then (cd "$out" && jar xf "$d/classes.jar" && rm -rf META-INF); fi
  [ "$kind" = test ] && continue
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
A=(); [ -d "$B/src/main/assets" ] && A=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${S[@]}" "${A[@]}" -I "$FW" \
  --extra-packages "$PKGS" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# Robolectric's build-system API (4.18.1 reads only android_merged_manifest,
# android_resource_apk and android_custom_package; assets come from the apk)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
