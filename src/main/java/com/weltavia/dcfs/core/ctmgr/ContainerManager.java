/*
 * Requests, resizes, launches and releases YARN containers called Computing Boxes, and serves as
 * the ResourceManager callback handler that tracks them. The instance is a singleton, and init
 * must run before any other call because it creates the counters, the request map and the monitor;
 * the AMRM and NM clients must also be set before any request or release. request() records each
 * ask under a random allocation id and counts it as requested. onContainersAllocated moves it to
 * the allocated count, registers it with CBoxHolder and launches it on its own thread.
 * onContainersCompleted undoes this and tops up to the minimum. When auto scaling is on, a
 * single-thread scheduler runs ContainerMonitor at a fixed delay.
 */
package com.weltavia.dcfs.core.ctmgr;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MAXIMUM_AMOUNT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MAXIMUM_AMOUNT_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MAXIMUM_IDLE_TIME;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MAXIMUM_IDLE_TIME_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MEMORY_LIMIT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MEMORY_LIMIT_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MEMORY_REQUEST;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MEMORY_REQUEST_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MINIMUM_AMOUNT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_MINIMUM_AMOUNT_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_VCORE_LIMIT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_VCORE_LIMIT_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_VCORE_REQUEST;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CBOX_VCORE_REQUEST_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CTMGR_MONITORING_INTERVAL;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_CTMGR_MONITORING_INTERVAL_DEFAULT;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_CONTAINER_ID;
import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_AUTO_SCALING;

import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.core.status.CBoxState;
import com.weltavia.dcfs.core.taskmgr.TaskManager;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.DcfsServerProto;
import com.weltavia.dcfs.utils.NettyUtils;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.api.records.ContainerLaunchContext;
import org.apache.hadoop.yarn.api.records.ContainerStatus;
import org.apache.hadoop.yarn.api.records.ContainerUpdateType;
import org.apache.hadoop.yarn.api.records.NodeReport;
import org.apache.hadoop.yarn.api.records.PreemptionContainer;
import org.apache.hadoop.yarn.api.records.PreemptionContract;
import org.apache.hadoop.yarn.api.records.PreemptionMessage;
import org.apache.hadoop.yarn.api.records.Priority;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.api.records.StrictPreemptionContract;
import org.apache.hadoop.yarn.api.records.UpdateContainerRequest;
import org.apache.hadoop.yarn.api.records.UpdatedContainer;
import org.apache.hadoop.yarn.client.api.AMRMClient;
import org.apache.hadoop.yarn.client.api.async.AMRMClientAsync;
import org.apache.hadoop.yarn.client.api.async.NMClientAsync;
import org.apache.hadoop.yarn.util.Records;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import shaded.io.netty.channel.Channel;

public class ContainerManager extends AMRMClientAsync.AbstractCallbackHandler
{
    private static final Logger LOG = LogManager.getLogger(ContainerManager.class);
    /**
     * Created lazily by getInstance; ContainerMonitor fetches the same singleton.
     */
    private static ContainerManager instance;

    // Resources: AM, NM
    private final DcfsConfiguration conf;
    private AMRMClientAsync<AMRMClient.ContainerRequest> amRMClient;
    private NMClientAsync nmClientAsync;

    // Manager: CBox, Task
    private CBoxHolder cboxHolder;
    private TaskManager taskMgr;

    // Container monitoring
    private ScheduledExecutorService monitorService;
    private ContainerMonitor monitorThread;
    private ScheduledFuture<?> monitorFuture;
    private int monitoringInterval;

    // Container Counter
    private AtomicInteger allocatedContainerCount;
    /**
     * Counts requests sent to the ResourceManager that have not yet been met or removed.
     */
    private AtomicInteger requestedContainerCount;
    /**
     * Keyed by allocation request id, so an allocated container can be matched back to the request
     * that produced it.
     */
    private ConcurrentHashMap<Long, AMRMClient.ContainerRequest> containerRequests;

