/*
 * Sets up each client socket channel's Netty pipeline so that inbound bytes are split on varint32
 * length prefixes and parsed as ServerMsg protobufs for NettyClientHandler, while outbound
 * protobuf messages are serialized and length-prefixed.
 */
package com.weltavia.dcfs.netty.initializer;

import com.weltavia.dcfs.netty.DcfsServerProto;
import com.weltavia.dcfs.netty.hanlder.NettyClientHandler;

import shaded.io.netty.channel.ChannelInitializer;
import shaded.io.netty.channel.ChannelPipeline;
import shaded.io.netty.channel.socket.SocketChannel;
import shaded.io.netty.handler.codec.protobuf.ProtobufDecoder;
import shaded.io.netty.handler.codec.protobuf.ProtobufEncoder;
import shaded.io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import shaded.io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

public class NettyClientInitializer extends ChannelInitializer<SocketChannel> {

    // Add Handler
    @Override
    protected void initChannel(final SocketChannel socketChannel) throws Exception {
        final ChannelPipeline p = socketChannel.pipeline();
        // The frame decoder must come before ProtobufDecoder so that the decoder gets exactly one
        // whole message per frame.
        p.addLast(new ProtobufVarint32FrameDecoder());
        p.addLast(new ProtobufDecoder(DcfsServerProto.ServerMsg.getDefaultInstance()));

        // Outbound handlers run from tail to head, so ProtobufEncoder serializes first and this
        // handler then prepends the length.
        p.addLast(new ProtobufVarint32LengthFieldPrepender());
        p.addLast(new ProtobufEncoder());
        p.addLast(new NettyClientHandler());
    }
}
