/*
 * Chooses the container for the next task by passing a per-box task limit, read once from
 * configuration when the scheduler is built, to the inherited holder's getCBoxTaskSorted and
 * returning its result.
 */
package com.weltavia.dcfs.core.taskmgr.scheduler;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_TASKMGR_SCHEDULER_FAIR_MAXTASK;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_TASKMGR_SCHEDULER_FAIR_MAXTASK_DEFAULT;

import com.weltavia.dcfs.config.DcfsConfiguration;

import org.apache.hadoop.yarn.api.records.ContainerId;

public class FairScheduler extends TaskScheduler {

    private final int maxTask;

    public FairScheduler(DcfsConfiguration conf) {
        super(conf);
        maxTask = conf.getInt(DCFS_TASKMGR_SCHEDULER_FAIR_MAXTASK, DCFS_TASKMGR_SCHEDULER_FAIR_MAXTASK_DEFAULT);
    }

    @Override
    public ContainerId getComputingBox() {
        return this.cBoxHolder.getCBoxTaskSorted(maxTask);
    }
}
