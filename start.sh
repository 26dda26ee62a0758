#!/usr/bin/env bash
# Builds the project quietly, then starts the stand-in game client with the mod and reads the
# player's input lines: ./start.sh [--run DIR] [--mods skyblocker,rrv,catharsis]
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
export JAVA_HOME
mvn -q -DskipTests package
# The libraries: the stubs module depends on every one the host and the mod need at run time.
mvn -q -pl stubs dependency:build-classpath -Dmdep.includeScope=runtime \
    -Dmdep.outputFile="$PWD/stubs/target/classpath.txt"
stubs=stubs/target/stubs-1.0.0.jar
exec "$JAVA_HOME/bin/java" --sun-misc-unsafe-memory-access=allow -javaagent:$stubs \
    -cp "$stubs:enhancedstorage/target/enhanced-storage-1.0.0.jar:$(cat stubs/target/classpath.txt)" \
    host.Main "$@"
