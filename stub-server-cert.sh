#!/bin/bash
# Run by Maven at generate-resources (argument: the store password). Makes, in target/stub-server (never
# committed), what the stand-in app server (stubs/appserver/AppServer.java) and the test JVM need:
#   server.p12     key pair for both host names (keytool, SAN config.vendor.example + pay.service.example)
#   truststore.p12 its certificate only: the test JVM's javax.net.ssl.trustStore
#   hosts          the test JVM's jdk.net.hosts.file: both host names -> this machine
set -euo pipefail
cd "$(dirname "$0")"
D=target/stub-server PASS="${1:?store password}"
mkdir -p $D
if [ ! -s $D/server.p12 ] || [ ! -s $D/truststore.p12 ]; then
  rm -f $D/server.p12 $D/truststore.p12 $D/server.crt
  keytool -genkeypair -alias appserver -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=config.vendor.example" \
    -ext SAN=dns:config.vendor.example,dns:pay.service.example \
    -storetype PKCS12 -keystore $D/server.p12 -storepass "$PASS" -keypass "$PASS"
  keytool -exportcert -alias appserver -keystore $D/server.p12 -storepass "$PASS" -file $D/server.crt
  keytool -importcert -noprompt -alias appserver -file $D/server.crt \
    -storetype PKCS12 -keystore $D/truststore.p12 -storepass "$PASS"
fi
printf '127.0.0.1 localhost\n127.0.0.1 config.vendor.example pay.service.example\n' > $D/hosts
