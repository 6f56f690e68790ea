#!/bin/bash
# Part of the stand-in backend replacement (stubs/): one-time setup, run as root, safe to repeat.
# Maps the app's host names to this machine, makes the TLS key store (one certificate for all of
# them) and the trust store the app's test JVM uses, and builds the server.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
keys="$here/server/keys"

while read -r ip name; do
    [[ -z "$ip" || "$ip" == \#* ]] && continue
    grep -qE "^[0-9.]+[[:space:]]+$name([[:space:]]|\$)" /etc/hosts || echo "$ip $name" >> /etc/hosts
done < "$here/hosts"

if [ ! -f "$keys/server.p12" ]; then
    mkdir -p "$keys"
    san=$(grep -v '^#' "$here/hosts" | awk 'NF {printf "%sdns:%s", (n++ ? "," : ""), $2}')
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=service.example" \
        -ext "SAN=$san" -storetype PKCS12 -keystore "$keys/server.p12" -storepass changeit -keypass changeit
    keytool -exportcert -rfc -alias server -keystore "$keys/server.p12" -storepass changeit -file "$keys/server.crt"
    rm -f "$keys/truststore.p12"
    keytool -importcert -noprompt -alias server -file "$keys/server.crt" -storetype PKCS12 \
        -keystore "$keys/truststore.p12" -storepass changeit
fi

mvn -q -f "$here/server/pom.xml" package -DskipTests
