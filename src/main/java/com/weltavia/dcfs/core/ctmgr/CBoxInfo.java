/*
 * Holds the mutable record for one YARN container: the Container itself, a CBoxState starting at
 * NONE, its Netty channel id, the running task name, two connection timestamps and a task counter.
 * Every field but the counter is plain, with a getter and setter and no synchronization.
 */
package com.weltavia.dcfs.core.ctmgr;

import com.weltavia.dcfs.core.status.CBoxState;

import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.hadoop.yarn.api.records.Container;

import shaded.io.netty.channel.ChannelId;

public class CBoxInfo {

  private Container instance;
  private CBoxState status = CBoxState.NONE;
  /**
   * Null until a channel is set; both timestamps likewise stay null until first set, so readers
   * must handle null.
   */
  private ChannelId nettyChannelId = null;
  private String runningTask;
  private LocalDateTime lastTaskConnected = null;
  private LocalDateTime lastConnected = null;
  /**
   * Public and final, so callers update the count in place atomically; it starts at zero.
   */
  public final AtomicInteger taskCount;

  public CBoxInfo(Container container) {
    instance = container;
    taskCount = new AtomicInteger(0);
  }

  public Container getInstance() {
    return instance;
  }

  public void setInstance(Container instance) {
    this.instance = instance;
  }

  public CBoxState getStatus() {
    return status;
  }

  public void setStatus(CBoxState cboxState) {
    status = cboxState;
  }

  public LocalDateTime getLastConnected() {
    return lastConnected;
  }

  public void setLastConnected(LocalDateTime lastConnected) {
    this.lastConnected = lastConnected;
  }

  public ChannelId getNettyChannelId() {
    return nettyChannelId;
  }

  public void setNettyChannelId(ChannelId nettyChannelId) {
    this.nettyChannelId = nettyChannelId;
  }

  public String getRunningTask() {
    return runningTask;
  }

  public void setRunningTask(String runningTask) {
    this.runningTask = runningTask;
  }

  public LocalDateTime getLastTaskConnected() {
    return lastTaskConnected;
  }

  public void setLastTaskConnected(LocalDateTime lastTaskConnected) {
    this.lastTaskConnected = lastTaskConnected;
  }
}
