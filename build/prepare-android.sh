#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the Android libraries (AARs) that Maven copied to
# target/aar, puts their classes on the class paths, makes R for the app and every library with Debian's aapt,
# and writes the test config through which Robolectric finds the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar/x

# Unpack each AAR once; its classes go to the given class folder.
unpack() { # folder of .aar files, class output folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        local dir=$T/aar/x/$(basename "$aar" .aar)
        if [ ! -e "$dir/.done" ]; then
            rm -rf "$dir"; mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -qq -o "$jar" -d "$2" -x 'META-INF/*'
            done
            # aapt v1 rejects a format on attributes of the android: namespace inside declare-styleable.
            [ -d "$dir/res" ] && find "$dir/res" -path '*values*' -name '*.xml' -exec \
                sed -i -E 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g; s/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' {} +
            touch "$dir/.done"
        fi
    done
}
unpack $T/aar/main $T/classes
unpack $T/aar/test $T/test-classes

res_args=() packages=()
for dir in $T/aar/x/*/; do
    case "$(basename "$dir")" in monitor-*|espresso-*) continue ;; esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

# Run aapt only when the app's manifest, resources or assets changed since the last run.
stamp=$T/resources.ap_
if [ ! -e $stamp ] || [ -n "$(find src/main/AndroidManifest.xml src/main/res src/main/assets -newer $stamp 2>/dev/null | head -n 1)" ]; then
    assets=()
    [ -d src/main/assets ] && assets=(-A src/main/assets)
    rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
        -J $T/generated-sources/r -F $stamp.tmp -S src/main/res "${res_args[@]}" "${assets[@]}" \
        --extra-packages "$(IFS=:; echo "${packages[*]}")"
    mv $stamp.tmp $stamp
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$stamp
android_custom_package=com.bririlin.wallpaper.pandora
EOF
