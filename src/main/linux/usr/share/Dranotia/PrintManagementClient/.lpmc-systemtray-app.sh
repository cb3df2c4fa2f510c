#!/bin/sh
# .lpmc-systemtray-app.sh stop: stops the system tray app so that it restarts with new printer settings. This
# Linux build has no system tray app, so there is nothing to stop.
case "$1" in
    stop) exit 0 ;;
    *) echo "usage: $0 stop" >&2; exit 2 ;;
esac
