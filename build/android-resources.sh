#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and target/resources.ap_ with aapt2.
# Run by Maven (generate-sources) with the android-all jar as its argument.
set -euo pipefail
android_all="$1"
target=target
mkdir -p "$target/classes" "$target/test-classes" "$target/res" "$target/generated-sources/r"

# aapt2 is an x86-64 Linux binary: elsewhere it runs through qemu (installed by .ci/run).
tools="$target/tools"
if [ ! -x "$tools/aapt2" ]; then
  unzip -qo "$tools"/aapt2-*-linux.jar aapt2 -d "$tools"
  chmod +x "$tools/aapt2"
fi
aapt2() {
  if [ "$(uname -m)" = x86_64 ]; then
    "$tools/aapt2" "$@"
  else
    qemu-x86_64 /usr/x86_64-linux-gnu/lib/ld-linux-x86-64.so.2 --library-path /usr/x86_64-linux-gnu/lib "$tools/aapt2" "$@"
  fi
}

# Unpacks one AAR and its jars into the given classes folder.
unpack() {
  local aar="$1" classes="$2" dir="${1%.aar}"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  true
}

packages=()
resources=()
for aar in "$target"/aars/main/*.aar; do
  unpack "$aar" "$target/classes"
  dir="${aar%.aar}"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$dir.zip"
    resources+=(-R "$dir.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

aapt2 compile --dir src/main/res -o "$target/res/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$target/resources.ap_" -I "$android_all" --manifest src/main/AndroidManifest.xml \
  --java "$target/generated-sources/r" --extra-packages "$extra" --auto-add-overlay \
  "${resources[@]}" -R "$target/res/app.zip"

# Robolectric finds the app's manifest and resources through this file.
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$target/resources.ap_
android_custom_package=it.quareza.coldchain
PROPS
