/*
 * Receives asynchronous NodeManager container events from YARN and mirrors container starts and
 * stops into the shared CBoxHolder. Start and stop set the matching CBoxState on the box looked up
 * by container id, and start also hands that box's instance back to the holder. Start and stop
 * errors are only logged, and the remaining callbacks do nothing.
 */
package com.weltavia.dcfs.core.yarn;

import com.weltavia.dcfs.core.ctmgr.CBoxHolder;
import com.weltavia.dcfs.core.ctmgr.CBoxInfo;
import com.weltavia.dcfs.core.status.CBoxState;

import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.api.records.ContainerStatus;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.client.api.async.NMClientAsync;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NMCallbackHandler extends NMClientAsync.AbstractCallbackHandler {

    private static final Logger LOG = LogManager.getLogger(NMCallbackHandler.class);
    /**
     * This is the same singleton the schedulers hold, so status changes made here are visible to
     * them.
     */
    private final CBoxHolder cboxHolder;

    public NMCallbackHandler() {
        this.cboxHolder = CBoxHolder.getInstance();
    }

    @Override
    public void onContainerStarted(ContainerId containerId, Map<String, ByteBuffer> allServiceResponse) {
        LOG.info("Computing Box \"" + containerId + "\" is started.");
        CBoxInfo cbox = cboxHolder.getInfoById(containerId);
        // The id must already be registered in the holder, because the returned info is used
        // without a check.
        cbox.setStatus(CBoxState.CONTAINER_STARTED);
        cboxHolder.updateContainerInst(cboxHolder.getInfoById(containerId).getInstance());
    }

    /**
     * Status reports are ignored, so box state changes only through the start and stop callbacks.
     */
    @Override
    public void onContainerStatusReceived(ContainerId containerId, ContainerStatus containerStatus) {

    }

    @Override
    public void onContainerStopped(ContainerId containerId) {
        LOG.info("Computing Box \"" + containerId + "\" is stopped.");
        CBoxInfo cbox = cboxHolder.getInfoById(containerId);
        cbox.setStatus(CBoxState.CONTAINER_STOPPED);
    }

    @Override
    public void onStartContainerError(ContainerId containerId, Throwable t) {
        // A failed start leaves the box's recorded status unchanged, and only the log shows it.
        LOG.error("Failed to start the container \"" + containerId + "\". (" + t + ")");
    }

    @Override
    public void onContainerResourceIncreased(ContainerId containerId, Resource resource) {

    }

    @Override
    public void onContainerResourceUpdated(ContainerId containerId, Resource resource) {

    }

    @Override
    public void onGetContainerStatusError(ContainerId containerId, Throwable t) {

    }

    @Override
    public void onIncreaseContainerResourceError(ContainerId containerId, Throwable t) {

    }

    @Override
    public void onUpdateContainerResourceError(ContainerId containerId, Throwable t) {

    }

    @Override
    public void onStopContainerError(ContainerId containerId, Throwable t) {
        LOG.error("Failed to stop the container \"" + containerId + "\". (" + t + ")");
    }
}
