#!/bin/bash
# Starts NETools the way its users do, on this machine: installs the stand-in server's scripts and
# starts the SFTP storage stand-in when they are missing, then the program on Equinox, under Xvfb
# when there is no display. Build first (see README). Settings (environment):
#   NETOOLS_STORAGE_PORT (2222), NETOOLS_STORAGE_USER (netools), NETOOLS_STORAGE_PASSWORD (netools),
#   NETOOLS_STORAGE_HOME (~/netools-storage: the user's home on the storage), NETOOLS_RUN_DIR (./run)
set -u
ROOT=$(cd "$(dirname "$0")" && pwd)
PORT=${NETOOLS_STORAGE_PORT:-2222}
USER_NAME=${NETOOLS_STORAGE_USER:-netools}
PASSWORD=${NETOOLS_STORAGE_PASSWORD:-netools}
STORAGE_HOME=${NETOOLS_STORAGE_HOME:-$HOME/netools-storage}
RUN=${NETOOLS_RUN_DIR:-$ROOT/run}
PRODUCT=$ROOT/product/target/product
JAVA_HOME=${JAVA_HOME_25:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* 2>/dev/null | head -1)}
mkdir -p "$RUN"

if [ ! -x /home/gpro/gpro_bin/netools/preprocess_ds.R ] || [ ! -x /home/appuser/app_bin/netools/bnlean_bootstrap.R ]; then
  bash "$ROOT/stubs/server-scripts/install.sh"
fi

if ! (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
  nohup "$JAVA_HOME/bin/java" -cp "$ROOT/stubs/sftp-server/target/classes:$ROOT/stubs/sftp-server/target/lib/*" \
    com.calvetro.stubs.sftp.SftpStorageServer "$PORT" "$USER_NAME" "$PASSWORD" "$STORAGE_HOME" > "$RUN/sftp.log" 2>&1 &
  echo $! > "$RUN/sftp.pid"
  for _ in $(seq 1 100); do grep -q "SFTP storage ready" "$RUN/sftp.log" && break; sleep 0.1; done
fi

XVFB=
if [ -z "${DISPLAY:-}" ]; then
  N=99
  while [ -e "/tmp/.X$N-lock" ]; do N=$((N + 1)); done
  Xvfb ":$N" -screen 0 1280x900x24 -nolisten tcp > "$RUN/xvfb.log" 2>&1 &
  XVFB=$!
  export DISPLAY=":$N"
  for _ in $(seq 1 50); do xdpyinfo > /dev/null 2>&1 && break; sleep 0.1; done
fi
export GDK_BACKEND=x11 WEBKIT_DISABLE_COMPOSITING_MODE=1 WEBKIT_DISABLE_DMABUF_RENDERER=1 NO_AT_BRIDGE=1

"$JAVA_HOME/bin/java" --enable-native-access=ALL-UNNAMED ${JAVA_OPTS:-} \
  -Dorg.slf4j.simpleLogger.log.org.apache.commons.vfs2=warn -Dnetools.storage.port="$PORT" -Dnetools.storage.user="$USER_NAME" \
  -Dnetools.storage.password="$PASSWORD" -Dnetools.storage.home="$STORAGE_HOME" \
  -Dosgi.framework="file:$(ls "$PRODUCT"/plugins/org.eclipse.osgi-*.jar)" \
  -jar "$(ls "$PRODUCT"/org.eclipse.equinox.launcher-*.jar)" \
  -configuration "$PRODUCT/configuration" -data "$RUN/workspace" -consoleLog -clearPersistedState "$@"
RC=$?
[ -n "$XVFB" ] && kill "$XVFB"
exit $RC
