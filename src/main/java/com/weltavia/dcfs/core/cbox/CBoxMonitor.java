package com.weltavia.dcfs.core.cbox;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MEMORY_LIMIT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MEMORY_LIMIT_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MONITORING_INTERVAL;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MONITORING_INTERVAL_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MONITORING_OOM_LIMIT_TIMES;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MONITORING_OOM_LIMIT_TIMES_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_VCORE_LIMIT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_VCORE_LIMIT_DEFAULT;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_CONTAINER_ID;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_AUTO_RESIZING;
import static com.weltavia.dcfs.constants.DcfsConstants.MEMORY_UNIT_MB;

import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.ComputingBox;
import com.weltavia.dcfs.core.cbox.resources.ResourceCalculator;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.channel.ChannelHolder;
import com.weltavia.dcfs.utils.DcfsUtils;
import com.weltavia.dcfs.utils.NettyUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.client.api.YarnClient;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The class to watch the dynamic usage of the computing box resources.
 */
public class CBoxMonitor {
  private static final Logger LOG = LogManager.getLogger(CBoxMonitor.class);
  /**
   * The configuration.
   */
  private final DcfsConfiguration conf;
  /**
   * The ID of container.
   */
  private final ContainerId containerId;
  /**
   * The memory limit of a computing box in bytes.
   */
  private final long dcfsCBoxMemoryLimit;
  /**
   * The virtual core usage limitation of a container,
   * same as {@code dcfsCBoxMemoryLimit} .
   */
  private final long dcfsCBoxVcoreLimit;
  /**
   * The threshold of out of memory exception.
   */
  private final long dcfsOOMLimit;
  /**
   * The automatically resizing mode.
   * {@code false} - only monitoring, {@code true} - automatically resizing.
   */
  private final boolean dcfsAutoResizing;
  private final ComputingBox computingBox;
  private final CBoxResizer cboxResizer;
  private final ChannelHolder channelHolder;
  /**
   * The time interval of resource monitoring.
   */
  private final int monitoringInterval;
  /**
   * A thread for monitoring.
   */
  private final Thread monitoringThread;
  /**
   * An utility class for querying resource usage for a given process.
   */
  private ResourceCalculator pTree;
  /**
   * Current out of memory exception count.
   */
  private int outOfMemoryLimitTimes;
  /**
   * {@code true} if the monitor is stopped, otherwise {@code false}.
   */
  private volatile boolean stopped;

  /**
   * Create a new monitor in a computing box.
   * Initialize all limit values and threads for monitoring.
   */
  public CBoxMonitor(DcfsConfiguration conf, ComputingBox computingBox) {
    stopped = false;
    this.conf = conf;
    containerId = ContainerId.fromString(System.getProperty(DCFS_ENV_CONTAINER_ID));
    monitoringInterval = conf.getInt(DCFS_CBOX_MONITORING_INTERVAL, DCFS_CBOX_MONITORING_INTERVAL_DEFAULT);
    // Cast to long before multiplying so large limits do not overflow int arithmetic.
    dcfsCBoxMemoryLimit = (long) conf.getInt(DCFS_CBOX_MEMORY_LIMIT, DCFS_CBOX_MEMORY_LIMIT_DEFAULT) * MEMORY_UNIT_MB;
    dcfsCBoxVcoreLimit = conf.getInt(DCFS_CBOX_VCORE_LIMIT, DCFS_CBOX_VCORE_LIMIT_DEFAULT) * 1024L * 1024;
    dcfsOOMLimit = conf.getInt(DCFS_CBOX_MONITORING_OOM_LIMIT_TIMES, DCFS_CBOX_MONITORING_OOM_LIMIT_TIMES_DEFAULT);
    // The property must be set, or this throws NullPointerException; only the exact value "1"
    // enables resizing.
    dcfsAutoResizing = System.getProperty(DCFS_ENV_JOB_AUTO_RESIZING).equals("1");
    this.computingBox = computingBox;
    cboxResizer = CBoxResizer.getInstance();

    channelHolder = ChannelHolder.getInstance();

    // Created here but only started in start.
    monitoringThread = new MonitoringThread();
    pTree = null;
    outOfMemoryLimitTimes = 0;
  }

