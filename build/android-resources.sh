#!/usr/bin/env bash
# Puts the Android libraries (aar) on Maven's class path and runs Debian's aapt on the resources:
# called by pom.xml in generate-sources with the build directory as its one argument.
set -euo pipefail
out=$1
cd "$(dirname "$0")/.."
x=$out/aars/x
rm -rf "$x" && mkdir -p "$x" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=() packages=()
for scope in main test; do
  [ "$scope" = main ] && into=$out/classes || into=$out/test-classes
  for aar in "$out"/aars/$scope/*.aar; do
    d=$x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$into" 2>/dev/null || [ $? -eq 11 ]; }
    done
    [ "$scope" = main ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}"):tr.priviria.views
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
