/*
 * Holds the property names and default values for DCFS settings as constants. They are grouped by
 * the YARN Application Master, the computing boxes, monitoring and resizing, the task scheduler,
 * the job, and networking and paths. Each key is paired with a matching _DEFAULT constant that
 * callers pass as the fallback to a Hadoop Configuration getter, as ComputingBox does with
 * conf.getInt(DCFS_CBOX_TASKQUEUE_CAPACITY, DCFS_CBOX_TASKQUEUE_CAPACITY_DEFAULT). The class holds
 * no state and cannot be instantiated.
 */
package com.weltavia.dcfs.config;

/**
 * Configuration keys for DCFS.
 */
public final class DcfsConfigKeys {

  /**
   * Private so nothing outside can create an instance; the thrown exception also stops
   * construction through reflection.
   */
  private DcfsConfigKeys() {
    throw new IllegalStateException("Config keys class");
  }

  // YARN Application Master
  public static final String DCFS_AM_MEMORY = "dcfs.am.memory";
  /**
   * With the defaults, the heap maximum of 896 below is 128 under this 1024, so changing one
   * default without the other changes that margin.
   */
  public static final int DCFS_AM_MEMORY_DEFAULT = 1024;

  public static final String DCFS_AM_VCORE = "dcfs.am.vcore";
  public static final int DCFS_AM_VCORE_DEFAULT = 1;

  public static final String DCFS_AM_PRIORITY = "dcfs.am.priority";
  public static final int DCFS_AM_PRIORITY_DEFAULT = 100;

  public static final String DCFS_AM_JVM_XMX = "dcfs.am.jvm.xmx";
  /**
   * The heap defaults keep the initial size under the maximum: 64 against 896 here, and 32 against
   * 192 for the boxes.
   */
  public static final int DCFS_AM_JVM_XMX_DEFAULT = 896;

  public static final String DCFS_AM_JVM_XMS = "dcfs.am.jvm.xms";
  public static final int DCFS_AM_JVM_XMS_DEFAULT = 64;

  // Computing Box
  public static final String DCFS_CBOX_MEMORY_REQUEST = "dcfs.cbox.memory.request";
  /**
   * Request and limit come in pairs, and the defaults keep each request under its limit: memory
   * 1024 against 2048, and vcores 1 against 2.
   */
  public static final int DCFS_CBOX_MEMORY_REQUEST_DEFAULT = 1024;

  public static final String DCFS_CBOX_MEMORY_LIMIT = "dcfs.cbox.memory.limit";
  public static final int DCFS_CBOX_MEMORY_LIMIT_DEFAULT = 2048;

  public static final String DCFS_CBOX_VCORE_REQUEST = "dcfs.cbox.vcore.request";
  public static final int DCFS_CBOX_VCORE_REQUEST_DEFAULT = 1;

  public static final String DCFS_CBOX_VCORE_LIMIT = "dcfs.cbox.vcore.limit";
  public static final int DCFS_CBOX_VCORE_LIMIT_DEFAULT = 2;

  public static final String DCFS_CBOX_JVM_XMX = "dcfs.cbox.jvm.xmx";
  public static final int DCFS_CBOX_JVM_XMX_DEFAULT = 192;

  public static final String DCFS_CBOX_JVM_XMS = "dcfs.cbox.jvm.xms";
  public static final int DCFS_CBOX_JVM_XMS_DEFAULT = 32;

  public static final String DCFS_CBOX_MINIMUM_AMOUNT = "dcfs.cbox.minimum.amount";
  /**
   * The count defaults satisfy minimum ≤ initial ≤ maximum, here 5 ≤ 10 ≤ 20, so edits to one of
   * the three should be checked against the other two.
   */
  public static final int DCFS_CBOX_MINIMUM_AMOUNT_DEFAULT = 5;

  public static final String DCFS_CBOX_MAXIMUM_AMOUNT = "dcfs.cbox.maximum.amount";
  public static final int DCFS_CBOX_MAXIMUM_AMOUNT_DEFAULT = 20;

  public static final String DCFS_CBOX_INITIAL_AMOUNT = "dcfs.cbox.initial.amount";
  public static final int DCFS_CBOX_INITIAL_AMOUNT_DEFAULT = 10;

  public static final String DCFS_CBOX_MAXIMUM_IDLE_TIME = "dcfs.cbox.maximum.idle.time";
  public static final int DCFS_CBOX_MAXIMUM_IDLE_TIME_DEFAULT = 5;

  public static final String DCFS_CBOX_TASKQUEUE_CAPACITY = "dcfs.cbox.taskqueue.capacity";
  /**
   * ComputingBox reads this value and passes it unchanged to the TaskQueue constructor, so the
   * default of 0 is the capacity a box gets when the key is unset.
   */
  public static final int DCFS_CBOX_TASKQUEUE_CAPACITY_DEFAULT = 0;

  public static final String DCFS_CTMGR_MONITORING_INTERVAL = "dcfs.ctmgr.monitoring.interval";
  /**
   * Written as a product: 60 * 3 is evaluated at compile time to 180.
   */
  public static final int DCFS_CTMGR_MONITORING_INTERVAL_DEFAULT = 60 * 3;

  // Monitor
  public static final String DCFS_CBOX_MONITORING_INTERVAL = "dcfs.cbox.monitoring.interval";
  public static final int DCFS_CBOX_MONITORING_INTERVAL_DEFAULT = 3000;

