#!/bin/sh
# Stand-in for the upload servers: Debian's pyftpdlib FTP server on this machine.
# Usage: stubs/ftp.sh [PORT] [DIR]  (2121 and tmp/ftp when not given); user and password "busquery".
# Uploads land in DIR/public_html/DownloadBusData.
port=${1:-2121}
dir=${2:-tmp/ftp}
mkdir -p "$dir/public_html/DownloadBusData"
exec /usr/bin/python3 -m pyftpdlib -p "$port" -w -u busquery -P busquery -d "$dir"
