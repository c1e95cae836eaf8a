#!/usr/bin/env bash
# Stops the stand-ins that start.sh started.
run=$(cd "$(dirname "$0")" && pwd)/run
for pidfile in "$run"/*.pid; do
    [ -f "$pidfile" ] || continue
    kill "$(cat "$pidfile")" 2>/dev/null
    rm -f "$pidfile"
done
exit 0
