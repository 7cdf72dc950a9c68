package com.weltavia.dcfs.core;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_INITIAL_AMOUNT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_INITIAL_AMOUNT_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_SERVER_WAIT_START_TIMEOUT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_SERVER_WAIT_START_TIMEOUT_DEFAULT;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_AM_HOST;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_CONTAINER_ID;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_ATTACHED_FILE_LIST;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_AUTO_RESIZING;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_AUTO_SCALING;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_COMPUTING_CLASS;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_ID;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_NAME;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_PARAMETER_LIST;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_TRIGGER_CLASS;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_NETTY_PORT;

import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.ctmgr.ContainerManager;
import com.weltavia.dcfs.core.taskmgr.TaskManager;
import com.weltavia.dcfs.core.yarn.NMCallbackHandler;
import com.weltavia.dcfs.exception.DcfsException;
import com.weltavia.dcfs.netty.NettyServer;
import com.weltavia.dcfs.utils.DcfsUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.net.NetUtils;
import org.apache.hadoop.yarn.api.ApplicationConstants;
import org.apache.hadoop.yarn.api.protocolrecords.RegisterApplicationMasterResponse;
import org.apache.hadoop.yarn.api.records.ApplicationAttemptId;
import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.api.records.FinalApplicationStatus;
import org.apache.hadoop.yarn.client.api.AMRMClient;
import org.apache.hadoop.yarn.client.api.async.AMRMClientAsync;
import org.apache.hadoop.yarn.client.api.async.NMClientAsync;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The DCFS Master class.
 */
public class DcfsMaster {
  private static final Logger LOG = LogManager.getLogger(DcfsMaster.class);
  /**
   * The DCFS Master class instance.
   */
  private static DcfsMaster instance;
  private final DcfsConfiguration conf;
  /**
   * Yarn client.
   */
  AMRMClientAsync<AMRMClient.ContainerRequest> amRMClient;
  /**
   * Node manager client.
   */
  NMClientAsync nmClientAsync;
  /**
   * Container listener.
   * Handling of container events is delegated to {@code NMCallbackHandler}.
   *
   * @see NMCallbackHandler
   */
  NMCallbackHandler containerListener;
  private ContainerManager ctMgr;
  private TaskManager taskMgr;
  /**
   * Netty port for communication protocol between the master and computing boxes.
   *
   * @see com.weltavia.dcfs.netty.DcfsClientProto
   */
  private final AtomicInteger nettyPort = new AtomicInteger(0);
  /**
   * Netty server in-running flag.
   */
  private final AtomicBoolean nettyIsRunning = new AtomicBoolean(false);
  /**
   * ApplicationAttemptID.
   */
  protected ApplicationAttemptId appAttemptID;
  /**
   * Name of the host that the application master is running on.
   */
  String appMasterHostname = "";
  /**
   * {@code true} if the Master is stopped, otherwise {@code false}.
   */
  private volatile boolean stopped;

  /**
   * Create a new Master instance.
   */
  public DcfsMaster() {
    stopped = false;
    conf = DcfsConfiguration.getDcfsConfiguration();
    // Resources added later override earlier ones for keys not marked final, so values in
    // local-config.xml take precedence.
    conf.addResource(new Path("local-config.xml"));
  }

  /**
   * Set only by main before run is called; null until then.
   */
  public static DcfsMaster getInstance() {
    return instance;
  }

