package com.mivetec.es.communicate.proto;

/**
 * Kick-out request for targetUserID, carried in the destination field.
 */
public class ReqKickOut extends Message {
	public ReqKickOut(int messageID, String userID, String targetUserID) {
		super(KICK_OUT, messageID, userID, targetUserID, 0, null);
	}
}
