#!/usr/bin/env bash
# The Android steps Maven has no plugin for here, run by Maven in the compile phase:
#  1. unpacks the AARs that Maven copied to target/aars: their classes onto target/classes, their res
#     compiled by Debian's aapt2;
#  2. links src/main/res with them against Debian's framework-res.apk into target/resources.ap_ (the
#     resource file Robolectric reads, named by com/android/tools/test_config.properties) and writes an
#     R class for the app and for every package that imports its own R;
#  3. compiles the folders and files under src/main/java that build/sources/*.txt list (a path a line,
#     one list a part of the app), with stubs/android, by kotlinc (with the kotlin-android-extensions
#     plugin, for kotlinx.android.synthetic and @Parcelize) and then javac.
set -euo pipefail
cd "$(dirname "$0")/.."
B=$PWD T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PKG=com.dalnetra.ai
# The app's module packages that import their own R class.
PKGS=com.dalnetra.module_base:com.dalnetra.module_main:com.dalnetra.module_music:com.dalnetra.module_skill
PKGS=$PKGS:com.dalnetra.module_chat:com.dalnetra.module_login:com.dalnetra.module_webview
PKGS=$PKGS:com.dalnetra.module_bind_ap:com.dalnetra.module_mine:com.example.module_bind:com.example.module_instruction

stamp=$T/android.stamp
if [ -f "$stamp" ] && [ -z "$(find src stubs/android build pom.xml -newer "$stamp" -type f 2>/dev/null | head -1)" ]; then
  echo "android.sh: up to date"; exit 0
fi
rm -f "$stamp"
mkdir -p "$T/classes" "$T/aar" "$T/gen"

# 1. AARs
libres=()
for aar in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -f "$d/done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    # This one is built on the old support library: build/jetify-rules.txt maps its references to
    # AndroidX, as Gradle's Jetifier would.
    if [[ $d == */refresh-layout-kernel-* ]]; then
      java -cp "$T/jarjar/*" org.pantsbuild.jarjar.Main process build/jetify-rules.txt "$d/classes.jar" "$d/x.jar"
      mv "$d/x.jar" "$d/classes.jar"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then aapt2 compile --dir "$d/res" -o "$d/res.zip"; fi
    touch "$d/done"
  fi
  [ -f "$d/res.zip" ] && libres+=(-R "$d/res.zip")
  PKGS=$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
done

# 2. Resources
rm -rf "$T/gen"; mkdir -p "$T/gen"
aapt2 compile --dir src/main/res -o "$T/app-res.zip"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --stable-ids build/stable-ids.txt --java "$T/gen" --extra-packages "$PKGS" \
  "${libres[@]}" -R "$T/app-res.zip" -o "$T/resources.ap_"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=$PKG
EOF

# 3. Sources
dirs=("$T/gen")
for f in $(cat build/sources/*.txt); do dirs+=("$B/src/main/java/$f"); done
[ -d stubs/android ] && dirs+=("$B/stubs/android")
CP=$(cat "$T/compile.cp"):$T/classes
find "${dirs[@]}" -name '*.java' | sort -u > "$T/java-sources.txt"
find "${dirs[@]}" -name '*.kt' | sort -u > "$T/kotlin-sources.txt"
# kotlinc writes into a folder of its own (into the one that holds the AAR classes it can't see their
# nested classes, and the old class-file reading that mends that breaks Throwable's members).
# Android 15's framework (android-all, the compile class path) marks findViewById and the like
# @Nullable; the code was written where they are platform types: those stay warnings.
if [ -s "$T/kotlin-sources.txt" ]; then
  rm -rf "$T/kotlin-classes"
  java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect \
    -jvm-target 1.8 -module-name ai -Xskip-metadata-version-check \
    -Xnullability-annotations=@android.annotation:warn \
    -Xplugin="$T/kotlinc-plugin/kotlin-android-extensions-1.7.22.jar" \
    -P plugin:org.jetbrains.kotlin.android:package=$PKG \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$B/src/main/res" \
    -classpath "$CP" -d "$T/kotlin-classes" @"$T/kotlin-sources.txt" @"$T/java-sources.txt"
  cp -r "$T/kotlin-classes/." "$T/classes/"
fi
javac -nowarn -encoding UTF-8 --release 11 -proc:none -g -cp "$CP" -d "$T/classes" @"$T/java-sources.txt"
touch "$stamp"
