#!/usr/bin/env bash
# mvn -Pfull compile: compiles every file of src/main/java and stubs/ (not only the build set),
# without stopping at the first failing file, and prints the failing files per package.
# The whole log is in target/full-compile.log, the failing files in target/full-compile-failing.txt.
set -uo pipefail
t=target
cp="$t/classes:$(cat $t/classpath.txt)"
find src/main/java $([ -d stubs ] && echo stubs) $t/generated-sources/r -name '*.java' > $t/full-sources.txt
rm -rf $t/full-classes && mkdir -p $t/full-classes
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW \
  -d $t/full-classes -cp "$cp" @$t/full-sources.txt > $t/full-compile.log 2>&1
grep -oE '^(src/main/java|stubs)/[^:]+\.java:[0-9]+: error' $t/full-compile.log | cut -d: -f1 | sort -u > $t/full-compile-failing.txt
errors=$(grep -cE '^[^ ]+\.java:[0-9]+: error' $t/full-compile.log)
echo "Failing files per package ($(wc -l < $t/full-compile-failing.txt) files, $errors errors):"
sed -E 's#^(src/main/java|stubs)/##; s#/[^/]*\.java$##' $t/full-compile-failing.txt |
  awk -F/ '{ if ($1"/"$2"/"$3 == "com/zallarix/zmgamesdk") n = ($5 != "" && $4 == "core") ? 5 : 4; else n = 3
             p = $1; for (i = 2; i <= n && i <= NF; i++) p = p "." $i; c[p]++ }
           END { for (p in c) printf "%6d  %s\n", c[p], p }' | sort -k2
exit 0
