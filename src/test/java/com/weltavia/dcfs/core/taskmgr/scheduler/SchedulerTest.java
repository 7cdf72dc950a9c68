/*
 * Tests the schedulers that choose a box for the next task and TaskManager's submitter that sends
 * it. FIFOScheduler takes only a running box with no tasks; FairScheduler takes the running box
 * with the fewest tasks below its maxtask. box registers a box straight into CBoxHolder without a
 * channel, while TestBoxes.connect also connects it through NettyServerHandler, and report sends a
 * task status as the box would. The submitter tests push tasks, read the SEND_TASK messages and
 * report results to free a box; clear empties the shared holder after each test.
 */
package com.weltavia.dcfs.core.taskmgr.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltavia.dcfs.TestBoxes;
import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.ctmgr.CBoxHolder;
import com.weltavia.dcfs.core.status.CBoxState;
import com.weltavia.dcfs.core.taskmgr.TaskManager;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.DcfsServerProto;
import com.weltavia.dcfs.utils.DcfsUtils;
import com.weltavia.dcfs.utils.NettyUtils;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.hadoop.yarn.api.records.ContainerId;
import org.junit.After;
import org.junit.Test;

import shaded.io.netty.channel.embedded.EmbeddedChannel;

public class SchedulerTest {
  private final CBoxHolder holder = CBoxHolder.getInstance();

  @After
  public void clear() {
    TestBoxes.clearBoxes();
  }

  /**
   * The box has a state and task count but no channel.
   */
  private ContainerId box(long n, CBoxState state, int tasks) {
    holder.addContainerInst(TestBoxes.container(n, 1024));
    holder.getInfoById(TestBoxes.id(n)).setStatus(state);
    holder.getInfoById(TestBoxes.id(n)).taskCount.set(tasks);
    return TestBoxes.id(n);
  }

  private static Task task(String file) {
    Task task = new Task();
    task.put("file", file);
    return task;
  }

  private static void report(EmbeddedChannel ch, long box, String taskId, DcfsClientProto.TaskState state) {
    ch.writeInbound(NettyUtils.setTaskStatusPacket(taskId, state, TestBoxes.id(box).toString()));
  }

  @Test
  public void fifoSubmitterGivesEachConnectedBoxOneTaskAtATime() throws Exception {
    TaskManager taskMgr = TaskManager.getInstance();
    taskMgr.init();
    taskMgr.startSubmitter();
    BlockingQueue<Object> sentA = new LinkedBlockingQueue<>();
    BlockingQueue<Object> sentB = new LinkedBlockingQueue<>();
    EmbeddedChannel chA = TestBoxes.connect(TestBoxes.container(2, 1024), sentA);
    TestBoxes.connect(TestBoxes.container(3, 1024), sentB);
    for (String file : new String[] {"f1", "f2", "f3"}) {
      taskMgr.pushToTaskQueue(task(file));
    }

    // Three tasks and two idle boxes: each box gets one task, the third waits in the queue, and A
    // gets nothing more while busy.
    DcfsServerProto.ServerMsg toA = TestBoxes.next(sentA);
    DcfsServerProto.ServerMsg toB = TestBoxes.next(sentB);
    assertEquals(DcfsServerProto.ServerMsg.msgType.SEND_TASK, toA.getType());
    assertEquals(DcfsServerProto.ServerMsg.msgType.SEND_TASK, toB.getType());
    assertNotEquals(toA.getTask().getTaskId(), toB.getTask().getTaskId());
    assertNull(sentA.poll(500, TimeUnit.MILLISECONDS));
    assertEquals(1, taskMgr.getTaskQueueSize());

    // The FINISHED report frees A, so the third task, f3, goes to A, whose count is back to one; B
    // gets nothing.
    report(chA, 2, toA.getTask().getTaskId(), DcfsClientProto.TaskState.FINISHED);
    Task third = NettyUtils.convertPacketToTask(TestBoxes.next(sentA).getTask());
    assertEquals("f3", third.get("file"));
    DcfsUtils.waitFor(() -> taskMgr.getTaskQueueSize() == 0, 10, 5000);
    assertEquals(1, holder.getInfoById(TestBoxes.id(2)).taskCount.get());
    assertEquals(0, sentB.size());
  }

