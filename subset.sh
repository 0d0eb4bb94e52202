#!/bin/bash
# Rewrites subset.txt: the largest set of src/main/java files that compiles on its own, closed
# under references. Each round compiles the set (no -sourcepath, so nothing else is pulled in)
# and drops every file javac reports an error in, until a round is clean.
# Goes away with subset.txt once the whole tree compiles.
set -eu
cd "$(dirname "$0")"
mvn -q generate-sources dependency:build-classpath -Dmdep.outputFile=target/subset-cp.txt >/dev/null
CP="target/classes:$(cat target/subset-cp.txt)"
W=target/subset-work; rm -rf $W; mkdir -p $W/out
(cd src/main/java && find . -name '*.java' | sed 's|^\./||' | sort) > $W/set
find target/generated-sources/r $( [ -d stubs ] && echo stubs ) -name '*.java' > $W/extra
while :; do
  sed 's|^|src/main/java/|' $W/set | cat - $W/extra > $W/args
  if javac -nowarn -encoding UTF-8 -proc:none -implicit:none -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW \
      -sourcepath $W/none -d $W/out -cp "$CP" @$W/args > $W/log 2>&1; then break; fi
  sed -n 's|^src/main/java/\([^:]*\.java\):[0-9]*: error:.*|\1|p' $W/log | sort -u > $W/bad
  [ -s $W/bad ] || { cat $W/log >&2; exit 1; }
  comm -23 $W/set $W/bad > $W/next; mv $W/next $W/set
  echo "dropped $(wc -l < $W/bad), $(wc -l < $W/set) left" >&2
done
cp $W/set subset.txt
echo "subset.txt: $(wc -l < subset.txt) files" >&2
