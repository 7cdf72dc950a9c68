package com.weltavia.dcfs.core.taskmgr;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_TASKMGR_SCHEDULER_MODE;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_TASKMGR_SCHEDULER_MODE_DEFAULT;

import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.ctmgr.CBoxHolder;
import com.weltavia.dcfs.core.ctmgr.CBoxInfo;
import com.weltavia.dcfs.core.taskmgr.list.TaskList;
import com.weltavia.dcfs.core.taskmgr.queue.TaskQueue;
import com.weltavia.dcfs.core.taskmgr.scheduler.FIFOScheduler;
import com.weltavia.dcfs.core.taskmgr.scheduler.FairScheduler;
import com.weltavia.dcfs.core.taskmgr.scheduler.TaskScheduler;
import com.weltavia.dcfs.netty.DcfsServerProto;
import com.weltavia.dcfs.utils.NettyUtils;

import java.time.LocalDateTime;

import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import shaded.io.netty.channel.Channel;

/**
 * Polls the task queue every 100 ms and hands the head task to an idle CBox, but only while
 * holding the shared 0/1 lock from CBoxHolder.
 */
public class TaskSubmitter implements Runnable {

    private static final Logger LOG = LogManager.getLogger(TaskSubmitter.class);

    private final CBoxHolder cboxHolder;
    private final TaskQueue taskQueue;
    private final TaskList taskList;
    private final TaskScheduler taskScheduler;

    Task newTask;
    ContainerId idleCBoxID;
    CBoxInfo cBoxInfo;

    public TaskSubmitter(TaskQueue taskQueue, TaskList taskList) {
        DcfsConfiguration conf = DcfsConfiguration.getDcfsConfiguration();
        this.taskQueue = taskQueue;
        this.taskList = taskList;
        cboxHolder = CBoxHolder.getInstance();
        String mode = conf.get(DCFS_TASKMGR_SCHEDULER_MODE,
                DCFS_TASKMGR_SCHEDULER_MODE_DEFAULT).toUpperCase();
        // Any mode other than "FAIR", in any letter case, falls back to the FIFO scheduler.
        if (mode.equals("FAIR")) {
            taskScheduler = new FairScheduler(conf);
        } else {
            taskScheduler = new FIFOScheduler(conf);
        }
    }

    @Override
    public void run() {
        LOG.info("Task Submitter start submitting tasks.");
        boolean haveLock = false;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Snapshot of the queue size; the queue is read again below, so the size may
                // differ within one round.
                int pendingTask = taskQueue.size();

                // When the compare-and-set fails because the lock is no longer 1, haveLock stays
                // true.
                if (haveLock && pendingTask == 0) {
                    // Release the lock if no task is pending to be assigned.
                    haveLock = !cboxHolder.getLock().compareAndSet(1, 0);
                    LOG.info("Release the Task Lock. Already fully assigned.");
                } else if (pendingTask != 0) {
                    // Get an idle CBox ID from TaskScheduler.
                    idleCBoxID = taskScheduler.getComputingBox();
                    if (idleCBoxID != null && !haveLock) {
                        // There is a task pending and available cbox exists, acquire the lock.
                        LOG.info("Get Task Lock. Task size: " + taskQueue.size());
                        // The lock is free only at 0; if the compare-and-set fails, haveLock stays
                        // false and nothing is submitted this round.
                        haveLock = cboxHolder.getLock().compareAndSet(0, 1);
                    } else if (idleCBoxID == null && haveLock && taskQueue.size() != 0) {
                        // There is no available cbox but we still have the lock, release the lock.
                        LOG.info("Release the Task Lock. Assignment pending: " + taskQueue.size());
                        // Gives up the lock while no CBox is free, so it is not held while
                        // waiting.
                        haveLock = !cboxHolder.getLock().compareAndSet(1, 0);
                    }
                }

                // We have the locker now, process the current task once the cbox has a channel.
                // Get cbox channel by ID.
                Channel channel = haveLock ? cboxHolder.getChannelById(idleCBoxID) : null;
                // The task is only peeked here and popped last, so an exception before the pop
                // leaves it at the head to be retried next round.
                if (channel != null) {
                    // Fetch a task from TaskQueue.
                    newTask = taskQueue.peek();
                    // Assign task (with ID) for task.
                    newTask.assignTaskId();
                    // Get cbox info. by ID.
                    cBoxInfo = cboxHolder.getInfoById(idleCBoxID);
                    // Update cbox running task count and last connected time.
                    cBoxInfo.taskCount.incrementAndGet();
                    cBoxInfo.setLastTaskConnected(LocalDateTime.now());
                    // Convert (dcfs format) task and submit request to dcfs format packet.
                    DcfsServerProto.Task pTask = NettyUtils.convertTaskToPacket(newTask);
                    DcfsServerProto.ServerMsg packet = NettyUtils.submitTaskPacket(pTask);
                    // Write task message packet to the channel.
                    channel.writeAndFlush(packet);
                    //Add task info. to TaskList.
                    taskList.put(idleCBoxID, newTask);
                    //Pop the assigned task.
                    taskQueue.pop();
                    LOG.info("Submitting task " + newTask.get("file") + ", "
                            + pTask.getTaskId() + " to " + idleCBoxID);
                }

                // Sets the polling pace; an interrupt while sleeping lands in the handler below
                // and ends the loop.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                // Keep the interrupt: the loop ends and the submitter stops.
                Thread.currentThread().interrupt();
            } catch (Exception ex) {
                // Any other failure is only logged; the loop keeps running with haveLock
                // unchanged.
                LOG.error("An error occurred while running TaskSubmitter. (" + ex + ")");
            }
        }
    }
}
