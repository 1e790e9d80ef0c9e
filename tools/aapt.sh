#!/bin/bash
# Unpacks the AARs that Maven copied (classes onto the class path, res/ to aapt), then has Debian's aapt
# compile the app's resources with theirs and write R for the app and for each library with resources.
set -e
base=$1; target=$2; framework=$3
aars=$target/aar; classes=$target/classes; testClasses=$target/test-classes
mkdir -p $classes $testClasses $target/generated-sources/r
res="-S $base/src/main/res"; pkgs=""
for aar in $aars/*.aar; do
	dir=${aar%.aar}
	[ -d $dir ] || unzip -q -o $aar 'classes.jar' 'res/*' 'AndroidManifest.xml' -d $dir 2>/dev/null || true
	case $aar in
		*androidx.test*) dest=$testClasses ;;
		*) dest=$classes ;;
	esac
	if [ -f $dir/classes.jar ]; then unzip -q -o $dir/classes.jar -x 'META-INF/*' -d $dest || [ $? = 11 ]; fi
	if [ -n "$(ls $dir/res 2>/dev/null)" ] && [ "${aar#*androidx.test}" = "$aar" ]; then
		res="$res -S $dir/res"
		pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
	fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M $base/src/main/AndroidManifest.xml $res -A $base/src/main/assets -I $framework \
	-J $target/generated-sources/r --extra-packages ${pkgs#:} -F $target/resources.ap_
# the stub server's certificate, which the app's JVM trusts
[ -f $target/stub.jks ] || keytool -genkeypair -noprompt -alias stub -keyalg RSA -validity 3650 -keystore $target/stub.jks \
	-storepass changeit -keypass changeit -dname CN=www.icon-share.example -ext SAN=dns:www.icon-share.example
mkdir -p $testClasses/com/android/tools
cat > $testClasses/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=jp.privilin.diy_icon
PROPS
