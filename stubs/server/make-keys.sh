#!/usr/bin/env bash
# make-keys.sh <targetDir>: makes the stand-in server's key store (stub-keystore.p12) and a trust store with its certificate (stub-truststore.p12); does nothing if they exist.
set -e
dir="${1:?usage: make-keys.sh <targetDir>}"
mkdir -p "$dir"
ks="$dir/stub-keystore.p12"
ts="$dir/stub-truststore.p12"
cert="$dir/stub-cert.pem"

# every host name in stubs/hosts, plus the loopback address
names=(localhost www.google.com service.example
  as.service.example cg.service.example dd.service.example dnh.service.example gj.service.example
  hp.service.example ka.service.example mg.service.example mp.service.example rj.service.example
  tn.service.example uk.service.example up.service.example api.service.example
  mapp.ambulance.example mapp.as.ambulance.example mapp.cg.ambulance.example mapp.dd.ambulance.example
  mapp.dnd.ambulance.example mapp.dnh.ambulance.example mapp.gj.ambulance.example mapp.hp.ambulance.example
  mapp.ka.ambulance.example mapp.mg.ambulance.example mapp.mp.ambulance.example mapp.rj.ambulance.example
  mapp.tn.ambulance.example mapp.uk.ambulance.example mapp.up.ambulance.example
  mobile.example www.fightback.example www.mobileapp.example sos-service.example location-test.example)
san=""
for n in "${names[@]}"; do san="${san}dns:${n},"; done
san="${san}ip:127.0.0.1"

if [ ! -f "$ks" ]; then
  rm -f "$ts" "$cert"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -storetype PKCS12 -keystore "$ks" -storepass changeit -dname CN=stub -ext "SAN=$san"
fi
if [ ! -f "$ts" ]; then
  keytool -exportcert -alias stub -keystore "$ks" -storetype PKCS12 -storepass changeit -rfc -file "$cert"
  keytool -importcert -alias stub -file "$cert" -keystore "$ts" -storetype PKCS12 -storepass changeit -noprompt
fi
