#!/usr/bin/env bash
# Unpacks the support library AARs that Maven copied to target/aars, puts their classes in
# target/classes, and runs Debian's aapt over the app's and the AARs' resources: R classes go to
# target/generated-sources/r, the resource apk to target/resources.ap_, and Robolectric's
# test_config.properties points at them.
set -euo pipefail
base=$1
target=$2
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    # androidx.test comes with Robolectric: its classes belong on the test class path only.
    case $name in androidx.test.*) continue ;; esac
    if [ -f "$dir/classes.jar" ]; then
        # An empty classes.jar (support-v4's) makes unzip exit 11.
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=brasano.fr.makeup.samples.app
PROPS
