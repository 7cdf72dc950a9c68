/*
 * Map from task ID to a TaskDetail holding the task, the container it went to and its status. put
 * always starts an entry at ASSIGNED. Readers look entries up by ID, or scan them all by
 * container.
 */
package com.weltavia.dcfs.core.taskmgr.list;

import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.core.status.TaskState;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.apache.hadoop.yarn.api.records.ContainerId;

public class TaskList {

    /**
     * Keyed by task ID, so a task ID has at most one entry.
     */
    private final ConcurrentHashMap<String, TaskDetail> tasks;

    public TaskList() {
        this.tasks = new ConcurrentHashMap<>();
    }

    public void put(ContainerId containerId, Task task) {
        TaskDetail td = new TaskDetail();
        td.setTask(task);
        td.setContainerId(containerId);
        td.setStatus(TaskState.ASSIGNED);
        // A repeated ID replaces the earlier detail, container and status included.
        tasks.put(task.getTaskId(), td);
    }

    public TaskDetail get(String key) {
        return tasks.get(key);
    }

    public void remove(String key) {
        tasks.remove(key);
    }

    public int size() {
        return tasks.size();
    }

    // Get the IDs of all tasks assigned to the given container.
    public List<String> getContainerTask(ContainerId containerId) {
        // Scans every entry and collects into a new list. Every stored detail needs a non-null
        // container ID, or the equals call throws.
        return tasks.entrySet().stream()
                .filter(v -> v.getValue().getContainerId().equals(containerId))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    public ConcurrentMap<String, TaskDetail> getTasks() {
        // The live map, not a copy; changes made through it affect this list.
        return tasks;
    }
}
