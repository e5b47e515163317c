#!/bin/bash
# Generates every R class (the app's packages and each AAR's) and target/resources.ap_ with Debian's aapt.
# usage: gen-r.sh <app module dir>; reads build/libs/target/aar-res-dirs.txt and aar-packages.txt.
set -e
M=$(cd "$1" && pwd); R=$M/..; L=$R/build/libs/target; T=$M/target
FW=/usr/share/android-framework-res/framework-res.apk
OUT=$T/generated-sources/r; rm -rf $OUT $T/aar-res; mkdir -p $OUT $T/aar-res
S=(); i=0
while read -r d; do
  [ -n "$d" ] || continue
  i=$((i+1)); cp -r "$d" $T/aar-res/$i
  # aapt v1 does not know aapt2's <id name=".."/> shorthand; framework-res (API 29) lacks android:lStar
  find $T/aar-res/$i -path '*/values*/*.xml' -exec sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
  S+=(-S $T/aar-res/$i)
done < $L/aar-res-dirs.txt
# the app's own R packages: where the first commit holds an R.java
APP=$(cd $R/src/main/java && find . -name R.java | sed 's#^\./##; s#/R\.java$##; s#/#.#g')
PK=$( (echo com.brivirio.billiard; echo "$APP"; cat $L/aar-packages.txt) | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $R/src/main/AndroidManifest.xml -S $R/src/main/res "${S[@]}" \
  -I "$FW" -J $OUT -F $T/resources.ap_ --extra-packages "$PK"
