#!/usr/bin/env bash
# Starts the backend stand-in, then the app in Robolectric from its launcher, and prints the screen it reaches.
# usage: scripts/start.sh [account password]     e.g. scripts/start.sh alice alice123
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:$(cat target/classpath.txt)" stub.server.Main stubs/accounts target/stand-in-state > target/stand-in.log 2>&1 &
server=$!
trap 'kill $server' EXIT
until grep -qs ready target/stand-in.log; do sleep 0.2; done
status=0
mvn -q -B -Dstyle.color=never surefire:test -Dtest=StartApp -Daccount="${1:-}" -Dpassword="${2:-}" > target/app.log 2>&1 || status=$?
grep '^\[app\]' target/app.log || tail -40 target/app.log
exit $status
