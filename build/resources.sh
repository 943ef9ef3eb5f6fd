#!/usr/bin/env bash
# Puts the AAR libraries' classes into target/classes, then links the app's and the libraries'
# resources with Debian's aapt: R classes for every package, and the resource package that
# Robolectric reads (test_config.properties).
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
packages=()
IFS=: read -r -a aars < "$T/aars.txt" || true
for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    dir=$T/aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
    done
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        # aapt v1 rejects three constructs of newer libraries: mend them in the unpacked copy
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
        find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.elsarel.hackerwallpapers
EOF
