#!/bin/sh
# .lpmc-print-queue-helper.sh: manages the client's CUPS print queues.
#   create-print-queue <queue> <loopback port> [Color]   a raw queue that sends its jobs to 127.0.0.1:<port>
#   delete-print-queue <queue>
#   set-default-print-queue <queue>
case "$1" in
    create-print-queue)
        lpadmin -p "$2" -E -v "socket://127.0.0.1:$3" -m raw
        if [ "$4" = Color ]; then
            lpadmin -p "$2" -o print-color-mode-default=color
        fi
        ;;
    delete-print-queue)
        lpadmin -x "$2"
        ;;
    set-default-print-queue)
        lpadmin -d "$2"
        ;;
    *)
        echo "usage: $0 create-print-queue|delete-print-queue|set-default-print-queue <queue> [port] [Color]" >&2
        exit 2
        ;;
esac
