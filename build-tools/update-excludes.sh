#!/usr/bin/env bash
# Recomputes the pom's exclude lists (<excludes>, <testExcludes>): the sources that don't compile yet stay
# out, and with them what needs them. Run it when new sources have come in; the build then compiles the rest.
set -euo pipefail
cd "$(dirname "$0")/.."
ws=$(mktemp -d); trap 'rm -rf "$ws"' EXIT
# a fresh copy, so that target/classes holds the libraries' and the Kotlin sources' classes only
cp -r pom.xml build-tools src stubs "$ws"/
(cd "$ws" && mvn -B -q generate-sources kotlin:compile@compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test)
python3 build-tools/update-excludes.py . "$(cat "$ws/target/cp.txt"):$ws/target/classes:$ws/target/test-classes" \
    "$ws/target/generated-sources/r" "$@"
