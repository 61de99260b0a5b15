#!/bin/bash
# Build step, run by exec-maven-plugin in generate-sources (see pom.xml):
#  1. unpacks the classes of every AAR that Maven resolved onto the class path
#     (compile-scope AARs onto classes/, test-only AARs onto test-classes/);
#  2. copies each AAR's res/ with the fixes that aapt v1 needs;
#  3. runs Debian's aapt over src/main/res, then the AARs' res: R.java for the app and
#     every library package, and the resource package that Robolectric reads;
#  4. writes Robolectric's com/android/tools/test_config.properties.
# Everything it writes lives under the build directory given as $1.
set -euo pipefail
B=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
main=$(tr ':' '\n' < "$B/aars-main.txt" | sort)
testonly=$(comm -13 <(echo "$main") <(tr ':' '\n' < "$B/aars-test.txt" | sort))

# Unpacks an AAR once into $B/aar/NAME; prints that folder.
explode() {
  local x=$B/aar/$(basename "$1" .aar)
  [ -d "$x" ] || { mkdir -p "$x.tmp" && unzip -qo "$1" -d "$x.tmp" && mv "$x.tmp" "$x"; }
  echo "$x"
}

# Puts the classes of the AARs listed in $1 onto folder $2 (once per list).
unpack() {
  mkdir -p "$2"
  [ "$(cat "$2/.aars" 2>/dev/null)" == "$1" ] && return
  for aar in $1; do
    x=$(explode "$aar")
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  echo "$1" > "$2/.aars"
}
unpack "$main" "$B/classes"
unpack "$testonly" "$B/test-classes"

# Each AAR's res/, as aapt v1 takes it, and the package of every library that reads its own R.
resdirs=() packages=()
for aar in $main; do
  x=$(explode "$aar")
  if [ -n "$(ls -A "$x/res" 2>/dev/null)" ]; then
    r=$B/aar-res/$(basename "$x")
    if [ ! -d "$r" ]; then
      mkdir -p "$B/aar-res" && cp -r "$x/res" "$r.tmp"
      # aapt2-only forms: <id name=.../> in values, format= on android: attrs in
      # declare-styleable, and @id/ references to ids declared later in layouts.
      find "$r.tmp" -path '*/values*' -name '*.xml' -exec perl -pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr\s+format="[^"]*"\s+(name="android:)/<attr $1/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
      find "$r.tmp" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
      mv "$r.tmp" "$r"
    fi
    resdirs+=(-S "$r")
  elif [ ! -s "$x/R.txt" ]; then
    continue
  fi
  packages+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

mkdir -p "$B/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" -J "$B/generated-sources/r" -F "$B/resources.ap_" \
  -S src/main/res "${resdirs[@]}" "${assets[@]}" --extra-packages "$extra"

mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=fenravik.com.admin
EOF
