#!/bin/bash
# generate-sources step (exec-maven-plugin), after dependency:build-classpath wrote target/aars.txt,
# the ':'-separated paths of every AAR of the dependency tree (Maven puts no AAR on a class path):
#  1. unzip each AAR to target/aar/<file>/, and its classes.jar (+ libs/*.jar) into target/classes,
#     which javac, kotlinc and surefire all have on their class path
#  2. aapt2 (Debian package aapt): compile each AAR's res/ and src/main/res, link them against
#     Debian's framework-res.apk (API 29) into target/resources.ap_ (with src/main/assets) and the app's R.java;
#     then one R.java per library package holding that library's symbols (from its R.txt)
#  3. com/android/tools/test_config.properties for Robolectric (binary resources)
# usage: android-res.sh BASEDIR [EXTRA.aar ...]   extra AARs (react-native from npm) from outside Maven,
#        handled as dependents of all Maven-resolved AARs
set -euo pipefail
# the project's own R packages beside the manifest's (one resource set)
R_PACKAGES=com.symerex.passobank:com.obsalio:com.obsalio.nmhms
B=$(cd "${1:-.}" && pwd); T=$B/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt2 >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
# Maven lists dependents before their dependencies; aapt2 -R lets the last one win: reverse
IFS=: read -r -a aars < "$T/aars.txt" || true   # no trailing newline: read returns 1
aars=("${@:2}" "${aars[@]}")
res=(); libs=(); assets=()
[ -d "$B/src/main/assets" ] && assets+=(-A "$B/src/main/assets")
for ((i = ${#aars[@]} - 1; i >= 0; i--)); do
  aar=${aars[i]}; name=$(basename "$aar" .aar); d=$T/aar/$name
  if [ ! -f "$d/.unzipped" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; touch "$d/.unzipped"
  fi
  if [ ! -f "$T/classes/.aar-$name" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
    done
    touch "$T/classes/.aar-$name"
  fi
  if [ -d "$d/res" ]; then
    [ -f "$d/res.zip" ] || aapt2 compile --dir "$d/res" -o "$d/res.zip"
    res+=(-R "$d/res.zip")
  fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  [ -s "$d/R.txt" ] && libs+=("$d")
done
rm -rf "$T/generated-sources/r" "$T/app-res.zip"; mkdir -p "$T/generated-sources/r"
aapt2 compile --dir "$B/src/main/res" -o "$T/app-res.zip"
aapt2 link -o "$T/resources.ap_" --manifest "$B/src/main/AndroidManifest.xml" -I "$FW" \
  --auto-add-overlay "${res[@]}" -R "$T/app-res.zip" "${assets[@]}" \
  --java "$T/generated-sources/r" --extra-packages "$R_PACKAGES" --output-text-symbols "$T/R.txt"
# aapt2 --extra-packages would copy all ~5000 symbols into each of ~30 packages (1M lines of R.java)
for d in "${libs[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "$T/generated-sources/r/${pkg//.//}"
  awk -v pkg="$pkg" -f "$B/src/build/r-from-symbols.awk" "$T/R.txt" "$d/R.txt" \
    > "$T/generated-sources/r/${pkg//.//}/R.java"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