  /**
   * Configure Master and start all connections.
   *
   * @throws Exception if the Master cannot be started.
   */
  public void run() throws
      Exception {
    /* Set job properties to system properties */
    Map<String, String> env = System.getenv();
    // System.setProperty rejects a null value, so every variable read here must be present in the
    // environment; a missing one throws NullPointerException here, and main answers that with
    // stop(false).
    System.setProperty(DCFS_ENV_JOB_ID, env.get(DCFS_ENV_JOB_ID));
    System.setProperty(DCFS_ENV_JOB_NAME, env.get(DCFS_ENV_JOB_NAME));
    // The container ID comes from YARN's standard CONTAINER_ID variable and is republished under
    // the DCFS key; it is parsed into the attempt ID further down.
    System.setProperty(DCFS_ENV_CONTAINER_ID, env.get(ApplicationConstants.Environment.CONTAINER_ID.name()));
    System.setProperty(DCFS_ENV_JOB_TRIGGER_CLASS, env.get(DCFS_ENV_JOB_TRIGGER_CLASS));
    System.setProperty(DCFS_ENV_JOB_COMPUTING_CLASS, env.get(DCFS_ENV_JOB_COMPUTING_CLASS));
    System.setProperty(DCFS_ENV_AM_HOST, NetUtils.getLocalHostname());
    System.setProperty(DCFS_ENV_JOB_AUTO_RESIZING, env.get(DCFS_ENV_JOB_AUTO_RESIZING));
    System.setProperty(DCFS_ENV_JOB_AUTO_SCALING, env.get(DCFS_ENV_JOB_AUTO_SCALING));

    System.setProperty(DCFS_ENV_JOB_PARAMETER_LIST, env.get(DCFS_ENV_JOB_PARAMETER_LIST));

    System.setProperty(DCFS_ENV_JOB_ATTACHED_FILE_LIST, env.get(DCFS_ENV_JOB_ATTACHED_FILE_LIST));

    String containerIdString = System.getProperty(DCFS_ENV_CONTAINER_ID);
    if (containerIdString == null) {
      throw new DcfsException("Container ID not set in the environment.");
    }
    // Both managers are initialized before any YARN client exists, because ctMgr is handed to the
    // RM client as its callback handler.
    ctMgr = ContainerManager.getInstance();
    ctMgr.init();

    taskMgr = TaskManager.getInstance();
    taskMgr.init();

    // Create a client to talk to the RM
    amRMClient = AMRMClientAsync.createAMRMClientAsync(1000, ctMgr);

    // ctMgr receives the RM callbacks on the 1000 ms heartbeat set above; the client must be
    // started before registerApplicationMaster is called.
    amRMClient.init(conf);
    amRMClient.start();
    // ctMgr needs both clients to request and launch containers, so they are handed over before
    // any box is requested.
    ctMgr.setAmRMClient(amRMClient);

    containerListener = new NMCallbackHandler();
    nmClientAsync = NMClientAsync.createNMClientAsync(containerListener);
    nmClientAsync.init(conf);
    nmClientAsync.start();

    ctMgr.setNmClientAsync(nmClientAsync);

    // Registration passes RPC port -1 and an empty tracking URL, so the RM is given neither.
    appMasterHostname = NetUtils.getHostname();
    RegisterApplicationMasterResponse response = amRMClient.registerApplicationMaster(appMasterHostname,
        -1,
        "");

    // The cluster maxima are only logged here; no request in this method is checked against them.
    long maxMem = response.getMaximumResourceCapability().getMemorySize();
    LOG.info("Max mem capability of resources in this cluster " + maxMem);

    int maxVCores = response.getMaximumResourceCapability().getVirtualCores();
    LOG.info("Max vCores capability of resources in this cluster " + maxVCores);

    /* Application Master attributes like ApplicationId, ApplicationAttemptId. */
    appAttemptID = ContainerId.fromString(containerIdString).getApplicationAttemptId();

    LOG.info("Application Master for App, amHostName=" + appMasterHostname + ", " + "appId="
        + appAttemptID.getApplicationId().getId()
        + ", "
        + "ClusterTimestamp="
        + appAttemptID.getApplicationId().getClusterTimestamp()
        + ", "
        + "attemptId="
        + appAttemptID.getAttemptId());

    /* Start Netty IPC server for communication with computing boxes. */
    NettyServer launcher = new NettyServer(nettyPort, nettyIsRunning);
    // The server runs on its own thread and fills in nettyPort and nettyIsRunning, which start as
    // 0 and false.
    Thread thread = new Thread(launcher);
    thread.start();

    int startTimeout = conf.getInt(DCFS_NETTY_SERVER_WAIT_START_TIMEOUT, DCFS_NETTY_SERVER_WAIT_START_TIMEOUT_DEFAULT);
    // Blocks until the server reports running; the port read on the next line is meaningful only
    // after this.
    DcfsUtils.waitFor(nettyIsRunning::get, 500, startTimeout);
    System.setProperty(DCFS_ENV_NETTY_PORT, String.valueOf(nettyPort.get()));

    /* Request computing box of initial size when master is ready to serve. */
    int dcfsCBoxInitial = conf.getInt(DCFS_CBOX_INITIAL_AMOUNT, DCFS_CBOX_INITIAL_AMOUNT_DEFAULT);
    // Boxes are requested only once the Netty port is published, so a started box has a server to
    // connect to.
    ctMgr.requestComputingBox(dcfsCBoxInitial);

    ctMgr.start();
    taskMgr.start();
  }

  /**
   * Stop this Application Master, nicely.
   *
   * @param finished - is finished or not
   */
  public void stop(boolean finished) {
    // Only the first call has any effect; later calls return without exiting.
    if (!stopped) {
      stopped = true;
      try {
        // If run failed early these fields may still be null; the resulting exceptions are caught
        // so the process still reaches exit.
        ctMgr.stop();
        taskMgr.stop();
      } catch (Exception ex) {
        LOG.error("Failed to stop the managers of DCFS Master. (" + ex + ")");
      }
      try {
        // When the application completes, it should stop all running containers
        // When the application completes, it should send a finish application signal
        // to the RM

        if (finished) {
          // The final status sent to the RM follows the finished flag: SUCCEEDED when true, FAILED
          // otherwise.
          amRMClient.unregisterApplicationMaster(FinalApplicationStatus.SUCCEEDED, "DCFS Job completed.", "");
        } else {
          amRMClient.unregisterApplicationMaster(FinalApplicationStatus.FAILED, "DCFS Job failed.", "");
        }

        // Any exception while unregistering skips both stops, but exit is still reached.
        nmClientAsync.stop();
        amRMClient.stop();
      } catch (Exception ignored) {
      }
      LOG.info("DCFS Master has been stopped.");
      // Exit code 0 means finished, 1 means failed.
      System.exit(finished ? 0 : 1);
    }
  }

  /**
   * The main entry point of DCFS Master.
   *
   * @param args No arguments are required now.
   */
  public static void main(String[] args) {
    LOG.info("Starting DCFS Master...");
    // The instance is stored before run, so getInstance works during startup and in the failure
    // path below.
    instance = new DcfsMaster();
    try {
      getInstance().run();
    } catch (Exception ex) {
      LOG.error("DCFS Master startup failed. Exiting. (" + ex + ")");
      // stop(false) unregisters as FAILED and exits with code 1.
      getInstance().stop(false);
    }
  }

}
