#!/bin/sh
# .lpmc-ui.sh <user> "<arguments>": runs the UI program for <user> on that user's display. The service passes
# the UI's arguments as one string, split here on spaces.
user="$1"
shift
set -f
bin=$(dirname "$0")
export DISPLAY="${DISPLAY:-:0}"
ui="$bin/jre/bin/java -Dloader.main=com.dranotia.lpmc.LPMCUI -Dlog4j2.configurationFile=log4j2-ui.xml -jar $bin/lpmc.jar"
if [ "$(id -u)" = 0 ] && [ "$user" != root ] && id "$user" >/dev/null 2>&1; then
    runuser -u "$user" -- $ui $*
else
    $ui $*
fi
rc=$?
[ $rc -eq 0 ] || echo "LPMCUI::FailedToLaunch::$user::exit code $rc" >&2
exit $rc
