/*
 * Checks that CBoxExecutor does not lose a task pushed while it is between finding its queue empty
 * and waiting: the queue's first size call reports the old size but has already pushed the task
 * and notified, so an executor that waited without looking again would never wake. The task must
 * be reported RUNNING and then FINISHED through the channel held in ChannelHolder.
 */
package com.weltavia.dcfs.core.cbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.weltavia.dcfs.TestBoxes;
import com.weltavia.dcfs.api.DcfsTaskComputing;
import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.core.ComputingBox;
import com.weltavia.dcfs.core.taskmgr.queue.TaskQueue;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.channel.ChannelHolder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import shaded.io.netty.channel.ChannelInboundHandlerAdapter;

/** The Computing Box's executor; its container environment is set in core/pom.xml. */
public class CBoxExecutorTest {
  /**
   * Does nothing, so the task finishes as soon as it starts.
   */
  public static class Computing extends DcfsTaskComputing {
    @Override
    public void computing(Task task) {
    }
  }

  @Test
  public void runsATaskThatArrivesBetweenTheEmptyCheckAndTheWait() throws Exception {
    ComputingBox.getInstance();
    Task task = new Task();
    task.assignTaskId();
    // the box's queue: the task arrives, as ComputingBox.pushToTaskQueue pushes it, just after
    // the executor has found the queue empty
    TaskQueue queue = new TaskQueue() {
      private boolean arrived;

      @Override
      public int size() {
        // Size taken before the push, so the caller sees an empty queue; notifyAll must hold the
        // queue's monitor or it throws IllegalMonitorStateException.
        int size = super.size();
        if (!arrived) {
          arrived = true;
          synchronized (this) {
            push(task);
            notifyAll();
          }
        }
        return size;
      }
    };
    BlockingQueue<Object> sent = new LinkedBlockingQueue<>();
    ChannelHolder.getInstance().addChannel(TestBoxes.channel(sent, new ChannelInboundHandlerAdapter()));
    CBoxExecutor executor = new CBoxExecutor(queue);
    executor.clazz = Computing.class;
    executor.object = new Computing();
    // start keeps running, so it gets its own thread, ended by the interrupt in the finally block.
    Thread thread = new Thread(() -> {
      try {
        executor.start();
      } catch (InterruptedException ignored) {
      }
    });
    thread.start();
    try {
      for (DcfsClientProto.TaskState state : new DcfsClientProto.TaskState[] {
          DcfsClientProto.TaskState.RUNNING, DcfsClientProto.TaskState.FINISHED}) {
        DcfsClientProto.ClientMsg msg = (DcfsClientProto.ClientMsg) sent.poll(10, TimeUnit.SECONDS);
        assertNotNull("the task did not run", msg);
        assertEquals(task.getTaskId(), msg.getTaskId());
        assertEquals(state, msg.getTaskStatus());
      }
    } finally {
      thread.interrupt();
    }
  }
}
