/*
 * Submits one DCFS job to YARN as an application whose master container runs DCFS_AM_MAIN_CLASS,
 * then blocks until that master is running or has ended. The chained setters collect the job's
 * settings, and the constructor starts a YarnClient. start() then reads the AM sizing from
 * configuration, obtains an application id, stages the jar, config and attached files as local
 * resources, and passes the job settings to the master through environment variables. It then
 * submits the application and polls its report. Setters must be called before start(), and close()
 * or stop() releases the YarnClient.
 */
package com.weltavia.dcfs.core;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_AM_JVM_XMS;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_AM_JVM_XMS_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_AM_JVM_XMX;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_AM_JVM_XMX_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_AM_MEMORY;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_AM_MEMORY_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_AM_PRIORITY;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_AM_PRIORITY_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_AM_VCORE;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_AM_VCORE_DEFAULT;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_AM_MAIN_CLASS;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_ATTACHED_FILE_LIST;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_AUTO_RESIZING;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_AUTO_SCALING;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_COMPUTING_CLASS;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_ID;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_NAME;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_PARAMETER_LIST;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_PARAMETER_PREFIX;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_TRIGGER_CLASS;

import com.weltavia.dcfs.config.DcfsConfigKeys;
import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.utils.DcfsUtils;
import com.weltavia.dcfs.utils.YarnUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.yarn.api.protocolrecords.GetNewApplicationResponse;
import org.apache.hadoop.yarn.api.records.ApplicationId;
import org.apache.hadoop.yarn.api.records.ApplicationReport;
import org.apache.hadoop.yarn.api.records.ApplicationSubmissionContext;
import org.apache.hadoop.yarn.api.records.ContainerLaunchContext;
import org.apache.hadoop.yarn.api.records.LocalResource;
import org.apache.hadoop.yarn.api.records.Priority;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.api.records.YarnApplicationState;
import org.apache.hadoop.yarn.client.api.YarnClient;
import org.apache.hadoop.yarn.client.api.YarnClientApplication;
import org.apache.hadoop.yarn.exceptions.YarnException;
import org.apache.hadoop.yarn.util.Records;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Each instance holds the settings of one job. Every setter returns this so calls can chain, and
 * start() reads whatever values are set at the moment it runs.
 */
public class DcfsClient implements Closeable {
    private static final Logger LOG = LogManager.getLogger(DcfsClient.class);

    /**
     * The FileSystem is opened from the same configuration during construction, so FileSystem.get
     * can throw IOException, which is why the constructor declares it.
     */
    private final DcfsConfiguration conf  = DcfsConfiguration.getDcfsConfiguration();
    private final FileSystem fs = FileSystem.get(conf);

    /**
     * Created and started by the constructor. stop() stops and closes it, and it is not restarted
     * afterwards.
     */
    private YarnClient yarnClient;

    /**
     * Assigned by the ResourceManager in start(). It names the staged files, fills the environment
     * and command, and is polled while waiting. It is null before start().
     */
    private        ApplicationId jobId;
    /**
     * amMemory through amXms stay zero until loadConfig() fills them from configuration keys or
     * their defaults.
     */
    private            int amMemory;
    private            int amVCores;
    private            int amPriority;
    private            int amXmx;
    private            int amXms;
    private        String jobName;
    private        String jobQueue;
    /**
     * Optional. When set, it is loaded into conf before the AM keys are read, and it is also
     * staged as local-config.xml.
     */
    private        String configPath;
    private        String triggerClass;
    private        String computingClass;
    private List<String> attachedFile;
    private   Map<String, String> parameter;


    /**
     * Both flags reach the master as the strings "1" or "0".
     */
    private boolean autoResizing;
    private boolean autoScaling;

    public DcfsClient setAutoResizing(boolean autoResizing) {
        this.autoResizing = autoResizing;
        return this;
    }

    public DcfsClient setAutoScaling(boolean autoScaling) {
        this.autoScaling = autoScaling;
        return this;
    }

    public DcfsClient setTriggerClass(String triggerClass) {
        this.triggerClass = triggerClass;
        return this;
    }

    public DcfsClient setComputingClass(String computingClass) {
        this.computingClass = computingClass;
        return this;
    }

    public DcfsClient setJobName(String jobName) {
        this.jobName = jobName;
        return this;
    }

    public DcfsClient setJobQueue(String jobQueue) {
        this.jobQueue = jobQueue;
        return this;
    }

    public DcfsClient setConfigPath(String configPath) {
        this.configPath = configPath;
        return this;
    }

