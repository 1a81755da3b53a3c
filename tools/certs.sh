#!/usr/bin/env bash
# Makes the self-signed certificate of the backend replacement (stubs/server), once: a keystore for
# the server (target/backend.p12) and a truststore holding its certificate (target/truststore.p12),
# which the test JVM trusts through -Djavax.net.ssl.trustStore. The names are those stubs/hosts
# maps to loopback.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-target}
pass=changeit
[ -f "$out/backend.p12" ] && [ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/backend.p12" "$out/truststore.p12" "$out/backend.crt"
names=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) if ($i != "localhost") printf "dns:%s,", $i }' stubs/hosts)
keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=rides.example" -ext "SAN=${names}ip:127.0.0.1" \
    -keystore "$out/backend.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass"
keytool -exportcert -rfc -noprompt -alias backend -keystore "$out/backend.p12" -storetype PKCS12 \
    -storepass "$pass" -file "$out/backend.crt"
keytool -importcert -noprompt -alias backend -file "$out/backend.crt" \
    -keystore "$out/truststore.p12" -storetype PKCS12 -storepass "$pass"