    private int dcfsCBoxMemoryRequest;
    private int dcfsCBoxMemoryLimit;
    private int dcfsCBoxVcoreRequest;
    private int dcfsCBoxVcoreLimit;
    private int dcfsCBoxMaximum;
    private int dcfsCBoxMinimum;
    private int dcfsCBoxMaximumIdleTime;//minutes
    private boolean dcfsAutoScaling = false;
    private String dcfsContainerId;

    /**
     * Adds 0 to 999 to each nanoTime-based allocation id.
     */
    private final SecureRandom rnd = new SecureRandom();


    /**
     * Only reads the configuration; all other state is created in init.
     */
    public ContainerManager()
    {
        conf = DcfsConfiguration.getDcfsConfiguration();
    }

    public void init()
    {
        LOG.info("Initializing ContainerManager.");

        dcfsCBoxMemoryRequest = conf.getInt(DCFS_CBOX_MEMORY_REQUEST, DCFS_CBOX_MEMORY_REQUEST_DEFAULT);
        dcfsCBoxMemoryLimit = conf.getInt(DCFS_CBOX_MEMORY_LIMIT, DCFS_CBOX_MEMORY_LIMIT_DEFAULT);
        dcfsCBoxVcoreRequest = conf.getInt(DCFS_CBOX_VCORE_REQUEST, DCFS_CBOX_VCORE_REQUEST_DEFAULT);
        dcfsCBoxVcoreLimit = conf.getInt(DCFS_CBOX_VCORE_LIMIT, DCFS_CBOX_VCORE_LIMIT_DEFAULT);
        dcfsCBoxMaximum = conf.getInt(DCFS_CBOX_MAXIMUM_AMOUNT, DCFS_CBOX_MAXIMUM_AMOUNT_DEFAULT);
        dcfsCBoxMinimum = conf.getInt(DCFS_CBOX_MINIMUM_AMOUNT, DCFS_CBOX_MINIMUM_AMOUNT_DEFAULT);
        dcfsCBoxMaximumIdleTime = conf.getInt(DCFS_CBOX_MAXIMUM_IDLE_TIME, DCFS_CBOX_MAXIMUM_IDLE_TIME_DEFAULT);
        // Auto scaling is on only when this system property equals "1".
        dcfsAutoScaling = System.getProperty(DCFS_ENV_JOB_AUTO_SCALING).equals("1");
        dcfsContainerId = System.getProperty(DCFS_ENV_CONTAINER_ID);
        monitoringInterval = conf.getInt(DCFS_CTMGR_MONITORING_INTERVAL, DCFS_CTMGR_MONITORING_INTERVAL_DEFAULT);
        cboxHolder = CBoxHolder.getInstance();
        taskMgr = TaskManager.getInstance();
        monitorService = Executors.newSingleThreadScheduledExecutor();

        allocatedContainerCount = new AtomicInteger(0);
        requestedContainerCount = new AtomicInteger(0);
        containerRequests = new ConcurrentHashMap<>();
        // The monitor receives the live counter, not a snapshot.
        monitorThread = new ContainerMonitor(allocatedContainerCount, dcfsCBoxMinimum, dcfsCBoxMaximumIdleTime);
    }

    /**
     * Without auto scaling nothing is scheduled, but the minimum is still restored from
     * onContainersCompleted.
     */
    public void start()
    {
        LOG.info("Auto Scaling is " + (dcfsAutoScaling ? "enabled" : "disabled") + ".");
        if (dcfsAutoScaling) {
            startMonitor();
        }
    }

    /**
     * shutdownNow runs even with auto scaling off, and it interrupts a monitor pass that is
     * already running.
     */
    public void stop()
    {
        if (dcfsAutoScaling) {
            stopMonitor();
        }
        monitorService.shutdownNow();
    }

    /**
     * The null check on monitorFuture keeps a second call from scheduling a second task. The first
     * run comes one interval (in seconds) after this call, and each later run starts one interval
     * after the previous run ends, so runs never overlap.
     */
    private void startMonitor()
    {
        if (monitorThread != null && monitorFuture == null) {
            LOG.info("Container monitor is activated.");
            monitorFuture = monitorService.scheduleWithFixedDelay(monitorThread, monitoringInterval, monitoringInterval, TimeUnit.SECONDS);
        }
    }

