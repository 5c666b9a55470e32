# Compiles the app's and the AARs' resources with Debian's aapt (v1) into R classes and the
# resource APK that Robolectric reads; unpacks the AARs' classes onto the class path.
set -e
cd "$(dirname "$0")/.."
for f in target/aar-files/*.aar; do n=$(basename $f .aar); mkdir -p target/aar/$n; unzip -q -o -d target/aar/$n $f classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true; [ -f target/aar/$n/classes.jar ] && unzip -q -o -d target/classes target/aar/$n/classes.jar -x 'META-INF/*' && unzip -q -o -d target/classes target/aar/$n/classes.jar 'META-INF/*.kotlin_module' 2>/dev/null || true; done
for f in target/aar-test-files/*.aar; do unzip -q -o -d target/aar-test $f classes.jar && unzip -q -o -d target/test-classes target/aar-test/classes.jar -x "META-INF/*"; done
find target/aar -name "*.xml" -path "*/res/values*" -exec sed -i -E "s#<id name=\"([^\"]*)\"( */>|></id>)#<item type=\"id\" name=\"\1\"/>#g" {} +
A=; [ -d src/main/assets ] && A="-A src/main/assets"
R=target/generated-sources/r; mkdir -p $R target/test-classes/com/android/tools
S="-S src/main/res"; for d in target/aar/*/res; do [ -d $d ] && S="$S -S $d"; done
# Library R classes the code names: the AARs' packages and the bundled SDK, tracker and firebase.
PK=$( (for m in target/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $m; done; echo com.zenrania.sdk; echo de.solvaren.tracker; echo com.google.firebase) | sort -u | tr '\n' ':')
aapt package -f -m --auto-add-overlay --non-constant-id -J $R -M src/main/AndroidManifest.xml $S $A -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ --extra-packages "${PK%:}"
cat > target/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=net.payiq.kilpilahti
EOP
