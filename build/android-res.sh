#!/usr/bin/env bash
# Called by the pom at generate-sources, after the AARs were copied to target/aar/{main,test}:
# unpacks their classes onto the class path, makes R (app and library packages) and the resource
# table with Debian's aapt, and writes Robolectric's test_config.properties.
# Usage: android-res.sh <project basedir> <build directory>
set -euo pipefail
BASE=$(cd "$1" && pwd); mkdir -p "$2"; T=$(cd "$2" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/aapt"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/aapt" "$T/classes" "$T/test-classes/com/android/tools"
for scope in main test; do
  dest="$T/classes"; [ $scope = test ] && dest="$T/test-classes"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    x="$T/aar-x/$scope/$(basename "$aar" .aar)"
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    for j in "$x/classes.jar" "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

res_args=(-S "$BASE/src/main/res"); pkgs=()
for x in "$T/aar-x/main"/*/; do
  if [ -d "$x/res" ]; then
    # aapt v1 does not know aapt2's <id name="x"/>.
    find "$x/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    res_args+=(-S "$x/res")
  fi
  pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n1)")
done

# A small "android" package with platform attributes newer than API 29 (androidx.core's lStar).
S="$BASE/src/main/aapt-framework-supplement"
aapt package -f -x -M "$S/AndroidManifest.xml" -S "$S/res" -F "$T/aapt/supplement.apk"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" -I "$T/aapt/supplement.apk" "${res_args[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | grep . | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | { grep -vE '0x01010647, entry index|entry count inconsistent|sRGB profile' || true; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.rallalix.goosechase
PROPS
