#!/usr/bin/env bash
# Run by mvn (generate-sources), argument: the JDK's home. Unpacks the AARs that
# maven-dependency-plugin copied to target/aars, makes R and the resources apk with Debian's
# aapt, and builds the native stand-in of stubs/jni into target/native.
set -euo pipefail
JDK=$1
T=target
RES=""
PKGS=""
rm -rf "$T/aar" "$T/gen" "$T/native"
mkdir -p "$T/classes" "$T/gen" "$T/native"
for aar in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
        RES="$RES -S $d/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" \
    --extra-packages "${PKGS#:}" -F "$T/resources.ap_"
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" stubs/jni/sfftranscoder.c \
    -o "$T/native/libsfftranscoder.so"
# The FFmpeg libraries MainActivity loads: empty, since the ffmpeg program does the work.
for lib in mp3lame x264_148 avutil-54 swresample-1 avcodec-56 avformat-56 swscale-3 postproc-53 avfilter-5 avdevice-56; do
    echo 'void stand_in(void) {}' | gcc -shared -fPIC -x c - -o "$T/native/lib$lib.so"
done
