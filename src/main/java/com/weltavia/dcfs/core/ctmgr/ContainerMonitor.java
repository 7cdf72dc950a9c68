/*
 * Performs one scaling pass each time ContainerManager's scheduler runs it, and restores the
 * minimum container count when asked. run first takes the CBoxHolder lock by moving it from 0 to
 * 2, retrying once a second until it succeeds or the thread is interrupted. If no box has been
 * idle past the idle limit in minutes, it requests as many boxes as evaluationScaling allows.
 * Otherwise it stops idle boxes down to the minimum and drops all pending requests. The finally
 * block sets the lock from 2 back to 0.
 */
package com.weltavia.dcfs.core.ctmgr;

import com.weltavia.dcfs.core.status.CBoxState;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ContainerMonitor implements Runnable, Closeable
{
    private static final Logger LOG = LogManager.getLogger(ContainerMonitor.class);

    private final CBoxHolder cboxHolder;
    /**
     * Fetched from the singleton when the monitor is constructed.
     */
    private final ContainerManager ctMgr = ContainerManager.getInstance();

    private final AtomicInteger allocatedContainerCount;
    private final int dcfsCBoxMinimum;
    private final int dcfsCBoxMaximumIdleTime;

    public ContainerMonitor(AtomicInteger allocatedContainerCount, int dcfsCBoxMinimum, int dcfsCBoxMaximumIdleTime)
    {
        cboxHolder = CBoxHolder.getInstance();
        this.allocatedContainerCount = allocatedContainerCount;
        this.dcfsCBoxMinimum = dcfsCBoxMinimum;
        this.dcfsCBoxMaximumIdleTime = dcfsCBoxMaximumIdleTime;
    }

    @Override
    public void close() throws IOException
    {
    }

    @Override
    public void run()
    {
        try {
            LOG.info("Monitoring the status of all containers.");
            boolean haveLock = cboxHolder.getLock().compareAndSet(0, 2);
            // Check whether the lock was acquired successfully
            while (!haveLock && !Thread.currentThread().isInterrupted()) {
                LOG.info("Waiting to get a lock.");
                haveLock = cboxHolder.getLock().compareAndSet(0, 2);
                // An interrupt during this sleep throws InterruptedException, which is handled
                // below.
                Thread.sleep(1000);
            }
            if (!haveLock) {
                return;
            }

            // Check and stop idle containers
            List<CBoxInfo> idleCBox = cboxHolder.getIdleCBoxByMinutes(dcfsCBoxMaximumIdleTime);
            // If there is no idle Computing Boxes, then check the maximum containers
            if (idleCBox.isEmpty()) {
                int numScaling = ctMgr.evaluationScaling();
                if (numScaling > 0) {
                    LOG.info("Expanding " + numScaling + " new containers.");
                    ctMgr.requestComputingBox(numScaling);
                }
            }
            // Release idle containers ensure the minimum
            else {
                // Example: with 5 allocated, a minimum of 2 and 4 idle boxes, min(3, 4) = 3, so
                // the first three idle boxes are stopped. With 2 allocated the result is 0, and
                // nothing is stopped.
                int currentNum = allocatedContainerCount.get();
                int releaseNum = Math.min(currentNum - dcfsCBoxMinimum, idleCBox.size());
                if (releaseNum > 0) {
                    LOG.info("Releasing " + releaseNum + " idle containers.");
                    for (int i = 0; i < releaseNum; ++i) {
                        CBoxInfo cbox = idleCBox.get(i);
                        // The allocated count drops later, when onContainersCompleted reports each
                        // stop.
                        cbox.setStatus(CBoxState.CONTAINER_STOPPED);
                        ctMgr.releaseStop(cbox.getInstance());
                    }

                    // Clean all pending container requests
                    ctMgr.removeAllContainerRequest();
                }
            }
        } catch (InterruptedException ex) {
            LOG.error(ContainerMonitor.class.getName() + " is interrupted. Exiting.");
            // Restores the interrupt flag for the executor.
            Thread.currentThread().interrupt();
            return;
        } catch (Exception ex) {
            LOG.error("An error occurred during Container monitoring. (" + ex + ")");
            return;
        } finally {
            cboxHolder.getLock().compareAndSet(2, 0); // Release lock
        }
    }

    /**
     * Outstanding requests count toward the total. Example: with a minimum of 3, 1 allocated and 1
     * requested, one more box is requested. Because request() raises the requested count before
     * returning, back-to-back calls serialized here do not ask twice.
     */
    public synchronized void checkMinimumContainers()
    {
        int count = ctMgr.getContainerCountContainsRequested();
        int expand = dcfsCBoxMinimum - count;
        if (expand > 0) {
            LOG.info("Expanding " + expand + " new containers. Because of less than the minimum number of containers.");
            ctMgr.requestComputingBox(expand);
        }
    }
}
