/*
 * Sets up the pipeline for each accepted socket channel. Inbound bytes pass a read-idle check, are
 * split on varint32 length prefixes and are parsed as ClientMsg before reaching
 * NettyServerHandler. Messages that handler writes are serialized and length-prefixed on the way
 * out. The idle timeout is read from configuration once, when the initializer is built, and is
 * reused for every channel.
 */
package com.weltavia.dcfs.netty.initializer;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_HEARTBEAT_IDLE_TIME;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_NETTY_HEARTBEAT_IDLE_TIME_DEFAULT;

import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.netty.DcfsClientProto;
import com.weltavia.dcfs.netty.hanlder.NettyServerHandler;

import java.util.concurrent.TimeUnit;

import shaded.io.netty.channel.ChannelInitializer;
import shaded.io.netty.channel.ChannelPipeline;
import shaded.io.netty.channel.socket.SocketChannel;
import shaded.io.netty.handler.codec.protobuf.ProtobufDecoder;
import shaded.io.netty.handler.codec.protobuf.ProtobufEncoder;
import shaded.io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import shaded.io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import shaded.io.netty.handler.timeout.IdleStateHandler;

public class NettyServerInitializer extends ChannelInitializer<SocketChannel> {
    /**
     * Reader idle time in milliseconds; IdleStateHandler gets 0 for the writer and all-idle times,
     * which disables them.
     */
    private final int heartbeatIdleTime;

    public NettyServerInitializer() {
        final DcfsConfiguration conf = DcfsConfiguration.getDcfsConfiguration();
        heartbeatIdleTime = conf.getInt(DCFS_NETTY_HEARTBEAT_IDLE_TIME, DCFS_NETTY_HEARTBEAT_IDLE_TIME_DEFAULT);
    }

    // Add Handler
    @Override
    protected void initChannel(final SocketChannel socketChannel) throws Exception {
        final ChannelPipeline p = socketChannel.pipeline();
        p.addLast(new IdleStateHandler(heartbeatIdleTime, 0, 0, TimeUnit.MILLISECONDS));
        p.addLast(new ProtobufVarint32FrameDecoder());
        p.addLast(new ProtobufDecoder(DcfsClientProto.ClientMsg.getDefaultInstance()));

        // Outbound handlers run from tail to head, so a written message is serialized by
        // ProtobufEncoder first and then gets its length prefix here.
        p.addLast(new ProtobufVarint32LengthFieldPrepender());
        p.addLast(new ProtobufEncoder());
        p.addLast(new NettyServerHandler());
    }
}
