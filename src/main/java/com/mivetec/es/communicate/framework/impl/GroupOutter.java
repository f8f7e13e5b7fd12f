/*
 * Sends broadcasts to a group and hands received broadcasts to listeners. Outgoing broadcasts are
 * fire-and-forget requests through the connection; incoming ones reach fireBroadcastReceived from
 * the event thread.
 */
package com.mivetec.es.communicate.framework.impl;

import com.mivetec.es.communicate.common.Consts;
import com.mivetec.es.communicate.framework.EventListener;
import com.mivetec.es.communicate.proto.GroupMessage;
import com.mivetec.es.communicate.proto.Message;
import com.mivetec.es.communicate.proto.Packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 群广播：发给群里其他在线成员，收到的广播交给监听器。
 */
public class GroupOutter {
	private final RapidPassiveEngine engine;
	/**
	 * Copy-on-write, so listeners can be added while the event thread is iterating.
	 */
	private final List<EventListener> broadcastListeners = new CopyOnWriteArrayList<EventListener>();

	public GroupOutter(RapidPassiveEngine engine) {
		this.engine = engine;
	}

	public void broadcast(String groupID, int broadcastType, byte[] content, Consts.ActionTypeOnChannelIsBusy action) {
		// The group ID goes in the destination field, which GroupMessage later reads back as its
		// group ID.
		Message m = new Message(Message.BROADCAST, RapidPassiveEngine.getMessageID(), engine.getCurrentUserID(), groupID,
				broadcastType, content);
		engine.getCnxn().submitRequest(new Packet(m, null), false);
	}

	public void addBroadcastReceived(EventListener l) {
		broadcastListeners.add(l);
	}

	/**
	 * Called on the event thread; each listener receives the GroupMessage as the sender, in the
	 * order added.
	 */
	public void fireBroadcastReceived(GroupMessage msg) {
		for (EventListener l : broadcastListeners) {
			l.onEvent(msg);
		}
	}
}
