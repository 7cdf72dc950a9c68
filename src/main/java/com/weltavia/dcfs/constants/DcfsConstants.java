/*
 * Collects fixed names used across DCFS. These are the main class names for launching the
 * Application Master and the computing boxes, and the environment variable names that carry job
 * and connection data into a box. Two unit multipliers complete the set. The class holds no state
 * and cannot be instantiated.
 */
package com.weltavia.dcfs.constants;

import com.weltavia.dcfs.core.DcfsMaster;

public class DcfsConstants {
    private DcfsConstants() {
        throw new IllegalStateException("Config constants class");
    }

    // Main Classes
    public static final String DCFS_AM_MAIN_CLASS = DcfsMaster.class.getName();

    /**
     * Given as a string literal instead of a class reference, so renaming or moving ComputingBox
     * does not update this value.
     */
    public static final String DCFS_COMPUTING_BOX_MAIN_CLASS = "com.weltavia.dcfs.core.ComputingBox";

    // Environmental Variable
    public static final String DCFS_ENV_JOB_TRIGGER_CLASS = "DCFS_JobTriggerClass";
    public static final String DCFS_ENV_JOB_COMPUTING_CLASS = "DCFS_JobComputingClass";
    public static final String DCFS_ENV_JOB_ID = "DCFS_JobId";
    public static final String DCFS_ENV_JOB_NAME = "DCFS_JobName";
    public static final String DCFS_ENV_JOB_AUTO_RESIZING = "DCFS_JobAutoResizing";
    public static final String DCFS_ENV_JOB_AUTO_SCALING = "DCFS_JobAutoScaling";
    public static final String DCFS_ENV_JOB_PARAMETER_PREFIX = "DCFS_JOB_ENV_";
    public static final String DCFS_ENV_JOB_PARAMETER_LIST = "DCFS_Job_Parameter_List";
    public static final String DCFS_ENV_JOB_ATTACHED_FILE_LIST = "DCFS_Job_AttachedFile_List";

    public static final String DCFS_ENV_NETTY_PORT = "DCFS_NettyPort";

    public static final String DCFS_ENV_AM_HOST = "DCFS_AMHost";

    public static final String DCFS_ENV_CONTAINER_ID = "DCFS_ContainerID";

    // Units
    public static final int MEMORY_UNIT_MB = 1024 * 1024;

    /**
     * 60 * 1000 = 60000, the milliseconds in one minute.
     */
    public static final int TIME_UNIT_MINUTES = 60 * 1000;

}
