#!/bin/bash
# The start command (README, "The start"): plays the game under Robolectric.
# Usage: ./start.sh [commands-file]   (without a file the commands come from standard input)
set -e
cd "$(dirname "$0")"
B=${BUILD_DIR:-target}
mvn -q -B -Dbuild.dir="$B" test-compile dependency:build-classpath \
  -Dmdep.outputFile="$B/start-classpath.txt" -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dstart.out="$B/start" -Dstart.input="$1" \
  -cp "$B/test-classes:$B/classes:$(cat "$B/start-classpath.txt")" com.norrorel.utils.wordcookies.StartCommand
