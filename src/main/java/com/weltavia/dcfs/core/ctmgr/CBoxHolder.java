/*
 * Keeps a process-wide registry of computing boxes, keyed by YARN container id, and answers
 * lookups and selection queries over it. Entries enter as NEW_ALLOCATE through addContainerInst,
 * get a new Container record through updateContainerInst, and leave through removeContainerInst.
 * The status and task counts that the selectors read live on each CBoxInfo and are changed
 * elsewhere. The map and the getLock counter are static, so every instance shares them.
 */
package com.weltavia.dcfs.core.ctmgr;

import static com.weltavia.dcfs.constants.DcfsConstants.TIME_UNIT_MINUTES;

import com.weltavia.dcfs.core.status.CBoxState;
import com.weltavia.dcfs.netty.channel.ChannelHolder;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ContainerId;

import shaded.io.netty.channel.Channel;
import shaded.io.netty.channel.ChannelId;

public class CBoxHolder {
  private static CBoxHolder instance;
  private final ChannelHolder channelHolder = ChannelHolder.getInstance();
  /**
   * Scans and lookups can run while entries are added or removed, but they see a weakly consistent
   * view and walk it in no fixed order.
   */
  private static final ConcurrentMap<ContainerId, CBoxInfo> cBoxList =
      new ConcurrentHashMap<>();
  private static final AtomicInteger lock = new AtomicInteger(0);

  public static synchronized CBoxHolder getInstance () {
    if (instance == null) {
      instance = new CBoxHolder ();
    }
    return instance;
  }

  public AtomicInteger getLock() {
    return lock;
  }

  public void addContainerInst(Container container) {
    CBoxInfo cInfo = new CBoxInfo(container);
    cInfo.setStatus(CBoxState.NEW_ALLOCATE);
    // putIfAbsent keeps the existing entry for a duplicate id, so a second add does not reset that
    // box to NEW_ALLOCATE.
    cBoxList.putIfAbsent(container.getId(), cInfo);
  }

  public void removeContainerInst(ContainerId containerId) {
    cBoxList.remove(containerId);
  }

  public void updateContainerInst(Container container) {
    final ContainerId cId = container.getId();
    CBoxInfo cInfo = cBoxList.get(cId);
    if (cInfo != null) {
      // Unknown ids are ignored, and only the Container record inside the existing CBoxInfo is
      // replaced.
      cInfo.setInstance(container);
    }
  }

  public CBoxInfo getInfoById(ContainerId cId) {
    return cBoxList.get(cId);
  }

  public Channel getChannelById(ContainerId cId) {
    final CBoxInfo cInfo = cBoxList.get(cId);
    final ChannelId channelId = cInfo == null ? null : cInfo.getNettyChannelId();
    return channelId == null ? null : channelHolder.findByChannelId(channelId);
  }

  public ContainerId getContainerIdByChannelId(ChannelId channelId) {
    // Channel ids are compared with ==, so only the same ChannelId object stored in a CBoxInfo
    // matches; the result is null when nothing matches.
    return cBoxList.entrySet().stream()
        .filter(v -> v.getValue().getNettyChannelId() == channelId)
        .map(Map.Entry::getKey).findFirst().orElse(null);
  }

  public CBoxInfo getInfoByChannelId(ChannelId channelId) {
    ContainerId key = cBoxList.entrySet().stream()
        .filter(v -> v.getValue().getNettyChannelId() == channelId)
        .map(Map.Entry::getKey).findFirst().orElse(null);
    return (key == null) ? null : cBoxList.get(key);
  }

  public ContainerId getCBoxTaskSorted(int maxTask) {
    // Picks the least-loaded RUNNING box that is strictly below maxTask. With counts 3, 1 and 2
    // and maxTask 3, the box with 3 is dropped and the box with 1 is returned; the result is null
    // if none qualifies.
    return cBoxList.entrySet().stream().filter(
        v -> v.getValue().getStatus() == CBoxState.RUNNING &&
             v.getValue().taskCount.get() < maxTask
      ).sorted(Map.Entry.comparingByValue(Comparator.comparing(o -> o.taskCount.get())))
       .map(Map.Entry::getKey).findFirst().orElse(null);
  }

  public ContainerId getCBoxTaskLessEquals(int n) {
    // Unlike getCBoxTaskSorted, this returns the first match in map order rather than the least
    // loaded, and its bound is inclusive.
    return cBoxList.entrySet().stream().filter(
        v -> v.getValue().taskCount.get() <= n &&
             v.getValue().getStatus() == CBoxState.RUNNING
      ).map(Map.Entry::getKey).findFirst().orElse(null);
  }

  public ContainerId getCBoxTaskLessEqualsBlocking(int n) {
    ContainerId cId = null;
    // Re-scans with no pause until a RUNNING box with at most n tasks appears, so it never returns
    // null and keeps the calling thread busy while it waits.
    while (cId == null) {
      cId = cBoxList.entrySet().stream().filter(
          v -> v.getValue().taskCount.get() <= n &&
              v.getValue().getStatus() == CBoxState.RUNNING
      ).map(Map.Entry::getKey).findFirst().orElse(null);
    }
    return cId;
  }

  public List<CBoxInfo> getIdleCBoxByMinutes(int minutes) {
    return cBoxList.values().stream().filter(cBoxInfo -> {
      // A box still in NEW_ALLOCATE, or one with no last-connection time, never counts as idle.
      if (cBoxInfo.getStatus() == CBoxState.NEW_ALLOCATE || cBoxInfo.getLastTaskConnected() == null) {
        return false;
      }
      Long curTime = System.currentTimeMillis();
      Long lastTime = Timestamp.valueOf(cBoxInfo.getLastTaskConnected()).getTime();
      // The cast makes the multiplication long, and a box is idle only with zero tasks and an
      // elapsed time strictly above the limit.
      return cBoxInfo.taskCount.get() == 0 && curTime - lastTime > (long) minutes * TIME_UNIT_MINUTES;
    }).collect(Collectors.toList());
  }

  public List<ContainerId> getAllComputingBoxId() {
    // Returns a copy, so callers can iterate it while the registry changes.
    return new ArrayList<>(cBoxList.keySet());
  }

}
