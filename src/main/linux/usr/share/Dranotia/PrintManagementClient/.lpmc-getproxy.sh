#!/bin/sh
# .lpmc-getproxy.sh [user]: prints the proxy address set for this machine (https_proxy, then http_proxy, from
# the environment or /etc/environment), or nothing when there is none.
proxy="${https_proxy:-${HTTPS_PROXY:-${http_proxy:-$HTTP_PROXY}}}"
if [ -z "$proxy" ] && [ -r /etc/environment ]; then
    proxy=$(sed -n 's/^\(https\|http\)_proxy=//Ip' /etc/environment | head -n 1 | tr -d '"')
fi
[ -z "$proxy" ] || echo "$proxy"