  @Test
  public void fifoPicksOnlyARunningBoxWithoutTasks() {
    TaskScheduler fifo = new FIFOScheduler(DcfsConfiguration.getDcfsConfiguration());
    box(2, CBoxState.RUNNING, 1);
    box(3, CBoxState.CONTAINER_STARTED, 0);
    box(4, CBoxState.CONTAINER_PREEMPTED, 0);
    box(5, CBoxState.CONTAINER_STOPPED, 0);
    // Box 2 is busy, 3 only started, 4 preempted and 5 stopped, so none qualifies.
    assertNull(fifo.getComputingBox());

    ContainerId idle = box(6, CBoxState.RUNNING, 0);
    assertEquals(idle, fifo.getComputingBox());
  }

  @Test
  public void fairPicksTheLeastLoadedRunningBoxUnderMaxTask() {
    DcfsConfiguration conf = DcfsConfiguration.getDcfsConfiguration();
    conf.setInt("dcfs.taskmgr.scheduler.fair.maxtask", 3);
    TaskScheduler fair = new FairScheduler(conf);
    ContainerId two = box(2, CBoxState.RUNNING, 2);
    ContainerId one = box(3, CBoxState.RUNNING, 1);
    box(4, CBoxState.NEW_ALLOCATE, 0);
    box(5, CBoxState.CONTAINER_PREEMPTED, 0);
    box(6, CBoxState.RUNNING, 3);
    // With maxtask 3 only boxes 2 and 3 qualify, since box 6 is already at 3, 4 is only allocated
    // and 5 preempted; box 3 has fewer tasks.
    assertEquals(one, fair.getComputingBox());

    holder.getInfoById(one).taskCount.set(3);
    assertEquals(two, fair.getComputingBox());
    holder.getInfoById(two).taskCount.set(3);
    // Once both reach 3 tasks no box qualifies.
    assertNull(fair.getComputingBox());
  }

  @Test
  public void fairModeGivesABoxTasksUpToMaxTask() throws Exception {
    DcfsConfiguration conf = DcfsConfiguration.getDcfsConfiguration();
    conf.set("dcfs.taskmgr.scheduler.mode", "fair");
    conf.setInt("dcfs.taskmgr.scheduler.fair.maxtask", 2);
    TaskManager taskMgr = TaskManager.getInstance();
    taskMgr.init();
    taskMgr.startSubmitter();
    // Unset once the submitter has started, so later tests get the default mode again.
    conf.unset("dcfs.taskmgr.scheduler.mode");
    BlockingQueue<Object> sent = new LinkedBlockingQueue<>();
    EmbeddedChannel ch = TestBoxes.connect(TestBoxes.container(2, 1024), sent);
    for (String file : new String[] {"f1", "f2", "f3"}) {
      taskMgr.pushToTaskQueue(task(file));
    }

    String first = TestBoxes.next(sent).getTask().getTaskId();
    TestBoxes.next(sent);
    // With maxtask 2 the box takes two tasks and the third waits.
    assertNull(sent.poll(500, TimeUnit.MILLISECONDS));
    assertEquals(2, holder.getInfoById(TestBoxes.id(2)).taskCount.get());

    // A FAILED report frees a slot as FINISHED does, so f3 follows.
    report(ch, 2, first, DcfsClientProto.TaskState.FAILED);
    assertEquals("f3", NettyUtils.convertPacketToTask(TestBoxes.next(sent).getTask()).get("file"));
    DcfsUtils.waitFor(() -> taskMgr.getTaskQueueSize() == 0, 10, 5000);
  }

  @Test
  public void submitterWaitsForTheBoxsChannelAndStopsWithTheManager() throws Exception {
    TaskManager taskMgr = TaskManager.getInstance();
    taskMgr.init();
    taskMgr.startSubmitter();
    // a running box whose channel is gone
    ContainerId box = box(2, CBoxState.RUNNING, 0);
    taskMgr.pushToTaskQueue(task("f1"));
    Thread.sleep(500);
    assertEquals(0, holder.getInfoById(box).taskCount.get());
    assertEquals(1, taskMgr.getTaskQueueSize());

    BlockingQueue<Object> sent = new LinkedBlockingQueue<>();
    // Connecting box 2 gives it a channel, and the waiting task is sent to it.
    TestBoxes.connect(TestBoxes.container(2, 1024), sent);
    assertEquals("f1", NettyUtils.convertPacketToTask(TestBoxes.next(sent).getTask()).get("file"));
    assertEquals(1, holder.getInfoById(box).taskCount.get());

    taskMgr.stop();
    Field pool = TaskManager.class.getDeclaredField("taskServicePool");
    pool.setAccessible(true);
    // awaitTermination returns true only if stop has shut the pool down and its threads finished
    // within 5 s.
    assertTrue(((ExecutorService) pool.get(taskMgr)).awaitTermination(5, TimeUnit.SECONDS));
  }
}
