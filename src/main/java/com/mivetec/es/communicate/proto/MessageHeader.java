/*
 * Message ID and sender user ID, fixed at construction.
 */
package com.mivetec.es.communicate.proto;

/**
 * 消息头：消息ID和发送者的用户ID。
 */
public class MessageHeader {
	private final int messageID;
	private final String userID;

	public MessageHeader(int messageID, String userID) {
		this.messageID = messageID;
		this.userID = userID;
	}

	public int getMessageID() {
		return messageID;
	}

	public String getUserID() {
		return userID;
	}
}
