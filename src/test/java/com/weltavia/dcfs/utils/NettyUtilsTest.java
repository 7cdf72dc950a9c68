/*
 * Round-trips protobuf messages in two ways. A task holding one value of each scalar type and a
 * DSFile becomes a packet inside a server message, is serialized, parsed back and converted to a
 * Task again. Task states sent by a box are mapped to master TaskState values with the same names.
 */
package com.weltavia.dcfs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.core.status.TaskState;
import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.DSProtocol;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.DcfsServerProto;

import org.junit.Test;

public class NettyUtilsTest {

  @Test
  public void taskTravelsFromMasterToBox() throws Exception {
    Task task = new Task();
    // An assigned id gives the receiving side something to match.
    task.assignTaskId();
    task.put("int", 7);
    task.put("double", 2.5d);
    task.put("float", 1.25f);
    task.put("string", "text");
    task.put("boolean", true);
    task.put("file", new DSFile(DSProtocol.NFS, "a.txt", "nfs://host/dir/a.txt")
        .setParameter1("/dir").setParameter2("p2").setParameter3("p3"));

    // Serializing to bytes and parsing them back repeats what crosses the wire.
    byte[] bytes = NettyUtils.submitTaskPacket(NettyUtils.convertTaskToPacket(task)).toByteArray();
    DcfsServerProto.ServerMsg msg = DcfsServerProto.ServerMsg.parseFrom(bytes);
    assertEquals(DcfsServerProto.ServerMsg.msgType.SEND_TASK, msg.getType());
    Task received = NettyUtils.convertPacketToTask(msg.getTask());

    assertEquals(task.getTaskId(), received.getTaskId());
    // Five scalars plus the file make six entries, so the conversion adds nothing.
    assertEquals(6, received.getList().size());
    // assertEquals compares boxed objects here, so a Long or a Double would fail. This shows that
    // Integer and Float keep their types.
    assertEquals(7, received.get("int"));
    assertEquals(2.5d, received.get("double"));
    assertEquals(1.25f, received.get("float"));
    assertEquals("text", received.get("string"));
    assertEquals(true, received.get("boolean"));
    DSFile file = (DSFile) received.get("file");
    assertNotNull(file);
    assertEquals(DSProtocol.NFS, file.getProtocol());
    assertEquals("a.txt", file.getFileName());
    assertEquals("nfs://host/dir/a.txt", file.getFilePath());
    assertEquals("/dir", file.getParameter1());
    assertEquals("p2", file.getParameter2());
    assertEquals("p3", file.getParameter3());
  }

  @Test
  public void taskStatesSentByBoxMapToMasterStates() throws Exception {
    // valueOf throws if a name is missing from either enum, so every name must exist in both.
    String[] names = {"ACCEPTED", "REJECTED", "RUNNING", "FINISHED", "FAILED", "KILLED"};
    for (String name : names) {
      byte[] bytes = NettyUtils.setTaskStatusPacket("t1", DcfsClientProto.TaskState.valueOf(name),
          "container_1_0001_01_000002").toByteArray();
      DcfsClientProto.ClientMsg msg = DcfsClientProto.ClientMsg.parseFrom(bytes);
      assertEquals("t1", msg.getTaskId());
      assertEquals(TaskState.valueOf(name), NettyUtils.convertTaskState(msg.getTaskStatus()));
    }
  }
}
