#!/usr/bin/env bash
# Stand-in setup. The card is SoftHSM2 (a real PKCS#11 library, no code here): this makes its
# token, a test CA, on the token the bidder's key with a CA-signed qualified certificate and a
# second one without the qualified-certificate statements, the service's TLS and time-stamp keys,
# the service stand-in's data (standin.xml), and the client's cfg.xml, TCS and SSL.
# Usage: stubs/setup.sh FOLDER [CLIENT_FOLDER]
#   FOLDER gets the token, keys and data; CLIENT_FOLDER (default FOLDER) gets cfg.xml, TCS and
#   SSL; without CLIENT_FOLDER, FOLDER also gets licitacija.jar with lib/ when target/ has them. Export SOFTHSM2_CONF=FOLDER/softhsm2.conf
#   for the client.
set -euo pipefail
S=$(cd "$(dirname "$0")" && pwd)
D=$(realpath -m "$1")
C=$(realpath -m "${2:-$1}")
mkdir -p "$D" "$C"
LIB=$(find /usr/lib -name libsofthsm2.so | head -1)
export SOFTHSM2_CONF="$D/softhsm2.conf"
rm -rf "$D/tokens" "$D"/*.p12 "$D"/*.cer "$D"/*.csr "$C/TCS" "$C/SSL" "$C/cfg.xml"
mkdir -p "$D/tokens"
echo "directories.tokendir = $D/tokens" > "$SOFTHSM2_CONF"
SLOT=$(softhsm2-util --init-token --free --label licitacija --pin 1234 --so-pin 12345678 | grep -o 'slot [0-9]*' | cut -d' ' -f2)
printf 'name = Kartica\nlibrary = %s\nslot = %s\n' "$LIB" "$SLOT" > "$D/pkcs11.cfg"
# testFrame.test names its library "C:\aetpkss1.dll": found through LD_LIBRARY_PATH=FOLDER
ln -sf "$LIB" "$D/C:\\aetpkss1.dll"

CA="-keystore $D/ca.p12 -storepass licitacija"
CARD="-keystore NONE -storetype PKCS11 -storepass 1234 -addprovider SunPKCS11 -providerArg $D/pkcs11.cfg"
SVC="-keystore $D/service.p12 -storepass licitacija"
keytool -genkeypair $CA -alias ca -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Licitacija Test CA, O=Licitacija, C=RS" -ext bc:c
keytool -exportcert $CA -alias ca -rfc -file "$D/ca.cer"
kartica() { # alias, subject, extension
    keytool -genkeypair $CARD -alias "$1" -keyalg RSA -keysize 2048 -dname "$2"
    keytool -certreq $CARD -alias "$1" -file "$D/$1.csr"
    keytool -gencert $CA -alias ca -infile "$D/$1.csr" -outfile "$D/$1.cer" -validity 1825 -ext "$3" -rfc
    cat "$D/$1.cer" "$D/ca.cer" > "$D/$1-chain.cer"
    keytool -importcert $CARD -alias "$1" -file "$D/$1-chain.cer" -noprompt
}
kartica ponudjac "CN=Petar Petrović, O=Ponuđač d.o.o., C=RS" 1.3.6.1.5.5.7.1.3=30:14:30:08:06:06:04:00:8E:46:01:01:30:08:06:06:04:00:8E:46:01:04
kartica autentifikacija "CN=Petar Petrović Autentifikacija, O=Ponuđač d.o.o., C=RS" ku=digitalSignature

keytool -genkeypair $SVC -alias service -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" -ext san=dns:localhost
keytool -genkeypair $SVC -alias tsa -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Licitacija Test TSA" -ext eku:c=timeStamping
keytool -importcert $SVC -alias ca -file "$D/ca.cer" -noprompt
keytool -exportcert $SVC -alias service -rfc -file "$D/service.cer"
keytool -importcert -keystore "$C/TCS" -storetype PKCS12 -storepass licitacija -alias ca -file "$D/ca.cer" -noprompt
keytool -importcert -keystore "$C/SSL" -storetype PKCS12 -storepass licitacija -alias service -file "$D/service.cer" -noprompt

INFO=$(keytool -J-Duser.language=en -printcert -file "$D/ponudjac.cer")
SERIAL=$(echo "$INFO" | sed -n 's/^Serial number: //p')
THUMBPRINT=$(echo "$INFO" | sed -n 's/^[[:space:]]*SHA1: //p' | tr -d ':')
ISSUER=$(echo "$INFO" | sed -n 's/^Issuer: //p')
sed -e "s|@SERIAL@|$SERIAL|g" -e "s|@THUMBPRINT@|$THUMBPRINT|g" -e "s|@ISSUER@|$ISSUER|g" "$S/standin-data.xml" > "$D/standin.xml"

cat > "$C/cfg.xml" <<CFG
<Konfiguracija><forcePKCS11>true</forcePKCS11><PKCS11LibPath>$LIB</PKCS11LibPath><baseURL>https://localhost:8443</baseURL><useProxy>false</useProxy><proxyAddress>localhost</proxyAddress><proxyPort>3128</proxyPort><useProxyAuth>false</useProxyAuth></Konfiguracija>
CFG
if [ $# -eq 1 ] && [ -f "$S/../target/licitacija.jar" ]; then
    cp -r "$S/../target/licitacija.jar" "$S/../target/lib" "$C/"
fi
