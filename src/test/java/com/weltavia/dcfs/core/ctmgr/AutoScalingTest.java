/*
 * Tests how ContainerManager scales the number of boxes: its monitor asks YARN for boxes while
 * tasks wait, up to a maximum of four, releases idle boxes down to a minimum of two, and replaces
 * completed boxes up to that minimum. allocate plays YARN's part by meeting each new request with
 * a container through onContainersAllocated. The YARN clients are never started, so pending
 * requests stay in the AMRM client, read by requests, and stop requests stay in the NM client,
 * read by takeStops.
 */
package com.weltavia.dcfs.core.ctmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltavia.dcfs.TestBoxes;
import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.status.CBoxState;
import com.weltavia.dcfs.core.taskmgr.TaskManager;
import com.weltavia.dcfs.core.yarn.NMCallbackHandler;
import com.weltavia.dcfs.utils.DcfsUtils;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.api.records.ContainerState;
import org.apache.hadoop.yarn.api.records.ContainerStatus;
import org.apache.hadoop.yarn.client.api.AMRMClient;
import org.apache.hadoop.yarn.client.api.impl.AMRMClientImpl;
import org.apache.hadoop.yarn.client.api.async.NMClientAsync;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AutoScalingTest {
  /**
   * JUnit makes a new instance for each test, so each test gets fresh clients.
   */
  private final NMClientAsync nm = NMClientAsync.createNMClientAsync(new NMCallbackHandler());
  private final AMRMClient<AMRMClient.ContainerRequest> rm = AMRMClient.createAMRMClient();
  private final CBoxHolder holder = CBoxHolder.getInstance();
  private final TaskManager taskMgr = TaskManager.getInstance();
  /**
   * Allocation request ids already met, so each new container is tagged with the one request not
   * yet met.
   */
  private final Set<Long> met = new HashSet<>();
  private ContainerManager ctMgr;

  @BeforeClass
  public static void configure() {
    DcfsConfiguration conf = DcfsConfiguration.getDcfsConfiguration();
    conf.setInt("dcfs.cbox.maximum.amount", 4);
    conf.setInt("dcfs.cbox.minimum.amount", 2);
    // Boxes whose last task was two minutes ago count as idle under this setting.
    conf.setInt("dcfs.cbox.maximum.idle.time", 1);
    conf.setInt("dcfs.ctmgr.monitoring.interval", 1);
    // what ContainerLauncher reads when a box is allocated
    for (String key : new String[] {"DCFS_JobTriggerClass", "DCFS_JobComputingClass"}) {
      System.setProperty(key, "TaskClass");
    }
    System.setProperty("DCFS_Job_Parameter_List", "");
    System.setProperty("DCFS_Job_AttachedFile_List", "");
  }

  @Before
  public void startMaster() {
    ctMgr = TestBoxes.master(rm, nm);
    taskMgr.init();
  }

  @After
  public void clear() {
    TestBoxes.clearBoxes();
  }

  /** Boxes the master requested and YARN allocated, in the state and with the last task time given. */
  private CBoxInfo[] allocate(CBoxState state, LocalDateTime lastTask, long... ids) {
    CBoxInfo[] boxes = new CBoxInfo[ids.length];
    for (int i = 0; i < ids.length; i++) {
      ctMgr.requestComputingBox(1);
      Container container = TestBoxes.container(ids[i], 1024);
      for (AMRMClient.ContainerRequest req : requests()) {
        // Tagging the container with the request's id lets onContainersAllocated match it and
        // remove the request.
        if (met.add(req.getAllocationRequestId())) {
          container.setAllocationRequestId(req.getAllocationRequestId());
        }
      }
      ctMgr.onContainersAllocated(Arrays.asList(container));
      // a met request leaves the AMRM client, which would otherwise ask YARN for it again
      assertEquals(0L, requests().stream().filter(req -> met.contains(req.getAllocationRequestId())).count());
      boxes[i] = holder.getInfoById(TestBoxes.id(ids[i]));
      // Overrides the state and last task time the allocation set, so each test fixes how busy or
      // idle a box looks.
      boxes[i].setStatus(state);
      boxes[i].setLastTaskConnected(lastTask);
    }
    return boxes;
  }

  /** The box requests held by the AMRM client, one table per allocation request id. */
  private List<AMRMClient.ContainerRequest> requests() {
    List<AMRMClient.ContainerRequest> all = new ArrayList<>();
    // AMRMClientImpl's methods lock the client, so holding its lock keeps the monitor thread from
    // changing the tables while they are read.
    synchronized (rm) {
      try {
        Field tables = AMRMClientImpl.class.getDeclaredField("remoteRequests");
        tables.setAccessible(true);
        // remoteRequests is keyed by allocation request id; getMatchingRequests gives the requests
        // held under each.
        for (Object id : ((Map<?, ?>) tables.get(rm)).keySet()) {
          all.addAll(rm.getMatchingRequests((Long) id));
        }
      } catch (ReflectiveOperationException ex) {
        throw new AssertionError(ex);
      }
    }
    return all;
  }

  /** Box requests YARN has not met yet. */
  private long requestedBoxes() {
    return requests().size();
  }

  private void waitTasks(int n) {
    for (int i = 0; i < n; i++) {
      taskMgr.pushToTaskQueue(new Task());
    }
  }

  private void runMonitorOnce() throws Exception {
    // Runs one monitor pass on the test thread rather than starting the thread, so the result does
    // not depend on timing.
    Field monitor = ContainerManager.class.getDeclaredField("monitorThread");
    monitor.setAccessible(true);
    ((ContainerMonitor) monitor.get(ctMgr)).run();
  }

  @Test
  public void monitorRequestsBoxesWhileTasksWaitUpToTheMaximum() throws Exception {
    // Two boxes, one busy and one started but not connected, with five tasks waiting: the maximum
    // of four allows exactly two more.
    allocate(CBoxState.RUNNING, LocalDateTime.now(), 2)[0].taskCount.set(1);
    // a box that has started but not yet connected is not idle either
    allocate(CBoxState.CONTAINER_STARTED, null, 3);
    waitTasks(5);

    ctMgr.start();
    try {
      DcfsUtils.waitFor(() -> requestedBoxes() == 2L, 100, 20000);
      // Further passes of the monitor during this pause must not add requests.
      Thread.sleep(1500);
      assertEquals(2L, requestedBoxes());
    } finally {
      ctMgr.stop();
    }
  }

  @Test
  public void idleBoxesAreReleasedDownToTheMinimum() throws Exception {
    // Four boxes idle for two minutes plus one pending request, with five tasks waiting: the pass
    // releases two, leaving the minimum of two, and drops the pending request.
    CBoxInfo[] boxes = allocate(CBoxState.RUNNING, LocalDateTime.now().minusMinutes(2), 2, 3, 4, 5);
    ctMgr.requestComputingBox(1);
    waitTasks(5);

    runMonitorOnce();
    HashSet<ContainerId> released = new HashSet<>(TestBoxes.takeStops(nm));
    assertEquals(2, released.size());
    // Which two are released is not fixed, so each box is checked against the released set.
    for (CBoxInfo box : boxes) {
      assertEquals(released.contains(box.getInstance().getId()) ? CBoxState.CONTAINER_STOPPED : CBoxState.RUNNING,
          box.getStatus());
    }
    assertEquals(0L, requestedBoxes());

    // YARN reports the two released boxes completed: two boxes remain, the maximum is four
    for (ContainerId id : released) {
      ctMgr.onContainersCompleted(Arrays.asList(ContainerStatus.newInstance(id, ContainerState.COMPLETE, "", 0)));
    }
    assertEquals(0L, requestedBoxes());
    assertEquals(2, ctMgr.evaluationScaling());
  }

  @Test
  public void completedBoxesAreReplacedUpToTheMinimum() throws Exception {
    // Two running boxes, the minimum; when one completes, one request replaces it, and no stop is
    // sent for a container YARN has already ended.
    allocate(CBoxState.RUNNING, LocalDateTime.now(), 2, 3);
    ctMgr.onContainersCompleted(Arrays.asList(
        ContainerStatus.newInstance(TestBoxes.id(2), ContainerState.COMPLETE, "", 0)));
    assertNull(holder.getInfoById(TestBoxes.id(2)));
    assertEquals(1L, requestedBoxes());
    assertTrue(TestBoxes.takeStops(nm).isEmpty());
  }
}
