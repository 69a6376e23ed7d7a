#!/usr/bin/env bash
# SSH-2 test host for the tests: Debian's OpenSSH server on 127.0.0.1 with a config of its own
# that enables the algorithms Red Bird speaks, and a non-root user with a password.
# Usage (as root): scripts/sshd-test-host.sh start|stop
# The tests connect to 127.0.0.1 and read redbird.ssh.port/user/password (or REDBIRD_SSH_*), defaulting to these.
set -eu
DIR=${REDBIRD_SSHD_DIR:-/tmp/redbird-sshd}
PORT=${REDBIRD_SSH_PORT:-2222}
USER_NAME=${REDBIRD_SSH_USER:-redbird}
PASSWORD=${REDBIRD_SSH_PASSWORD:-redbird-test}
case "${1:-}" in
start)
  mkdir -p "$DIR" /run/sshd
  id "$USER_NAME" >/dev/null 2>&1 || useradd -m -s /bin/sh "$USER_NAME"
  echo "$USER_NAME:$PASSWORD" | chpasswd
  # folders that RemoteFileOperations.runSelfTest visits
  mkdir -p /home/jboss/server/default /home/sampleuser
  [ -f "$DIR/host_rsa" ] || ssh-keygen -q -t rsa -b 2048 -N '' -f "$DIR/host_rsa"
  [ -f "$DIR/host_dsa" ] || ssh-keygen -q -t dsa -N '' -f "$DIR/host_dsa" 2>/dev/null || true
  # public keys the tests install for the key login (StrictModes is off for this file)
  touch "$DIR/authorized_keys"; chmod 666 "$DIR/authorized_keys"
  { echo "ListenAddress 127.0.0.1"; echo "Port $PORT"
    echo "HostKey $DIR/host_rsa"; [ -f "$DIR/host_dsa" ] && echo "HostKey $DIR/host_dsa"
    echo "PidFile $DIR/sshd.pid"
    echo "HostKeyAlgorithms +ssh-rsa,ssh-dss"
    echo "PubkeyAcceptedAlgorithms +ssh-rsa,ssh-dss"
    echo "KexAlgorithms +diffie-hellman-group-exchange-sha1"
    echo "Ciphers +3des-cbc,aes128-cbc,aes192-cbc,aes256-cbc"
    echo "MACs +hmac-md5,hmac-sha1,hmac-md5-96,hmac-sha1-96"
    echo "PasswordAuthentication yes"; echo "KbdInteractiveAuthentication no"
    echo "PubkeyAuthentication yes"; echo "StrictModes no"; echo "UsePAM yes"
    echo "AuthorizedKeysFile .ssh/authorized_keys $DIR/authorized_keys"
    echo "AllowUsers $USER_NAME"
    echo "Subsystem sftp internal-sftp"
  } > "$DIR/sshd_config"
  [ -f "$DIR/sshd.pid" ] && kill "$(cat "$DIR/sshd.pid")" 2>/dev/null && sleep 0.5 || true
  /usr/sbin/sshd -f "$DIR/sshd_config" -E "$DIR/sshd.log"
  echo "sshd listening on 127.0.0.1:$PORT, user $USER_NAME"
  ;;
stop)
  [ -f "$DIR/sshd.pid" ] && kill "$(cat "$DIR/sshd.pid")" 2>/dev/null || true
  rm -f "$DIR/sshd.pid"
  ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
