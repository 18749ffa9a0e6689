#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the classes of android/deps.txt's AARs and jars into
# target/classes (test ones into target/test-classes), makes R and the resources APK with Debian's
# aapt, and writes Robolectric's test_config.properties.
set -eu
cd "$(dirname "$0")/.."
T=$PWD/target/android FW=/usr/share/android-framework-res/framework-res.apk
entries() {  # "group artifact version type [test]", one artifact a line
  grep -v '^#' android/deps.txt | while read -r first rest; do
    s=; if [ "$first" = test ]; then s=test; set -- $rest; else set -- $first $rest; fi
    g=$1 v=$2; shift 2
    for a; do t=aar; case $a in *.jar) a=${a%.jar} t=jar;; esac; echo "$g $a $v $t $s"; done
  done
}
if [ ! "$T/unpacked" -nt android/deps.txt ]; then
  mkdir -p "$T" target/classes target/test-classes && rm -rf "$T/aar"
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    entries | while read -r g a v t s; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'; } > "$T/pom.xml"
  mvn -q -B -f "$T/pom.xml" dependency:copy-dependencies -Dmdep.prependGroupId=true -DoutputDirectory="$T/lib"
  entries | while read -r g a v t s; do
    f="$T/lib/$g.$a-$v.$t" d="$T/aar/$g.$a" out=target/${s:+test-}classes
    if [ "$t" = jar ]; then unzip -qo "$f" -d "$out"; continue; fi
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
  done
  find target/classes target/test-classes -name module-info.class -delete
  touch "$T/unpacked"
fi
# aapt (v1) wants <item type="id"> where AARs write <id>, and its framework lacks android:lStar.
rm -rf "$T/res" "$T/gen" "$T/lstar" && mkdir -p "$T/res" "$T/gen" "$T/lstar/res/values"
args=() pkgs=()
for d in "$T"/aar/*; do
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  r="$T/res/${d##*/}"; cp -r "$d/res" "$r"; args+=(-S "$r")
  find "$r" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
done
echo '<manifest package="android"/>' > "$T/lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$T/lstar/res/values/public.xml"
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -I "$FW" -F "$T/lstar.apk"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -I "$FW" -I "$T/lstar.apk" \
  -J "$T/gen" -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")" 2> "$T/aapt.log" || { cat "$T/aapt.log"; exit 1; }
javac -nowarn -d target/classes $(find "$T/gen" -name '*.java')
mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.cymero.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
