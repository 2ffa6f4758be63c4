#!/usr/bin/env bash
# Puts the AARs that Maven copied to <build dir>/aars on the class path and makes R with aapt.
# Main-scope AAR classes go to <build dir>/classes, test-scope ones to <build dir>/test-classes.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar"
res=() pkgs=()
for dir in "$out"/aars/*/; do
  scope=$(basename "$dir")
  dest=$out/classes
  [ "$scope" = test ] && dest=$out/test-classes
  for aar in "$dir"*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    x=$out/aar/$name
    rm -rf "$x" && mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$dest" || [ $? -eq 11 ]; }  # 11: an empty jar
    done
    [ "$scope" = test ] && continue
    [ -n "$(ls -A "$x/res" 2>/dev/null)" ] && res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  done
done
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$top/src/main/res" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.app.posterity
PROPS
