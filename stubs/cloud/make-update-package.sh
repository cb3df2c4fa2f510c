#!/bin/sh
# Stand-in for the client's Linux update package (the real one is not available): writes
# DIR/lpmc-VERSION.sh, a shell installer for the installed client that the cloud stand-in offers with
# --offer-update VERSION --packages DIR and the install agent runs as "sh <package> silent". Made from
# this build's target/lpmc.jar and the unit that install.sh wrote, so run it after install.sh.
#   make-update-package.sh DIR VERSION          installs: stops the service, puts the jar, version.txt
#                                               and unit in place, starts the service and ends with
#                                               "Installation successful", the line the agent looks for
#   make-update-package.sh DIR VERSION fail     fails half-way: stops the service, removes the old
#                                               version's jar and unit, and ends with "Installation failed"
set -eu
dir="${1:?package folder}"
version="${2:?version}"
jar="$(cd "$(dirname "$0")/../.." && pwd)/target/lpmc.jar"
unit=/etc/systemd/system/lpmc-universal-service.service
mkdir -p "$dir"
{
    echo '#!/bin/sh'
    echo "# lpmc $version, made by make-update-package.sh for an update run."
    echo 'bin=/usr/share/Dranotia/PrintManagementClient'
    echo "unit=$unit"
    echo "echo \"Installing lpmc $version\""
    echo 'systemctl stop lpmc-universal-service.service'
    echo 'rm -f "$bin/lpmc.jar" "$unit"'
    if [ "${3:-}" = fail ]; then
        echo 'echo "Installation failed: the service unit could not be written"'
        echo 'exit 1'
    else
        echo 'mkdir -p "$bin/lpmc-install-agent"'
        echo "cp '$jar' \"\$bin/lpmc.jar\""
        echo "cp '$jar' \"\$bin/lpmc-install-agent/lpmc-install-agent.jar\""
        echo "echo 'LPMC:$version' > \"\$bin/version.txt\""
        echo "cat > \"\$unit\" <<'UNIT'"
        cat "$unit"
        echo 'UNIT'
        echo 'systemctl start lpmc-universal-service.service'
        echo 'echo "Installation successful"'
    fi
} > "$dir/lpmc-$version.sh"
echo "$dir/lpmc-$version.sh"
