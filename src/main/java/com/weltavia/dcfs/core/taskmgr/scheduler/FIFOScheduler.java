/*
 * Picks a computing box by passing a zero threshold to the shared holder's getCBoxTaskLessEquals
 * lookup and returns that result unchanged.
 */
package com.weltavia.dcfs.core.taskmgr.scheduler;

import com.weltavia.dcfs.config.DcfsConfiguration;

import org.apache.hadoop.yarn.api.records.ContainerId;

public class FIFOScheduler extends TaskScheduler {

    public FIFOScheduler(DcfsConfiguration conf) {
        super(conf);
    }

    @Override
    public ContainerId getComputingBox() {
        return this.cBoxHolder.getCBoxTaskLessEquals(0);
    }
}