  /**
   * Reads the scheduler minimums, 1 vcore and 64 MB when unset, and the box's allocated resources
   * into the shared resizer. Any failure stops the box; the YARN client is closed either way.
   */
  public void init() {
    YarnClient yarnClient = null;
    try {
      yarnClient = YarnClient.createYarnClient();
      yarnClient.init(conf);
      yarnClient.start();
      int minVCore = conf.getInt("yarn.scheduler.minimum-allocation-vcores", 1);
      // 64 MB
      int minMemory = conf.getInt("yarn.scheduler.minimum-allocation-mb", 64);

      cboxResizer.setMinimumResourceVCore(minVCore);
      cboxResizer.setMinimumResourceMemory((long) minMemory * MEMORY_UNIT_MB);

      /* Set total allocated resources. */
      // MB size to bytes size
      cboxResizer.setAllocatedMemory(yarnClient.getContainerReport(containerId).getAllocatedResource().getMemorySize()
          * MEMORY_UNIT_MB);
      // Memory is stored in bytes, vcores as a count; the container report is fetched again for
      // this value.
      cboxResizer.setAllocatedVCore(yarnClient.getContainerReport(containerId).getAllocatedResource().getVirtualCores());
    } catch (Exception ex) {
      LOG.error("Allocated resource values are not available.");
      computingBox.stop();
    } finally {
      try {
        if (yarnClient != null) {
          yarnClient.close();
        }
      } catch (IOException ex) {
        LOG.error("Failed to close yarn client. (" + ex + ")");
      }
    }
  }

  /**
   * Start the monitoring thread.
   */
  public void start() {
    monitoringThread.start();
    LOG.info("Computing Box monitor is activated.");
    LOG.info("Auto Resizing is " + (dcfsAutoResizing ? "enabled" : "disabled") + ".");
  }

  /**
   * Stop the monitoring thread.
   */
  public void stop() {
    // Only the first call acts. The interrupt ends the sleep in the loop, and join waits until the
    // thread has returned.
    if (!stopped) {
      stopped = true;
      monitoringThread.interrupt();
      try {
        monitoringThread.join();
      } catch (InterruptedException ex) {
        LOG.error(this.getClass().getName() + " monitoring thread is interrupted. Exiting.");
        Thread.currentThread().interrupt();
      }
      LOG.info("Computing Box monitor has been stopped.");
    }
  }

