/*
 * Shared fixtures for the master and box tests. Container ids and containers all belong to one
 * fixed application attempt, so a test can rebuild a box's id from its number alone. Embedded
 * Netty channels record every outbound message in a queue instead of sending it, and next reads
 * those messages back with a timeout. master wires the ContainerManager singleton to YARN clients
 * that are never started, so requests, updates and stop events stay queued inside the clients,
 * where takeStops and the tests read them by reflection. clearBoxes empties the CBoxHolder
 * singleton that every test shares.
 */
package com.weltavia.dcfs;

import static org.junit.Assert.assertNotNull;

import com.weltavia.dcfs.core.ctmgr.CBoxHolder;
import com.weltavia.dcfs.core.ctmgr.ContainerManager;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.DcfsServerProto;
import com.weltavia.dcfs.netty.hanlder.NettyServerHandler;
import com.weltavia.dcfs.utils.NettyUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.hadoop.yarn.api.records.ApplicationAttemptId;
import org.apache.hadoop.yarn.api.records.ApplicationId;
import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.api.records.NodeId;
import org.apache.hadoop.yarn.api.records.Priority;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.client.api.AMRMClient;
import org.apache.hadoop.yarn.client.api.async.AMRMClientAsync;
import org.apache.hadoop.yarn.client.api.async.NMClientAsync;
import org.apache.hadoop.yarn.client.api.async.impl.NMClientAsyncImpl;
import org.apache.hadoop.yarn.event.AbstractEvent;

import shaded.io.netty.channel.ChannelHandler;
import shaded.io.netty.channel.ChannelHandlerContext;
import shaded.io.netty.channel.ChannelOutboundHandlerAdapter;
import shaded.io.netty.channel.ChannelPromise;
import shaded.io.netty.channel.DefaultChannelId;
import shaded.io.netty.channel.embedded.EmbeddedChannel;

/** Containers, channels and YARN clients shared by the master and box tests. */
public final class TestBoxes {
  /**
   * Container 1 of the fixed attempt; the tests number their boxes from 2, so no box shares the
   * master's id.
   */
  public static final ContainerId MASTER = id(1);

  private TestBoxes() {
  }

  /**
   * Only n varies, so id(2) called twice gives equal ids; id(2) prints as
   * container_1700000000000_0001_01_000002.
   */
  public static ContainerId id(long n) {
    ApplicationId app = ApplicationId.newInstance(1700000000000L, 1);
    return ContainerId.newContainerId(ApplicationAttemptId.newInstance(app, 1), n);
  }

  public static Container container(long n, int mb) {
    return Container.newInstance(id(n), NodeId.newInstance("localhost", 45454), "localhost:8042",
        Resource.newInstance(mb, 1), Priority.newInstance(1), null);
  }

  /** A channel with its own id whose outbound messages land in {@code sent} (from any thread). */
  public static EmbeddedChannel channel(BlockingQueue<Object> sent, ChannelHandler handler) {
    // The capturing handler sits nearest the head of the pipeline, so every write from the given
    // handler passes through it; it completes the promise without passing the message on, so the
    // queue is the only record and a caller waiting on the write future still returns.
    return new EmbeddedChannel(DefaultChannelId.newInstance(), new ChannelOutboundHandlerAdapter() {
      @Override
      public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
        sent.add(msg);
        promise.setSuccess();
      }
    }, handler);
  }

  /** The master's side of a box's connection: the box's CHANNEL_ACTIVE read by NettyServerHandler. */
  public static EmbeddedChannel connect(Container box, BlockingQueue<Object> sent) {
    // Registered first so the box is already in CBoxHolder when NettyServerHandler reads its
    // CHANNEL_ACTIVE packet.
    CBoxHolder.getInstance().addContainerInst(box);
    EmbeddedChannel ch = channel(sent, new NettyServerHandler());
    ch.writeInbound(NettyUtils.clientPacket(DcfsClientProto.ClientMsg.msgType.CHANNEL_ACTIVE,
        box.getId().toString()).build());
    return ch;
  }

  /** ContainerManager initialised as DcfsMaster does, with real YARN clients (not started). */
  public static ContainerManager master(AMRMClient<AMRMClient.ContainerRequest> rm, NMClientAsync nm) {
    System.setProperty("DCFS_ContainerID", MASTER.toString());
    System.setProperty("DCFS_JobAutoScaling", "1");
    ContainerManager ctMgr = ContainerManager.getInstance();
    ctMgr.init();
    // Wrapped with a 1000 ms heartbeat and ctMgr as its callback handler; since it is never
    // started, requests and releases stay in rm's tables.
    ctMgr.setAmRMClient(AMRMClientAsync.createAMRMClientAsync(rm, 1000, ctMgr));
    ctMgr.setNmClientAsync(nm);
    return ctMgr;
  }

  /** The containers whose stop the un-started NM client has queued, taken off its queue. */
  public static List<ContainerId> takeStops(NMClientAsync nm) throws Exception {
    // The private event queue of the un-started client is never drained, so each stop request
    // waits there; matched events are removed, so a later call returns only newer stops.
    Field events = NMClientAsyncImpl.class.getDeclaredField("events");
    events.setAccessible(true);
    List<ContainerId> ids = new ArrayList<>();
    for (Iterator<?> it = ((BlockingQueue<?>) events.get(nm)).iterator(); it.hasNext(); ) {
      AbstractEvent<?> event = (AbstractEvent<?>) it.next();
      if (event.getType().toString().equals("STOP_CONTAINER")) {
        // The event class is not public, so its getContainerId is reached by reflection and made
        // accessible.
        Method id = event.getClass().getMethod("getContainerId");
        id.setAccessible(true);
        ids.add((ContainerId) id.invoke(event));
        it.remove();
      }
    }
    return ids;
  }

  public static DcfsServerProto.ServerMsg next(BlockingQueue<Object> sent) throws InterruptedException {
    // Waits up to 10 s because handlers and the submitter may write from other threads.
    Object msg = sent.poll(10, TimeUnit.SECONDS);
    assertNotNull("nothing sent", msg);
    return (DcfsServerProto.ServerMsg) msg;
  }

  public static void clearBoxes() {
    CBoxHolder holder = CBoxHolder.getInstance();
    holder.getAllComputingBoxId().forEach(holder::removeContainerInst);
  }
}
