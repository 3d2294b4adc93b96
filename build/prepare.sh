#!/usr/bin/env bash
# Run by Maven at generate-sources (argument: the stub server's classpath, the fastjson and zxing jars): unpacks the AARs, makes R and the resource package with Debian's aapt,
# builds the stub server and its certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
res_args=()
packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d $T/classes -x 'META-INF/*' 2>/dev/null; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # utilcodex's own styles stand on AppCompat, which the app does not use: its R is made, its res left out
    [[ $name == utilcodex-* ]] || res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_

# the stub server: its own program and its certificate (every https host name)
S=$T/stub-server
mkdir -p $S/classes
javac -encoding UTF-8 -cp "$1" -d $S/classes $(find stubs/server -name '*.java')
cp -r stubs/server/data/. $S/classes/ 2>/dev/null || true
if [ ! -f $S/server.p12 ]; then
  san=$(grep -rhoE 'https://[a-zA-Z0-9.-]+' src | sed 's|https://|dns:|' | sort -u | paste -sd, -)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$san" \
    -keystore $S/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null
  keytool -exportcert -alias stub -keystore $S/server.p12 -storepass changeit -file $S/server.cer >/dev/null
  keytool -importcert -noprompt -alias stub -file $S/server.cer -keystore $S/truststore.p12 -storetype PKCS12 \
    -storepass changeit >/dev/null
fi
