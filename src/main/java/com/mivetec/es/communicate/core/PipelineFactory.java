/*
 * Builds the per-connection pipeline that turns bytes into Message objects and back using the
 * little-endian frame layout described on Message. Incoming frames are decoded, then the handler
 * routes responses to the waiting Packet by message ID and every other kind to the event thread's
 * queue. When a channel that had logged on closes, the handler marks the connection disconnected,
 * clears the login flag, notifies listeners and starts a reconnect.
 */
package com.mivetec.es.communicate.core;

import com.mivetec.es.communicate.framework.impl.RapidPassiveEngine;
import com.mivetec.es.communicate.proto.GroupMessage;
import com.mivetec.es.communicate.proto.Message;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.utils.GlobalUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * 连接的处理链：按 Message 的线路格式编码、解码，应答按消息ID交给等待的请求，其余交给事件线程。
 */
public class PipelineFactory implements ChannelPipelineFactory {
	private final ClientCnxn cnxn;

	public PipelineFactory(ClientCnxn cnxn) {
		this.cnxn = cnxn;
	}

	public ChannelPipeline getPipeline() {
		// The decoder and handler act on incoming data in this order, while the encoder only acts
		// on outgoing writes.
		return Channels.pipeline(new Decoder(), new Encoder(), new Handler());
	}

	/**
	 * Writes a 4-byte length prefix followed by the frame body, with every field little-endian.
	 */
	static class Encoder extends OneToOneEncoder {
		@Override
		protected Object encode(ChannelHandlerContext ctx, Channel channel, Object obj) {
			Message m = (Message) obj;
			byte[] user = m.getHeader().getUserID().getBytes(StandardCharsets.UTF_8);
			byte[] dest = m.getDestID().getBytes(StandardCharsets.UTF_8);
			// The limit is checked on the UTF-8 byte count, not on the character count, so a
			// non-ASCII ID can fail while having fewer characters than the limit.
			if (user.length > GlobalUtil.getMaxLengthOfUserID()) {
				throw new IllegalArgumentException("user id too long: " + m.getHeader().getUserID());
			}
			// Counts every field after the length prefix; for user ID "ab", an empty destination
			// and a 3-byte body it is 1+4+2+2+2+0+4+4+3 = 22, and the buffer is 26 bytes with the
			// prefix.
			int length = 1 + 4 + 2 + user.length + 2 + dest.length + 4 + 4 + m.getBody().length;
			ChannelBuffer buf = ChannelBuffers.buffer(ByteOrder.LITTLE_ENDIAN, 4 + length);
			buf.writeInt(length);
			buf.writeByte(m.getKind());
			buf.writeInt(m.getHeader().getMessageID());
			buf.writeShort(user.length);
			buf.writeBytes(user);
			buf.writeShort(dest.length);
			buf.writeBytes(dest);
			buf.writeInt(m.getInformationType());
			buf.writeInt(m.getBody().length);
			buf.writeBytes(m.getBody());
			return buf;
		}
	}

	/**
	 * Returns null until a whole frame is buffered, so the frame decoder keeps the partial bytes
	 * and calls again when more arrive.
	 */
	static class Decoder extends FrameDecoder {
		@Override
		protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer in) {
			if (in.readableBytes() < 4) {
				return null;
			}
			// Reads the length without moving the reader index, so an incomplete frame stays in
			// the buffer untouched.
			int length = in.getInt(in.readerIndex());
			// The incoming buffer may be big-endian, so the int is byte-swapped to match the
			// little-endian prefix the encoder writes.
			if (in.order() != ByteOrder.LITTLE_ENDIAN) {
				length = Integer.reverseBytes(length);
			}
			// Needs the 4-byte prefix plus the whole body; with length 22, at least 26 readable
			// bytes.
			if (in.readableBytes() < 4 + length) {
				return null;
			}
			// The frame is copied into its own little-endian buffer so the field reads below use
			// the wire byte order whatever the incoming buffer's order.
			ChannelBuffer frame = ChannelBuffers.buffer(ByteOrder.LITTLE_ENDIAN, length);
			in.skipBytes(4);
			in.readBytes(frame);
			byte kind = frame.readByte();
			int messageID = frame.readInt();
			// ID lengths are read as unsigned shorts, so lengths up to 65535 decode correctly.
			String user = text(frame, frame.readUnsignedShort());
			String dest = text(frame, frame.readUnsignedShort());
			int type = frame.readInt();
			byte[] body = new byte[frame.readInt()];
			frame.readBytes(body);
			// Broadcasts become GroupMessage objects so the event thread can cast them and
			// listeners can read the group ID.
			if (kind == Message.BROADCAST) {
				return new GroupMessage(messageID, user, dest, type, body);
			}
			return new Message(kind, messageID, user, dest, type, body);
		}

		/**
		 * Reads exactly length bytes from the frame and decodes them as UTF-8.
		 */
		private static String text(ChannelBuffer frame, int length) {
			byte[] b = new byte[length];
			frame.readBytes(b);
			return new String(b, StandardCharsets.UTF_8);
		}
	}

	/**
	 * An inner class, so it reaches the connection's pending requests, event queue and state.
	 */
	class Handler extends SimpleChannelUpstreamHandler {
		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
			Message m = (Message) e.getMessage();
			// Response kinds are the request kind plus RESPONSE, so a logon response arrives as
			// 101 and takes this branch, while KICKED_OUT at 20 goes to the event queue.
			if (m.getKind() >= Message.RESPONSE) {
				// Removing the entry means a response is delivered to its packet at most once.
				Packet packet = (Packet) cnxn.pendingRequests.remove(m.getHeader().getMessageID());
				// A null packet means the request already timed out or the ID is unknown, and the
				// response is ignored.
				if (packet != null) {
					packet.complete(m.getBody());
				}
			} else {
				cnxn.eventQueue.put(m);
			}
		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
			// The state is read before it is reset, since setting DISCONNECTED would hide whether
			// this connection had logged on.
			boolean wasConnected = cnxn.isConnected();
			cnxn.setConnectionStauts(ConnectionState.DISCONNECTED);
			// 只有登录后的连接断开才重连；重连中登录失败而关闭的连接不再另起重连
			if (!cnxn.isStoped() && wasConnected && ctx.getChannel() == cnxn.channel) {
				RapidPassiveEngine.setLogin(false);
				cnxn.engine.fireConnectionInterrupted();
				// The wake lock may be null when the engine has no context.
				cnxn.reconnect(cnxn.engine.newWakeLock());
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			cnxn.logger.error("channel", e.getCause());
			// Closing the channel leads to channelClosed, so an error on a logged-on connection
			// ends in the reconnect path.
			ctx.getChannel().close();
		}
	}
}
