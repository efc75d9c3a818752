#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied every
# AAR of the build (compile and test scope) to target/aars/.
#  0. src/main/java is copied to target/main-src, less the files in EXCLUDE, which do not compile yet
# Needs: apt-get install -y aapt android-framework-res unzip
#  1. unzip each AAR to target/aar/<name>/ and rewrite what aapt 1 cannot read in its res/ (fix_res)
#  2. aapt links src/main/res + every AAR's res/ against framework-res.apk (API 29):
#       R.java for the app and for each AAR package whose classes use their R -> target/generated-sources/r
#       resource package -> target/app.ap_ (Robolectric reads it, see test_config.properties)
#  3. every AAR's classes.jar and libs/*.jar are extracted into target/classes: kotlinc, javac and
#     surefire then see them with no class path configuration.
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
# Files of src/main/java that do not compile yet stay out of the build. This list only shrinks.
EXCLUDE="
"
rm -rf "$T/main-src"; cp -r src/main/java "$T/main-src"
for f in $EXCLUDE; do rm "$T/main-src/$f"; done

for t in aapt unzip; do
  command -v $t >/dev/null || { echo "aapt.sh: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FW" ] || { echo "aapt.sh: apt-get install -y android-framework-res" >&2; exit 1; }
# target/aars is emptied after each run (copy-dependencies never deletes), so it always holds this
# build's AARs; when that set changes (a version bump), start again from scratch
list=$(cd "$T/aars" && ls -- *.aar)
if [ "$list" != "$(cat "$T/aar/.list" 2>/dev/null)" ]; then rm -rf "$T/aar" "$T/classes"
elif [ -f "$T/classes/.aar-classes" ] && [ -f "$T/app.ap_" ] &&
     [ -z "$(find src/main/res src/main/AndroidManifest.xml "${BASH_SOURCE[0]}" -newer "$T/app.ap_" | head -1)" ]; then
  rm -rf "$T/aars"; echo "aapt.sh: up to date"; exit 0
fi

fix_res() { # $1 = an AAR's res/: what aapt2 (Android Gradle plugin) accepts and aapt 1 rejects
  # qualifiers -v30 and up (material's dynamic colours use @android:color/system_* of API 31):
  # the default resources serve instead
  find "$1" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
  find "$1" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  # aapt 1 resolves @id/x only once x is defined: declare it where it is used
  find "$1" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  # <macro name="m">value</macro> (material 1.9+): put the value wherever @macro/m is used
  local script; script=$(mktemp)
  { grep -h -o '<macro name="[^"]*">[^<]*</macro>' "$1"/values*/*.xml 2>/dev/null || :; } |
    sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1([<"])|\2\\1|g#' > "$script"
  if [ -s "$script" ]; then
    for _ in 1 2 3; do find "$1" -name '*.xml' -exec sed -i -E -f "$script" {} +; done
    find "$1" -path '*/values*/*.xml' -exec sed -i '/<macro name=/d' {} +
  fi
  rm -f "$script"
}

mkdir -p "$T/aar"
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  [ "$d/AndroidManifest.xml" -nt "$a" ] && continue
  rm -rf "$d"; unzip -qo "$a" -d "$d"; [ -d "$d/res" ] && fix_res "$d/res"; touch "$d/AndroidManifest.xml"
done

res_args=(-S src/main/res)
pkgs=()
for d in "$T"/aar/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an R class only for libraries whose classes refer to it
  if [ -f "$d/classes.jar" ] && (unzip -p "$d/classes.jar" || :) | grep -aq "${p//.//}/R\\$"; then pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

# androidx.core 1.7+ declares android:lStar (API 31, id 0x01010647), unknown to framework-res.apk of
# API 29: a one-attribute "android" package given as a second -I supplies it with its real id
mkdir -p "$T/lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$T/lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$T/lstar/res/values/attrs.xml"
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -F "$T/lstar/lstar.apk"

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/classes"
# (aapt warns "entry count inconsistent" / "beyond type entryCount" about the lStar package: harmless)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I "$FW" -I "$T/lstar/lstar.apk" "${res_args[@]}" ${extra:+--extra-packages "$extra"} \
  -J "$T/generated-sources/r" -F "$T/app.ap_" 2> >(grep -v -E 'entry count inconsistent|beyond type entryCount' >&2)

for j in "$T"/aar/*/classes.jar "$T"/aar/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
done
touch "$T/classes/.aar-classes"
echo "$list" > "$T/aar/.list"; rm -rf "$T/aars"
echo "aapt.sh: $(( ${#res_args[@]} / 2 )) res dirs linked, R for the app + ${#pkgs[@]} libraries"
