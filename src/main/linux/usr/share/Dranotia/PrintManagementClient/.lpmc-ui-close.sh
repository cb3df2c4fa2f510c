#!/bin/sh
# .lpmc-ui-close.sh <task code>: ends the UI process that runs that task. A UI started less than a second ago
# is spared: it is the task's next window (the proxy login asked again), opened while the answer was handled.
pkill -O 1 -f "loader.main=com.dranotia.lpmc.LPMCUI .*-t $1( |\$)"
exit 0
