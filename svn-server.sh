#!/usr/bin/env bash
# Starts a local SVN server for the SVN jobs and their tests: Apache httpd with mod_dav_svn
# serving one fresh repository at http://127.0.0.1/svn (port 80), anonymous read and write.
# Run as root; it needs Debian's subversion, apache2 and libapache2-mod-svn.
# hosts (beside this script) maps the code's built-in host to 127.0.0.1 for the JVM.
set -eu
DIR=/var/lib/fentavio-svn
CONF=$DIR/httpd.conf

# stop this script's earlier instance
if [ -f "$DIR/httpd.pid" ]; then
	kill "$(cat "$DIR/httpd.pid")" 2>/dev/null || true
	for i in $(seq 50); do
		[ -f "$DIR/httpd.pid" ] || break
		sleep 0.1
	done
fi

# a fresh repository, where Apache's workers (www-data) can write it
rm -rf "$DIR"
mkdir -p "$DIR"
svnadmin create "$DIR/repo"
chown -R www-data:www-data "$DIR/repo"

M=/usr/lib/apache2/modules
cat > "$CONF" <<CONF
ServerName localhost
Listen 127.0.0.1:80
PidFile $DIR/httpd.pid
ErrorLog $DIR/error.log
User www-data
Group www-data
LoadModule mpm_event_module $M/mod_mpm_event.so
LoadModule authz_core_module $M/mod_authz_core.so
LoadModule dav_module $M/mod_dav.so
LoadModule dav_svn_module $M/mod_dav_svn.so
<Location /svn>
	DAV svn
	SVNPath $DIR/repo
	Require all granted
</Location>
CONF

apache2 -f "$CONF" -k start
for i in $(seq 100); do
	if svn info --non-interactive http://127.0.0.1/svn > /dev/null 2>&1; then
		echo "SVN server: http://127.0.0.1/svn"
		exit 0
	fi
	sleep 0.1
done
echo "SVN server did not answer; see $DIR/error.log" >&2
exit 1
