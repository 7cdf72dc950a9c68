/*
 * Server-side handler that tracks each connected computing box through its channel. Every client
 * message clears that channel's idle counter and refreshes the box's last-contact time.
 * CHANNEL_ACTIVE binds the channel id to the box and marks it running. Task-state messages update
 * the box's task count and the task manager, and resize requests go to the container manager.
 * Reader-idle events send heartbeat requests and close the channel after too many idles in a row.
 * The close fires channelInactive, which recovers the container's tasks and releases the container
 * unless it is already stopped.
 */
package com.weltavia.dcfs.netty.hanlder;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_HEARTBEAT_MAX_IDLE_RETRY;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_HEARTBEAT_MAX_IDLE_RETRY_DEFAULT;

import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.ctmgr.CBoxHolder;
import com.weltavia.dcfs.core.ctmgr.CBoxInfo;
import com.weltavia.dcfs.core.ctmgr.ContainerManager;
import com.weltavia.dcfs.core.status.CBoxState;
import com.weltavia.dcfs.core.status.TaskState;
import com.weltavia.dcfs.core.taskmgr.TaskManager;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.DcfsServerProto;
import com.weltavia.dcfs.netty.channel.ChannelHolder;
import com.weltavia.dcfs.utils.NettyUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import shaded.com.google.protobuf.Timestamp;
import shaded.io.netty.channel.ChannelHandlerContext;
import shaded.io.netty.channel.ChannelInboundHandlerAdapter;
import shaded.io.netty.handler.timeout.IdleState;
import shaded.io.netty.handler.timeout.IdleStateEvent;

/**
 * 绑定计算盒心跳机制和信息管理.
 */
public class NettyServerHandler extends ChannelInboundHandlerAdapter {
  private static final Logger LOG = LogManager.getLogger(NettyServerHandler.class);
  /**
   * Keyed by the channel's long id text. The value counts reader-idle events in a row with no
   * client message between them.
   */
  private final ConcurrentMap<String, AtomicInteger> heartbeatIdleMap = new ConcurrentHashMap<>();
  private final CBoxHolder cboxHolder;
  private final ChannelHolder channelHolder;
  private final ContainerManager ctMgr;
  private final TaskManager taskMgr;
  private final int maxIdleRetry;


  public NettyServerHandler() {
    DcfsConfiguration conf = DcfsConfiguration.getDcfsConfiguration();
    this.cboxHolder = CBoxHolder.getInstance();
    this.channelHolder = ChannelHolder.getInstance();
    this.ctMgr = ContainerManager.getInstance();
    this.taskMgr = TaskManager.getInstance();
    this.maxIdleRetry = conf.getInt(DCFS_NETTY_HEARTBEAT_MAX_IDLE_RETRY, DCFS_NETTY_HEARTBEAT_MAX_IDLE_RETRY_DEFAULT);
  }

  @Override
  public void channelActive(ChannelHandlerContext ctx) throws Exception {
    LOG.info("Registered new channel: " + ctx.channel().id().asLongText());
    channelHolder.addChannel(ctx.channel());
  }

  @Override
  public void channelInactive(ChannelHandlerContext ctx) throws Exception {
    super.channelInactive(ctx);
    // Null when no CHANNEL_ACTIVE ever bound this channel to a box, so there is nothing to
    // recover.
    CBoxInfo cBoxInfo = cboxHolder.getInfoByChannelId(ctx.channel().id());
    if (cBoxInfo == null) {
      return;
    }

    Container container = cBoxInfo.getInstance();
    LOG.info("Disconnected " + container.getId());

    // Tasks are recovered and the container is released only for boxes not already in
    // CONTAINER_STOPPED.
    if (cBoxInfo.getStatus() != CBoxState.CONTAINER_STOPPED) {
      LOG.info("Removing container " + container.getId());
      taskMgr.recoveryContainerTask(container.getId());
      ctMgr.releaseStop(container);
    }
  }

