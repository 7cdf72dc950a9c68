/*
 * Process-wide holder of a pending task queue and a map of assigned tasks, plus a fixed pool of
 * two threads running the trigger and the submitter. init must run before anything else, since the
 * queue, list, threads and pool are all null until then. Callers push tasks into the queue, and
 * the submitter is handed both the queue and the list. Recovery moves assigned tasks from the list
 * back into the queue. Completion means both are empty.
 */
package com.weltavia.dcfs.core.taskmgr;

import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.core.status.TaskState;
import com.weltavia.dcfs.core.taskmgr.list.TaskDetail;
import com.weltavia.dcfs.core.taskmgr.list.TaskList;
import com.weltavia.dcfs.core.taskmgr.queue.TaskQueue;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Holds the pending task queue and the assigned task list, and runs
 * the task trigger and task submitter threads.
 */
public class TaskManager {

    private static final Logger LOG = LogManager.getLogger(TaskManager.class);

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static TaskManager instance;
    /**
     * Sized for exactly two long-running jobs, the trigger and the submitter, so start fills it.
     */
    ExecutorService taskServicePool;

    private TaskTrigger taskTriggerThread;
    private TaskSubmitter taskSubmitterThread;

    private TaskQueue taskQueue;
    private TaskList taskList;

    /**
     * Volatile so a stop requested on one thread is seen by the others before shutting the pool
     * down again.
     */
    private volatile boolean stopped;

    public TaskManager() {
        stopped = false;
    }

    public static synchronized TaskManager getInstance() {
        if (null == instance) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Calling this again replaces the queue, the list, both threads and the pool, which drops
     * whatever they held.
     */
    public void init() {
        LOG.info("Initializing TaskManager.");

        taskQueue = new TaskQueue();
        taskList = new TaskList();

        taskSubmitterThread = new TaskSubmitter(taskQueue, taskList);
        taskTriggerThread = new TaskTrigger();
        taskServicePool = Executors.newFixedThreadPool(2);
    }

    public void startTrigger() {
        // Both execute calls throw NullPointerException if init has not run.
        taskServicePool.execute(taskTriggerThread);
    }

    public void startSubmitter() {
        taskServicePool.execute(taskSubmitterThread);
    }

    public void start() {
        startSubmitter();
        startTrigger();
    }

    /**
     * shutdownNow interrupts the running trigger and submitter rather than waiting for them.
     */
    public void stop() {
        // Make sure this only happens once.
        if (stopped) {
            return;
        }
        stopped = true;

        // Stop scheduler services.
        taskServicePool.shutdownNow();
        LOG.info("Task Manager has been stopped.");
    }

    /**
     * Returns false both when the queue refuses the task and when it throws; for example, a null
     * task makes ArrayDeque.offer throw NullPointerException, which is logged and turned into
     * false.
     */
    public boolean pushToTaskQueue(Task task) {
        try {
            boolean result = taskQueue.push(task);
            if (!result) {
                LOG.error("Failed to push task \" " + task.getTaskId() + "\"to task queue.");
            }
            return result;
        } catch (RuntimeException ex) {
            LOG.error("Failed to push task to task queue. (" + ex + ")");
            return false;
        }
    }

    /**
     * Unknown IDs return false with no change. The task leaves the list before re-entering the
     * queue, so it is never counted in both. If the push then fails, the task is in neither.
     */
    public boolean recoveryTask(String taskId) {
        TaskDetail td = taskList.get(taskId);
        if (null != td) {
            LOG.info("Trying to recover task: " + taskId);
            Task task = td.getTask();
            // Remove task first.
            removeTask(taskId);
            return pushToTaskQueue(task);
        }
        return false;
    }

    public void recoveryContainerTask(ContainerId containerId) {
        LOG.info("Trying to recover all unfinished tasks in " + containerId);
        List<String> list = taskList.getContainerTask(containerId);
        // The ID list is a separate snapshot, so removals made by recoveryTask do not disturb this
        // iteration; individual failures are ignored.
        list.forEach(this::recoveryTask);
    }

    public void setTaskStatus(String taskId, TaskState state) {
        TaskDetail td = taskList.get(taskId);
        if (null != td) {
            // Unknown IDs are silently ignored.
            td.setStatus(state);
        }
    }

    public void removeTask(String taskId) {
        taskList.remove(taskId);
    }

    public boolean checkTaskCompleted() {
        // True only when nothing is pending and nothing is assigned; a task between pop and put
        // counts in neither.
        return taskQueue.size() == 0 && taskList.size() == 0;
    }

    public int getTaskQueueSize() {
        return taskQueue.size();
    }
}
