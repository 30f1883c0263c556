#!/usr/bin/env bash
# Test-time key pair for the server stand-in: its certificate covers the community host, the sign-in
# host and 127.0.0.1, and goes into a trust store that the test and start JVMs name.
set -e
d=target/tls
[ -f "$d/truststore.jks" ] && exit 0
mkdir -p "$d"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=community.example \
  -ext SAN=dns:community.example,dns:api.service.example,ip:127.0.0.1 \
  -keystore "$d/server.jks" -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$d/server.jks" -storepass changeit -file "$d/server.crt"
keytool -importcert -noprompt -alias server -file "$d/server.crt" -keystore "$d/truststore.jks" -storepass changeit
