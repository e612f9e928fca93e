#!/usr/bin/env bash
# generate-sources step: builds the engine stand-in stubs/native/keengame.c into
# target/native/libkeengame.so, which the tests and the start load through java.library.path.
# $1 is the JDK that runs Maven (its include/ holds jni.h); without it, the one javac belongs to.
set -euo pipefail
jdk=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
  -o target/native/libkeengame.so stubs/native/keengame.c
