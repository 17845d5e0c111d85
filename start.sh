#!/usr/bin/env bash
# Starts the app here: the server stand-in (stubs/server.sh) and the launcher under Robolectric.
# Screens reached are written to target/start/<n>-<Screen>.png and .txt.
#   bash start.sh            start; with no sign-in stored the sign-in screen shows
#   bash start.sh --signin   then tap the WeChat button, show home, start again (straight home)
set -euo pipefail
cd "$(dirname "$0")"
signin=false
[ "${1:-}" = "--signin" ] && signin=true
mvn -B -q compile
bash stubs/server.sh start
mvn -B -q test -Dtest=StartApp -Dstart.signin=$signin -Dsurefire.failIfNoSpecifiedTests=false
ls target/start
