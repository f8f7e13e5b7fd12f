/*
 * File package frame: the information type carries the package index, and the body is the project
 * ID and a newline followed by the data.
 */
package com.mivetec.es.communicate.proto;

import java.nio.charset.StandardCharsets;

/**
 * 文件包：信息类型为包序号，内容为 "项目ID\n" 加数据。
 */
public class FilePackage extends Message {
	public FilePackage(int messageID, String userID, String accepterID, byte[] data, byte index, String projectID) {
		// Masking makes the index unsigned, so a byte of -1 is sent as 255 rather than -1.
		super(FILE_PACKAGE, messageID, userID, accepterID, index & 0xFF, join(projectID, data));
	}

	private static byte[] join(String projectID, byte[] data) {
		// The newline after the project ID lets the receiver split the ID from the data.
		byte[] id = (projectID + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] all = new byte[id.length + data.length];
		System.arraycopy(id, 0, all, 0, id.length);
		System.arraycopy(data, 0, all, id.length, data.length);
		return all;
	}
}
