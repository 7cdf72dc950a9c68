/*
 * Tests how the master handles YARN preemption and boxes killed mid-task. Before each test two
 * boxes, 2 and 3, connect through NettyServerHandler, each with its own queue of sent messages. A
 * strict contract naming a box marks it preempted and notifies it without releasing it; a contract
 * naming the master's container queues every box for release and notifies none; a box reported
 * completed hands its task back to the queue for another box.
 */
package com.weltavia.dcfs.core.ctmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltavia.dcfs.TestBoxes;
import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.core.status.CBoxState;
import com.weltavia.dcfs.core.taskmgr.TaskManager;
import com.weltavia.dcfs.core.yarn.NMCallbackHandler;
import com.weltavia.dcfs.netty.DcfsServerProto;
import com.weltavia.dcfs.utils.NettyUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.api.records.ContainerState;
import org.apache.hadoop.yarn.api.records.ContainerStatus;
import org.apache.hadoop.yarn.api.records.PreemptionContainer;
import org.apache.hadoop.yarn.api.records.PreemptionContract;
import org.apache.hadoop.yarn.api.records.PreemptionMessage;
import org.apache.hadoop.yarn.api.records.StrictPreemptionContract;
import org.apache.hadoop.yarn.client.api.AMRMClient;
import org.apache.hadoop.yarn.client.api.async.NMClientAsync;
import org.apache.hadoop.yarn.client.api.impl.AMRMClientImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PreemptionTest {
  private final AMRMClient<AMRMClient.ContainerRequest> rm = AMRMClient.createAMRMClient();
  private final ContainerManager ctMgr =
      TestBoxes.master(rm, NMClientAsync.createNMClientAsync(new NMCallbackHandler()));
  private final CBoxHolder holder = CBoxHolder.getInstance();
  private final BlockingQueue<Object> sentA = new LinkedBlockingQueue<>();
  private final BlockingQueue<Object> sentB = new LinkedBlockingQueue<>();

  @Before
  public void connectBoxes() {
    TestBoxes.connect(TestBoxes.container(2, 1024), sentA);
    TestBoxes.connect(TestBoxes.container(3, 1024), sentB);
  }

  @After
  public void clear() {
    TestBoxes.clearBoxes();
  }

  /** The containers the AMRM client will ask the RM to release. */
  @SuppressWarnings("unchecked")
  private Set<ContainerId> released() throws Exception {
    // The private set of containers the un-started AMRM client holds for release, read as it
    // stands.
    Field release = AMRMClientImpl.class.getDeclaredField("release");
    release.setAccessible(true);
    return (Set<ContainerId>) release.get(rm);
  }

  private static Set<PreemptionContainer> preempt(ContainerId id) {
    // Wraps one container in the set form the contract factories take.
    return new HashSet<>(Collections.singleton(PreemptionContainer.newInstance(id)));
  }

  @Test
  public void preemptedBoxIsMarkedAndNotified() throws Exception {
    ctMgr.onPreemptionMessageReceived(
        PreemptionMessage.newInstance(StrictPreemptionContract.newInstance(preempt(TestBoxes.id(2))), null));

    assertEquals(CBoxState.CONTAINER_PREEMPTED, holder.getInfoById(TestBoxes.id(2)).getStatus());
    assertEquals(DcfsServerProto.ServerMsg.msgType.NOTIFY_PREEMPTION, TestBoxes.next(sentA).getType());
    assertEquals(CBoxState.RUNNING, holder.getInfoById(TestBoxes.id(3)).getStatus());
    assertTrue(sentB.isEmpty());
    assertTrue(released().isEmpty());
  }

  @Test
  public void preemptedMasterReleasesEveryBox() throws Exception {
    // The master's container sits in the negotiable contract, with no resource requests and no
    // strict contract.
    ctMgr.onPreemptionMessageReceived(PreemptionMessage.newInstance(null,
        PreemptionContract.newInstance(Collections.emptyList(), preempt(TestBoxes.MASTER))));

    assertEquals(new HashSet<>(holder.getAllComputingBoxId()), released());
    assertEquals(2, released().size());
    assertTrue(sentA.isEmpty() && sentB.isEmpty());
  }

  @Test
  public void tasksOfABoxKilledMidTaskAreSentAgain() throws Exception {
    TaskManager taskMgr = TaskManager.getInstance();
    taskMgr.init();
    taskMgr.startSubmitter();
    try {
      // Box 3 is marked busy so the task goes to box 2.
      holder.getInfoById(TestBoxes.id(3)).taskCount.set(1);
      Task task = new Task();
      task.put("file", "f1");
      taskMgr.pushToTaskQueue(task);
      assertEquals(DcfsServerProto.ServerMsg.msgType.SEND_TASK, TestBoxes.next(sentA).getType());

      // YARN kills the preempted box and reports it completed before its channel closes
      ctMgr.onContainersCompleted(Arrays.asList(
          ContainerStatus.newInstance(TestBoxes.id(2), ContainerState.COMPLETE, "", -102)));
      // The completion puts box 2's task back in the queue, where it waits while box 3 is still
      // busy.
      assertEquals(1, taskMgr.getTaskQueueSize());

      // Freeing box 3 lets the submitter send the same task, still carrying its file, to box B.
      holder.getInfoById(TestBoxes.id(3)).taskCount.set(0);
      assertEquals("f1", NettyUtils.convertPacketToTask(TestBoxes.next(sentB).getTask()).get("file"));
    } finally {
      // Stops the submitter so its thread does not outlive the test.
      taskMgr.stop();
    }
  }
}
