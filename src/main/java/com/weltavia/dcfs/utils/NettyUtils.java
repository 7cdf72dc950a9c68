/*
 * Static helpers that map between the application's task, task-state, protocol and time types and
 * the protobuf message types, and build client and server messages stamped with the current time.
 * convertTaskToPacket packs each supported task value into an Any of a matching wrapper type.
 * convertPacketToTask unpacks it by checking that type, so values of other types do not survive
 * the round trip.
 */
package com.weltavia.dcfs.utils;

import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.core.status.TaskState;
import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.DSProtocol;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.DcfsServerProto;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;

import shaded.com.google.protobuf.Any;
import shaded.com.google.protobuf.BoolValue;
import shaded.com.google.protobuf.DoubleValue;
import shaded.com.google.protobuf.FloatValue;
import shaded.com.google.protobuf.Int32Value;
import shaded.com.google.protobuf.InvalidProtocolBufferException;
import shaded.com.google.protobuf.StringValue;
import shaded.com.google.protobuf.Timestamp;

public class NettyUtils {

    /**
     * Throwing even from the private constructor blocks reflective instantiation of this
     * helper-only class.
     */
    private NettyUtils() {
        throw new IllegalStateException("NettyUtils class");
    }

    /**
     * Matches on the enum constant's name, so "ACCEPTED" maps to ACCEPTED and any unlisted name
     * maps to NONE.
     */
    public static TaskState convertTaskState(DcfsClientProto.TaskState state) {
        switch (state.getValueDescriptor().getName()) {
            case "RUNNING":
                return TaskState.RUNNING;
            case "FAILED":
                return TaskState.FAILED;
            case "KILLED":
                return TaskState.KILLED;
            case "FINISHED":
                return TaskState.FINISHED;
            case "REJECTED":
                return TaskState.REJECTED;
            case "ACCEPTED":
                return TaskState.ACCEPTED;
            default:
                return TaskState.NONE;
        }
    }

