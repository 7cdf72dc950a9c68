package com.weltavia.dcfs.core.cbox.resources;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.hadoop.util.CpuTimeTracker;
import org.apache.hadoop.yarn.util.Clock;
import org.apache.hadoop.yarn.util.ProcfsBasedProcessTree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the procfs process tree to report values per process in the tree, not only totals, by
 * reading each entry's non-public getters through reflection.
 */
public class ResourceCalculator extends ProcfsBasedProcessTree {
    private static final Logger LOG = LoggerFactory.getLogger(ResourceCalculator.class);
    protected Clock clock;
    protected Map<String, CpuTimeTracker> individualCpuTimeTrackers = new HashMap<>();

    public ResourceCalculator(String pid) {
        super(pid);
        try {
            // The superclass keeps its clock in a private field named "clock". It is read here so
            // the per-process trackers use the same time source as the tree. On failure the error
            // is only logged and clock stays null.
            Field field = this.getClass().getSuperclass().getDeclaredField("clock");
            field.setAccessible(true);
            clock = (Clock) field.get(this);
        } catch (NoSuchFieldException e) {
            LOG.error("NoSuchFieldException {}. Error message = {}", "clock", e.getMessage());
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
    }

    /**
     * Get the process-tree of processes that belong to this root process.
     * Additionally, keep one cpu time tracker per process currently in the tree.
     */
    @Override
    public void updateProcessTree() {
        // Must run first so that processTree holds the current pids before the trackers are synced
        // to it.
        super.updateProcessTree();
        // skip processTrees who disappeared
        individualCpuTimeTrackers.keySet().retainAll(super.processTree.keySet());
        // append newly appeared processTrees
        for (String k : super.processTree.keySet()) {
            individualCpuTimeTrackers
                .putIfAbsent(k, new CpuTimeTracker(ProcfsBasedProcessTree.JIFFY_LENGTH_IN_MILLIS));
        }
    }

    /**
     * Get the resident memory size of each process in the process-tree.
     *
     * @return map of process id to rss memory size in bytes, or {@code null} if it
     *      cannot be calculated.
     */
    public Map<String, Long> getIndividualRssMemorySize() {
        // A negative page size marks it as unknown, so no byte count can be derived.
        if (ProcfsBasedProcessTree.PAGE_SIZE < 0) {
            return null;
        }
        Map<String, Object> resMap = null;
        try {
            resMap = forEachInvokeProcessInfoMethod(super.processTree, "getRssmemPage");
        } catch (NoSuchMethodException e) {
            resMap = null;
        }
        if (null == resMap) {
            return null;
        }
        return resMap.entrySet().stream().collect(
            Collectors.toMap(
                Map.Entry::getKey,
                e -> ProcfsBasedProcessTree.PAGE_SIZE * (Long)e.getValue()
            )
        );
    }

    /**
     * Returns the CPU time (in milliseconds) of each process in the process-tree.
     *
     * @return map of process id to CPU time in milliseconds, or {@code null} if CPU
     *         time cannot be calculated or cannot be accessed.
     */
    public Map<String, Long> getIndividualCumulativeCpuTime() {
        if (ProcfsBasedProcessTree.JIFFY_LENGTH_IN_MILLIS < 0) {
            return null;
        }
        Map<String, Object> resMap = null;
        try {
            resMap = forEachInvokeProcessInfoMethod(super.processTree, "getDtime");
        } catch (NoSuchMethodException e) {
            resMap = null;
        }
        if (null == resMap) {
            return null;
        }
        final Map<String, Long> retMap = new HashMap<>();
        resMap.forEach((k, v) -> {
            Long cpuTime = (Long)v;
            // The UNAVAILABLE marker is counted as zero, so it is not scaled into a negative time.
            // For example, 150 jiffies at 10 ms each give 1500 ms.
            if (ProcfsBasedProcessTree.UNAVAILABLE == cpuTime) {
                cpuTime = 0L;
            }
            retMap.put(k, cpuTime * ProcfsBasedProcessTree.JIFFY_LENGTH_IN_MILLIS);
        });
        return retMap;
    }

    /**
     * Returns the raw getUtime value per pid as BigInteger, the type the cpu trackers take. Values
     * are not scaled and UNAVAILABLE is not filtered. Returns null if no value could be read.
     */
    public Map<String, BigInteger> getIndividualProcessJiffies() {
        Map<String, Object> resMap = null;
        try {
            resMap = forEachInvokeProcessInfoMethod(super.processTree, "getUtime");
        } catch (NoSuchMethodException e) {
            resMap = null;
        }
        if (null == resMap) {
            return null;
        }
        return resMap.entrySet().stream().collect(
            Collectors.toMap(
                Map.Entry::getKey,
                e -> BigInteger.valueOf((Long)e.getValue())
            )
        );
    }

    /**
     * Get the CPU usage of each process in the process-tree, as tracked by its
     * cpu time tracker.
     *
     * @return map of process id to CPU usage percent, or {@code null} if the jiffies
     *         cannot be read. Processes without a tracker are left out.
     */
    public Map<String, Float> getIndividualCpuUsagePercent() {
        Map<String, Float> retMap = new HashMap<>();
        Map<String, BigInteger> indivJiffies = getIndividualProcessJiffies();
        if (null == indivJiffies) {
            return null;
        }
        indivJiffies.forEach((k, v) -> {
            LOG.debug("Process {} jiffies:{}", k, v);
            CpuTimeTracker tracker =  this.individualCpuTimeTrackers.get(k);
            if (null == tracker) {
                LOG.debug("tracker is not in individualCpuTimeTrackers {}", k);
            } else {
                // Usage comes from the change since this tracker's previous sample. Every call
                // therefore advances the trackers and affects the next result.
                tracker.updateElapsedJiffies(v, clock.getTime());
                retMap.put(k, tracker.getCpuTrackerUsagePercent());
            }
        });
        return retMap;
    }

    /**
     * Invoke the given ProcessInfo method on each process in the tree and return
     * Map whose key is processId and value is the invoked method result.
     * Processes whose invocation fails are skipped; if no process returned a result,
     * {@code null} is returned.
     *
     * @param processTree    Tree of process.
     * @param methodName    The ProcessInfo method name which will be invoked.
     * @return The results by each process in the tree.
     * @throws NoSuchMethodException if the method with the given name cannot be found.
     */
    protected static Map<String, Object> forEachInvokeProcessInfoMethod(
            Map<String, ?> processTree,
            String methodName
    ) throws NoSuchMethodException {
        // getDeclaredMethod only finds methods declared on the value's own class, not inherited
        // ones. Null entries are skipped.
        Map<String, Object> retMap = new HashMap<>();
        boolean isAvailable = false;
        for (Map.Entry<String, ?> entry : processTree.entrySet()) {
            String procId = entry.getKey();
            Object procInfo = entry.getValue();
            if (procInfo == null) {
                continue;
            }
            try {
                Method m = procInfo.getClass().getDeclaredMethod(methodName);
                m.setAccessible(true);
                try {
                    Object retVal = m.invoke(procInfo);
                    retMap.put(procId, retVal);
                    isAvailable = true;
                } catch (Exception e) {
                    // A failed call skips only this pid.
                    LOG.error(e.getMessage());
                    e.printStackTrace();
                    continue;
                }
            } catch (NoSuchMethodException e) {
                LOG.error("NoSuchMethodException {}. Error message = {}", methodName, e.getMessage());
                // Rethrown, because a name missing on one entry's class would be missing for every
                // entry of that class.
                throw e;
            } catch (Exception e) {
                LOG.error(e.getMessage());
                // Any other reflection failure stops the scan. Results gathered so far are still
                // returned.
                break;
            }
        }
        // Returns null, not an empty map, when nothing was read, including for an empty tree.
        // Callers treat null as "cannot be calculated".
        return isAvailable ? retMap : null;
    }
}
