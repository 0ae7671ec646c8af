#!/usr/bin/env bash
# Starts the stand-in server (stubs/server) in the background, runs the app in Robolectric from its
# launcher activity (src/test/java/com/mibetia/mathfunm/StartExample.java), then stops the server.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
mvn -B -q -f stubs/server compile
mvn -B -q -f stubs/server exec:java -Dexec.args=8089 > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/8089) 2>/dev/null; do sleep 1; done
mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
