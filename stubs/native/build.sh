#!/bin/sh
# Builds the ffmpeg-wrapper stand-in (ffmpeg_wrapper.c) into <output dir>/libffmpeg-wrapper.so.
# Usage: stubs/native/build.sh <output dir>   (JNI headers from $JAVA_HOME, else from the javac on PATH)
set -e
out=${1:?usage: build.sh <output dir>}
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
${CC:-gcc} -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libffmpeg-wrapper.so" "$(dirname "$0")/ffmpeg_wrapper.c"
