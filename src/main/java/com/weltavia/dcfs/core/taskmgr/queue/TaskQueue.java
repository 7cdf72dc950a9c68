/*
 * FIFO task queue with an optional size limit. A capacity of 0 means no limit, and push refuses
 * tasks once the limit is reached.
 */
package com.weltavia.dcfs.core.taskmgr.queue;

import com.weltavia.dcfs.api.Task;

import java.util.ArrayDeque;

public class TaskQueue {

    private final ArrayDeque<Task> tasks;
    private int capacity = 0;

    public TaskQueue() {
        tasks = new ArrayDeque<>();
    }

    public TaskQueue(int capacity) {
        this.capacity = capacity;
        if (capacity == 0) {
            this.tasks = new ArrayDeque<>();
        } else {
            // Only an initial sizing hint for ArrayDeque; the limit is enforced by push.
            this.tasks = new ArrayDeque<>(capacity);
        }
    }

    public boolean push(Task task) {
        // With capacity 2 and two queued tasks, the size check fails and offer is never called.
        return (capacity == 0 || tasks.size() < capacity) && tasks.offer(task);
    }

    public Task pop() {
        // Returns null when empty.
        return tasks.poll();
    }

    public Task peek() {
        return tasks.peek();
    }

    public int size() {
        return tasks.size();
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }
}
