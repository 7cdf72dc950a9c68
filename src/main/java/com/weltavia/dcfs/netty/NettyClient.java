/*
 * Opens one TCP connection to a server through Netty and retries failed attempts after a fixed
 * delay, up to a configured count. The constructor reads the connect timeout, retry count and
 * retry delay. run then builds the Bootstrap and starts the first attempt. Each failure schedules
 * the next attempt on the channel's event loop, and a success clears the counter. The shared
 * runningFlag is set true on connection and false when retries run out, and at that point the
 * event loop group is shut down.
 */
package com.weltavia.dcfs.netty;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_CLIENT_CONNECT_TIMEOUT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_CLIENT_CONNECT_TIMEOUT_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_CLIENT_RECONNECT_INTERVAL;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_CLIENT_RECONNECT_INTERVAL_DEFAULT;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_CLIENT_RECONNECT_MAX;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_CLIENT_RECONNECT_MAX_DEFAULT;

import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.netty.initializer.NettyClientInitializer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import shaded.io.netty.bootstrap.Bootstrap;
import shaded.io.netty.channel.ChannelFuture;
import shaded.io.netty.channel.ChannelOption;
import shaded.io.netty.channel.EventLoopGroup;
import shaded.io.netty.channel.nio.NioEventLoopGroup;
import shaded.io.netty.channel.socket.nio.NioSocketChannel;

/**
 * Netty Client 连接和重连机制.
 */
public class NettyClient implements Runnable {
  private static final Logger LOG = LogManager.getLogger(NettyClient.class);
  private final EventLoopGroup group = new NioEventLoopGroup();
  private final AtomicBoolean isRunning;
  Bootstrap bs = new Bootstrap();
  /**
   * Null until the first failed attempt, and set back to null on success, so a later run of
   * failures starts counting from 1 again.
   */
  AtomicInteger reconnectTimes;
  private final String host;
  private final int port;
  private final int connectTimeout;
  /**
   * Retries allowed after the first failed attempt. With a value of 3, failures 1 to 3 schedule a
   * retry and the fourth failure gives time = 4 > 3, which calls stop.
   */
  private final int reconnectMaxTime;
  private final int reconnectInterval;

  public NettyClient(DcfsConfiguration conf, String host, int port, AtomicBoolean runningFlag) {
    this.host = host;
    this.port = port;
    this.isRunning = runningFlag;
    this.connectTimeout = conf.getInt(DCFS_NETTY_CLIENT_CONNECT_TIMEOUT, DCFS_NETTY_CLIENT_CONNECT_TIMEOUT_DEFAULT);
    this.reconnectMaxTime = conf.getInt(DCFS_NETTY_CLIENT_RECONNECT_MAX, DCFS_NETTY_CLIENT_RECONNECT_MAX_DEFAULT);
    this.reconnectInterval = conf.getInt(DCFS_NETTY_CLIENT_RECONNECT_INTERVAL, DCFS_NETTY_CLIENT_RECONNECT_INTERVAL_DEFAULT);
  }

  /**
   * Must run before doConnect, because the field initializer leaves bs without group, channel,
   * handler or address.
   */
  private void createBootstrap() {
    bs = new Bootstrap();
    bs.group(group)
        .channel(NioSocketChannel.class)
        .option(ChannelOption.TCP_NODELAY, true)
        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeout)
        .handler(new NettyClientInitializer())
        .remoteAddress(host, port);
  }

  private void doConnect() {
    bs.connect().addListener((ChannelFuture f) -> {
      if (!f.isSuccess()) {
        if (null == reconnectTimes) {
          reconnectTimes = new AtomicInteger(0);
        }
        int time = reconnectTimes.incrementAndGet();
        if (time <= reconnectMaxTime) {
          LOG.info("Reconnecting to Netty server (time: " + time + ").");
          // The retry reuses the same bs and is scheduled on the event loop, in milliseconds, so
          // no thread blocks while it waits.
          f.channel().eventLoop().schedule(this::doConnect, reconnectInterval, TimeUnit.MILLISECONDS);
        } else {
          LOG.error("Failed to connect to Netty server.");
          stop();
        }
      } else {
        if (null != reconnectTimes) {
          reconnectTimes = null;
        }
        this.isRunning.set(true);
        LOG.info("Successful connection to Netty server.");
      }
    });
  }

  private void stop() {
    LOG.info("Netty Client has been stopped.");
    this.isRunning.set(false);
    // After shutdownGracefully the group cannot run new connects, so no further retry can follow.
    this.group.shutdownGracefully();
  }

  @Override
  public void run() {
    LOG.info("Connecting to Netty Server at " + host + ":" + port);
    createBootstrap();
    doConnect();
  }
}
