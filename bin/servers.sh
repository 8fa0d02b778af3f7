#!/bin/bash
# Starts or stops the servers PHAPI works against, on this machine:
# HBase 1.7.2 standalone (master, region server and ZooKeeper on port 12181 in one JVM)
# and memcached on 127.0.0.1:11211. Their data, logs and pids stay under target/servers.
# usage: bin/servers.sh start|stop
cd "$(dirname "$0")/.." || exit 1
dir=$PWD/target/servers

start() {
	mkdir -p "$dir/conf"
	if [ ! -s "$dir/memcached.pid" ] || ! kill -0 "$(cat "$dir/memcached.pid")" 2>/dev/null; then
		memcached -d -u root -l 127.0.0.1 -p 11211 -P "$dir/memcached.pid" || return 1
	fi
	if [ -s "$dir/hbase.pid" ] && kill -0 "$(cat "$dir/hbase.pid")" 2>/dev/null; then
		return 0
	fi
	mvn -q -B -Phbase-server dependency:build-classpath -Dmdep.outputFile="$dir/hbase.classpath" || return 1
	cat > "$dir/conf/hbase-site.xml" <<XML
<configuration>
	<property><name>hbase.cluster.distributed</name><value>false</value></property>
	<property><name>hbase.rootdir</name><value>file://$dir/hbase</value></property>
	<property><name>hbase.zookeeper.property.dataDir</name><value>$dir/zookeeper</value></property>
	<property><name>hbase.zookeeper.quorum</name><value>localhost</value></property>
	<property><name>hbase.zookeeper.property.clientPort</name><value>12181</value></property>
	<property><name>hbase.tmp.dir</name><value>$dir/tmp</value></property>
</configuration>
XML
	cat > "$dir/conf/log4j.properties" <<LOG
log4j.rootLogger=INFO,console
log4j.appender.console=org.apache.log4j.ConsoleAppender
log4j.appender.console.layout=org.apache.log4j.PatternLayout
log4j.appender.console.layout.ConversionPattern=%d %p %c{2}: %m%n
LOG
	java -cp "$dir/conf:$(cat "$dir/hbase.classpath")" org.apache.hadoop.hbase.master.HMaster start \
		> "$dir/hbase.log" 2>&1 &
	echo $! > "$dir/hbase.pid"
	for i in $(seq 120); do
		grep -q "Master has completed initialization" "$dir/hbase.log" && return 0
		kill -0 "$(cat "$dir/hbase.pid")" 2>/dev/null || break
		sleep 1
	done
	echo "ERROR: HBase did not start, see $dir/hbase.log"
	return 1
}

stop() {
	for name in hbase memcached; do
		if [ -s "$dir/$name.pid" ]; then
			pid=$(cat "$dir/$name.pid")
			kill "$pid" 2>/dev/null
			while kill -0 "$pid" 2>/dev/null; do sleep 1; done
			rm -f "$dir/$name.pid"
		fi
	done
}

case "$1" in
	start) start ;;
	stop) stop ;;
	*) echo "usage: bin/servers.sh start|stop"; exit 1 ;;
esac