  public static final String DCFS_CBOX_MONITORING_OOM_LIMIT_TIMES = "dcfs.cbox.monitoring.oom.limit.times";
  public static final int DCFS_CBOX_MONITORING_OOM_LIMIT_TIMES_DEFAULT = 3;

  public static final String DCFS_CBOX_RESIZER_EVALUATION_FREQUENCY = "dcfs.cbox.resizer.evaluation.frequency";
  public static final int DCFS_CBOX_RESIZER_EVALUATION_FREQUENCY_DEFAULT = 20;

  public static final String DCFS_CBOX_RESIZER_ELASTICITY_INCREASE = "dcfs.cbox.resizer.elasticity.increase";
  /**
   * The resizer fractions (0.1 here and 0.80 below) are doubles; reading them with getInt would
   * fail to parse a value like 0.1, so they need a double getter.
   */
  public static final double DCFS_CBOX_RESIZER_ELASTICITY_INCREASE_DEFAULT = 0.1;

  public static final String DCFS_CBOX_RESIZER_THRESHOLD_COVERS = "dcfs.cbox.resizer.threshold.covers";
  public static final double DCFS_CBOX_RESIZER_THRESHOLD_COVERS_DEFAULT = 0.80;

  // TaskManager Scheduler
  public static final String DCFS_TASKMGR_SCHEDULER_MODE = "dcfs.taskmgr.scheduler.mode";
  public static final String DCFS_TASKMGR_SCHEDULER_MODE_DEFAULT = "FIFO";

  public static final String DCFS_TASKMGR_SCHEDULER_FAIR_MAXTASK = "dcfs.taskmgr.scheduler.fair.maxtask";
  public static final int DCFS_TASKMGR_SCHEDULER_FAIR_MAXTASK_DEFAULT = 3;

  // Job
  public static final String DCFS_JOB_NAME = "dcfs.job.name";
  public static final String DCFS_JOB_NAME_DEFAULT = "DcfsJob";

  public static final String DCFS_JOB_QUEUE = "dcfs.job.queue";
  public static final String DCFS_JOB_QUEUE_DEFAULT = "default";

  public static final String DCFS_JOB_AUTO_RESIZING = "dcfs.job.auto.resizing";
  /**
   * Both job switches default to true, so auto resizing and auto scaling are on unless a
   * configuration sets them to false.
   */
  public static final boolean DCFS_JOB_AUTO_RESIZING_DEFAULT = true;

  public static final String DCFS_JOB_AUTO_SCALING = "dcfs.job.auto.scaling";
  public static final boolean DCFS_JOB_AUTO_SCALING_DEFAULT = true;

  // Misc
  public static final String DCFS_CONFIG_PATH = "dcfs.config.path";
  public static final String DCFS_CONFIG_PATH_DEFAULT = "dcfs-config.xml";

  public static final String DCFS_JAR_PATH = "dcfs.jar.path";
  public static final String DCFS_JAR_PATH_DEFAULT = "dcfsCore.jar";

  public static final String DCFS_APP_WAIT_START_TIMEOUT = "dcfs.app.wait.start.timeout";
  public static final int DCFS_APP_WAIT_START_TIMEOUT_DEFAULT = 30000;

  public static final String DCFS_NETTY_SERVER_WAIT_START_TIMEOUT = "dcfs.netty.server.wait.start.timeout";
  /**
   * ComputingBox.start passes this value as the timeout to DcfsUtils.waitFor while it waits for
   * the Netty client flag; the default is 15000.
   */
  public static final int DCFS_NETTY_SERVER_WAIT_START_TIMEOUT_DEFAULT = 15000;

  public static final String DCFS_NETTY_CLIENT_WAIT_START_TIMEOUT = "dcfs.netty.client.wait.start.timeout";
  public static final int DCFS_NETTY_CLIENT_WAIT_START_TIMEOUT_DEFAULT = 15000;

  public static final String DCFS_NETTY_HEARTBEAT_IDLE_TIME = "dcfs.netty.heartbeat.idle.time";
  public static final int DCFS_NETTY_HEARTBEAT_IDLE_TIME_DEFAULT = 10000;

  public static final String DCFS_NETTY_HEARTBEAT_MAX_IDLE_RETRY = "dcfs.netty.heartbeat.max.idle.retry";
  public static final int DCFS_NETTY_HEARTBEAT_MAX_IDLE_RETRY_DEFAULT = 3;

  public static final String DCFS_NETTY_CLIENT_CONNECT_TIMEOUT = "dcfs.netty.client.connect.timeout";
  public static final int DCFS_NETTY_CLIENT_CONNECT_TIMEOUT_DEFAULT = 1000;

  public static final String DCFS_NETTY_CLIENT_RECONNECT_MAX = "dcfs.netty.client.reconnect.max";
  public static final int DCFS_NETTY_CLIENT_RECONNECT_MAX_DEFAULT = 5;

  public static final String DCFS_NETTY_CLIENT_RECONNECT_INTERVAL = "dcfs.netty.client.reconnect.interval";
  public static final int DCFS_NETTY_CLIENT_RECONNECT_INTERVAL_DEFAULT = 1000;

  public static final String DCFS_API_DATAWATCHER_INTERVAL = "dcfs.api.datawatcher.interval";
  public static final int DCFS_API_DATAWATCHER_INTERVAL_DEFAULT = 3;
}
