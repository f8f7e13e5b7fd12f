package com.mivetec.es.communicate.proto;

/**
 * Heartbeat request with no destination or body.
 */
public class ReqHeartBeat extends Message {
	public ReqHeartBeat(int messageID, String userID) {
		super(HEARTBEAT, messageID, userID, "", 0, null);
	}
}
