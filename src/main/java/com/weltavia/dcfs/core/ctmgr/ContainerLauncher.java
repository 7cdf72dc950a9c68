/*
 * Builds and submits the YARN launch request for one computing-box container. The constructor
 * captures job settings from JVM system properties and heap settings from the DCFS configuration.
 * run turns these into a ContainerLaunchContext that holds the HDFS files to localize, the
 * container environment and the start command, then hands it with the allocated Container to the
 * ContainerManager singleton.
 */
package com.weltavia.dcfs.core.ctmgr;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_JVM_XMS;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_JVM_XMS_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_JVM_XMX;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_JVM_XMX_DEFAULT;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_COMPUTING_BOX_MAIN_CLASS;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_AM_HOST;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_ATTACHED_FILE_LIST;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_AUTO_RESIZING;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_COMPUTING_CLASS;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_ID;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_NAME;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_PARAMETER_LIST;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_TRIGGER_CLASS;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_NETTY_PORT;

import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.utils.YarnUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ContainerLaunchContext;
import org.apache.hadoop.yarn.api.records.LocalResource;
import org.apache.hadoop.yarn.util.Records;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ContainerLauncher implements Runnable, Closeable {

  private static final Logger LOG = LogManager.getLogger(ContainerLauncher.class);
  private final DcfsConfiguration conf;
  private final ContainerManager ctmgr;

  private final Container container;
  private final String containerID;
  private final int dcfsCBoxXmx;
  private final int dcfsCBoxXms;
  private final String jobId;
  private final String jobName;
  private final String amHost;
  private final String computingClass;
  private final String triggerClass;
  private final String nettyPort;
  private final String autoResizing;
  private final FileSystem fs;
  private final String[] parameterList;
  private final String[] attachedList;

  public ContainerLauncher(Container container) throws IOException {
    // load dcfs configuration file
    this.conf = DcfsConfiguration.getDcfsConfiguration();
    this.ctmgr = ContainerManager.getInstance();
    this.jobId = System.getProperty(DCFS_ENV_JOB_ID);
    this.jobName = System.getProperty(DCFS_ENV_JOB_NAME);
    this.amHost = System.getProperty(DCFS_ENV_AM_HOST);
    this.computingClass = System.getProperty(DCFS_ENV_JOB_COMPUTING_CLASS);
    this.triggerClass = System.getProperty(DCFS_ENV_JOB_TRIGGER_CLASS);
    this.nettyPort = System.getProperty(DCFS_ENV_NETTY_PORT);
    // This FileSystem comes from the configuration, and run uses it to register the attached files
    // as local resources.
    this.fs = FileSystem.get(conf);

    this.container = container;
    this.containerID = container.getId().toString();
    this.dcfsCBoxXmx = conf.getInt(DCFS_CBOX_JVM_XMX, DCFS_CBOX_JVM_XMX_DEFAULT);
    this.dcfsCBoxXms = conf.getInt(DCFS_CBOX_JVM_XMS, DCFS_CBOX_JVM_XMS_DEFAULT);
    this.autoResizing = System.getProperty(DCFS_ENV_JOB_AUTO_RESIZING);
    // Both list properties must be set, because split is called on them directly; an empty value
    // yields a single empty entry, which run skips.
    this.parameterList = System.getProperty(DCFS_ENV_JOB_PARAMETER_LIST).split(",");
    this.attachedList = System.getProperty(DCFS_ENV_JOB_ATTACHED_FILE_LIST).split(",");
  }

  /**
   * Connects to CNM and sets up the container launch context
   * and eventually dispatches the container start request to
   * the CNM.
   */

  @Override
  public void run() {
    try {
      // Set local resources
      ContainerLaunchContext ctx =
          Records.newRecord(ContainerLaunchContext.class);
      Map<String, LocalResource> ctResource = new HashMap<>();
      // Empty entries from the comma split, such as those from a trailing comma or an empty
      // property, are skipped so no blank path reaches addHdfsResource.
      for (String filePath: attachedList) {
        if (!filePath.isEmpty()) {
          YarnUtils.addHdfsResource(fs, ctResource, filePath, null);
        }
      }
      ctx.setLocalResources(ctResource);

      // This is the launcher process's own environment, read below to forward the named job
      // parameters.
      Map<String, String> env = System.getenv();
      Map<String, String> ctEnvironment = new HashMap<>();

      // setupYarnEnvironment fills the map first, and the later putIfAbsent calls never overwrite
      // its keys, so its values win over the job settings.
      YarnUtils.setupYarnEnvironment(conf, ctEnvironment);
      ctEnvironment.putIfAbsent(DCFS_ENV_JOB_ID, jobId);
      ctEnvironment.putIfAbsent(DCFS_ENV_JOB_NAME, jobName);
      ctEnvironment.putIfAbsent(DCFS_ENV_AM_HOST, amHost);
      ctEnvironment.putIfAbsent(DCFS_ENV_JOB_AUTO_RESIZING, autoResizing);
      // A '$' in a class name, as in a nested class Outer$Inner, is escaped so it stays literal
      // where the environment passes through a shell. A null class name throws here and ends in
      // the catch below.
      ctEnvironment.putIfAbsent(
          DCFS_ENV_JOB_TRIGGER_CLASS,
          triggerClass.replace("$", "\\$"));
      ctEnvironment.putIfAbsent(
          DCFS_ENV_JOB_COMPUTING_CLASS,
          computingClass.replace("$", "\\$"));
      ctEnvironment.putIfAbsent(DCFS_ENV_NETTY_PORT, nettyPort);
      // Each listed parameter names an environment variable of this process, and its value is
      // copied to the container under the same name.
      for (String parameter: parameterList) {
        if (!parameter.isEmpty()) {
          ctEnvironment.putIfAbsent(parameter, env.get(parameter));
        }
      }
      ctx.setEnvironment(ctEnvironment);

      // Set the necessary command to execute on the allocated container
      ctx.setCommands(
          YarnUtils.setupExecCommand(
              DCFS_COMPUTING_BOX_MAIN_CLASS,
              dcfsCBoxXmx, dcfsCBoxXms,"ComputingBox",
              jobId, containerID ));

      LOG.info("Launching a Computing Box: " + containerID);
      ctmgr.startContainer(container, ctx);
    } catch (Exception ex) {
      // Any failure is only logged and run returns normally, so the caller learns of a failed
      // launch only from the log.
      LOG.error("Failed to launch Computing Box: " + containerID + " (" + ex + ")");
    }
  }

  /**
   * Empty: the FileSystem came from FileSystem.get, which hands out shared cached instances, and
   * it is left open.
   */
  @Override
  public void close() throws IOException {
  }
}
