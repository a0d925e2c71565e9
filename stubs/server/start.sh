#!/usr/bin/env bash
# Starts the stand-in back end (index.js: parse-server on PostgreSQL, with the Twilio stand-in) on
# http://localhost:1337, on a fresh database, in the background, and waits until it answers.
# Installs what is missing: Debian's PostgreSQL, and the npm packages from package-lock.json.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-1337}

if ! pg_isready -q -h 127.0.0.1; then
  if ! command -v pg_ctlcluster >/dev/null; then
    apt-get update -q && apt-get install -y -q postgresql
  fi
  pg_ctlcluster "$(ls /etc/postgresql | sort -n | tail -n 1)" main start
  for _ in $(seq 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done
fi

[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund

# A server left from an earlier run holds the database open: stop it first.
if [ -f server.pid ]; then kill "$(cat server.pid)" 2>/dev/null || true; rm -f server.pid; sleep 1; fi

# As the database superuser, through the socket.
su postgres -c "psql -q -v ON_ERROR_STOP=1" <<'SQL'
DROP DATABASE IF EXISTS dorvetia WITH (FORCE);
DO $$ BEGIN
  IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'dorvetia') THEN
    CREATE ROLE dorvetia LOGIN PASSWORD 'dorvetia';
  END IF;
END $$;
CREATE DATABASE dorvetia OWNER dorvetia;
SQL
rm -rf files

PORT=$PORT nohup node index.js > server.log 2>&1 &
echo $! > server.pid
for _ in $(seq 60); do
  if curl -sf "http://localhost:$PORT/parse/health" >/dev/null; then
    echo "stand-in server up on http://localhost:$PORT"
    exit 0
  fi
  sleep 1
done
cat server.log
exit 1
