#!/bin/sh
# Starts one instance of the app on this machine, run by the device stand-in under Robolectric (see README).
# Usage: ./start.sh [NAME] [STORAGE_FOLDER] [extra -D settings...]; then type commands (help lists them).
set -e
cd "$(dirname "$0")"
NAME=${1:-SShare-$$}
STORAGE=${2:-${TMPDIR:-/tmp}/sshare-$NAME}
[ $# -gt 0 ] && shift
[ $# -gt 0 ] && shift
mkdir -p target
RUN=$(mktemp -d)
# One build at a time (a second instance may be started while the first still builds); each instance then
# runs from its own copy, so a later build does not change the classes or resources under a running one.
flock target/build.lock sh -c "mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -Dmdep.outputFile=target/classpath.txt >&2 && cp -r target/classes target/test-classes target/classpath.txt target/resources.ap_ '$RUN'"
sed -i "s|^android_resource_apk=.*|android_resource_apk=$RUN/resources.ap_|" "$RUN/test-classes/com/android/tools/test_config.properties"
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dsshare.nsd.dir="${TMPDIR:-/tmp}/sshare-nsd" \
  -Ddevice.name="$NAME" -Ddevice.storage="$STORAGE" "$@" \
  -cp "$RUN/test-classes:$RUN/classes:$(cat "$RUN/classpath.txt")" org.junit.runner.JUnitCore com.velnotra.host.Start
