#!/usr/bin/env bash
# Starts the app on its host here, Robolectric: serves the stand-in mediation config server, then
# runs StartApp, which opens the launcher and the TV launcher activities, prints what each screen
# shows and writes target/screen-*.png. With an argument, runs that class instead (LibraryExample:
# the ad library's example).
set -euo pipefail
cd "$(dirname "$0")/.."
python3 -m http.server 8089 --bind 127.0.0.1 --directory stubs/mediation >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -ntp -q test -Dtest="${1:-StartApp}" -Dsurefire.failIfNoSpecifiedTests=false
