/*
 * Exercises the box-side resizing: CBoxResizer collects memory samples and evaluates a target
 * allocation, CBoxMonitor turns that into a REQUEST_CONTAINER_RESIZE sent through the box's
 * channel, and ResourceCalculator reads memory and CPU for each process of this JVM's tree. The
 * resizer is a singleton, so configure sets its evaluation frequency and 64 MB minimum once and
 * clear drops its samples before each test. Samples and allocations are given in bytes, while
 * evaluation and the resize request give megabytes.
 */
package com.weltavia.dcfs.core.cbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.weltavia.dcfs.TestBoxes;
import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.ComputingBox;
import com.weltavia.dcfs.core.cbox.resources.ResourceCalculator;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.hanlder.NettyClientHandler;
import com.weltavia.dcfs.utils.DcfsUtils;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Computing Box's side; its container environment (auto-resizing on) is set in core/pom.xml. */
public class AutoResizingTest {
  private static final long MB = 1024L * 1024L;
  private static CBoxResizer resizer;

  @BeforeClass
  public static void configure() {
    DcfsConfiguration conf = DcfsConfiguration.getDcfsConfiguration();
    // With a frequency of 5 the tests expect check to stay false after four samples and turn true
    // on the fifth.
    conf.setInt("dcfs.cbox.resizer.evaluation.frequency", 5);
    conf.setInt("dcfs.cbox.monitoring.interval", 50);
    conf.setInt("dcfs.cbox.memory.limit", 1024 * 1024);
    ComputingBox.getInstance();
    resizer = CBoxResizer.getInstance();
    resizer.setMinimumResourceMemory(64 * MB);
  }

  @Before
  public void clear() {
    resizer.clear();
  }

  private static void record(long... mb) {
    for (long m : mb) {
      resizer.recordMemory(m * MB);
    }
  }

  /**
   * Starts a fresh monitor, skips other messages until the first resize request, and stops the
   * monitor afterwards so no earlier monitor keeps sending; the id checked is that of the box's
   * own container.
   */
  private static DcfsClientProto.ResizeResource monitorRequest(BlockingQueue<Object> sent) throws Exception {
    CBoxMonitor monitor = new CBoxMonitor(DcfsConfiguration.getDcfsConfiguration(), ComputingBox.getInstance());
    monitor.start();
    try {
      while (true) {
        DcfsClientProto.ClientMsg msg = (DcfsClientProto.ClientMsg) sent.poll(20, TimeUnit.SECONDS);
        assertNotNull("no resize request", msg);
        if (msg.getType() == DcfsClientProto.ClientMsg.msgType.REQUEST_CONTAINER_RESIZE) {
          assertEquals("container_1700000000000_0001_01_000002", msg.getContainerId());
          return msg.getResizeResource();
        }
      }
    } finally {
      monitor.stop();
    }
  }

  @Test
  public void monitorAsksTheMasterToResizeTheBoxToItsProcessTree() throws Exception {
    BlockingQueue<Object> sent = new LinkedBlockingQueue<>();
    // The channel itself is not kept; only what lands in sent is read.
    TestBoxes.channel(sent, new NettyClientHandler());
    resizer.setAllocatedVCore(2);

    // Far above what the process tree uses, so a decrease is expected, rounded to a multiple of
    // the 64 MB minimum and kept above zero.
    resizer.setAllocatedMemory(64 * 1024 * MB);
    DcfsClientProto.ResizeResource shrink = monitorRequest(sent);
    assertEquals(DcfsClientProto.UpdateType.DECREASE, shrink.getUpdateType());
    assertEquals(2, shrink.getVcore());
    assertEquals(0, shrink.getMemory() % 64);
    assertTrue(shrink.getMemory() > 0 && shrink.getMemory() < 64 * 1024);

    // At the 64 MB minimum the tree's usage is expected to exceed the allocation, so the monitor
    // asks to grow.
    resizer.setAllocatedMemory(64 * MB);
    DcfsClientProto.ResizeResource grow = monitorRequest(sent);
    assertEquals(DcfsClientProto.UpdateType.INCREASE, grow.getUpdateType());
    assertEquals(0, grow.getMemory() % 64);
    assertTrue(grow.getMemory() > 64);
  }

  @Test
  public void evaluationWidensTheAverageUntilItCoversEnoughRecords() {
    resizer.setAllocatedMemory(1024 * MB);
    record(100, 100, 100, 200);
    assertFalse(resizer.check());
    record(200);
    assertTrue(resizer.check());
    // average 140 MB; 140 * (1 + n * 0.1) first covers 80 % of the records at n = 5: 210 MB,
    // rounded up to the 64 MB minimum allocation
    assertEquals(256, resizer.evaluation());

    resizer.clear();
    resizer.setAllocatedMemory(100 * MB);
    // A single 150 MB sample above a 100 MB allocation makes check true without waiting for five
    // samples.
    record(150);
    assertTrue(resizer.check());
  }

  @Test
  public void evaluationKeepsAllocationsWithinFivePercentAndNeverGoesBelowTheMinimum() {
    record(100, 100, 100, 200, 200);
    // the evaluation is 256 MB
    resizer.setAllocatedMemory(250 * MB);
    // -1 means the allocation is kept; against the 256 MB evaluation a change starts between 243
    // and 250 MB and between 268 and 270 MB, about 5 % either side.
    assertEquals(-1, resizer.evaluation());
    resizer.setAllocatedMemory(243 * MB);
    assertEquals(256, resizer.evaluation());
    resizer.setAllocatedMemory(268 * MB);
    assertEquals(-1, resizer.evaluation());
    resizer.setAllocatedMemory(270 * MB);
    assertEquals(256, resizer.evaluation());

    resizer.clear();
    // All-zero samples evaluate to the 64 MB minimum, and an allocation already at that minimum
    // stays.
    record(0, 0, 0, 0, 0);
    resizer.setAllocatedMemory(1024 * MB);
    assertEquals(64, resizer.evaluation());
    resizer.setAllocatedMemory(64 * MB);
    assertEquals(-1, resizer.evaluation());
  }

  @Test
  public void resourceCalculatorReadsMemoryAndCpuOfEachProcessInTheTree() throws Exception {
    // A child of this JVM that spins forever, so it belongs to the process tree and uses CPU; it
    // needs sh.
    Process child = new ProcessBuilder("sh", "-c", "while :; do :; done").start();
    try {
      String childPid = String.valueOf(child.pid());
      ResourceCalculator tree = new ResourceCalculator(DcfsUtils.getProcessId());
      tree.updateProcessTree();
      // This first CPU read is thrown away; the percentages checked below cover the 500 ms between
      // the two updates.
      tree.getIndividualCpuUsagePercent();
      Thread.sleep(500);
      tree.updateProcessTree();

      Map<String, Long> rss = tree.getIndividualRssMemorySize();
      assertTrue(rss.get(DcfsUtils.getProcessId()) > 0);
      assertTrue(rss.get(childPid) > 0);
      assertEquals(tree.getRssMemorySize(), rss.values().stream().mapToLong(Long::longValue).sum());
      Map<String, Float> cpu = tree.getIndividualCpuUsagePercent();
      assertTrue(cpu.get(childPid) > 0);
    } finally {
      child.destroy();
    }
  }
}
