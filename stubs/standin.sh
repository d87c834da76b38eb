#!/usr/bin/env bash
# Launcher of Chainstack's stand-ins for hosts that can't be had here (run from the project root):
#   stubs/standin.sh node   --port 18130 --dir DIR [...]   Mychain node stand-in (com.alipay.chainstack.stubs.node.NodeStandIn)
#                           [--rest-port R]                 with the BaaS REST stand-in on its ledger (com.alipay.chainstack.stubs.rest.BaaSRestStandIn)
#   stubs/standin.sh docker [...]                          Docker engine stand-in (com.alipay.chainstack.stubs.docker.DockerStandIn)
# It builds the stubs module with maven, works out its classpath, then runs the stand-in as its own java process.
set -euo pipefail

kind="${1:-}"
case "$kind" in
    node) main=com.alipay.chainstack.stubs.node.NodeStandIn ;;
    docker) main=com.alipay.chainstack.stubs.docker.DockerStandIn ;;
    *) echo "usage: stubs/standin.sh node|docker [options]" >&2; exit 2 ;;
esac
shift

root="$(cd "$(dirname "$0")/.." && pwd)"
cd "$root"
cpfile=stubs/target/standin.classpath
mvn_run() { mvn -B -q -o "$@" >/dev/null 2>&1 || mvn -B -q "$@" >&2; }
mvn_run -pl stubs -am compile
mvn_run -pl stubs org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
    -Dmdep.outputFile="$root/$cpfile" -Dmdep.includeScope=runtime
exec java -cp "$root/stubs/target/classes:$(cat "$cpfile")" "$main" "$@"
