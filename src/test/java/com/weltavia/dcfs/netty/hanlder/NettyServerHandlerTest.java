/*
 * Tests NettyServerHandler, the master side, with one EmbeddedChannel per Computing Box made by
 * TestBoxes.connect, which records what the master sends to that box in a queue such as sentA or
 * sentB. The TaskManager and its submitter start once for the class. Tests push tasks, take each
 * SEND_TASK from the box's queue and answer with task states as the box would. They then check the
 * box's bookkeeping in CBoxHolder and whether all tasks are complete. Container stops asked of nm
 * are read back with TestBoxes.takeStops, and after each test the boxes are cleared and leftover
 * stops drained, so the next test starts with no boxes.
 */
package com.weltavia.dcfs.netty.hanlder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weltavia.dcfs.TestBoxes;
import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.ctmgr.CBoxHolder;
import com.weltavia.dcfs.core.ctmgr.CBoxInfo;
import com.weltavia.dcfs.core.status.CBoxState;
import com.weltavia.dcfs.core.taskmgr.TaskManager;
import com.weltavia.dcfs.core.yarn.NMCallbackHandler;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.DcfsServerProto;
import com.weltavia.dcfs.utils.DcfsUtils;
import com.weltavia.dcfs.utils.NettyUtils;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.hadoop.yarn.client.api.AMRMClient;
import org.apache.hadoop.yarn.client.api.async.NMClientAsync;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import shaded.io.netty.channel.embedded.EmbeddedChannel;
import shaded.io.netty.handler.timeout.IdleStateEvent;

public class NettyServerHandlerTest {
  private static final NMClientAsync nm = NMClientAsync.createNMClientAsync(new NMCallbackHandler());
  private static final TaskManager taskMgr = TaskManager.getInstance();
  private final CBoxHolder holder = CBoxHolder.getInstance();
  private final BlockingQueue<Object> sentA = new LinkedBlockingQueue<>();
  private final BlockingQueue<Object> sentB = new LinkedBlockingQueue<>();

  @BeforeClass
  public static void startMaster() {
    // At most two unanswered idle periods, set before the master starts.
    DcfsConfiguration.getDcfsConfiguration().setInt("dcfs.netty.heartbeat.max.idle.retry", 2);
    TestBoxes.master(AMRMClient.createAMRMClient(), nm);
    taskMgr.init();
    // init runs before startSubmitter; the submitter then sends queued tasks to the connected
    // boxes.
    taskMgr.startSubmitter();
  }

  @After
  public void clear() throws Exception {
    TestBoxes.clearBoxes();
    // Drains the stops this test left, so the next test's takeStops sees only its own.
    TestBoxes.takeStops(nm);
  }

  private static Task task(String file) {
    Task task = new Task();
    task.put("file", file);
    return task;
  }

  /** The task sent next, once the submitter has listed it (it writes a task before it lists it). */
  private static DcfsServerProto.Task sentTask(BlockingQueue<Object> sent) throws Exception {
    DcfsServerProto.ServerMsg msg = TestBoxes.next(sent);
    assertEquals(DcfsServerProto.ServerMsg.msgType.SEND_TASK, msg.getType());
    DcfsUtils.waitFor(() -> taskMgr.getTaskQueueSize() == 0, 10, 5000);
    return msg.getTask();
  }

  private static void report(EmbeddedChannel ch, String taskId, DcfsClientProto.TaskState state) {
    // Always reports as container 2, so it fits only that box's channel.
    ch.writeInbound(NettyUtils.setTaskStatusPacket(taskId, state, TestBoxes.id(2).toString()));
  }

