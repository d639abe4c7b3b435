#!/bin/bash
# Puts the library AARs' classes on the class path (target/classes, test-only ones in
# target/test-classes) and makes R.java and the resource apk with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
root=$PWD
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
res=(-S src/main/res)
packages=()
for scope in main test; do
    for aar in target/aar-$scope/*.aar; do
        dir=target/aar/$(basename "$aar" .aar)
        [ -d "$dir" ] && continue
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        out=target/classes
        [ $scope = test ] && out=target/test-classes
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd $out && unzip -q -o "$root/$jar" -x 'META-INF/*' 2>/dev/null || true)
        done
        if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
# Support 28 and androidx define these enum attributes both; aapt takes only the first definition.
for attr in fontProviderFetchStrategy fontProviderFetchTimeout fontStyle; do
    seen=
    for ((i = 1; i < ${#res[@]}; i += 2)); do
        values="${res[$i]}/values/values.xml"
        open="<attr (format=\"[^\"]*\" )?name=\"$attr\"( format=\"[^\"]*\")? *>"
        [ -f "$values" ] && grep -qE "$open" "$values" || continue
        [ -n "$seen" ] && perl -0 -i -pe "s{$open.*?</attr>}{}s" "$values"
        seen=1
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.apk
