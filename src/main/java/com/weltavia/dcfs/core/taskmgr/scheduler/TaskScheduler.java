/*
 * Base for scheduling policies: each instance keeps its configuration and the process-wide
 * CBoxHolder singleton, and subclasses decide which container getComputingBox returns.
 */
package com.weltavia.dcfs.core.taskmgr.scheduler;

import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.ctmgr.CBoxHolder;

import org.apache.hadoop.yarn.api.records.ContainerId;

public abstract class TaskScheduler {
    public final CBoxHolder cBoxHolder;
    public final DcfsConfiguration conf;

    protected TaskScheduler(DcfsConfiguration conf) {
        this.conf = conf;
        this.cBoxHolder = CBoxHolder.getInstance();
    }

    public abstract ContainerId getComputingBox();
}
