#!/bin/bash
# Maven's generate-sources step: puts the classes of each AAR that Maven copied to target/aars on the
# class path, makes R for the app and each AAR package with Debian's aapt, and the Play stand-in's key.
set -e
cd "$(dirname "$0")/.."
t=target
res=()
pkgs=()
for aar in $t/aars/*/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    out=$t/classes
    [[ $aar == */test/* ]] && out=$t/test-classes
    rm -rf "$d" && mkdir -p "$d" "$out" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
[ -f $t/play.jks ] || keytool -genkeypair -alias play -keyalg RSA -dname CN=play.google.com \
    -ext SAN=dns:play.google.com,dns:api.example,dns:service.example -validity 3650 -keystore $t/play.jks -storepass changeit
