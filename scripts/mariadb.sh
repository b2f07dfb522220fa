#!/usr/bin/env bash
# Installs (Debian's mariadb-server) and starts the local MariaDB, then creates the database and
# user that the tests and the example use. Run it as root.
set -e
if [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
mysqladmin ping >/dev/null 2>&1 || service mariadb start
mysql -e "CREATE DATABASE IF NOT EXISTS support_web;
CREATE USER IF NOT EXISTS 'support'@'localhost' IDENTIFIED BY 'support';
CREATE USER IF NOT EXISTS 'support'@'127.0.0.1' IDENTIFIED BY 'support';
GRANT ALL ON support_web.* TO 'support'@'localhost';
GRANT ALL ON support_web.* TO 'support'@'127.0.0.1';"
