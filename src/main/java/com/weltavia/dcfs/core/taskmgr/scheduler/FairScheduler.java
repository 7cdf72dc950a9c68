package com.weltavia.dcfs.core.taskmgr.scheduler;

import com.weltavia.dcfs.config.DcfsConfiguration;

import org.apache.hadoop.yarn.api.records.ContainerId;

public class FairScheduler extends TaskScheduler {

    private final int maxTask;

    public FairScheduler(DcfsConfiguration conf) {
        super(conf);
        maxTask = conf.getInt("dcfs.taskmgr.scheduler.fair.maxtask", 3);
    }

    @Override
    public ContainerId getComputingBox() {
        return this.cBoxHolder.getCBoxTaskSorted(maxTask);
    }
}