  /**
   * Monitoring thread that collect and check resource usage for the whole process tree.
   */
  private class MonitoringThread
      extends
      Thread {

    /**
     * Create a new monitor thread in a computing box.
     */
    public MonitoringThread() {
      // A daemon thread does not keep the JVM alive once other threads end.
      this.setDaemon(true);
    }

    /**
     * Initialize the process ID and process tree.
     *
     * @return {@code true} if the process ID is available, otherwise {@code false}.
     */
    public boolean initProcTree() {
      String pid = DcfsUtils.getProcessId();
      // Without a process ID nothing can be measured, so run stops the box instead.
      if (!pid.isEmpty()) {
        pTree = new ResourceCalculator(pid);
        LOG.info("Current process ID is " + pid);
        return true;
      } else {
        LOG.error("Cannot get process ID.");
        return false;
      }
    }

    /**
     * Run the monitoring thread.
     * Periodically collect and calculate the resource usage for the process tree.
     *
     * @see ResourceCalculator#updateProcessTree()
     */
    @Override
    public void run() {
      if (!initProcTree()) {
        computingBox.stop();
        return;
      }
      /* Each process tree monitoring point for collecting and calculating resources. */
      while (!stopped && !Thread.currentThread().isInterrupted()) {
        try {
          pTree.updateProcessTree();

          // Total RSS of the whole process tree in bytes, compared with dcfsCBoxMemoryLimit below.
          long currentPmemUsage = pTree.getRssMemorySize();

          Map<String, Long> currentIndivPmemUsage = pTree.getIndividualRssMemorySize();

          // The per-process maps may be null; they are only logged.
          if (null != currentIndivPmemUsage) {
            for (Map.Entry<String, Long> entry : currentIndivPmemUsage.entrySet()) {
              String procId = entry.getKey();
              Long procPMem = entry.getValue();
              LOG.info("[Individual Pmem Usage]: " + procId + " - " + procPMem);
            }
          }

          Map<String, Float> currentCpuUsage = pTree.getIndividualCpuUsagePercent();

          if (null != currentCpuUsage) {
            for (Map.Entry<String, Float> entry : currentCpuUsage.entrySet()) {
              String procId = entry.getKey();
              Float procCpuUsage = entry.getValue();
              LOG.info("[Individual CPU Usage]: " + procId + " - " + procCpuUsage);
            }
          }

          /* Record out of memory exception. */
          if (currentPmemUsage > dcfsCBoxMemoryLimit) {
            outOfMemoryLimitTimes++;
          } else {
            outOfMemoryLimitTimes = 0;
          }
          // The box is stopped on the dcfsOOMLimit-th consecutive excess; a limit of 0 or less
          // stops it on the first pass.
          if (outOfMemoryLimitTimes < dcfsOOMLimit) {
            /* Evaluation and resize. */
            if (dcfsAutoResizing) {
              /* The resizing module collects memory usages for evaluation. */
              cboxResizer.recordMemory(currentPmemUsage);
              // Evaluates only when the resizer has collected enough samples or enough samples
              // exceeded the allocation.
              if (cboxResizer.check()) {
                long newMemory = cboxResizer.evaluation();
                /* Protect memory usage; the evaluated memory is in MB. */
                if (newMemory > dcfsCBoxMemoryLimit / MEMORY_UNIT_MB) {
                  newMemory = dcfsCBoxMemoryLimit / MEMORY_UNIT_MB;
                }

                // UpdateType compares MB with MB; a request equal to the allocation counts as
                // DECREASE.
                if (newMemory != -1) {
                  DcfsClientProto.ResizeResource resource = DcfsClientProto.ResizeResource.newBuilder()
                      .setMemory(newMemory)
                      .setVcore(cboxResizer.getAllocatedVCore())
                      .setUpdateType(newMemory > cboxResizer.getAllocatedMemory() / MEMORY_UNIT_MB
                                     ? DcfsClientProto.UpdateType.INCREASE : DcfsClientProto.UpdateType.DECREASE)
                      .build();

                  DcfsClientProto.ClientMsg packet = NettyUtils
                      .clientPacket(DcfsClientProto.ClientMsg.msgType.REQUEST_CONTAINER_RESIZE,
                          containerId.toString())
                      .setResizeResource(resource)
                      .build();
                  channelHolder.writeAndFlush(packet);
                }
                // Samples are discarded after every evaluation, whether or not a request was sent.
                cboxResizer.clear();
              }
            }

            // Thread.sleep takes milliseconds, so monitoringInterval is in ms. The sleep is inside
            // the try, so after another exception the loop retries immediately.
            Thread.sleep(monitoringInterval);
          } else {
            LOG.error("The memory usage limit has been exceeded too many times and the Computing Box will be killed.");
            computingBox.stop();
            return;
          }
        } catch (InterruptedException ex) {
          LOG.info(CBoxMonitor.class.getName() + " is interrupted. Exiting.");
          Thread.currentThread().interrupt();
          return;
        } catch (Exception ex) {
          LOG.error("An error occurred during Computing Box monitoring. (" + ex + ")");
        }
      }
    }
  }
}