    /**
     * cancel(true) interrupts a running pass, which makes ContainerMonitor leave its lock wait and
     * exit.
     */
    private void stopMonitor()
    {
        if (monitorThread != null) {
            monitorFuture.cancel(true);
            monitorFuture = null;
        }
    }

    protected NMClientAsync getNmClientAsync()
    {
        return nmClientAsync;
    }

    public void setAmRMClient(AMRMClientAsync<AMRMClient.ContainerRequest> amRMClient)
    {
        this.amRMClient = amRMClient;
    }

    public void setNmClientAsync(NMClientAsync nmClientAsync)
    {
        this.nmClientAsync = nmClientAsync;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ContainerManager getInstance()
    {
        if (ContainerManager.instance == null) {
            ContainerManager.instance = new ContainerManager();
        }
        return ContainerManager.instance;
    }

    /**
     * Uses priority 0; requestComputingBox uses 1.
     */
    public void request(int memory, int vcore)
    {
        request(memory, vcore, 0);
    }
    
    public void request(int memory, int vcore, int priority)
    {
        ContainerRequestBody req = new ContainerRequestBody();
        req.setMemory(memory);
        req.setVcore(vcore);
        req.setPriority(priority);

        request(req);
    }
    
    /**
     * The resulting request has no node or rack constraint, since both are passed as null.
     */
    public void request(ContainerRequestBody req)
    {
        Resource capability = Records.newRecord(Resource.class);
        capability.setMemorySize(req.getMemory());
        capability.setVirtualCores(req.getVcore());

        Priority priority = Records.newRecord(Priority.class);
        priority.setPriority(req.getPriority());

        // Example: a nanoTime of 5000000 and a random value of 42 give an id of 5000042. YARN
        // reports this id back through getAllocationRequestId on allocation.
        long allocationRequestId = System.nanoTime() + rnd.nextInt(1000);
        AMRMClient.ContainerRequest containerReq = new AMRMClient.ContainerRequest(capability, null, null, priority, allocationRequestId);
        
        LOG.info("Submit Computing Box request. " + req.toString() + ", Allocated ID: " + allocationRequestId);

        // The counter rises before the ask is sent, so getContainerCountContainsRequested includes
        // the request at once.
        requestedContainerCount.incrementAndGet();
        containerRequests.put(allocationRequestId, containerReq);
        amRMClient.addContainerRequest(containerReq);
    }

    /**
     * If n is zero or negative, nothing is requested. Each box uses the configured memory and
     * vcore request sizes.
     */
    public void requestComputingBox(int n)
    {
        // Container request priority is 1, others is 0
        for (int i = 0; i < n; i++) {
            request(dcfsCBoxMemoryRequest, dcfsCBoxVcoreRequest, 1);
        }
    }

    /**
     * The result arrives asynchronously in onContainersUpdated.
     */
    public void requestUpdate(ContainerId containerId, DcfsClientProto.ResizeResource resource)
    {
        try {
            Container container = cboxHolder.getInfoById(containerId).getInstance();
            // INCREASE maps to an increase, and every other update type maps to a decrease.
            ContainerUpdateType type = resource.getUpdateType() == DcfsClientProto.UpdateType.INCREASE
                    ? ContainerUpdateType.INCREASE_RESOURCE : ContainerUpdateType.DECREASE_RESOURCE;

            Resource capability = Records.newRecord(Resource.class);
            capability.setVirtualCores(resource.getVcore());
            capability.setMemorySize(resource.getMemory());
            LOG.info("Request to update container \"" + containerId + "\" resources to " + capability.toString());

            // The update is sent with the container's current version plus one.
            UpdateContainerRequest req = UpdateContainerRequest.newInstance(
                    container.getVersion() + 1, containerId, type, capability, null
            );

            amRMClient.requestContainerUpdate(container, req);
        }
        catch (Exception ex) {
            LOG.error("Request to update container resources failed. Container Id=" + containerId + " (" + ex + ")");
        }
    }

    /**
     * Asks the NodeManager to stop the container, and a null container is ignored. The counters
     * are not changed here; the allocated count drops only when onContainersCompleted reports the
     * container.
     */
    public void releaseStop(Container container)
    {
        if (container != null) {
            nmClientAsync.stopContainerAsync(container.getId(), container.getNodeId());
        }
    }

    /**
     * Hands the container back to the ResourceManager instead of stopping it through the
     * NodeManager. A null argument is ignored.
     */
    public void releaseKill(Container container)
    {
        if (container != null) {
            amRMClient.releaseAssignedContainer(container.getId());
        }
    }

    public void releaseKill(ContainerId containerId)
    {
        if (containerId != null) {
            amRMClient.releaseAssignedContainer(containerId);
        }
    }

    /**
     * Each pending request is removed from the AMRM client and from the map, and
     * requestedContainerCount drops by one per request. ConcurrentHashMap allows removal inside
     * its own forEach. An empty map returns before anything is logged.
     */
    public void removeAllContainerRequest()
    {
        int requestSize = containerRequests.size();
        if (requestSize <= 0) {
            return;
        }
        LOG.info("Remove all incomplete container requests. Size=" + requestSize);
        containerRequests.forEach((k, v) -> {
            LOG.info("Remove a container request (allocation Id: " + v.getAllocationRequestId() + ").");
            amRMClient.removeContainerRequest(v);
            containerRequests.remove(k);
            requestedContainerCount.decrementAndGet();
        });
    }

    public void startContainer(Container container, ContainerLaunchContext ctx)
    {
        getNmClientAsync().startContainerAsync(container, ctx);
    }

    /**
     * The sum of allocated containers and outstanding requests, so callers do not ask again for
     * capacity that is already on its way.
     */
    public synchronized int getContainerCountContainsRequested()
    {
        return allocatedContainerCount.get() + requestedContainerCount.get();
    }

    /**
     * Example: with a maximum of 10, 4 allocated, 2 requested and 7 pending tasks, the result is
     * min(7, 10 - 6) = 4. With 2 pending tasks it is 2. At or above the maximum it is 0. The
     * result is never negative.
     */
    public int evaluationScaling()
    {
        int nowContainer = getContainerCountContainsRequested();
        if (nowContainer >= dcfsCBoxMaximum) {
            return 0;
        }
        int nowTaskPending = taskMgr.getTaskQueueSize();
        int scalingNum = Math.min(nowTaskPending, dcfsCBoxMaximum - nowContainer);
        return Math.max(scalingNum, 0);
    }

    /** Callback function from AMRMClientAsync **/
    @Override
    public void onContainersCompleted(List<ContainerStatus> list)
    {
        // For each finished container, the allocated count drops, its tasks are handed back to
        // TaskManager for recovery, and its record is removed from the holder.
        for (ContainerStatus container : list) {
            LOG.info("Computing Box " + container.getContainerId() + " has been released.");
            allocatedContainerCount.decrementAndGet();
            taskMgr.recoveryContainerTask(container.getContainerId());
            cboxHolder.removeContainerInst(container.getContainerId());
        }

        // Make sure the minimum number of containers is met
        monitorThread.checkMinimumContainers();
    }

    @Override
    public void onContainersAllocated(List<Container> list)
    {
        for (Container container : list) {
            LOG.info(
                    "Creating a new Computing Box. ID=" + container.getId() 
                            + ", Resource=" + container.getResource().toString()
                            + ", Allocated ID= " + container.getAllocationRequestId()
            );
            try {
                // Create container launcher
                requestedContainerCount.decrementAndGet();
                // Met: remove the request from the AMRM client too, else it keeps asking for it.
                AMRMClient.ContainerRequest request = containerRequests.remove(container.getAllocationRequestId());
                if (request != null) {
                    amRMClient.removeContainerRequest(request);
                }
                // The container is counted and registered before its launcher starts, so the
                // launcher can find it in the holder.
                allocatedContainerCount.incrementAndGet();
                cboxHolder.addContainerInst(container);
                ContainerLauncher launcher = new ContainerLauncher(container);
                // Launching runs on a separate thread so this callback is not held up by container
                // startup.
                Thread thread = new Thread(launcher);
                thread.start();
            } catch (Exception ex) {
                LOG.error("Failed to start Computing Box. ID=" + container.getId());
                // A failure while setting up the container returns it to the ResourceManager.
                releaseKill(container);
            }
        }
    }

    /**
     * Stores the resized container in the holder and sends RESPONSE_RESIZE_STATUS SUCCESS with the
     * new memory and vcores to the box. If the box has no channel, the update is only stored and
     * logged.
     */
    @Override
    public void onContainersUpdated(List<UpdatedContainer> list)
    {
        for (UpdatedContainer c : list) {
            Container container = c.getContainer();
            cboxHolder.updateContainerInst(container);

            LOG.info("Container \"" + c.getContainer().getId() + "\" has been updated. new resource " + c.getContainer().getResource().toString());
            DcfsServerProto.Resource resource = DcfsServerProto.Resource.newBuilder()
                    .setMemory(container.getResource().getMemorySize())
                    .setVcore(container.getResource().getVirtualCores()).build();
            DcfsServerProto.ServerMsg packet = NettyUtils
                    .serverPacket(DcfsServerProto.ServerMsg.msgType.RESPONSE_RESIZE_STATUS)
                    .setResizeStatus(DcfsServerProto.ResizeState.SUCCESS)
                    .setResource(resource).build();

            Channel channel = cboxHolder.getChannelById(container.getId());
            if (channel != null) {
                channel.writeAndFlush(packet);
            }
        }
    }

    /**
     * This and the following callbacks only log, and getProgress always reports 0.
     */
    @Override
    public void onShutdownRequest()
    {
        LOG.info("onShutdownRequest");
    }

    @Override
    public void onNodesUpdated(List<NodeReport> list)
    {
        LOG.info("onNodesUpdated");
    }

    @Override
    public float getProgress()
    {
        return 0;
    }

    @Override
    public void onError(Throwable throwable)
    {
        LOG.info("onError");
    }

    /**
     * Merges the containers from the negotiable contract and the strict contract; either contract
     * may be null.
     */
    @Override
    public void onPreemptionMessageReceived(PreemptionMessage preemptionMessage)
    {
        PreemptionContract preemptionContract = preemptionMessage.getContract();
        StrictPreemptionContract strictPreemptionContract = preemptionMessage.getStrictContract();

        Set<PreemptionContainer> preemptionContainers = new HashSet<>();
        if (preemptionContract != null) {
            preemptionContainers.addAll(preemptionContract.getContainers());
        }
        if (strictPreemptionContract != null) {
            preemptionContainers.addAll(strictPreemptionContract.getContainers());
        }

        for (PreemptionContainer container : preemptionContainers) {
            String preemptionContainerId = container.getId().toString();
            LOG.error("Preemption Container: " + preemptionContainerId);

            // The match is made by comparing id strings with the DCFS_ENV_CONTAINER_ID system
            // property. When this master itself is named, every Computing Box known to the holder
            // is released to the ResourceManager.
            if (preemptionContainerId.equals(dcfsContainerId)) {
                LOG.info("DCFSMaster is marked as preempted and all Computing Boxes will be sacrificed to save it.");
                // Sacrifice all Computing Boxes
                for (ContainerId containerId : cboxHolder.getAllComputingBoxId()) {
                    releaseKill(containerId);
                }

            } else {
                // Ids unknown to the holder are skipped. A known box is marked CONTAINER_PREEMPTED
                // and sent NOTIFY_PREEMPTION if it has a channel.
                CBoxInfo cbox = cboxHolder.getInfoById(container.getId());
                if (cbox != null) {
                    // Mark the Computing Box as preempted and notify it.
                    cbox.setStatus(CBoxState.CONTAINER_PREEMPTED);
                    DcfsServerProto.ServerMsg packet = NettyUtils
                            .serverPacket(DcfsServerProto.ServerMsg.msgType.NOTIFY_PREEMPTION).build();
                    Channel channel = cboxHolder.getChannelById(container.getId());
                    if (channel != null) {
                        channel.writeAndFlush(packet);
                    }
                }
            }
        }
    }
}
