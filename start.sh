#!/usr/bin/env bash
# Starts the stand-in server (stubs/server) and opens the Launcher under Robolectric, which reaches the
# server through the JVM's proxy setting; prints what the launcher screen shows. PORT picks the port.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8765}
mkdir -p target
java stubs/server/StandInServer.java "$port" > target/stand-in-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 100); do
	(echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
	sleep 0.2
done
mvn -B -q test -Dtest=LauncherHost -Dsurefire.failIfNoSpecifiedTests=false \
	-DproxyArgs="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port"
echo "==== Requests the stand-in server answered ===="
cat target/stand-in-server.log
