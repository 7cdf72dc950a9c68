package com.weltavia.dcfs.api;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CONFIG_PATH;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CONFIG_PATH_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_JOB_AUTO_RESIZING;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_JOB_AUTO_RESIZING_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_JOB_AUTO_SCALING;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_JOB_AUTO_SCALING_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_JOB_NAME;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_JOB_NAME_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_JOB_QUEUE;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_JOB_QUEUE_DEFAULT;

import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.DcfsClient;
import com.weltavia.dcfs.exception.DcfsException;
import com.weltavia.dcfs.utils.DcfsUtils;

import java.util.List;
import java.util.Map;

import org.apache.hadoop.fs.Path;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Holds the settings for one job submission. Each optional value set on the Builder overrides the
 * value from DcfsConfiguration.
 */
public class DcfsJob {
  private static final Logger LOG = LogManager.getLogger(DcfsJob.class);
  private final String jobName;
  private final String jobQueue;
  private final String configPath;
  private final String triggerClass;
  private final String computingClass;
  private List<String> attachedFile;
  private Map<String, String> parameter;
  private final boolean autoResizing;
  private final boolean autoScaling;
  
  public DcfsJob(Builder builder) {
    DcfsConfiguration conf = DcfsConfiguration.getDcfsConfiguration();
    //optional configurations
    configPath = DcfsUtils.setStringValue(
        builder.configPath, conf.get(DCFS_CONFIG_PATH,
                                     DCFS_CONFIG_PATH_DEFAULT));
    // The config path is resolved before anything else because this line adds that file to conf.
    // The job name, queue and auto flags read below can then pick up its entries.
    conf.addResource(new Path(configPath));
    jobName = DcfsUtils.setStringValue(builder.jobName, conf.get(
        DCFS_JOB_NAME, DCFS_JOB_NAME_DEFAULT));
    jobQueue = DcfsUtils.setStringValue(builder.jobQueue, conf.get(
        DCFS_JOB_QUEUE, DCFS_JOB_QUEUE_DEFAULT));
    // -1 means the Builder setter was never called, so the configured value applies. Otherwise 1
    // means true and 0 means false.
    if (builder.autoResizing == -1) {
      autoResizing = conf.getBoolean(DCFS_JOB_AUTO_RESIZING,
                                     DCFS_JOB_AUTO_RESIZING_DEFAULT);
    } else {
      autoResizing = (builder.autoResizing == 1);
    }
    if (builder.autoScaling == -1) {
      autoScaling = conf.getBoolean(DCFS_JOB_AUTO_SCALING,
                                    DCFS_JOB_AUTO_SCALING_DEFAULT);
    } else {
      autoScaling = (builder.autoScaling == 1);
    }
    // A null or empty list is treated as not set. The field then stays null and is passed to
    // DcfsClient as null. A non-empty list is kept by reference, so later changes by the caller
    // are seen here.
    if (builder.attachedFile != null && !builder.attachedFile.isEmpty()) {
      attachedFile = builder.attachedFile;
    }
    // Same rule as attachedFile: an empty map leaves the field null.
    if (builder.parameter != null && !builder.parameter.isEmpty()) {
      parameter = builder.parameter;
    }
    //required configurations
    triggerClass = builder.triggerClass;
    // build() rejects a null or empty trigger or computing class. Calling this public constructor
    // directly skips that check.
    computingClass = builder.computingClass;
  }
  
  /**
   * Start the DCFS Job.
   * 
   * @return {@code false} if the Job
   *         failed to start,
   *         otherwise {@code true}.
   */
  public boolean run() {
    LOG.info("Starting a DCFSJob [Name: " + this.jobName + "]");
    // try-with-resources closes the client once start() returns or throws. An exception from
    // close() also makes run() return false.
    try (
      DcfsClient dcfsClient = new DcfsClient()
        .setJobName(jobName)
        .setJobQueue(jobQueue)
        .setAutoResizing(autoResizing)
        .setAutoScaling(autoScaling)
        .setConfigPath(configPath)
        .setComputingClass(computingClass)
        .setTriggerClass(triggerClass)
        .setAttachedFile(attachedFile)
        .setParameter(parameter)
    ) {
      dcfsClient.start();
    } catch (InterruptedException e) {
      LOG.error(getClass().getName() + " is interrupted. Exiting.");
      // Restores the interrupt flag so callers further up can still see the interruption.
      Thread.currentThread().interrupt();
      return false;
    } catch (Exception e) {
      // Any other failure, including one raised while the client is being configured, is logged
      // and reported as false. It is not rethrown.
      LOG.error("Failed to start DCFS Job. Exiting. (" + e + ")");
      return false;
    }
    
    // true only means start() returned without throwing.
    return true;
  }
  
