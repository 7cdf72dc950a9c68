/*
 * FIFO task queue backed by LinkedBlockingQueue. Besides the non-blocking push, pop and peek, take
 * waits for a task to arrive.
 */
package com.weltavia.dcfs.core.taskmgr.queue;

import com.weltavia.dcfs.api.Task;

import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueueBlocking {

    private final LinkedBlockingQueue<Task> tasks;

    public TaskQueueBlocking() {
        tasks = new LinkedBlockingQueue<>();
    }

    public TaskQueueBlocking(int capacity) {
        // 0 means unbounded; a negative capacity makes LinkedBlockingQueue throw
        // IllegalArgumentException.
        if (capacity == 0) {
            this.tasks = new LinkedBlockingQueue<>();
        } else {
            this.tasks = new LinkedBlockingQueue<>(capacity);
        }
    }

    public boolean push(Task task) {
        // Returns false at once when a bounded queue is full, rather than waiting.
        return tasks.offer(task);
    }

    public Task pop() {
        return tasks.poll();
    }

    public Task peek() {
        return tasks.peek();
    }

    public Task take() throws InterruptedException {
        // Blocks until a task is available; an interrupt while waiting throws
        // InterruptedException.
        return tasks.take();
    }

    public int size() {
        return tasks.size();
    }
}
