#!/usr/bin/env bash
# Starts / stops the stand-in server (server.StubServer) in the background from the project root.
#   bash stubs/server.sh start    (port: $SERVER_PORT or 8765)
#   bash stubs/server.sh stop
cd "$(dirname "$0")/.." || exit 1
PORT="${SERVER_PORT:-8765}"
PID_FILE=target/server.pid
LOG_FILE=target/server.log

case "$1" in
    start)
        if [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
            echo "already running (pid $(cat "$PID_FILE"))"
            exit 0
        fi
        if [ ! -d target/classes ] || [ ! -f target/classpath.txt ]; then
            mvn -B -q compile || exit 1
        fi
        nohup java -cp "target/classes:$(cat target/classpath.txt)" server.StubServer "$PORT" > "$LOG_FILE" 2>&1 &
        echo $! > "$PID_FILE"
        for _ in $(seq 1 100); do
            if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
                echo "listening on http://127.0.0.1:$PORT (pid $(cat "$PID_FILE"), log $LOG_FILE)"
                exit 0
            fi
            if ! kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
                break
            fi
            sleep 0.1
        done
        echo "server did not start, see $LOG_FILE"
        exit 1
        ;;
    stop)
        if [ -f "$PID_FILE" ]; then
            kill "$(cat "$PID_FILE")" 2>/dev/null
            rm -f "$PID_FILE"
            echo "stopped"
        else
            echo "not running"
        fi
        ;;
    *)
        echo "usage: bash stubs/server.sh start|stop"
        exit 2
        ;;
esac