    /**
     * Reads the timestamp as UTC; seconds 0 and nanos 0 give 1970-01-01T00:00.
     */
    public static LocalDateTime toLocalDate(Timestamp timestamp) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(timestamp.getSeconds(), timestamp.getNanos()), ZoneId.of("UTC"));
    }

    /**
     * Inverse of toLocalDate; the local date-time is treated as UTC, so converting back yields the
     * same wall-clock values.
     */
    public static Timestamp fromLocalDate(LocalDateTime localDate) {
        Instant instant = localDate.toInstant(ZoneOffset.UTC);
        return Timestamp.newBuilder().setSeconds(instant.getEpochSecond()).setNanos(instant.getNano()).build();
    }

    public static DcfsClientProto.ClientMsg.Builder clientPacket(DcfsClientProto.ClientMsg.msgType type, String containerId) {
        // LocalDateTime.now() uses the system zone, so the stamp carries the sender's wall-clock
        // time labelled as UTC.
        return DcfsClientProto.ClientMsg.newBuilder().setType(type).setTime(fromLocalDate(LocalDateTime.now())).setContainerId(containerId);
    }

    public static DcfsServerProto.ServerMsg.Builder serverPacket(DcfsServerProto.ServerMsg.msgType type) {
        return DcfsServerProto.ServerMsg.newBuilder().setType(type).setTime(fromLocalDate(LocalDateTime.now()));
    }

    /**
     * Builds a SEND_TASK_STATE message carrying the task id and its state.
     */
    public static DcfsClientProto.ClientMsg setTaskStatusPacket(String taskId, DcfsClientProto.TaskState state, String containerId) {
        return clientPacket(DcfsClientProto.ClientMsg.msgType.SEND_TASK_STATE, containerId).setTaskId(taskId).setTaskStatus(state).build();
    }

    public static DcfsServerProto.ServerMsg submitTaskPacket(DcfsServerProto.Task task) {
        return serverPacket(DcfsServerProto.ServerMsg.msgType.SEND_TASK).setTask(task).build();
    }

    public static DcfsServerProto.Task convertTaskToPacket(Task task) {
        final DcfsServerProto.Task.Builder builder = DcfsServerProto.Task.newBuilder();
        // Values of other types, such as Long or null, leave value null and are left out of the
        // packet.
        task.getList().forEach((k, v) -> {
            Any value = null;
            if (v instanceof Integer) {
                value = Any.pack(Int32Value.newBuilder().setValue((Integer) v).build());
            } else if (v instanceof Double) {
                value = Any.pack(DoubleValue.newBuilder().setValue((Double) v).build());
            } else if (v instanceof Float) {
                value = Any.pack(FloatValue.newBuilder().setValue((Float) v).build());
            } else if (v instanceof String) {
                value = Any.pack(StringValue.newBuilder().setValue((String) v).build());
            } else if (v instanceof Boolean) {
                value = Any.pack(BoolValue.newBuilder().setValue((Boolean) v).build());
            } else if (v instanceof DSFile) {
                final DSFile ds = (DSFile) v;
                final DcfsServerProto.DSFile.Builder dsFile = DcfsServerProto.DSFile.newBuilder()
                        .setProtocol(convertDSProtocolToPacket(ds.getProtocol()))
                        .setFileName(ds.getFileName())
                        .setFilePath(ds.getFilePath());
                // Generated protobuf setters reject null, so optional DSFile parameters are set
                // only when present.
                if (ds.getParameter1() != null) {
                    dsFile.setParameter1(ds.getParameter1());
                }
                if (ds.getParameter2() != null) {
                    dsFile.setParameter2(ds.getParameter2());
                }
                if (ds.getParameter3() != null) {
                    dsFile.setParameter3(ds.getParameter3());
                }
                value = Any.pack(dsFile.build());
            }
            if (value != null) {
                builder.addTaskArgs(DcfsServerProto.Task.arg.newBuilder().setKey(k).setValue(value).build());
            }
        });
        builder.setTaskId(task.getTaskId());
        return builder.build();
    }

    public static Task convertPacketToTask(DcfsServerProto.Task task) {
        final Task newTask = new Task(task.getTaskId());
        // Arguments whose Any type matches none of these branches are skipped, and an argument
        // that fails to unpack is dropped while the rest continue.
        task.getTaskArgsList().forEach(item -> {
            try {
                final Any v = item.getValue();
                if (v.is(Int32Value.class)) {
                    newTask.put(item.getKey(), v.unpack(Int32Value.class).getValue());
                } else if (v.is(DoubleValue.class)) {
                    newTask.put(item.getKey(), v.unpack(DoubleValue.class).getValue());
                } else if (v.is(FloatValue.class)) {
                    newTask.put(item.getKey(), v.unpack(FloatValue.class).getValue());
                } else if (v.is(StringValue.class)) {
                    newTask.put(item.getKey(), v.unpack(StringValue.class).getValue());
                } else if (v.is(BoolValue.class)) {
                    newTask.put(item.getKey(), v.unpack(BoolValue.class).getValue());
                } else if (v.is(DcfsServerProto.DSFile.class)) {
                    final DcfsServerProto.DSFile ds = v.unpack(DcfsServerProto.DSFile.class);
                    final DSFile dsFile = new DSFile(convertDSProtocol(ds.getProtocol()), ds.getFileName(), ds.getFilePath());
                    // Generated protobuf string getters return an empty string rather than null
                    // for an unset field, so an unset parameter is copied as an empty string.
                    if (ds.getParameter1() != null) {
                        dsFile.setParameter1(ds.getParameter1());
                    }
                    if (ds.getParameter2() != null) {
                        dsFile.setParameter2(ds.getParameter2());
                    }
                    if (ds.getParameter3() != null) {
                        dsFile.setParameter3(ds.getParameter3());
                    }
                    newTask.put(item.getKey(), dsFile);
                }
            } catch (InvalidProtocolBufferException ignored) {
            }
        });
        return newTask;
    }

    /**
     * Any value not listed, including an unrecognized wire value, maps to null.
     */
    public static DSProtocol convertDSProtocol(DcfsServerProto.DSFile.DSProtocol ds) {
        switch (ds) {
            case FTP:
                return DSProtocol.FTP;
            case NFS:
                return DSProtocol.NFS;
            case FILE:
                return DSProtocol.FILE;
            case HDFS:
                return DSProtocol.HDFS;
            default:
                return null;
        }
    }

    /**
     * Switching on a null argument throws NullPointerException; unlisted values map to null.
     */
    public static DcfsServerProto.DSFile.DSProtocol convertDSProtocolToPacket(DSProtocol ds) {
        switch (ds) {
            case FTP:
                return DcfsServerProto.DSFile.DSProtocol.FTP;
            case NFS:
                return DcfsServerProto.DSFile.DSProtocol.NFS;
            case FILE:
                return DcfsServerProto.DSFile.DSProtocol.FILE;
            case HDFS:
                return DcfsServerProto.DSFile.DSProtocol.HDFS;
            default:
                return null;
        }
    }
}
