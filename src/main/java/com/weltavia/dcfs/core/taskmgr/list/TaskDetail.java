package com.weltavia.dcfs.core.taskmgr.list;

import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.core.status.TaskState;

import org.apache.hadoop.yarn.api.records.ContainerId;

/**
 * A task assigned to a Computing Box, with the box's container ID and the task state.
 */
public class TaskDetail {

    private Task task;
    private ContainerId containerId;
    private TaskState status = TaskState.NONE;

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public ContainerId getContainerId() {
        return containerId;
    }

    public void setContainerId(ContainerId containerId) {
        this.containerId = containerId;
    }

    public void setStatus(TaskState status) {
        this.status = status;
    }
}
