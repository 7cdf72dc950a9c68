package com.weltavia.dcfs.core.cbox;

import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_CONTAINER_ID;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_COMPUTING_CLASS;

import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.core.ComputingBox;
import com.weltavia.dcfs.core.taskmgr.queue.TaskQueue;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.channel.ChannelHolder;
import com.weltavia.dcfs.utils.NettyUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Computing Box executor.
 * This class is responsible for the execution of tasks on computing boxes.
 */
public class CBoxExecutor
    implements
    Runnable {
  private static final Logger LOG = LogManager.getLogger(CBoxExecutor.class);
  /**
   * The custom computing class name.
   */
  private final String className = System.getProperty(DCFS_ENV_JOB_COMPUTING_CLASS);
  private final ChannelHolder channelHolder;
  private final ComputingBox computingBox;
  /**
   * A queue of tasks {@code TaskQueue}.
   */
  private final TaskQueue taskQueue;
  /**
   * The ID of container.
   */
  private final String containerId;
  Task newTask;
  String taskId;
  DcfsClientProto.TaskState state;
  Class<?> clazz;
  Constructor<?> ctor;
  Object object;

  /**
   * Create a new executor instance.
   * Initializes the {@link ChannelHolder} and {@link ComputingBox} instance.
   *
   * @param taskQueue A {@link TaskQueue}.
   */
  public CBoxExecutor(TaskQueue taskQueue) {
    // Sent with every task status so the master can tell which box reported it.
    containerId = System.getProperty(DCFS_ENV_CONTAINER_ID);
    channelHolder = ChannelHolder.getInstance();
    computingBox = ComputingBox.getInstance();
    this.taskQueue = taskQueue;
  }

  /**
   * Polling a task to execution immediately if queue is not empty.
   * Waits on the {@code taskQueue} when it is empty.
   *
   * @throws InterruptedException if the thread is interrupted while waiting.
   */
  public void start()
      throws
      InterruptedException {
    LOG.info("Computing Box Executor is started.");
    // Runs until the thread is interrupted or the box reports preemption.
    while (!Thread.currentThread().isInterrupted()) {
      // The size is read without the lock; the empty branch re-checks under the lock before
      // waiting.
      if (taskQueue.size() > 0) {
        synchronized (taskQueue) {
          newTask = taskQueue.pop();
        }
        taskId = newTask.getTaskId();
        LOG.info("Execute a new task. Task=" + newTask.getTaskId());
        /* Send task running status. */
        DcfsClientProto.ClientMsg packet = NettyUtils.setTaskStatusPacket(taskId,
            DcfsClientProto.TaskState.RUNNING, containerId);
        // RUNNING is sent before the task is invoked, and the finally block below always follows
        // it with a final state.
        channelHolder.writeAndFlush(packet);

        // The method is looked up by the name "computing" with one Task parameter, and only among
        // methods declared on the class itself, not inherited ones. Any exception from the task
        // marks it FAILED and the loop goes on.
        try {
          /* Execute a new task. */
          clazz.getDeclaredMethod("computing", Task.class).invoke(object, newTask);
          state = DcfsClientProto.TaskState.FINISHED;
          LOG.info("Task completed.");
        } catch (Exception ex) {
          state = DcfsClientProto.TaskState.FAILED;
          LOG.error("Task failed.");
        } finally {
          /* Send task status. */
          packet = NettyUtils.setTaskStatusPacket(taskId, state, containerId);
          channelHolder.writeAndFlush(packet);
        }
      } else {
        synchronized (taskQueue) {
          try {
            /* A task pushed since the unlocked check above has already notified. */
            if (taskQueue.isEmpty()) {
              // Waits with no timeout, so the producer must notify on the same taskQueue monitor.
              // An interrupt here throws InterruptedException out of start.
              taskQueue.wait();
            }
          } catch (IllegalMonitorStateException e) {
            e.printStackTrace();
            LOG.info("taskQueue.wait() throws IllegalMonitorStateException: " + e.getMessage());
          }
        }
      }
      // Preemption is checked only after a task ends or a wait returns, so an idle executor
      // notices it only once woken.
      if (computingBox.isPreempted()) {
        LOG.info("Stop Computing Box, because it is preempted.");
        computingBox.stop();
        break;
      }
    }
  }

  /**
   * Customized initialization method.
   * Call {@code start} method after initialization.
   * It is invoked in implemented by {@code Runnable}.
   */
  @Override
  public void run() {
    try {
      LOG.info("Initializing custom class \"" + className + "\".");
      // The class must have a public no-argument constructor. A null class name fails here and is
      // handled by the generic catch.
      clazz = Class.forName(className);
      ctor = clazz.getConstructor();
      object = ctor.newInstance();
      /* Invoke only if implemented. */
      try {
        // init is optional and must be declared on the class itself; exceptions thrown inside init
        // reach the generic catch and stop the box.
        Method initMethod = clazz.getDeclaredMethod("init");
        initMethod.invoke(object);
      } catch (NoSuchMethodException ignored) {
      }
      /* Start computing box executor. */
      start();
    } catch (InterruptedException e) {
      // Restores the interrupt flag cleared by the exception.
      LOG.info(this.getClass().getName() + " is interrupted. Exiting.");
      Thread.currentThread().interrupt();
    } catch (Exception ex) {
      LOG.error("Custom class \"" + className + "\" initialization failed. (" + ex + ")");
    } finally {
      // The box is stopped on every exit path, including normal preemption.
      computingBox.stop();
    }
  }
}
