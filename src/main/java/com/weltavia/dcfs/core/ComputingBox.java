/*
 * Runs a computing box process. main builds the object, whose constructor reads the Application
 * Master host and Netty port from the environment, copies three values into system properties, and
 * sizes a TaskQueue from configuration. start submits a NettyClient to a one-thread pool and waits
 * on the shared nettyIsRunning flag. It then submits a CBoxExecutor over the same queue and
 * initializes and starts the CBoxMonitor. Tasks enter through pushToTaskQueue, which wakes threads
 * waiting on the queue, and a startup exception ends in stop, which shuts everything down and
 * exits.
 */
package com.weltavia.dcfs.core;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_TASKQUEUE_CAPACITY;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_TASKQUEUE_CAPACITY_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_CLIENT_WAIT_START_TIMEOUT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_CLIENT_WAIT_START_TIMEOUT_DEFAULT;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_AM_HOST;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_CONTAINER_ID;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_AUTO_RESIZING;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_COMPUTING_CLASS;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_NETTY_PORT;

import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.cbox.CBoxExecutor;
import com.weltavia.dcfs.core.cbox.CBoxMonitor;
import com.weltavia.dcfs.core.taskmgr.queue.TaskQueue;
import com.weltavia.dcfs.netty.NettyClient;
import com.weltavia.dcfs.utils.DcfsUtils;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.yarn.api.ApplicationConstants;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ComputingBox {
  private static final Logger LOG = LogManager.getLogger(ComputingBox.class);

  /**
   * main assigns this field directly, so later getInstance calls return the object main built
   * instead of making a new one.
   */
  private static ComputingBox instance;

  private final DcfsConfiguration conf;

  private final String nettyHost;
  private final int    nettyPort;

  private final AtomicBoolean nettyIsRunning = new AtomicBoolean(false);

  private final ExecutorService servicePool;

  private final CBoxMonitor cboxMonitor;

  private final TaskQueue taskQueue;

  /**
   * Volatile so a value written by one thread is seen by others; once stopped is true, a later
   * stop call skips the shutdown.
   */
  private volatile boolean stopped      = false;
  private volatile boolean isPreempted  = false;

  public static synchronized ComputingBox getInstance() {
    if (instance == null) {
      instance = new ComputingBox();
    }
    return instance;
  }

  public ComputingBox() {
    this.conf = DcfsConfiguration.getDcfsConfiguration();
    // Added after the defaults, so values in local-config.xml override the defaults for any
    // property not marked final.
    this.conf.addResource(new Path("local-config.xml"));

    Map<String, String> env = System.getenv();
    this.nettyHost = env.get(DCFS_ENV_AM_HOST);
    // The port variable must hold an integer: Integer.parseInt throws NumberFormatException on a
    // missing (null) or non-numeric value.
    this.nettyPort = Integer.parseInt(env.get(DCFS_ENV_NETTY_PORT));

    // System.setProperty throws NullPointerException on a null value, so all three source
    // variables must be set for construction to succeed.
    System.setProperty(DCFS_ENV_JOB_COMPUTING_CLASS, env.get(DCFS_ENV_JOB_COMPUTING_CLASS));
    // The property name is DCFS_ContainerID, but its value comes from YARN's standard CONTAINER_ID
    // variable.
    System.setProperty(DCFS_ENV_CONTAINER_ID,        env.get(ApplicationConstants.Environment.CONTAINER_ID.name()));
    System.setProperty(DCFS_ENV_JOB_AUTO_RESIZING,   env.get(DCFS_ENV_JOB_AUTO_RESIZING));

    int taskQueueCapacity = conf.getInt(DCFS_CBOX_TASKQUEUE_CAPACITY, DCFS_CBOX_TASKQUEUE_CAPACITY_DEFAULT);

    this.taskQueue = new TaskQueue(taskQueueCapacity);
    this.cboxMonitor = new CBoxMonitor(conf, this);

    servicePool = Executors.newFixedThreadPool(1);
  }

  public boolean pushToTaskQueue(Task task) {
    boolean isSucceeded;
    // The push and notifyAll run under the queue's own monitor, which Object.notifyAll requires; a
    // rejected push returns false without waking anyone.
    synchronized (taskQueue) {
      isSucceeded = taskQueue.push(task);
      if (isSucceeded) {
        taskQueue.notifyAll();
      }
    }

    return isSucceeded;
  }

  public boolean isPreempted() {
    return this.isPreempted;
  }

  public void setPreempted(boolean preempted) {
    this.isPreempted = preempted;
  }

  public void start() throws Exception {
    servicePool.execute(new NettyClient(conf, nettyHost, nettyPort, nettyIsRunning));

    int startTimeout = conf.getInt(DCFS_NETTY_CLIENT_WAIT_START_TIMEOUT,
        DCFS_NETTY_CLIENT_WAIT_START_TIMEOUT_DEFAULT);
    // The flag starts false and is shared with NettyClient; the executor and the monitor start
    // only after waitFor returns, called with 500 and the configured timeout (default 15000).
    DcfsUtils.waitFor(nettyIsRunning::get, 500, startTimeout);

    servicePool.execute(new CBoxExecutor(taskQueue));
    cboxMonitor.init();
    cboxMonitor.start();
  }

  public void stop() {
    if (!stopped) {
      stopped = true;

      // shutdownNow interrupts the pool's running thread, and the monitor is stopped before the
      // process exits.
      servicePool.shutdownNow();
      cboxMonitor.stop();
      LOG.info("ComputingBox has been stopped.");
      // Ends the JVM with status 1 whatever the reason stop was called.
      System.exit(1);
    }
  }

  public static void main(String[] args) {
    LOG.info("Starting Computing Box...");
    instance = new ComputingBox();

    try {
      getInstance().start();
    } catch (Exception ex) {
      LOG.error("Computing Box startup failed. Exiting. (" + ex + ")");
      // Any exception from start, including one from the wait for the client, leads here, and stop
      // then ends the process.
      getInstance().stop();
    }
  }
}
