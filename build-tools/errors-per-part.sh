#!/usr/bin/env bash
# Compiles every Java source (src/main/java and stubs), whatever the pom's exclude list says, and prints
# the number of compile errors per part of ../shared/gaps/parts.tsv ("other" for files that no part lists).
set -euo pipefail
cd "$(dirname "$0")/.."
parts=../shared/gaps/parts.tsv
mvn -B -q generate-sources dependency:build-classpath -Dmdep.outputFile=target/all-cp.txt -Dmdep.includeScope=test
find src/main/java stubs target/generated-sources/r -name '*.java' > target/all-srcs.txt
rm -rf target/all-sources
javac -J-Xmx3g -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 1000000 -d target/all-sources \
    -cp "$(cat target/all-cp.txt):target/classes" @target/all-srcs.txt 2> target/all-errors.txt || true
grep -oE '^[^ :]+\.java:[0-9]+: error:' target/all-errors.txt | sed 's/:[0-9]*: error://' |
    awk -F'\t' 'NR == FNR { part[$2] = $1; next }
        { p = ($0 in part) ? part[$0] : "other"; n[p]++; t++ }
        END { for (p in n) printf "%s\t%d errors\n", p, n[p]; printf "total\t%d errors\n", t + 0 }' "$parts" - |
    sort -V