    public DcfsClient setAttachedFile(List<String> attachedFile) {
        this.attachedFile = attachedFile;
        return this;
    }

    public DcfsClient setParameter(Map<String, String> parameter) {
        this.parameter = parameter;
        return this;
    }

    /**
     * Connects to YARN immediately, so a cluster configuration must be reachable when the object
     * is built.
     */
    public DcfsClient() throws IOException {
        yarnInit();
    }

    private void yarnInit() {
        yarnClient = YarnClient.createYarnClient();
        yarnClient.init(conf);
        yarnClient.start();
    }

    /**
     * Load DCFS config.
     */
    public void loadConfig() {
        // The file is added before the getInt reads below so that keys it defines can affect them.
        // Each call adds the file again.
        if (this.configPath != null)
            this.conf.addResource(new Path(this.configPath));

        amMemory = conf.getInt    (DCFS_AM_MEMORY, DCFS_AM_MEMORY_DEFAULT);
        amVCores = conf.getInt    (DCFS_AM_VCORE,  DCFS_AM_VCORE_DEFAULT);
        amPriority = conf.getInt  (DCFS_AM_PRIORITY, DCFS_AM_PRIORITY_DEFAULT);
        amXmx      = conf.getInt(DCFS_AM_JVM_XMX, DCFS_AM_JVM_XMX_DEFAULT);
        amXms      = conf.getInt(DCFS_AM_JVM_XMS, DCFS_AM_JVM_XMS_DEFAULT);
    }

    /**
     * Start the DCFS job.
     */
    public void start() throws IOException, YarnException, InterruptedException {
        // Runs on every start(), so setConfigPath must come first. The AM sizing is always
        // refreshed from the current configuration.
        loadConfig();

        // Create a new client application.
        YarnClientApplication appClient = yarnClient.createApplication();
        // The response carries the application id that the rest of start() uses as the job id.
        GetNewApplicationResponse appResponse = appClient.getNewApplicationResponse();

        // Setup JobID
        jobId = appResponse.getApplicationId();

        ContainerLaunchContext amContainer = Records.newRecord(ContainerLaunchContext.class);

        // Set up AM local resource
        StringBuilder attachedFileStr = new StringBuilder();

        Map<String, LocalResource> amResources = new HashMap<>();

        // Add DCFS and config files
        String dcfsJarPath = this.conf.get(DcfsConfigKeys.DCFS_JAR_PATH, DcfsConfigKeys.DCFS_JAR_PATH_DEFAULT);
        // The jar is staged under the link name dcfsCore.jar. Each non-null result is appended
        // with a trailing comma, so two staged files give "a,b,".
        String addFileResult = YarnUtils.addLocalResource(
            fs, jobName, jobId.toString(), amResources, dcfsJarPath, "dcfsCore.jar");

        if (addFileResult != null)
            attachedFileStr.append(addFileResult).append(",");

        // configPath may be null here. It is passed through unchanged, and only a non-null result
        // is recorded.
        addFileResult = YarnUtils.addLocalResource(fs, jobName, jobId.toString(), amResources, this.configPath, "local-config.xml");

        if (addFileResult != null)
            attachedFileStr.append(addFileResult).append(",");

        // Add attached file
        if (this.attachedFile != null)
            for (String file : this.attachedFile) {
                // Attached files get a null link name, unlike the two fixed files above.
                addFileResult = YarnUtils.addLocalResource(fs, jobName, jobId.toString(), amResources, file, null);
                if (addFileResult != null)
                    attachedFileStr.append(addFileResult).append(",");
            }

        amContainer.setLocalResources(amResources);

        // Set up environment
        Map<String, String> amEnvironment = new HashMap<>();
        // YarnUtils fills the environment first. Because of putIfAbsent below, any key it already
        // set keeps its value over the job settings.
        YarnUtils.setupYarnEnvironment(conf, amEnvironment);

        amEnvironment.putIfAbsent(DCFS_ENV_JOB_ID, jobId.toString());
        amEnvironment.putIfAbsent(DCFS_ENV_JOB_NAME, this.jobName);
        amEnvironment.putIfAbsent(DCFS_ENV_JOB_TRIGGER_CLASS, this.triggerClass);
        amEnvironment.putIfAbsent(DCFS_ENV_JOB_COMPUTING_CLASS, this.computingClass);
        amEnvironment.putIfAbsent(DCFS_ENV_JOB_AUTO_SCALING, autoScaling ? "1" : "0");
        amEnvironment.putIfAbsent(DCFS_ENV_JOB_AUTO_RESIZING, autoResizing ? "1" : "0");

        StringBuilder parameterStr = new StringBuilder();
        if (this.parameter != null) {
            for (Map.Entry<String, String> entry : this.parameter.entrySet()) {
                // Each key gets DCFS_ENV_JOB_PARAMETER_PREFIX, and the list records the prefixed
                // names. For example, keys a and b give "PREFIXa,PREFIXb," in some map order.
                String key = DCFS_ENV_JOB_PARAMETER_PREFIX + entry.getKey();
                amEnvironment.putIfAbsent(key, entry.getValue());
                parameterStr.append(key).append(",");
            }
        }

        // Both lists end with a comma when non-empty and are empty strings when nothing was added.
        amEnvironment.putIfAbsent(DCFS_ENV_JOB_ATTACHED_FILE_LIST, attachedFileStr.toString());
        amEnvironment.putIfAbsent(DCFS_ENV_JOB_PARAMETER_LIST, parameterStr.toString());

        amContainer.setEnvironment(amEnvironment);

        // Set the command to execute in the AM
        amContainer.setCommands(YarnUtils.setupExecCommand(
            DCFS_AM_MAIN_CLASS, amXmx, amXms, "DCFSMaster", jobId.toString(), "null"));

        // Setup resource capability
        Resource capability = Resource.newInstance(amMemory, amVCores);

        // Setup priority
        Priority pri = Priority.newInstance(amPriority);

        // Set up AM Submission Context
        ApplicationSubmissionContext appContext = appClient.getApplicationSubmissionContext();
        // The context comes from the same appClient that produced jobId, so the submission uses
        // that id.
        appContext.setApplicationName(jobName);
        appContext.setAMContainerSpec(amContainer);
        appContext.setResource(capability);
        appContext.setQueue(jobQueue);
        appContext.setPriority(pri);

        // Submit AM request to RM.
        yarnClient.submitApplication(appContext);

        // Wait for application to start
        waitForApplicationStart();
    }

