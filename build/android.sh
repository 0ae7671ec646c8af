#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, then lets Debian's aapt make R.java (for the
# app and every AAR package) and the resources file that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aar && mkdir -p target/aar target/generated-sources/r
res=() pkgs=()
for f in target/aars/*.aar; do
    d=target/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    if [ -d "$d/res" ]; then
        # This aapt can't read <id name=.../>.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/generated-sources/r -F target/resources.ap_
# Test-only AARs (Robolectric's androidx.test) go on the test class path.
mkdir -p target/test-classes
for f in target/test-aars/*.aar; do
    unzip -p "$f" classes.jar > target/test-aar.jar
    unzip -qo target/test-aar.jar -d target/test-classes
done
