#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied
# into target/aars, puts their classes on the class paths, and makes R and the resource package
# with Debian's aapt.
# Usage: android-build.sh TARGET_DIR RESOURCE_APK
set -euo pipefail

target=$1
apk=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# Each AAR's classes.jar and libs/*.jar go to DEST, so that they are on the class path.
unpack() {
    local dest=$1 aar dir
    mkdir -p "$dest"
    for aar in "$target/aars/$2"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aars/unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
        done
        if [ "$2" = main ]; then
            [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
            # a library whose R.txt is not empty reads its own R class at run time
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
}

res_dirs=()
packages=()
unpack "$target/classes" main
unpack "$target/test-classes" test

out="$target/generated-sources/r"
mkdir -p "$out"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_dirs[@]}" \
    -I "$framework" \
    -J "$out" \
    --custom-package jp.co.evbelio.android.plus_theme \
    --extra-packages "$extra" \
    -F "$apk"
