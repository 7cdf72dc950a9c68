/*
 * Process-wide, lazily created registry of Netty channels. A DefaultChannelGroup drops channels
 * once they close, so lookups by id and broadcasts reach only open channels.
 */
package com.weltavia.dcfs.netty.channel;

import shaded.io.netty.channel.Channel;
import shaded.io.netty.channel.ChannelId;
import shaded.io.netty.channel.group.ChannelGroup;
import shaded.io.netty.channel.group.DefaultChannelGroup;
import shaded.io.netty.util.concurrent.GlobalEventExecutor;

public class ChannelHolder {
  private static ChannelHolder instance;
  private final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

  /**
   * Synchronized so that concurrent first calls create just one instance.
   */
  public static synchronized ChannelHolder getInstance() {
    if (instance == null) {
      instance = new ChannelHolder();
    }

    return instance;
  }

  public void addChannel(Channel channel) {
    channels.add(channel);
  }

  public Channel findByChannelId(ChannelId channelId) {
    return channels.find(channelId);
  }

  /**
   * Sends to every channel in the group; the returned group future is discarded.
   */
  public void writeAndFlush(Object obj) {
    channels.writeAndFlush(obj);
  }
}
