#!/usr/bin/env bash
# Starts the stand-ins in the background: the HR/org portal (portal.js, 127.0.0.1:39168) and WeChat Work
# (qywx.js, 127.0.0.1:39169). One already listening is left alone; `bash stubs/start.sh restart` restarts the
# ones this script started. Waits until both listen. Logs and pids: ${TMPDIR:-/tmp}/depository-stubs-*.
set -u
cd "$(dirname "$0")"
run=${TMPDIR:-/tmp}/depository-stubs
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# the Epson printer stand-ins (epson/): the driver-settings library built from C, the PowerShell that lists the printer on the PATH
gcc -shared -fPIC -o epson/libE_BEPSET32.so epson/epdm.c || exit 1
command -v powershell >/dev/null || ln -s "$PWD/epson/powershell" /usr/local/bin/powershell || exit 1

for stub in portal:39168 qywx:39169; do
    name=${stub%%:*}; port=${stub##*:}
    if [ "${1:-}" = restart ] && [ -f "$run-$name.pid" ]; then
        kill "$(cat "$run-$name.pid")" 2>/dev/null
        for i in $(seq 1 50); do listening "$port" || break; sleep 0.1; done
    fi
    listening "$port" && continue
    nohup node "$name.js" >"$run-$name.log" 2>&1 &
    echo $! >"$run-$name.pid"
done

for stub in portal:39168 qywx:39169; do
    name=${stub%%:*}; port=${stub##*:}
    for i in $(seq 1 100); do listening "$port" && break; sleep 0.1; done
    listening "$port" || { echo "stand-in $name did not start, see $run-$name.log" >&2; exit 1; }
done
echo "stand-ins listening: portal 127.0.0.1:39168, WeChat Work 127.0.0.1:39169"
