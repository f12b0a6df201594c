#!/usr/bin/env bash
# Installs MariaDB (Debian's package) if missing, starts it, and creates the fax database and
# user that conf/options.properties names. The tables are made by Hibernate on first use.
set -euo pipefail
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq mariadb-server >/dev/null
fi
mysqladmin ping >/dev/null 2>&1 || service mariadb start >/dev/null
for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS vlfax;
CREATE USER IF NOT EXISTS 'vlfax'@'localhost' IDENTIFIED BY 'vlfax';
GRANT ALL ON vlfax.* TO 'vlfax'@'localhost';
FLUSH PRIVILEGES;
SQL
