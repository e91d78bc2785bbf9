#!/usr/bin/env bash
# Stands in for the real backend: compiles the stand-in server and runs it in the foreground on 127.0.0.1.
# Usage: bash stubs/server/start.sh [port] [--app-version=X]   (JAVA_OPTS may add -Dotkal.appVersion=X)
set -euo pipefail
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
root="$(cd "$here/../.." && pwd)"
out="$root/target/stub-server"
mkdir -p "$out/classes"
find "$here/src" -name '*.java' > "$out/sources.txt"
javac -encoding UTF-8 -nowarn -d "$out/classes" @"$out/sources.txt"
exec java ${JAVA_OPTS:-} -Dfile.encoding=UTF-8 -Dotkal.stub.data="$here/data" -Dotkal.stub.out="$out" \
    -cp "$out/classes" otkal.stubserver.Main "$@"
