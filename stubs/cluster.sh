#!/usr/bin/env bash
# Local stand-in for a real Hadoop cluster, for the README's runs: Hadoop's own mini cluster from
# Maven Central (HDFS NameNode on port 8020 and a DataNode, YARN ResourceManager on 8032 and a
# NodeManager) and Hadoop's NFS gateway (portmap on 111, nfs3 on 2049) serving that HDFS.
# It writes a client configuration directory, stubs/target/conf, whose yarn.application.classpath
# lists that directory and the Hadoop jars, so that the DCFS Master and the boxes start in their
# containers.
#   stubs/cluster.sh start    start it all and print what to export
#   stubs/cluster.sh stop     stop it all, with the containers it started
set -euo pipefail
STUBS=$(cd "$(dirname "$0")" && pwd)
WORK=$STUBS/target
CONF=$WORK/conf
LIB=$WORK/lib
export JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}
JAVA_OPTS="-Dlog4j.configuration=file:$CONF/log4j.properties --add-opens java.base/java.lang=ALL-UNNAMED
  --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang.reflect=ALL-UNNAMED
  --add-opens java.base/java.net=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED
  --add-opens java.base/sun.nio.ch=ALL-UNNAMED"

# Starts a Java main class in its own process group, logging to target/NAME.log.
launch() {
  local name=$1; shift
  (cd "$WORK/cluster" && exec setsid "$JAVA_HOME/bin/java" $JAVA_OPTS -cp "$CONF:$LIB/*" "$@" \
    > "$WORK/$name.log" 2>&1 < /dev/null) &
  echo $! > "$WORK/$name.pid"
}

start() {
  [ -d "$LIB" ] || mvn -q -B -f "$STUBS/pom.xml" dependency:copy-dependencies -DoutputDirectory="$LIB"
  rm -rf "$CONF" "$WORK/cluster"
  mkdir -p "$CONF" "$WORK/cluster"
  printf '%s\n' 'log4j.rootLogger=INFO,console' 'log4j.appender.console=org.apache.log4j.ConsoleAppender' \
    'log4j.appender.console.target=System.err' 'log4j.appender.console.layout=org.apache.log4j.PatternLayout' \
    'log4j.appender.console.layout.ConversionPattern=%d{ISO8601} %p %c{1}: %m%n' > "$CONF/log4j.properties"

  launch cluster org.apache.hadoop.mapreduce.MiniHadoopClusterManager -format -nnport 8020 -rmport 8032 \
    -writeConfig "$WORK/cluster.xml" -D "yarn.application.classpath=$CONF,$LIB/*" \
    -D yarn.nodemanager.vmem-check-enabled=false -D yarn.minicluster.yarn.nodemanager.resource.memory-mb=16384 \
    -D yarn.scheduler.capacity.maximum-am-resource-percent=0.5 \
    -D "hadoop.proxyuser.root.hosts=*" -D "hadoop.proxyuser.root.groups=*"
  for _ in $(seq 300); do
    [ -s "$WORK/cluster.xml" ] && break
    kill -0 "$(cat "$WORK/cluster.pid")" 2>/dev/null || { tail -20 "$WORK/cluster.log"; exit 1; }
    sleep 1
  done
  sleep 1
  cp "$WORK/cluster.xml" "$CONF/core-site.xml"
  cp "$WORK/cluster.xml" "$CONF/yarn-site.xml"

  launch portmap org.apache.hadoop.portmap.Portmap
  sleep 3
  launch nfs3 org.apache.hadoop.hdfs.nfs.nfs3.Nfs3
  for _ in $(seq 60); do
    grep -q "Started listening to TCP requests at port 2049" "$WORK/nfs3.log" 2>/dev/null && break
    sleep 1
  done
  grep -q "port 2049" "$WORK/nfs3.log" || echo "NFS gateway did not start: see $WORK/nfs3.log and $WORK/portmap.log" >&2

  echo "Cluster started: hdfs://localhost:8020, ResourceManager localhost:8032, nfs://localhost/"
  echo "Container logs: $WORK/cluster/target/test/data/MiniHadoopClusterManager"
  echo "export HADOOP_CONF_DIR=$CONF"
}

stop() {
  # the containers run in sessions of their own, under the cluster's directory
  for p in /proc/[0-9]*; do
    case "$(readlink "$p/cwd" 2>/dev/null)" in
      "$WORK/cluster/"*) kill -9 "${p#/proc/}" 2>/dev/null || true ;;
    esac
  done
  for name in nfs3 portmap cluster; do
    if [ -f "$WORK/$name.pid" ]; then
      kill -9 -- "-$(cat "$WORK/$name.pid")" 2>/dev/null || true
      rm -f "$WORK/$name.pid"
    fi
  done
  echo "Cluster stopped."
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
