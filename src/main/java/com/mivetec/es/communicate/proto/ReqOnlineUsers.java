package com.mivetec.es.communicate.proto;

/**
 * Asks for the online user list, with no body.
 */
public class ReqOnlineUsers extends Message {
	public ReqOnlineUsers(int messageID, String userID) {
		super(ONLINE_USERS, messageID, userID, "", 0, null);
	}
}
