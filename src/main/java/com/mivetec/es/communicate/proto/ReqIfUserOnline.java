package com.mivetec.es.communicate.proto;

/**
 * Asks whether targetUserID is online; the target goes in the destination field.
 */
public class ReqIfUserOnline extends Message {
	public ReqIfUserOnline(int messageID, String userID, String targetUserID) {
		super(IF_USER_ONLINE, messageID, userID, targetUserID, 0, null);
	}
}
