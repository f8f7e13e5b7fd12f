/*
 * Runs on its own daemon thread and drains the connection's event queue, which the network handler
 * fills with every frame that is not a response. Each message is routed by its kind: information
 * goes to the application's handler, broadcasts go to the group sender's listeners, and kicked-out
 * or pushed-out notices go to the basic sender. interrupt(boolean) stops the loop and can discard
 * waiting events, and clearBlob drops one user's waiting events.
 */
package com.mivetec.es.communicate.core;

import com.mivetec.es.communicate.framework.impl.BasicOutter;
import com.mivetec.es.communicate.framework.impl.RapidPassiveEngine;
import com.mivetec.es.communicate.proto.GroupMessage;
import com.mivetec.es.communicate.proto.Message;

import java.util.Iterator;

/**
 * 事件线程：把服务器推送的信息、群广播和下线通知依次交给应用的处理者。
 */
public class EventThread extends Thread {
	private final ClientCnxn cnxn;
	private volatile boolean running = true;

	public EventThread(ClientCnxn cnxn) {
		super("chat-event");
		this.cnxn = cnxn;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (running) {
			Message msg;
			try {
				// Blocks until an event arrives; the queue holds only Message objects put there by
				// the network handler.
				msg = (Message) cnxn.eventQueue.take();
			} catch (InterruptedException e) {
				// An interrupt only returns to the loop test, so the thread exits once running is
				// false and otherwise keeps waiting.
				continue;
			}
			try {
				dispatch(msg);
			} catch (Exception e) {
				// A failing handler is logged and skipped so that one bad event does not stop
				// later events from being delivered.
				cnxn.logger.error("event " + msg.getKind() + "/" + msg.getInformationType(), e);
			}
		}
	}

	private void dispatch(Message msg) {
		RapidPassiveEngine engine = cnxn.engine;
		switch (msg.getKind()) {
		case Message.INFORMATION:
			// The sender's user ID comes from the header, so the handler sees who sent the
			// information and not the destination.
			engine.getCustomizeHandler().handleInformation(msg.getHeader().getUserID(), msg.getInformationType(), msg.getBody());
			break;
		case Message.BROADCAST:
			// The cast holds because the decoder builds a GroupMessage for every BROADCAST frame.
			engine.getGroupOutter().fireBroadcastReceived((GroupMessage) msg);
			break;
		case Message.KICKED_OUT:
			((BasicOutter) engine.getBasicOutter()).beingKickedOut();
			break;
		case Message.PUSHED_OUT:
			((BasicOutter) engine.getBasicOutter()).beingPushedOut();
			break;
		default:
			break;
		}
	}

	/** 停止事件线程；clearQueue 时丢弃尚未处理的事件。 */
	public void interrupt(boolean clearQueue) {
		running = false;
		if (clearQueue) {
			cnxn.eventQueue.clear();
		}
		// When called from a handler on this thread, clearing running is enough; the loop ends
		// after the current dispatch returns.
		if (Thread.currentThread() != this) {
			interrupt();
		}
	}

	/** 丢弃该用户尚未处理的事件。 */
	public void clearBlob(String userID) {
		// Compares each waiting event's sender ID with userID and removes every match in place.
		for (Iterator<?> it = cnxn.eventQueue.iterator(); it.hasNext();) {
			if (((Message) it.next()).getHeader().getUserID().equals(userID)) {
				it.remove();
			}
		}
	}
}
