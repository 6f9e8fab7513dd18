#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven resolved (lists from maven-dependency-plugin) into the class
# folders and links their resources with the app's own through Debian's aapt2:
#   target/generated-sources/r   R.java for the app and for each library package that needs one
#   target/resources.ap_         the linked resources, read by Robolectric (test_config.properties)
set -euo pipefail
target=$1
framework=$2
base=$(cd "$target/.." && pwd)
work=$target/aars
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# packages whose R.java the first commit holds: no generated R for them
own_r=" androidx.fragment com.google.android.projection.sink com.google.android.projection.headunitlib com.google.android.projection.proto "

links=()
extra=()
unpack() { # $1 = list file, $2 = class folder
  [ -s "$1" ] || return 0
  tr ':' '\n' < "$1" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$work/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
    echo "$dir"
  done
}
main_dirs=$(unpack "$target/aar-main.txt" "$target/classes")
unpack "$target/aar-test.txt" "$target/test-classes" > /dev/null

for dir in $main_dirs; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$dir/res.zip" ] || aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
    links+=(-R "$dir/res.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case "$own_r" in *" $pkg "*) ;; *) extra+=("$pkg") ;; esac
  fi
done

rm -f "$target/res-own.zip"
aapt2 compile --dir "$base/src/main/res" -o "$target/res-own.zip"
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt2 link -o "$target/resources.ap_" -I "$framework" \
  --manifest "$base/src/main/AndroidManifest.xml" --custom-package com.valdetra.carlink \
  --auto-add-overlay "${links[@]}" -R "$target/res-own.zip" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" --java "$target/generated-sources/r"
