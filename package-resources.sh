#!/usr/bin/env bash
# Android's build for this app: aapt packages the manifest and resources at R.java's ids.
# Argument: the local Maven repository (androidx.test:monitor for the tests' host).
set -euo pipefail
r=src/main/java/online/jalvelia/app/R.java
gen=target/generated-res
rm -rf "$gen" && mkdir -p "$gen/public/values" "$gen/assets/raw" "$gen/assets/drawable"

# 1. public.xml: every field of R, at R's id; a style's "_" is a "."
awk '/static final class/ { type = $5 }
  /public static int/ { name = $4; id = $6; sub(/;/, "", id); if (type == "style") gsub(/_/, ".", name)
    printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, id }
  BEGIN { print "<resources>" } END { print "</resources>" }' "$r" >"$gen/public/values/public.xml"

# 2. the assets that the JavaScript bundles, named as React Native's bundler names them; R lists which
npm ci --ignore-scripts --legacy-peer-deps --no-audit --no-fund
names=$(grep -o 'node_modules_[a-z0-9_]*' "$r")
find node_modules \( -name '*.ttf' -o -name '*.png' \) | while read -r f; do
  name=$(echo "${f%.*}" | tr 'A-Z/' 'a-z_' | tr -cd 'a-z0-9_')
  grep -qx "$name" <<<"$names" || continue
  case $f in *.ttf) dir=raw ;; *) dir=drawable ;; esac
  cp "$f" "$gen/assets/$dir/$name.${f##*.}"
done

# 3. aapt; it writes no R.java
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S "$gen/assets" -S "$gen/public" \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_

# 4. androidx.test:monitor's classes, which Maven leaves inside their AAR
(cd target && jar xf "$1/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar && mv classes.jar monitor-classes.jar)
