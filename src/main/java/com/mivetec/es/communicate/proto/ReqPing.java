package com.mivetec.es.communicate.proto;

/**
 * Ping request; the destination holds an IP, empty in the short form.
 */
public class ReqPing extends Message {
	public ReqPing(int messageID, String userID) {
		this(messageID, userID, "");
	}

	public ReqPing(int messageID, String userID, String ip) {
		super(PING, messageID, userID, ip, 0, null);
	}
}
