#!/bin/sh
# Installs the built client on this Linux machine, as its package would (run as root, from the project root,
# after the build):  src/main/linux/install.sh <cloud|hybrid|direct> <client id> <client secret>
# The client id and secret are the ones the identity provider knows this client by; the secret goes into the
# keystore, never into a file in clear.
set -eu
mode="${1:?mode: cloud, hybrid or direct}"
client_id="${2:?client id}"
client_secret="${3:?client secret}"
src=$(cd "$(dirname "$0")" && pwd)
bin=/usr/share/Dranotia/PrintManagementClient
data=/var/Dranotia/PrintManagementClient
config=/etc/Dranotia/PrintManagementClient
java_home="${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}"

mkdir -p "$bin" "$config" "$data/Jobs" "$data/UpdateService" "$data/TrustCerts" "$data/Logs"
cp target/lpmc.jar "$bin/lpmc.jar"
# The install agent, which the service copies to the updater location and starts for an update.
mkdir -p "$bin/lpmc-install-agent"
cp target/lpmc.jar "$bin/lpmc-install-agent/lpmc-install-agent.jar"
cp "$src$bin"/.lpmc-*.sh "$src$bin/version.txt" "$bin/"
chmod 755 "$bin"/.lpmc-*.sh

# The bundled runtime, whose cacerts the service rebuilds from cacerts.original and TrustCerts at start.
if [ ! -x "$bin/jre/bin/java" ]; then
    cp -a "$java_home" "$bin/jre"
    cp "$bin/jre/lib/security/cacerts" "$bin/jre/lib/security/cacerts.original"
fi

cp "$src$config/$mode/configuration.json" "$config/configuration.json"

# The keystore LocalKeys opens: the key pair for TLS and job/token encryption, and the client secret.
keystore="$data/keystore.jks"
lock='<LPMC_LOCK_PLACEHOLDER>'
if [ ! -f "$keystore" ]; then
    "$bin/jre/bin/keytool" -genkeypair -alias lpmc -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=$(hostname)" -storetype PKCS12 -keystore "$keystore" -storepass "$lock"
    printf '%s\n%s\n' "$client_secret" "$client_secret" | "$bin/jre/bin/keytool" -importpass \
        -alias lpmc_client_secret -storetype PKCS12 -keystore "$keystore" -storepass "$lock"
fi

sed "s/@CLIENT_ID@/$client_id/" "$src/etc/systemd/system/lpmc-universal-service.service" \
    > /etc/systemd/system/lpmc-universal-service.service
cp "$src/etc/systemd/system/lpmc-install-agent.service" /etc/systemd/system/
echo "Installed ($mode). Start: $(sed -n 's/^ExecStart=//p' /etc/systemd/system/lpmc-universal-service.service)"
