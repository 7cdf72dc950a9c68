/*
 * Tests NettyClientHandler, the Computing Box side of the connection, on an EmbeddedChannel, where
 * handler calls run on the calling thread, so each reply can be read right after the message that
 * caused it. connect checks the box's announcement and its registration in ChannelHolder. The
 * tests then feed server messages and check the replies or the singletons those messages change:
 * the task queue, CBoxResizer and the preempted flag of ComputingBox. These singletons are shared
 * by all tests in the class.
 */
package com.weltavia.dcfs.netty.hanlder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.ComputingBox;
import com.weltavia.dcfs.core.cbox.CBoxResizer;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.DcfsServerProto;
import com.weltavia.dcfs.netty.channel.ChannelHolder;
import com.weltavia.dcfs.utils.NettyUtils;

import org.junit.BeforeClass;
import org.junit.Test;

import shaded.io.netty.channel.DefaultChannelId;
import shaded.io.netty.channel.embedded.EmbeddedChannel;

/** The Computing Box's side; its container environment is set in core/pom.xml. */
public class NettyClientHandlerTest {
  /**
   * Must equal the container id the box reads from its environment, since every message it sends
   * carries that id.
   */
  private static final String BOX = "container_1700000000000_0001_01_000002";

  @BeforeClass
  public static void startBox() {
    // A task queue of one, set before the first getInstance, so the second submitted task finds
    // the queue full.
    DcfsConfiguration.getDcfsConfiguration().setInt("dcfs.cbox.taskqueue.capacity", 1);
    ComputingBox.getInstance();
  }

  private static EmbeddedChannel connect() {
    // Creating the channel activates the handler at once, so the announcement is already waiting
    // outbound.
    EmbeddedChannel ch = new EmbeddedChannel(DefaultChannelId.newInstance(), new NettyClientHandler());
    DcfsClientProto.ClientMsg hello = ch.readOutbound();
    assertEquals(DcfsClientProto.ClientMsg.msgType.CHANNEL_ACTIVE, hello.getType());
    assertEquals(BOX, hello.getContainerId());
    assertSame(ch, ChannelHolder.getInstance().findByChannelId(ch.id()));
    return ch;
  }

  private static DcfsClientProto.ClientMsg send(EmbeddedChannel ch, DcfsServerProto.ServerMsg msg) {
    ch.writeInbound(msg);
    // A null result would mean the handler wrote no reply.
    return ch.readOutbound();
  }

  private static DcfsServerProto.ServerMsg.Builder server(DcfsServerProto.ServerMsg.msgType type) {
    return NettyUtils.serverPacket(type);
  }

  @Test
  public void boxAnnouncesItselfAnswersHeartbeatsAndQueuesTasksUpToCapacity() {
    EmbeddedChannel ch = connect();
    DcfsClientProto.ClientMsg beat = send(ch, server(DcfsServerProto.ServerMsg.msgType.REQUEST_HEARTBEAT).build());
    assertEquals(DcfsClientProto.ClientMsg.msgType.RESPONSE_HEARTBEAT, beat.getType());
    assertEquals(BOX, beat.getContainerId());

    for (DcfsClientProto.TaskState expected : new DcfsClientProto.TaskState[] {
        DcfsClientProto.TaskState.ACCEPTED, DcfsClientProto.TaskState.REJECTED}) {
      Task task = new Task();
      task.assignTaskId();
      DcfsClientProto.ClientMsg reply = send(ch, NettyUtils.submitTaskPacket(NettyUtils.convertTaskToPacket(task)));
      assertEquals(DcfsClientProto.ClientMsg.msgType.SEND_TASK_STATE, reply.getType());
      assertEquals(task.getTaskId(), reply.getTaskId());
      assertEquals(expected, reply.getTaskStatus());
    }
  }

  @Test
  public void resizeStatusSetsTheAllocation() {
    DcfsServerProto.Resource resource = DcfsServerProto.Resource.newBuilder().setMemory(2048).setVcore(2).build();
    EmbeddedChannel ch = connect();
    send(ch, server(DcfsServerProto.ServerMsg.msgType.RESPONSE_RESIZE_STATUS)
        .setResizeStatus(DcfsServerProto.ResizeState.SUCCESS).setResource(resource).build());
    // The 2048 arrives in megabytes and is kept in bytes: 2048 × 1024 × 1024 = 2147483648, which
    // is above the int range, hence the long.
    assertEquals(2048L * 1024 * 1024, CBoxResizer.getInstance().getAllocatedMemory());
    assertEquals(2, CBoxResizer.getInstance().getAllocatedVCore());
  }

  @Test
  public void preemptionNoticeMarksTheBoxPreempted() {
    EmbeddedChannel ch = connect();
    send(ch, server(DcfsServerProto.ServerMsg.msgType.NOTIFY_PREEMPTION).build());
    assertTrue(ComputingBox.getInstance().isPreempted());
  }
}
