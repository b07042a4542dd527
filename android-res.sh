#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# every AAR dependency (transitively, all scopes) to target/aars/*.aar. It
#  1. unzips each AAR and extracts its classes.jar (and libs/*.jar) into target/classes,
#     which puts the AAR classes on the compile and test classpath;
#  2. compiles the app's res + every AAR's res with aapt into target/resources.ap_ (for Robolectric,
#     see src/test/resources/com/android/tools/test_config.properties) and generates R.java for the
#     app package and for every AAR package into target/generated-sources/r (compiled by Maven).
# Usage: android-res.sh <basedir> <build dir>     Env: AAPT, ANDROID_FRAMEWORK_RES
set -euo pipefail
shopt -s nullglob
basedir=$1
target=$2
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen" "$target/classes"

res_args=(-S "$basedir/src/main/res")   # app res first: with several -S, the leftmost wins
packages=()
for aar in "$target"/aars/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  # aapt2-only shorthand <id name="x"/> (newer AARs) -> aapt1 syntax <item type="id" name="x"/>
  find "$dir" -path '*/res/values*' -name '*.xml' \
    -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    unzip -qo "$jar" -d "$target/classes"
  done
  has_res=false
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); has_res=true; fi
  if $has_res || [ -s "$dir/R.txt" ]; then   # the AAR's classes use <its package>.R
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done

extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")

"$aapt" package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" "${extra[@]}" \
  -F "$target/resources.ap_" -J "$gen"
# The app's own R classes are the first commit's R.java files (their ids kept by res/values/public.xml)
(cd "$gen" && for r in $(find . -name R.java); do [ ! -f "$basedir/src/main/java/$r" ] || rm "$r"; done)

# JNI sources (the game's native-lib): built for this machine so that System.loadLibrary("native-lib")
# works under Robolectric; surefire's argLine adds -Djava.library.path=${project.build.directory}/native
if compgen -G "$basedir/src/main/native/*.c" > /dev/null; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p "$target/native"
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$target/native/libnative-lib.so" "$basedir"/src/main/native/*.c
fi
