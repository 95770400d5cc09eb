#!/usr/bin/env bash
# STAND-IN for the sign-in service, which is a separate program and is not rebuilt here.
# Prints a JWT signed HS256 with the API's secret (WBS_JWT_SECRET, or the default of
# application.properties) whose subject is the user's UUID and whose roles claim holds the roles.
# Usage: stubs/token.sh USER_UUID ROLE...   e.g. stubs/token.sh "$(cat /proc/sys/kernel/random/uuid)" ROLE_ADMIN USER
set -euo pipefail
[ $# -ge 1 ] || { echo "usage: $0 USER_UUID ROLE..." >&2; exit 2; }
secret=${WBS_JWT_SECRET:-dev-only-secret-change-me-0123456789abcdef}
user=$1; shift
roles=$( [ $# -eq 0 ] || printf ',"%s"' "$@" ); roles="[${roles#,}]"
now=$(date +%s)
b64url() { openssl base64 -A | tr '+/' '-_' | tr -d '='; }
header=$(printf '{"alg":"HS256","typ":"JWT"}' | b64url)
payload=$(printf '{"sub":"%s","roles":%s,"iat":%d,"exp":%d}' "$user" "$roles" "$now" $((now + 3600)) | b64url)
signature=$(printf '%s.%s' "$header" "$payload" | openssl dgst -sha256 -hmac "$secret" -binary | b64url)
echo "$header.$payload.$signature"
