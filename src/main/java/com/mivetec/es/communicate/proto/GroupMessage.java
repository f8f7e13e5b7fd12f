/*
 * Received broadcast whose destination ID is the group ID.
 */
package com.mivetec.es.communicate.proto;

/**
 * 收到的群广播：发送者在消息头中，目标ID为群ID。
 */
public class GroupMessage extends Message {
	public GroupMessage(int messageID, String userID, String groupID, int informationType, byte[] content) {
		super(BROADCAST, messageID, userID, groupID, informationType, content);
	}

	/**
	 * Reads the destination field, where the sender put the group ID.
	 */
	public String getGroupID() {
		return getDestID();
	}

	public byte[] getContent() {
		return getBody();
	}
}
