#!/usr/bin/env bash
# Run by Maven (generate-sources): puts every AAR's classes into target/classes and has Debian's
# aapt make R for the app and each AAR package, and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar"

# React Native 0.63.4 ships its AAR inside its npm package.
RN="$T/aar/react-native-0.63.4.aar"
if [ ! -f "$RN" ]; then
    cache="${HOME}/.cache/netcancer-rn"
    if [ ! -f "$cache/react-native-0.63.4.aar" ]; then
        mkdir -p "$cache"
        (cd "$cache" && npm pack --silent react-native@0.63.4 >/dev/null \
            && tar xzf react-native-0.63.4.tgz --strip-components=7 \
               package/android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar \
            && rm react-native-0.63.4.tgz)
    fi
    cp "$cache/react-native-0.63.4.aar" "$RN"
fi

res=() packages=()
for aar in "$T"/aar/*.aar; do
    dir="$T/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        # aapt 1 reads <item type="id" name="x"/>, not the newer <id name="x"/>.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" >/dev/null
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

fw="$T/framework-res.apk"
[ -f "$fw" ] || (cd "$T/framework-res" && jar cfM0 ../framework-res.apk resources.arsc AndroidManifest.xml)

appres=()
[ -d src/main/res ] && appres=(-S src/main/res)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${appres[@]}" "${res[@]}" "${assets[@]}" -I "$fw" --extra-packages "$extra" -F "$T/resources.ap_"
# The first commit holds the app's Manifest class; aapt's copy would be a second one.
rm -f "$T/generated-sources/r/com/galrelin/healthstorylines/netcancer/Manifest.java"
