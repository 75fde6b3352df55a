#!/usr/bin/env bash
# 启动测试与示例所需的服务：Redis、MariaDB（数据库 bangbang_app / bangbang_other）、Nacos 配置中心替身
# 用法：bash scripts/services.sh   （需要 root 以便 apt-get 安装缺少的软件包）
set -e
cd "$(dirname "$0")/.."

need=""
command -v redis-server >/dev/null || need="$need redis-server redis-tools"
command -v mariadbd >/dev/null || need="$need mariadb-server mariadb-client"
if [ -n "$need" ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi

# Redis
if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
	redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' --appendonly no >/dev/null
fi
# 带密码的 Redis，用于测试 spring.redis.password
if ! redis-cli -h 127.0.0.1 -p 6380 -a bangbang --no-auth-warning ping >/dev/null 2>&1; then
	redis-server --bind 127.0.0.1 --port 6380 --requirepass bangbang --daemonize yes --save '' --appendonly no >/dev/null
fi

# MariaDB
if ! mysqladmin --protocol=socket ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
	(mariadbd-safe --user=mysql --bind-address=127.0.0.1 >/dev/null 2>&1 &)
	for i in $(seq 1 60); do mysqladmin --protocol=socket ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb --protocol=socket -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS bangbang_app DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS bangbang_other DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'bangbang'@'localhost' IDENTIFIED BY 'bangbang';
CREATE USER IF NOT EXISTS 'bangbang'@'127.0.0.1' IDENTIFIED BY 'bangbang';
GRANT ALL ON bangbang_app.* TO 'bangbang'@'localhost';
GRANT ALL ON bangbang_other.* TO 'bangbang'@'localhost';
GRANT ALL ON bangbang_app.* TO 'bangbang'@'127.0.0.1';
GRANT ALL ON bangbang_other.* TO 'bangbang'@'127.0.0.1';
SQL

# Nacos 配置中心替身（stubs/NacosConfigServer.java），测试数据在 src/test/resources/nacos
if ! (exec 3<>/dev/tcp/127.0.0.1/18848) 2>/dev/null; then
	(nohup java stubs/NacosConfigServer.java 18848 src/test/resources/nacos >/tmp/nacos-stub.log 2>&1 &)
	for i in $(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/18848) 2>/dev/null && break; sleep 1; done
fi
echo "services ready: redis 127.0.0.1:6379, mariadb 127.0.0.1:3306, nacos stub 127.0.0.1:18848"
