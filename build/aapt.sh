#!/usr/bin/env bash
# Makes R (for the app, the R packages its libraries name and every AAR package) and the resource APK with Debian's aapt.
set -e
root=$1; target=$2; unpacked=$root/build/aars/target/unpacked
res=(-S "$root/src/main/res"); pkgs=com.dortedex.avhs.core:com.dortedex.lib.ui:com.dortedex.lib.multiview:com.dortedex.lib.ptz:com.dortedex.lib.doorstation:com.dortedex.lib.streaming:com.dortedex.lib.timeline
for dir in "$unpacked"/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r" "$target/aapt"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$target/generated-sources/r" -F "$target/aapt/resources.ap_"
