#!/usr/bin/env bash
# Local stand-in for a real FTP server, for the README's runs: Debian's python3-pyftpdlib serving
# one directory to one user on 127.0.0.1; it answers MLSD, which DCFS's
# FTPDataProvider and FTPWatchThread use (mlistDir). Its MLSD times are in whole seconds.
#   stubs/ftp-server.sh start DIR [PORT]   serve DIR on PORT (default 2121) to FTP_USER with
#                                          FTP_PASSWORD (default dcfs and dcfs)
#   stubs/ftp-server.sh stop               stop it
# A job then reads ftp://USER:PASSWORD@localhost:PORT/ or ftp://USER@localhost:PORT/?password=PASSWORD
set -euo pipefail
WORK=$(cd "$(dirname "$0")" && pwd)/target
PY=/usr/bin/python3

start() {
  local dir port
  dir=$(cd "${1:?usage: $0 start DIR [PORT]}" && pwd)
  port=${2:-2121}
  "$PY" -c 'import pyftpdlib' 2>/dev/null ||
    { apt-get update -qq && apt-get install -y -qq python3-pyftpdlib; } > /dev/null
  mkdir -p "$WORK"
  (exec setsid "$PY" - "$dir" "$port" "${FTP_USER:-dcfs}" "${FTP_PASSWORD:-dcfs}" \
    > "$WORK/ftp-server.log" 2>&1 <<'PYTHON'
import sys
from pyftpdlib.authorizers import DummyAuthorizer
from pyftpdlib.handlers import FTPHandler
from pyftpdlib.servers import FTPServer

directory, port, user, password = sys.argv[1], int(sys.argv[2]), sys.argv[3], sys.argv[4]
authorizer = DummyAuthorizer()
authorizer.add_user(user, password, directory, perm="elradfmw")
FTPHandler.authorizer = authorizer
FTPServer(("127.0.0.1", port), FTPHandler).serve_forever()
PYTHON
  ) &
  echo $! > "$WORK/ftp-server.pid"
  for _ in $(seq 30); do
    grep -q "starting FTP server" "$WORK/ftp-server.log" 2>/dev/null && break
    kill -0 "$(cat "$WORK/ftp-server.pid")" 2>/dev/null || { cat "$WORK/ftp-server.log" >&2; exit 1; }
    sleep 1
  done
  echo "FTP server started: ftp://${FTP_USER:-dcfs}@localhost:$port/ serving $dir (log: $WORK/ftp-server.log)"
}

stop() {
  if [ -f "$WORK/ftp-server.pid" ]; then
    kill -- "-$(cat "$WORK/ftp-server.pid")" 2>/dev/null || true
    rm -f "$WORK/ftp-server.pid"
  fi
  echo "FTP server stopped."
}

case "${1:-}" in
  start) shift; start "$@" ;;
  stop) stop ;;
  *) echo "usage: $0 start DIR [PORT] | stop" >&2; exit 2 ;;
esac
