#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin in generate-sources, see pom.xml).
# maven-dependency-plugin has already copied every AAR of the dependency graph (transitive ones
# included) into target/aar/main (compile+runtime scope) and target/aar/test (test scope).
#  1. Unpack each AAR to target/aar/<file name>/ and its classes.jar (+ libs/*.jar) into
#     target/classes (test AARs: target/test-classes), where javac, kotlinc and surefire see them.
#  2. Compile resources with Debian's aapt (v1): src/main/res first (highest priority), then the
#     res/ of every AAR as overlays. R.java for the manifest package plus --extra-packages for
#     the SDK's own R packages and for the package of every AAR with a non-empty R.txt, all sharing the
#     ids of target/resources.ap_ (resources.arsc, binary manifest, res/, assets/) that Robolectric
#     loads through com/android/tools/test_config.properties.
# Usage: android-res.sh <project basedir> <project build directory>
set -euo pipefail
basedir=$1
build=$2
framework=/usr/share/android-framework-res/framework-res.apk
# our own packages that import their own R (com.fendenia.ursares.R and com.galnotra.sdk.base.i18n.R
# are checked-in sources: their ids are pinned in res/values/public.xml, aapt must not write them)
extra_packages=(com.galnotra.sdk com.galnotra.sdk.base.ui com.galnotra.sdk.biz.account_ui
    com.galnotra.sdk.plugin_pay.pay_google com.galnotra.sdk.plugin_pay.pay_cashier)

for tool in aapt unzip; do
    command -v "$tool" >/dev/null ||
        { echo "android-res.sh: $tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-res.sh: $framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 1. AARs
unpack() { # <aar file> <classes output dir>
    local aar=$1 classes=$2 dir
    dir=$build/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    # AARs carry AAPT2-style values; rewrite the two forms aapt v1 rejects:
    #   <id name="x"/>                          -> <item type="id" name="x"/>
    #   <attr format="f" name="android:a"/>     -> <attr name="android:a"/> (no re-typing of framework attrs)
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' \
            -e 's#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' {} +
    fi
}
res_args=(-S "$basedir/src/main/res")
for aar in "$build"/aar/main/*.aar; do
    unpack "$aar" "$build/classes"
    dir=$build/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && extra_packages+=("$pkg")
    fi
done
for aar in "$build"/aar/test/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$build/test-classes"
done

# 2. Resources
# Debian's framework-res.apk is API 29; androidx.core >= 1.7 references android:attr/lStar (API 31)
# in <declare-styleable name="ColorStateListItem">. A stub "android" package holding only that attr,
# at its real id (android.R.attr.lStar == 0x01010647), is passed as a second -I so that aapt keeps
# it in R.styleable.ColorStateListItem (used by ColorStateListInflaterCompat at run time).
stub=$build/android-stub
rm -rf "$stub"
mkdir -p "$stub/res/values"
echo '<manifest package="android"/>' > "$stub/AndroidManifest.xml"
cat > "$stub/res/values/values.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$stub/AndroidManifest.xml" -S "$stub/res" -F "$stub/android-stub.apk"

rm -rf "$build/generated-sources/r"
mkdir -p "$build/generated-sources/r"
# (aapt warns "ResTable_typeSpec entry count inconsistent" about the stub: harmless)
aapt package -f -m --auto-add-overlay \
    -M "$basedir/src/main/AndroidManifest.xml" \
    -I "$framework" -I "$stub/android-stub.apk" \
    "${res_args[@]}" \
    -A "$basedir/src/main/assets" \
    -J "$build/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${extra_packages[*]}")" \
    -F "$build/resources.ap_"
