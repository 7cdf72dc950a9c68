/*
 * Starts a Netty TCP server when run on a thread: run builds a bootstrap with boss and worker NIO
 * groups and a child initializer, then starts an asynchronous bind. The outcome reaches the caller
 * only through the shared AtomicBoolean and AtomicInteger passed in. On success the flag is set
 * and the bound port is written back. On failure both are reset and the groups are shut down. run
 * returns before the bind completes, so callers must poll the flag rather than rely on run
 * returning.
 */
package com.weltavia.dcfs.netty;

import com.weltavia.dcfs.netty.initializer.NettyServerInitializer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import shaded.io.netty.bootstrap.ServerBootstrap;
import shaded.io.netty.channel.ChannelFuture;
import shaded.io.netty.channel.ChannelOption;
import shaded.io.netty.channel.EventLoopGroup;
import shaded.io.netty.channel.nio.NioEventLoopGroup;
import shaded.io.netty.channel.socket.nio.NioServerSocketChannel;

public class NettyServer implements Runnable {
  private static final Logger LOG = LogManager.getLogger(NettyServer.class);
  private final EventLoopGroup bossGroup = new NioEventLoopGroup();
  private final EventLoopGroup workerGroup = new NioEventLoopGroup();
  private final AtomicBoolean isRunning;
  ServerBootstrap bs = new ServerBootstrap();
  private final AtomicInteger port;

  public NettyServer(AtomicInteger port, AtomicBoolean runningFlag) {
    this.port = port;
    this.isRunning = runningFlag;
  }

  private void createServerBootstrap() {
    bs = new ServerBootstrap();
    bs.group(bossGroup, workerGroup)
        .channel(NioServerSocketChannel.class)
        .option(ChannelOption.SO_BACKLOG, 1024)
        .childHandler(new NettyServerInitializer());
  }

  private void bind() {
    // bind returns at once, and this listener runs later on an event loop thread.
    bs.bind(port.get()).addListener((ChannelFuture f) -> {
      if (!f.isSuccess()) {
        LOG.error("Failed to startup Netty server.");
        stop();
      } else {
        this.isRunning.set(true);
        InetSocketAddress localAddress = (InetSocketAddress) f.channel().localAddress();
        // Writes back the real port, so a request for port 0 reports the port the OS chose.
        port.set(localAddress.getPort());
        LOG.info("Netty server has been started. Listening port is: " + port);
      }
    });
  }

  /**
   * Clears the shared state so callers see the failure. The groups are final and are never
   * recreated after this shutdown.
   */
  private void stop() {
    this.isRunning.set(false);
    this.port.set(0);
    bossGroup.shutdownGracefully();
    workerGroup.shutdownGracefully();
  }

  @Override
  public void run() {
    try {
      LOG.info("Starting Netty Server.");
      createServerBootstrap();
      bind();
    } catch (Exception ex) {
      LOG.error("Netty Server startup failed. Exiting. (" + ex + ")");
    }
  }
}
