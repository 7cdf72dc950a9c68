/*
 * Client-side inbound handler that answers the server on behalf of this container. When the
 * channel becomes active, it registers the channel in the shared holder and announces itself with
 * a CHANNEL_ACTIVE packet. Heartbeat requests get a reply. Tasks go to the computing box queue,
 * and the outcome is reported as ACCEPTED or REJECTED. Resize responses update the resizer's
 * allocation, and preemption notices mark the box as preempted. Any exception on the channel stops
 * the computing box.
 */
package com.weltavia.dcfs.netty.hanlder;

import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_CONTAINER_ID;
import static com.weltavia.dcfs.constants.DcfsConstants.MEMORY_UNIT_MB;

import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.core.ComputingBox;
import com.weltavia.dcfs.core.cbox.CBoxResizer;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.DcfsServerProto;
import com.weltavia.dcfs.netty.channel.ChannelHolder;
import com.weltavia.dcfs.utils.NettyUtils;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import shaded.io.netty.channel.ChannelHandlerContext;
import shaded.io.netty.channel.ChannelInboundHandlerAdapter;

public class NettyClientHandler extends ChannelInboundHandlerAdapter {
  private static final Logger LOG = LogManager.getLogger(NettyClientHandler.class);
  /**
   * Read once, when the handler is built, and attached to every outgoing packet so the server can
   * find this box's record.
   */
  final String containerId = System.getProperty(DCFS_ENV_CONTAINER_ID);
  final ComputingBox computingBox = ComputingBox.getInstance();
  final ChannelHolder channelHolder = ChannelHolder.getInstance();
  final CBoxResizer cboxResizer = CBoxResizer.getInstance();

  @Override
  public void channelActive(ChannelHandlerContext ctx) throws Exception {
    channelHolder.addChannel(ctx.channel());
    DcfsClientProto.ClientMsg packet = NettyUtils.clientPacket(DcfsClientProto.ClientMsg.msgType.CHANNEL_ACTIVE, containerId).build();
    ctx.writeAndFlush(packet);
  }

  @Override
  public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
    // Assumes earlier pipeline handlers have already decoded the bytes into ServerMsg, otherwise
    // this cast throws.
    DcfsServerProto.ServerMsg req = (DcfsServerProto.ServerMsg) msg;
    DcfsClientProto.ClientMsg packet = null;
    switch (req.getType()) {
      case REQUEST_HEARTBEAT:
        packet = NettyUtils.clientPacket(DcfsClientProto.ClientMsg.msgType.RESPONSE_HEARTBEAT, containerId).build();
        break;
      case SEND_TASK:
        Task task = NettyUtils.convertPacketToTask(req.getTask());
        // The queue decides acceptance, and the server gets ACCEPTED or REJECTED for the same task
        // id.
        if (computingBox.pushToTaskQueue(task)) {
          packet = NettyUtils.setTaskStatusPacket(task.getTaskId(), DcfsClientProto.TaskState.ACCEPTED, containerId);
        } else {
          packet = NettyUtils.setTaskStatusPacket(task.getTaskId(), DcfsClientProto.TaskState.REJECTED, containerId);
        }

        break;
      case RESPONSE_RESIZE_STATUS:
        // Memory arrives as a count of units and is scaled by MEMORY_UNIT_MB before it is stored.
        // For example, 2 becomes 2 * MEMORY_UNIT_MB.
        cboxResizer.setAllocatedMemory(req.getResource().getMemory() * MEMORY_UNIT_MB);
        cboxResizer.setAllocatedVCore(req.getResource().getVcore());
        break;
      case NOTIFY_PREEMPTION:
        LOG.error("Computing Box has been preempted. Exiting.");
        computingBox.setPreempted(true);
        break;
      default:
        break;
    }

    // packet stays null for resize, preemption and unknown types, so only heartbeat and task
    // messages get a reply.
    if (packet != null) {
      ctx.writeAndFlush(packet);
    }
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
    LOG.error("Capturing an exception: " + cause.getMessage());
    computingBox.stop();
  }

}
