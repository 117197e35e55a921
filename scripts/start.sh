#!/usr/bin/env bash
# Starts the app in its host: the backend replacement on 127.0.0.1, then the app under Robolectric.
# Usage: scripts/start.sh [Screen] [key=value extras] [@key=value stored settings]
set -euo pipefail
cd "$(dirname "$0")/.."
screen=""
if [ $# -gt 0 ] && [[ "$1" != *=* ]]; then screen="$1"; shift; fi
port=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
mkdir -p target
python3 stubs/backend/server.py --port "$port" > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null' EXIT
for _ in $(seq 50); do grep -q listening target/backend.log 2>/dev/null && break; sleep 0.1; done
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dapi.base.url="http://127.0.0.1:$port/" -Dstart.screen="$screen" -Dstart.args="$*" 2>&1 \
  | { grep -E '^start:|Exception|Error' || true; }