  @Override
  public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
    DcfsClientProto.ClientMsg req = (DcfsClientProto.ClientMsg) msg;
    String channelId = ctx.channel().id().asLongText();
    // Any message counts as proof of life, so the next idle event starts counting from 1 again.
    heartbeatIdleMap.remove(channelId);
    Timestamp reqTime = req.getTime();
    ContainerId cId = ContainerId.fromString(req.getContainerId());
    CBoxInfo cbInfo = cboxHolder.getInfoById(cId);
    // The time comes from the client's packet, not from the server clock.
    cbInfo.setLastConnected(NettyUtils.toLocalDate(reqTime));

    switch (req.getType()) {
      case CHANNEL_ACTIVE:
        LOG.info("Bind the channel \"" + channelId + "\" to the Computing Box \"" + cId + "\".");
        cbInfo.setNettyChannelId(ctx.channel().id());
        cbInfo.setStatus(CBoxState.RUNNING);
        // Binding also records the time of last task contact, so a newly bound box starts with a
        // fresh task-contact time.
        cbInfo.setLastTaskConnected(NettyUtils.toLocalDate(reqTime));
        break;
      case SEND_TASK_STATE:
        TaskState state = NettyUtils.convertTaskState(req.getTaskStatus());
        String taskId = req.getTaskId();
        cbInfo.setLastTaskConnected(NettyUtils.toLocalDate(req.getTime()));
        LOG.info("Received status of task \"" + taskId + "\" is " + state);

        // REJECTED returns the task for rescheduling, ACCEPTED only records the status, and
        // RUNNING records the running task. Every other state is treated as finished: it
        // decrements the count, clears the running task and removes the task.
        switch (state) {
          case REJECTED:
            // A failed recovery is only logged, and the count is decremented either way.
            cbInfo.taskCount.decrementAndGet();
            if (!taskMgr.recoveryTask(taskId)) {
              LOG.error("Recovery Task \"" + taskId + "\" failed.");
            }
            break;
          case ACCEPTED:
            taskMgr.setTaskStatus(taskId, state);
            break;
          case RUNNING:
            cbInfo.setRunningTask(taskId);
            break;
          default:
            cbInfo.taskCount.decrementAndGet();
            cbInfo.setRunningTask(null);
            taskMgr.removeTask(taskId);
            break;
        }

        break;
      case REQUEST_CONTAINER_RESIZE:
        ctMgr.requestUpdate(cId, req.getResizeResource());
        break;
      default:
        break;
    }
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
    super.exceptionCaught(ctx, cause);
  }

  @Override
  public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
    String channelId = ctx.channel().id().asLongText();
    if (evt instanceof IdleStateEvent) {
      IdleStateEvent e = (IdleStateEvent) evt;
      if (e.state() == IdleState.READER_IDLE) {
        AtomicInteger idleTimes = heartbeatIdleMap.get(channelId);
        if (null == idleTimes) {
          idleTimes = new AtomicInteger(1);
          heartbeatIdleMap.putIfAbsent(channelId, idleTimes);
        }
        // The first idle stores 1 and getAndIncrement returns it. With maxIdleRetry = 3, idles 1
        // to 3 each send a heartbeat and the fourth idle in a row returns 4 > 3 and closes the
        // channel.
        int times = idleTimes.getAndIncrement();
        if (times > maxIdleRetry) {
          LOG.info("Channel " + channelId + " is not active, closing the Computing Box.");
          // Drops the counter so the map keeps no entry for a closed channel.
          heartbeatIdleMap.remove(channelId);
          ctx.channel().close();
        } else {
          // The client replies with RESPONSE_HEARTBEAT, and channelRead then clears this counter.
          DcfsServerProto.ServerMsg packet = NettyUtils.serverPacket(DcfsServerProto.ServerMsg.msgType.REQUEST_HEARTBEAT).build();
          ctx.writeAndFlush(packet);
        }
      }
    }
  }
}
