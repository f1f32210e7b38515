#!/usr/bin/env bash
# Run by Maven at generate-sources (pom.xml). Puts the AARs' classes on the class paths, packages the
# app's and the AARs' resources with Debian's aapt into target/resources.ap_, generates their R
# classes and tells Robolectric where all of it lies.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_args=() packages=()
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar) dir="$T/aar/x/$name"
  unzip -q -o "$aar" -d "$dir"
  # Main AARs go to target/classes, test-only ones (not copied for the runtime scope) to test-classes.
  out="$T/test-classes"
  [ -f "$T/aar/main/$name.aar" ] && out="$T/classes"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$dir/res" ]; then
    # aapt 1 knows neither the <id/> shorthand nor API 31's android:lStar.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$T/resources.ap_" -m -J "$T/generated-sources/r"
# The app's own R is the committed src/main/java/ru/garlevel/dzin/R.java.
rm -f "$T/generated-sources/r/ru/garlevel/dzin/R.java"
# androidx.core's bytecode links against the lStar index that was dropped above.
sed -i 's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' \
  "$T/generated-sources/r/androidx/core/R.java"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ru.garlevel.dzin
PROPS
