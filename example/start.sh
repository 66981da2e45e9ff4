#!/usr/bin/env bash
# The start command: builds if needed, starts the server replacement on 127.0.0.1:8080 (the
# manifest's BASE_URL), launches the app on Robolectric from its launcher activity and prints what
# the first screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
classpath=$(mvn -B -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout)
java -cp "target/classes:$classpath" server.Server 8080 stubs/server/data.json &
server=$!
trap 'kill $server' EXIT
mvn -B -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
