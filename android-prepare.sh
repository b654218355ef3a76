#!/bin/bash
# Unpacks the AARs that Maven copied (classes into the class folders), then runs aapt over the
# app's resources and the AARs' resources: R for every package, and resources.ap_ for Robolectric.
set -e
T="$1"; B="$(dirname "$T")"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=(-S "$B/src/main/res"); PKGS=com.echo.navigationbar
for kind in main test; do
  for aar in "$T"/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aars/unpacked/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    out="$T/classes"; [ $kind = test ] && out="$T/test-classes"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ $kind = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES+=(-S "$d/res")
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$PKGS" -F "$T/resources.ap_"
