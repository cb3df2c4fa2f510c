#!/bin/sh
# .lpmc-ui-close.sh <task code>: ends the UI process that runs that task.
pkill -f "loader.main=com.dranotia.lpmc.LPMCUI .*-t $1( |\$)"
exit 0
