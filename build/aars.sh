#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go on the class path (the app's
# into target/classes, test-only ones into target/test-classes), and one aapt run links the app's
# resources with theirs: the R classes into target/generated-sources/r, the compiled resources and
# the assets into target/resources.ap_ (which Robolectric reads).
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aars/unpacked $T/generated-sources/r
mkdir -p $T/aars/unpacked $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$T/classes
    if [[ $aar == $T/aars/test/* ]]; then
        [ -e $T/aars/main/$name.aar ] && continue
        out=$T/test-classes
    fi
    dir=$T/aars/unpacked/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ $out = $T/classes ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
