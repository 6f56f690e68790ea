#!/bin/bash
# Part of the stand-in backend replacement (stubs/): run.sh start | stop
# start: brings the server up in the background unless ports 443 and 8085 already answer (runs
# ../setup.sh first when the key store or the build is missing), then waits until it answers.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
pidfile="$here/target/server.pid"

up() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/8085) 2>/dev/null; }

case "${1:-}" in
start)
    up && { echo "stub backend already up"; exit 0; }
    [ -f "$here/keys/server.p12" ] && [ -f "$here/target/backend-stub-1.0.jar" ] || bash "$here/../setup.sh"
    cd "$here"
    nohup java -cp "target/backend-stub-1.0.jar:target/lib/*" stub.Server keys/server.p12 > target/server.log 2>&1 &
    echo $! > "$pidfile"
    for _ in $(seq 1 60); do
        up && { echo "stub backend up (pid $(cat "$pidfile"))"; exit 0; }
        kill -0 "$(cat "$pidfile")" 2>/dev/null || break
        sleep 0.5
    done
    echo "stub backend did not come up, see $here/target/server.log" >&2
    tail -n 20 target/server.log >&2
    exit 1
    ;;
stop)
    [ -f "$pidfile" ] || { echo "stub backend not started by run.sh"; exit 0; }
    pid=$(cat "$pidfile")
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
    rm -f "$pidfile"
    echo "stub backend stopped"
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
