#!/usr/bin/env bash
# Installs and starts the Parse Server that the app's Parse calls reach (server URL in
# src/main/res/values/strings.xml), on PostgreSQL 15, both on loopback only.
# Waits until the server answers on /parse/health. Needs Debian's postgresql and Node 20.19+.
set -eu
cd "$(dirname "$0")"
up() { curl -sf http://localhost:1337/parse/health | grep -q '"ok"'; }
up && exit 0
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
pg_ctlcluster 15 main start 2>/dev/null || pg_ctlcluster 15 main status >/dev/null
until pg_isready -q -h localhost; do sleep 1; done
as_postgres() { su postgres -c "psql -qtAc \"$1\""; }
[ "$(as_postgres "SELECT 1 FROM pg_roles WHERE rolname = 'toydefense'")" = 1 ] ||
  as_postgres "CREATE ROLE toydefense LOGIN PASSWORD 'toydefense'"
[ "$(as_postgres "SELECT 1 FROM pg_database WHERE datname = 'toydefense'")" = 1 ] ||
  as_postgres "CREATE DATABASE toydefense OWNER toydefense"
nohup node_modules/.bin/parse-server config.js > parse-server.log 2>&1 &
for _ in $(seq 60); do
  if up; then
    echo "Parse Server is up at http://localhost:1337/parse (pid $!)"
    exit 0
  fi
  sleep 1
done
cat parse-server.log
exit 1
