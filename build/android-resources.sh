#!/usr/bin/env bash
# Unpacks the Android libraries that Maven copied (AARs, the PullToRefresh apklib), puts their
# classes on the class paths and runs Debian's aapt to make R and the resources .ap_ that
# Robolectric reads.
# Usage: android-resources.sh <target directory>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # <archive folder> <classes folder>
    local dir=$1 classes=$2 archive out
    mkdir -p "$classes"
    for archive in "$dir"/*.aar "$dir"/*.apklib; do
        [ -e "$archive" ] || continue
        out=${archive%.*}
        rm -rf "$out" && mkdir -p "$out"
        unzip -q -o "$archive" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
            res_args+=(-S "$out/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
        fi
    done
}

res_args=()
packages=()
unpack "$target/android-libs" "$target/classes"
unpack "$target/android-test-libs" "$target/test-classes"

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"
