#!/usr/bin/env bash
# Starts the HTTPS stand-in server (stubs/servidor.py) that replaces the app's outside servers
# (backend, lyrics, Wikipedia, YouTube catalogue, media, AudD) on 127.0.0.1:443. Makes, if missing,
# a self-signed cert for every host in stubs/hosts and the Java trust store stubs/.run/confianza.p12
# (PKCS12, password "sonora"); kills a previous server first, so running it again is safe.
# Usage: stubs/arrancar.sh [--limpio]   (--limpio drops the saved backend state .run/estado.json)
# Stop:  kill "$(cat stubs/.run/servidor.pid)"
set -euo pipefail
AQUI="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"; RUN="$AQUI/.run"
mkdir -p "$RUN"
[ "${1:-}" = "--limpio" ] && rm -f "$RUN/estado.json"
HOSTS=$(awk '!/^#/ && NF>1 {print $2}' "$AQUI/hosts")
if [ ! -s "$RUN/cert.pem" ] || [ ! -s "$RUN/clave.pem" ]; then
  SAN=$(for h in $HOSTS; do printf 'DNS:%s,' "$h"; done)IP:127.0.0.1
  printf '[req]\ndistinguished_name=dn\nprompt=no\n[dn]\nCN=sonora-stubs\n[ext]\nsubjectAltName=%s\nbasicConstraints=critical,CA:FALSE\nkeyUsage=critical,digitalSignature,keyEncipherment\nextendedKeyUsage=serverAuth\n' "$SAN" > "$RUN/openssl.cnf"
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -config "$RUN/openssl.cnf" -extensions ext \
    -keyout "$RUN/clave.pem" -out "$RUN/cert.pem" 2>/dev/null
  rm -f "$RUN/confianza.p12"
fi
if [ ! -s "$RUN/confianza.p12" ]; then
  keytool -importcert -storetype PKCS12 -noprompt -alias sonora-stubs -file "$RUN/cert.pem" \
    -keystore "$RUN/confianza.p12" -storepass sonora >/dev/null 2>&1
fi
if [ -s "$RUN/servidor.pid" ]; then
  VIEJO=$(cat "$RUN/servidor.pid")
  if grep -qs servidor.py "/proc/$VIEJO/cmdline"; then
    kill "$VIEJO"; for _ in $(seq 50); do kill -0 "$VIEJO" 2>/dev/null || break; sleep 0.1; done
  fi
  rm -f "$RUN/servidor.pid"
fi
SONORA_ESTADO="$RUN/estado.json" nohup python3 "$AQUI/servidor.py" >>"$RUN/servidor.log" 2>&1 </dev/null &
echo $! > "$RUN/servidor.pid"
for _ in $(seq 100); do
  if curl -sf --max-time 2 --cacert "$RUN/cert.pem" --resolve www.youtube.com:443:127.0.0.1 \
       'https://www.youtube.com/watch?v=nri2zyzwDEQ' >/dev/null; then
    echo "stubs: server up (pid $(cat "$RUN/servidor.pid")); JVM: -Djdk.net.hosts.file=$AQUI/hosts" \
      "-Djavax.net.ssl.trustStore=$RUN/confianza.p12 -Djavax.net.ssl.trustStorePassword=sonora -Djavax.net.ssl.trustStoreType=PKCS12"
    exit 0
  fi
  kill -0 "$(cat "$RUN/servidor.pid")" 2>/dev/null || break
  sleep 0.1
done
echo "stubs: server did not start; see $RUN/servidor.log" >&2; tail -n 20 "$RUN/servidor.log" >&2; exit 1
