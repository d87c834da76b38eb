#!/usr/bin/env bash
# Runs the example's contract tests the way a contract author does (mvn test in integration/java), with the
# docker engine stand-in of stubs/standin.sh on a free loopback port as DOCKER_HOST.
# The Chainstack artifacts must be in the local Maven repository first: `mvn -B install` at the repository root.
# Extra arguments go to maven, e.g. -Dnetwork=local.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"
log="$(mktemp)"
bash "$root/stubs/standin.sh" docker --port 0 >"$log" &
standin=$!
trap 'kill "$standin" 2>/dev/null || true; rm -f "$log"' EXIT
url=""
for _ in $(seq 1 300); do
    url="$(sed -n 's/^docker stand-in listening on \(tcp:[^ ]*\).*/\1/p' "$log")"
    [ -n "$url" ] && break
    kill -0 "$standin" 2>/dev/null || { echo "docker stand-in did not start" >&2; exit 1; }
    sleep 1
done
[ -n "$url" ] || { echo "docker stand-in did not start in time" >&2; exit 1; }
echo "docker stand-in at $url"
cd "$here/integration/java"
DOCKER_HOST="$url" mvn -B test "$@"
