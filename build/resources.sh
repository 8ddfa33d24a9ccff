#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the AARs' classes on the class path and compiles
# src/main/res with Debian's aapt into target/aapt/resources.ap_, the APK that Robolectric loads, with
# the ids of the committed R.java (build/PublicXml.java).
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
out=target/aapt
for scope in provided test; do
  dest=target/classes; [ "$scope" = test ] && dest=target/test-classes
  mkdir -p "$dest"
  for aar in target/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    stamp="$dest/.aar-$(basename "$aar")"
    [ -e "$stamp" ] && continue
    tmp=$(mktemp -d)
    unzip -q -o "$aar" classes.jar -d "$tmp"
    # a classes.jar that holds only META-INF makes unzip exit 11
    unzip -q -o "$tmp/classes.jar" -x 'META-INF/*' -d "$dest" || [ $? = 11 ]
    rm -rf "$tmp"; touch "$stamp"
  done
done
rm -rf "$out"; mkdir -p "$out/gen/values"
java build/PublicXml.java ids src/main/java/com/bm/zxjy/R.java "$out/gen/values/ids.xml"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
pack() {
  aapt package -f -M src/main/AndroidManifest.xml -I "$framework" -S "$out/gen" -S src/main/res \
    --auto-add-overlay "${assets[@]}" -F "$1"
}
pack "$out/pass1.ap_"
aapt dump resources "$out/pass1.ap_" > "$out/pass1.txt"
java build/PublicXml.java public src/main/java/com/bm/zxjy/R.java "$out/pass1.txt" "$out/gen/values/public.xml"
pack "$out/resources.ap_"