  /**
  * Get a builder to create an instance of {@code DcfsJob}.
  * 
  * @return A builder.
  */
  public static Builder newBuilder() {
    return new Builder();
  }
  
  /**
   * Builder for constructing a DCFS Job.
   */
  public static class Builder {
    private String jobName;
    private String jobQueue;
    private String configPath;
    private String triggerClass;
    private String computingClass;
    private List<String> attachedFile;
    private Map<String, String> parameter;
    /**
     * -1 marks the flag as unset, which is distinct from an explicit false (0).
     */
    private int autoResizing = -1;
    private int autoScaling = -1;

    /**
     * Set the job name.
     * 
     * @param jobName Name of the job.
     * @return This Builder.
     */
    public Builder setJobName(String jobName) {
      this.jobName = jobName;

      return this;
    }
    
    /**
     * The queue in which to submit the DCFS job to.
     * This must correspond to a queue specified in the scheduler configuration.
     * 
     * @param jobQueue Queue name.
     * @return This Builder.
     */
    public Builder setJobQueue(String jobQueue) {
      this.jobQueue = jobQueue;

      return this;
    }
    
    /**
     * The path of DCFS configuration file on local file system.
     * 
     * <p>Optional. If not set, use the default configuration file(dcfs-config.xml)
     * under current working directory.</p>
     * 
     * @param configPath Path(include filename) of configuration file.
     * @return This Builder.
     */
    public Builder setConfigPath(String configPath) {
      this.configPath = configPath;

      return this;
    }
    
    /**
     * Set {@link DcfsTaskTrigger} class.
     * 
     * @param triggerClass The trigger class to set.
     * @return This Builder.
     */
    public Builder setTriggerClass(Class<?> triggerClass) {
      // Nested class names are stored with "$" escaped. For example, "a.Outer$Inner" becomes
      // "a.Outer\$Inner". A null class throws NullPointerException.
      this.triggerClass = triggerClass.getName().replace("$", "\\$");

      return this;
    }
    
    /**
     * Set {@link DcfsTaskComputing} class.
     * 
     * @param computingClass The computing class to set.
     * @return This Builder.
     */
    public Builder setComputingClass(Class<?> computingClass) {
      this.computingClass = computingClass.getName().replace("$", "\\$");

      return this;
    }
    
    /**
     * Files that need to be transferred to the ApplicationManager and the containers.
     * 
     * <p>Optional.</p>
     * 
     * @param attachedFile Array list of absolute file path(include filename).
     * @return This Builder.
     */
    public Builder setAttachedFile(List<String> attachedFile) {
      this.attachedFile = attachedFile;

      return this;
    }
    
    /**
     * Customized parameters, will be passed to {@link DcfsTaskTrigger} and
     * {@link DcfsTaskComputing}.
     * 
     * <p>Optional.</p>
     * 
     * @param parameter Map of key-value pairs.
     * @return This Builder.
     */
    public Builder setParameter(Map<String, String> parameter) {
      this.parameter = parameter;

      return this;
    }
    
    /**
     * Whether the DCFS framework can dynamically adjust the resource of tasks.
     * 
     * <p>Optional.</p>
     * 
     * @param autoResizing enable auto resizing or not.
     * @return This Builder.
     */
    public Builder setAutoResizing(boolean autoResizing) {
      // Stored as 1 or 0 so the DcfsJob constructor can tell an explicit false apart from the
      // unset value -1.
      this.autoResizing = autoResizing ? 1 : 0;

      return this;
    }
    
    /**
     * Whether the DCFS framework can dynamically adjust the number of containers.
     * 
     * <p>Optional.</p>
     * 
     * @param autoScaling enable auto scaling or not.
     * @return This Builder.
     */
    public Builder setAutoScaling(boolean autoScaling) {
      this.autoScaling = autoScaling ? 1 : 0;
      
      return this;
    }

    /**
     * Build a {@code DcfsJob}.
     * 
     * @return The built {@code DcfsJob}.
     * @throws DcfsException If the trigger or computing class is not set.
     */
    public DcfsJob build() throws DcfsException {
      // Only the two class names are required. Every other setting falls back to configuration.
      if (triggerClass == null || triggerClass.isEmpty()) {
        throw new DcfsException("Parameter \"triggerClass\" must be set.");
      }
      if (computingClass == null || computingClass.isEmpty()) {
        throw new DcfsException("Parameter \"computingClass\" must be set.");
      }

      return new DcfsJob(this);
    }
  }
}
