package com.weltavia.dcfs.core.ctmgr;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_JVM_XMS;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_JVM_XMS_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_JVM_XMX;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_JVM_XMX_DEFAULT;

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
    this.jobId = System.getProperty("DCFS_JobId");
    this.jobName = System.getProperty("DCFS_JobName");
    this.amHost = System.getProperty("DCFS_AMHost");
    this.computingClass = System.getProperty("DCFS_JobComputingClass");
    this.triggerClass = System.getProperty("DCFS_JobTriggerClass");
    this.nettyPort = System.getProperty("DCFS_NettyPort");
    this.fs = FileSystem.get(conf);

    this.container = container;
    this.containerID = container.getId().toString();
    this.dcfsCBoxXmx = conf.getInt(DCFS_CBOX_JVM_XMX, DCFS_CBOX_JVM_XMX_DEFAULT);
    this.dcfsCBoxXms = conf.getInt(DCFS_CBOX_JVM_XMS, DCFS_CBOX_JVM_XMS_DEFAULT);
    this.autoResizing = System.getProperty("DCFS_JobAutoResizing");
    this.parameterList = System.getProperty("DCFS_Job_Parameter_List").split(",");
    this.attachedList = System.getProperty("DCFS_Job_AttachedFile_List").split(",");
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
      for (String filePath: attachedList) {
        if (!filePath.isEmpty()) {
          YarnUtils.addHdfsResource(fs, ctResource, filePath, null);
        }
      }
      ctx.setLocalResources(ctResource);

      Map<String, String> env = System.getenv();
      Map<String, String> ctEnvironment = new HashMap<>();

      YarnUtils.setupYarnEnvironment(conf, ctEnvironment);
      ctEnvironment.putIfAbsent("DCFS_JobId", jobId);
      ctEnvironment.putIfAbsent("DCFS_JobName", jobName);
      ctEnvironment.putIfAbsent("DCFS_AMHost", amHost);
      ctEnvironment.putIfAbsent("DCFS_JobAutoResizing", autoResizing);
      ctEnvironment.putIfAbsent(
          "DCFS_JobTriggerClass",
          triggerClass.replace("$", "\\$"));
      ctEnvironment.putIfAbsent(
          "DCFS_JobComputingClass",
          computingClass.replace("$", "\\$"));
      ctEnvironment.putIfAbsent("DCFS_NettyPort", nettyPort);
      for (String parameter: parameterList) {
        if (!parameter.isEmpty()) {
          ctEnvironment.putIfAbsent(parameter, env.get(parameter));
        }
      }
      ctx.setEnvironment(ctEnvironment);

      // Set the necessary command to execute on the allocated container
      ctx.setCommands(
          YarnUtils.setupExecCommand(
              "com.weltavia.dcfs.core.ComputingBox",
              dcfsCBoxXmx, dcfsCBoxXms,"ComputingBox",
              jobId, containerID ));

      LOG.info("Launching a Computing Box: " + containerID);
      ctmgr.startContainer(container, ctx);
    } catch (Exception ex) {
      LOG.error("Failed to launch Computing Box: " + containerID + " (" + ex + ")");
    }
  }

  @Override
  public void close() throws IOException {
  }
}
