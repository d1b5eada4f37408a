# Unpacks each AAR's classes into target/classes and builds R and the resource APK with Debian's aapt.
set -e
mkdir -p target/generated-sources/r target/classes
S=""; PK=""
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -q -o "../$(basename $a)")
  [ -f "$d/classes.jar" ] && (cd target/classes && unzip -q -o "../../$d/classes.jar" -x 'META-INF/*')
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2); PK="$PK:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ --extra-packages "com.renrovel.libs:com.facebook$PK"
mkdir -p target/test-classes
for a in target/aar-test/*.aar; do
  [ -f "target/aar/$(basename $a)" ] && continue
  unzip -q -o -p "$a" classes.jar > target/t.jar && (cd target/test-classes && unzip -q -o ../t.jar -x 'META-INF/*'); rm -f target/t.jar
done
