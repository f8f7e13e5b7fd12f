/*
 * Reply to an online check: one little-endian int, 1 meaning online.
 */
package com.mivetec.es.communicate.proto;

/**
 * 1 为在线。
 */
public class RespIfUserOnline extends RespRecord {
	private int online;

	@Override
	protected void read(byte[] body) {
		super.read(body);
		// Reads the first four bytes of the body after the base class stores it.
		online = buffer().getInt();
	}

	public int getOnline() {
		return online;
	}
}