  @Test
  public void connectedBoxRunsATaskToTheEnd() throws Exception {
    EmbeddedChannel ch = TestBoxes.connect(TestBoxes.container(2, 1024), sentA);
    CBoxInfo box = holder.getInfoById(TestBoxes.id(2));
    assertEquals(CBoxState.RUNNING, box.getStatus());
    assertSame(ch, holder.getChannelById(TestBoxes.id(2)));

    taskMgr.pushToTaskQueue(task("f1"));
    String taskId = sentTask(sentA).getTaskId();
    // The task is counted for the box as soon as it is sent, before the box answers.
    assertEquals(1, box.taskCount.get());

    report(ch, taskId, DcfsClientProto.TaskState.ACCEPTED);
    report(ch, taskId, DcfsClientProto.TaskState.RUNNING);
    assertEquals(taskId, box.getRunningTask());
    assertFalse(taskMgr.checkTaskCompleted());

    report(ch, taskId, DcfsClientProto.TaskState.FINISHED);
    assertNull(box.getRunningTask());
    assertEquals(0, box.taskCount.get());
    // FINISHED clears the running task and the count, and with nothing left queued all tasks are
    // complete.
    assertTrue(taskMgr.checkTaskCompleted());
  }

  @Test
  public void rejectedTaskIsQueuedAgain() throws Exception {
    EmbeddedChannel ch = TestBoxes.connect(TestBoxes.container(2, 1024), sentA);
    taskMgr.pushToTaskQueue(task("f1"));
    String rejected = sentTask(sentA).getTaskId();

    report(ch, rejected, DcfsClientProto.TaskState.REJECTED);
    Task again = NettyUtils.convertPacketToTask(sentTask(sentA));
    assertEquals("f1", again.get("file"));
    // The resent task counts once on the only box, not twice.
    assertEquals(1, holder.getInfoById(TestBoxes.id(2)).taskCount.get());

    report(ch, again.getTaskId(), DcfsClientProto.TaskState.FINISHED);
    assertTrue(taskMgr.checkTaskCompleted());
  }

  @Test
  public void closedChannelQueuesTheBoxTasksAgainAndStopsIt() throws Exception {
    EmbeddedChannel chA = TestBoxes.connect(TestBoxes.container(2, 1024), sentA);
    taskMgr.pushToTaskQueue(task("f1"));
    // Box A has accepted f1 before box B connects, so B is the only place it can be moved to.
    report(chA, sentTask(sentA).getTaskId(), DcfsClientProto.TaskState.ACCEPTED);
    EmbeddedChannel chB = TestBoxes.connect(TestBoxes.container(3, 1024), sentB);

    chA.close();
    // Closing A's channel asks for container 2 to stop exactly once and sends its task on to B.
    assertEquals(Arrays.asList(TestBoxes.id(2)), TestBoxes.takeStops(nm));
    Task moved = NettyUtils.convertPacketToTask(sentTask(sentB));
    assertEquals("f1", moved.get("file"));

    chB.writeInbound(NettyUtils.setTaskStatusPacket(moved.getTaskId(), DcfsClientProto.TaskState.FINISHED,
        TestBoxes.id(3).toString()));
    assertTrue(taskMgr.checkTaskCompleted());
  }

  @Test
  public void silentBoxGetsHeartbeatsThenItsChannelIsClosed() throws Exception {
    EmbeddedChannel ch = TestBoxes.connect(TestBoxes.container(2, 1024), sentA);
    // With a limit of 2, idle events one and two each send a request; after the reply in round 0,
    // the next two do so again instead of closing.
    for (int round = 0; round < 2; round++) {
      // two unanswered idle periods (the maximum retry) each send a heartbeat request
      for (int i = 0; i < 2; i++) {
        ch.pipeline().fireUserEventTriggered(IdleStateEvent.READER_IDLE_STATE_EVENT);
        assertEquals(DcfsServerProto.ServerMsg.msgType.REQUEST_HEARTBEAT, TestBoxes.next(sentA).getType());
      }
      assertTrue(ch.isOpen());
      if (round == 0) {
        // The box's answer, sent only in round 0, resets the unanswered count.
        ch.writeInbound(NettyUtils.clientPacket(DcfsClientProto.ClientMsg.msgType.RESPONSE_HEARTBEAT,
            TestBoxes.id(2).toString()).build());
      }
    }

    // A third unanswered idle period in a row exceeds the limit: the channel closes, no further
    // request is sent, and container 2 is asked to stop.
    ch.pipeline().fireUserEventTriggered(IdleStateEvent.READER_IDLE_STATE_EVENT);
    assertFalse(ch.isOpen());
    assertTrue(sentA.isEmpty());
    assertEquals(Arrays.asList(TestBoxes.id(2)), TestBoxes.takeStops(nm));
  }
}
