/*
 * Tests the master's side of resizing: a box's REQUEST_CONTAINER_RESIZE, read by
 * NettyServerHandler, becomes an update request in the AMRM client, and when the RM reports the
 * container updated, ContainerManager records the new resource in CBoxHolder and answers the box
 * with its resize status. The AMRM client is never started, so its pending updates stay in its
 * private change map, read by reflection.
 */
package com.weltavia.dcfs.core.ctmgr;

import static org.junit.Assert.assertEquals;

import com.weltavia.dcfs.TestBoxes;
import com.weltavia.dcfs.core.yarn.NMCallbackHandler;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.DcfsServerProto;
import com.weltavia.dcfs.utils.NettyUtils;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.api.records.ContainerUpdateType;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.api.records.UpdateContainerRequest;
import org.apache.hadoop.yarn.api.records.UpdatedContainer;
import org.apache.hadoop.yarn.client.api.AMRMClient;
import org.apache.hadoop.yarn.client.api.async.NMClientAsync;
import org.apache.hadoop.yarn.client.api.impl.AMRMClientImpl;
import org.junit.Test;

import shaded.io.netty.channel.embedded.EmbeddedChannel;

public class ContainerResizeTest {
  private final AMRMClient<AMRMClient.ContainerRequest> rm = AMRMClient.createAMRMClient();
  private final ContainerManager ctMgr =
      TestBoxes.master(rm, NMClientAsync.createNMClientAsync(new NMCallbackHandler()));

  /** The container updates the AMRM client will send to the RM, by container. */
  @SuppressWarnings("unchecked")
  private Map<ContainerId, AbstractMap.SimpleEntry<Container, UpdateContainerRequest>> updates() throws Exception {
    // Keyed by container id, each value pairing the container with the update request made for it.
    Field change = AMRMClientImpl.class.getDeclaredField("change");
    change.setAccessible(true);
    return (Map<ContainerId, AbstractMap.SimpleEntry<Container, UpdateContainerRequest>>) change.get(rm);
  }

  /**
   * Built as a box builds it: memory in MB with one vcore, sent on the box's channel with the
   * box's container id.
   */
  private static void askResize(EmbeddedChannel ch, long box, DcfsClientProto.UpdateType type, long mb) {
    DcfsClientProto.ResizeResource resource = DcfsClientProto.ResizeResource.newBuilder()
        .setUpdateType(type).setMemory(mb).setVcore(1).build();
    ch.writeInbound(NettyUtils.clientPacket(DcfsClientProto.ClientMsg.msgType.REQUEST_CONTAINER_RESIZE,
        TestBoxes.id(box).toString()).setResizeResource(resource).build());
  }

  @Test
  public void boxResizeRequestsBecomeContainerUpdatesAndTheirResultGoesBack() throws Exception {
    BlockingQueue<Object> sentA = new LinkedBlockingQueue<>();
    // Box A has 1024 MB and asks for 2048; box B has 2048 MB and asks for 512, and only its
    // request, not its replies, is checked.
    EmbeddedChannel chA = TestBoxes.connect(TestBoxes.container(2, 1024), sentA);
    EmbeddedChannel chB = TestBoxes.connect(TestBoxes.container(3, 2048), new LinkedBlockingQueue<>());

    askResize(chA, 2, DcfsClientProto.UpdateType.INCREASE, 2048);
    askResize(chB, 3, DcfsClientProto.UpdateType.DECREASE, 512);
    UpdateContainerRequest grow = updates().get(TestBoxes.id(2)).getValue();
    assertEquals(ContainerUpdateType.INCREASE_RESOURCE, grow.getContainerUpdateType());
    assertEquals(Resource.newInstance(2048, 1), grow.getCapability());
    UpdateContainerRequest shrink = updates().get(TestBoxes.id(3)).getValue();
    assertEquals(ContainerUpdateType.DECREASE_RESOURCE, shrink.getContainerUpdateType());
    assertEquals(Resource.newInstance(512, 1), shrink.getCapability());

    // the RM grants box A's increase
    Container grown = TestBoxes.container(2, 2048);
    // Called directly as the AMRM callback would be; the grown container keeps id 2 with 2048 MB.
    ctMgr.onContainersUpdated(Arrays.asList(UpdatedContainer.newInstance(ContainerUpdateType.INCREASE_RESOURCE, grown)));
    assertEquals(Resource.newInstance(2048, 1), CBoxHolder.getInstance().getInfoById(TestBoxes.id(2))
        .getInstance().getResource());
    // Only box A is answered, and the reply carries its new resource of 2048 MB and one vcore.
    DcfsServerProto.ServerMsg status = TestBoxes.next(sentA);
    assertEquals(DcfsServerProto.ServerMsg.msgType.RESPONSE_RESIZE_STATUS, status.getType());
    assertEquals(DcfsServerProto.ResizeState.SUCCESS, status.getResizeStatus());
    assertEquals(2048, status.getResource().getMemory());
    assertEquals(1, status.getResource().getVcore());
  }
}
