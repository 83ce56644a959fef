#!/usr/bin/env bash
# Unzips each AAR that Maven copied, puts its classes on the class path, and runs aapt over the
# app's resources and the libraries' ones: aapt writes the libraries' R classes and the resource
# table (target/android/resources.ap_) that Robolectric loads. The app's own R stays hand-written.
# usage: aapt.sh AAR_DIR TARGET_DIR FRAMEWORK_RES OUT_DIR
set -euo pipefail
aars=$1 target=$2 framework=$3 out=$4
res=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -f "$target/android/resources.ap_"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I "$framework" -m -J "$out" --custom-package android.support.v7.recyclerview \
  ${extra:+--extra-packages "$extra"} -F "$target/android/resources.ap_"
[ -f "$target/android/resources.ap_" ] || { echo "aapt wrote no resources.ap_" >&2; exit 1; }