    /**
     * Stop DCFS Client.
     */
    public void stop() {
        // Safe to call more than once only in the sense that the client reference is never
        // cleared, so stop and close run again each time.
        try {
            if (yarnClient != null) {
                // Stops the client before closing it.
                yarnClient.stop();
                yarnClient.close();
                LOG.info("DCFS Client has been stopped.");
            }
        } catch (IOException ex) {
            // The IOException is logged, not rethrown, so close() never fails.
            LOG.error("Failed to stop DCFS Client. (" + ex + ")");
        }
    }

    /**
     * Returns normally when the state is RUNNING or FINISHED. Otherwise it throws YarnException,
     * and that includes timing out.
     */
    private void waitForApplicationStart() throws IOException, YarnException, InterruptedException {
        LOG.info("Waiting for DCFS Master to start...");
        // The timeout is compared with differences of DcfsUtils.monotonicNow(), so it must use the
        // same unit as that clock.
        int timeout = conf.getInt(DcfsConfigKeys.DCFS_APP_WAIT_START_TIMEOUT,
                DcfsConfigKeys.DCFS_APP_WAIT_START_TIMEOUT_DEFAULT);

        long st = DcfsUtils.monotonicNow();
        YarnApplicationState state = null;

        // Polls about once a second until RUNNING, a terminal state, or elapsed time reaches the
        // timeout. If the timeout is zero or less, the loop never runs, state stays null, and the
        // method throws with "status is null".
        while (state != YarnApplicationState.RUNNING && DcfsUtils.monotonicNow() - st < timeout) {
            ApplicationReport report = yarnClient.getApplicationReport(jobId);
            state = report.getYarnApplicationState();
            // Terminal states end the wait at once instead of polling until the timeout.
            if (state == YarnApplicationState.FAILED || state == YarnApplicationState.KILLED
                    || state == YarnApplicationState.FINISHED) {
                break;
            }
            Thread.sleep(1000);
        }

        // A master still ACCEPTED or SUBMITTED when time runs out falls into the else branch and
        // fails. FINISHED counts as success.
        if (state == YarnApplicationState.RUNNING) {
            LOG.info("DCFS Master has been started.");
        } else if (state == YarnApplicationState.FINISHED) {
            LOG.info("DCFS Master has been executed.");
        } else {
            LOG.error("DCFS Master failed to start, status is " + state);
            throw new YarnException("DCFS Master failed to start, status is " + state);
        }
    }

    @Override
    public void close() {
        // Delegates to stop(), so try-with-resources shuts the YarnClient down.
        stop();
    }
}
