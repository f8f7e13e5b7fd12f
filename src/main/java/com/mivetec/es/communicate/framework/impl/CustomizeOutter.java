/*
 * Sends application-defined information to a user or to the server, and queries the server and
 * waits for its reply. Every message gets a fresh ID from the engine and goes through the
 * connection's request path.
 */
package com.mivetec.es.communicate.framework.impl;

import com.mivetec.es.communicate.proto.Message;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.RespRecord;

/**
 * 自定义信息：发给某个用户或服务器，或向服务器查询。
 */
public class CustomizeOutter {
	private final RapidPassiveEngine engine;

	public CustomizeOutter(RapidPassiveEngine engine) {
		this.engine = engine;
	}

	/** 发给用户 destUserID。 */
	public void send(String destUserID, int informationType, byte[] info) {
		// The sender ID is the engine's current user, taken when the message is built.
		Message m = new Message(Message.INFORMATION, RapidPassiveEngine.getMessageID(), engine.getCurrentUserID(),
				destUserID, informationType, info);
		// No response record and no wait, so the call returns once the request is handed over.
		engine.getCnxn().submitRequest(new Packet(m, null), false);
	}

	/** 发给服务器。 */
	public void send(int informationType, byte[] info) {
		// An empty destination ID marks the message as meant for the server.
		send("", informationType, info);
	}

	/** 向服务器查询，返回服务器的应答；没有应答时抛出 ResponseTimeoutException。 */
	public byte[] query(int informationType, byte[] info) {
		Message m = new Message(Message.QUERY, RapidPassiveEngine.getMessageID(), engine.getCurrentUserID(), "",
				informationType, info);
		// Waits up to the engine's response timeout for the reply; the empty RespRecord keeps the
		// raw reply body.
		RespRecord resp = engine.getCnxn().submitRequest(new Packet(m, new RespRecord()), true);
		// A null record gives null instead of a body.
		return resp == null ? null : resp.getBody();
	}
}
