#!/usr/bin/env bash
# Build step run by pom.xml: unpacks the AARs that Maven copied out and puts their classes into target/classes
# (test AARs into target/test-classes), then makes R and target/resources.ap_ from the app's and
# the AARs' resources with Debian's aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for a in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
    mkdir -p "${a%.aar}" && (cd "${a%.aar}" && jar xf "$a")
done
for d in "$t"/aar-test/*/; do (cd "$t/test-classes" && jar xf "$d/classes.jar"); done
res=(-S src/main/res) pkgs=
for d in "$t"/aar/*/; do
    [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs=$pkgs${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf '%s\n' "android_resource_apk=$t/resources.ap_" "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
    "android_custom_package=com.teltetor.mssheet2" > "$t/test-classes/com/android/tools/test_config.properties"
