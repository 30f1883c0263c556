#!/usr/bin/env bash
# Starts the device stand-in: builds, then runs the app's launcher activity under Robolectric with the server
# stand-in on 127.0.0.1:443 (the community host and the sign-in host resolve here through stubs/server/hosts).
# Commands are read from standard input, one a line; `help` lists them.
set -e
cd "$(dirname "$0")/../.."
mvn -q -B process-test-classes < /dev/null >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dhttp.agent=Dalvik/2.1.0 \
  -Djavax.net.ssl.trustStore=target/tls/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -Djdk.net.hosts.file=stubs/server/hosts \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/test-classpath.txt)" \
  org.junit.runner.JUnitCore com.ixlerio.stub.device.DeviceMain
