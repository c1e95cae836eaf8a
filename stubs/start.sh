#!/usr/bin/env bash
# Starts the stand-ins on this machine: DynamoDB (dynalite, 127.0.0.1:4567), S3 (s3rver, :4568),
# Cognito (cognito.js, :4569) and the platform's message API (message-api.js, :443 as
# api.evrilor.io). Certificate, trust store, data and logs go to stubs/run/.
# With a command as arguments it runs that command while they are up, stops them and exits with
# the command's code.
set -e
here=$(cd "$(dirname "$0")" && pwd)
run=$here/run
"$here/stop.sh"
[ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund)
mkdir -p "$run"
rm -rf "$run/s3"
if [ ! -f "$run/truststore.p12" ]; then
    keytool -genkeypair -keystore "$run/stubs.p12" -storepass changeit -alias stubs -keyalg RSA -validity 3650 \
        -dname CN=api.evrilor.io -ext SAN=dns:api.evrilor.io,dns:localhost,ip:127.0.0.1
    keytool -exportcert -rfc -keystore "$run/stubs.p12" -storepass changeit -alias stubs -file "$run/cert.pem"
    openssl pkcs12 -in "$run/stubs.p12" -passin pass:changeit -nocerts -nodes -out "$run/key.pem"
    keytool -importcert -noprompt -keystore "$run/truststore.p12" -storepass changeit -alias stubs -file "$run/cert.pem"
fi

start() {
    local name=$1; shift
    nohup "$@" > "$run/$name.log" 2>&1 &
    echo $! > "$run/$name.pid"
}
start dynamodb "$here/node_modules/.bin/dynalite" --ssl --host 127.0.0.1 --port 4567 --createTableMs 0
start s3 "$here/node_modules/.bin/s3rver" -d "$run/s3" -a 127.0.0.1 -p 4568 \
    --key "$run/key.pem" --cert "$run/cert.pem" --configure-bucket s3-db-biz-api-prod-botdata
start cognito node "$here/cognito.js"
start message-api node "$here/message-api.js"

for port in 4567 4568 4569 443; do
    for i in $(seq 100); do
        (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break
        [ "$i" = 100 ] && { echo "stand-in on port $port did not start: see $run/*.log" >&2; "$here/stop.sh"; exit 1; }
        sleep 0.2
    done
done

# dynalite keeps its tables in memory: create the SDK's table on every start.
curl -sSk -o /dev/null https://127.0.0.1:4567/ -H 'Content-Type: application/x-amz-json-1.0' \
    -H 'X-Amz-Target: DynamoDB_20120810.CreateTable' -H "X-Amz-Date: $(date -u +%Y%m%dT%H%M%SZ)" \
    -H 'Authorization: AWS4-HMAC-SHA256 Credential=stub/20260101/us-east-1/dynamodb/aws4_request, SignedHeaders=host, Signature=0' \
    -d '{"TableName":"botdata","BillingMode":"PAY_PER_REQUEST",
         "AttributeDefinitions":[{"AttributeName":"botname","AttributeType":"S"},{"AttributeName":"key","AttributeType":"S"}],
         "KeySchema":[{"AttributeName":"botname","KeyType":"HASH"},{"AttributeName":"key","KeyType":"RANGE"}]}'
echo "stand-ins up; logs in $run"

if [ $# -gt 0 ]; then
    set +e
    "$@"
    code=$?
    "$here/stop.sh"
    exit $code
fi
