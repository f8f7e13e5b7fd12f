/*
 * Runs the sending side of a connection on a daemon thread. Callers hand a Packet to send, which
 * queues it and, when a response is wanted, blocks the caller's own thread on the packet until the
 * network handler completes it or the wait time runs out. The run loop takes queued requests and
 * writes them to the current channel, and when nothing is queued for one heartbeat span it writes
 * the connection's heartbeat instead.
 */
package com.mivetec.es.communicate.core;

import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.RespRecord;
import com.mivetec.es.communicate.proto.ResponseTimeoutException;

import org.jboss.netty.channel.Channel;

import java.util.concurrent.TimeUnit;

/**
 * 发送线程：从请求队列取出请求写到连接上，空闲一个心跳周期时发送心跳。
 * 调用者在自己的线程上等待应答，应答由网络线程按消息ID交回。
 */
public class IoThread extends Thread {
	private final ClientCnxn cnxn;
	private volatile boolean running = true;

	public IoThread(ClientCnxn cnxn) {
		super("chat-io");
		this.cnxn = cnxn;
		setDaemon(true);
	}

	/**
	 * Returns null when no response is wanted or the packet has no response record, and otherwise
	 * returns the record after it has been filled.
	 */
	public RespRecord send(Packet packet, boolean waitResponse) throws java.io.IOException, InterruptedException {
		// Checked before queueing, so a request is never queued while there is no channel.
		if (cnxn.channel == null) {
			throw new java.net.ConnectException("not connected");
		}
		cnxn.requestQueue.put(packet);
		// Fire-and-forget requests return as soon as they are queued; they may still wait in the
		// queue until the run loop writes them.
		if (!waitResponse || packet.getResponse() == null) {
			return null;
		}
		if (!packet.await(cnxn.engine.getWaitResponseTimeoutInSecs())) {
			// The entry is removed so a response that arrives after the timeout finds no pending
			// packet and is dropped.
			cnxn.pendingRequests.remove(packet.getRequest().getHeader().getMessageID());
			throw new ResponseTimeoutException("no response to message " + packet.getRequest().getHeader().getMessageID());
		}
		return packet.getResponse();
	}

	@Override
	public void run() {
		while (running) {
			try {
				// The poll timeout doubles as the heartbeat timer: with the default 15 seconds, a
				// queue that stays empty for 15 seconds yields null and a heartbeat is written.
				Packet packet = (Packet) cnxn.requestQueue.poll(cnxn.engine.getHeartBeatSpanInSecs(), TimeUnit.SECONDS);
				Channel channel = cnxn.channel;
				// Re-checked after the wait because shutdown or a dropped channel may have
				// happened while polling; a request taken while the channel is null is not
				// written.
				if (!running || channel == null) {
					continue;
				}
				if (packet != null) {
					channel.write(packet.getRequest());
				} else if (cnxn.isConnected()) {
					channel.write(cnxn.heartBeat);
				}
			} catch (InterruptedException e) {
				// shutdown
			}
		}
	}

	/**
	 * Setting the flag first and then interrupting wakes a blocked poll so the loop sees running
	 * is false and exits.
	 */
	public void shutdown() {
		running = false;
		interrupt();
	}
}
