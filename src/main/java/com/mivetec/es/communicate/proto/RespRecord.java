/*
 * Base reply record: read stores the raw body, and subclasses call it first and then parse their
 * fields from buffer().
 */
package com.mivetec.es.communicate.proto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 应答：保存应答内容，子类从中读出各自的字段。
 */
public class RespRecord {
	private byte[] body = new byte[0];

	protected void read(byte[] body) {
		this.body = body;
	}

	public byte[] getBody() {
		return body;
	}

	/**
	 * Each call wraps the stored body in a fresh little-endian buffer at position 0.
	 */
	protected ByteBuffer buffer() {
		return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
	}
}
