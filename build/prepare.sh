#!/bin/bash
# Puts the AARs that maven-dependency-plugin copied on the class path (main AARs into
# target/classes, test AARs into target/test-aar-classes) and makes R with Debian's aapt from
# src/main/res and every main AAR's res folder.
set -e
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
packages=()
for kind in main test; do
    out="$target/classes"
    [ "$kind" = test ] && out="$target/test-aar-classes"
    [ -d "$target/aar/$kind" ] || continue
    while IFS= read -r file; do
        dir="$target/aar/unpacked/$kind/$(basename "$file" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$file" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
        done
        if [ "$kind" = main ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done < <(find "$target/aar/$kind" -name '*.aar' | sort)
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
