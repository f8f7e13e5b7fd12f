/*
 * An immutable frame exchanged with the server: kind, header with message ID and sender,
 * destination ID, information type and body. Request subclasses fix the kind and fields, and the
 * pipeline's codec writes and reads exactly these fields.
 */
package com.mivetec.es.communicate.proto;

/**
 * 与服务器之间传送的一帧。线路格式（小端）：
 * int 长度 | byte 种类 | int 消息ID | short+UTF-8 用户ID | short+UTF-8 目标ID | int 信息类型 | int 长度+内容。
 * 应答的种类为请求的种类加 RESPONSE，消息ID与请求相同。
 */
public class Message {
	/**
	 * Request kinds stay below RESPONSE, so adding 100 for a reply (for example 4 to 104) still
	 * fits in a signed byte.
	 */
	public static final byte LOGON = 1, HEARTBEAT = 2, INFORMATION = 3, QUERY = 4, BROADCAST = 5, PING = 6,
			MYIP = 7, ONLINE_USERS = 8, IF_USER_ONLINE = 9, KICK_OUT = 10, FILE_PACKAGE = 11,
			KICKED_OUT = 20, PUSHED_OUT = 21, RESPONSE = 100;

	private final byte kind;
	private final MessageHeader header;
	private final String destID;
	private final int informationType;
	private final byte[] body;

	/**
	 * Null IDs and body become empty values, so the encoder can always take their bytes and
	 * lengths.
	 */
	public Message(int kind, int messageID, String userID, String destID, int informationType, byte[] body) {
		// Only the low 8 bits of kind are kept.
		this.kind = (byte) kind;
		this.header = new MessageHeader(messageID, userID == null ? "" : userID);
		this.destID = destID == null ? "" : destID;
		this.informationType = informationType;
		this.body = body == null ? new byte[0] : body;
	}

	public byte getKind() {
		return kind;
	}

	public MessageHeader getHeader() {
		return header;
	}

	public String getDestID() {
		return destID;
	}

	public int getInformationType() {
		return informationType;
	}

	public byte[] getBody() {
		return body;
	}

	/**
	 * Shared UTF-8 encoder for request bodies built from text.
	 */
	static byte[] utf8(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}
}
