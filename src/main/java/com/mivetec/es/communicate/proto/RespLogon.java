/*
 * Logon reply: one little-endian int, 0 meaning success.
 */
package com.mivetec.es.communicate.proto;

/**
 * 登录应答：0 为成功。
 */
public class RespLogon extends RespRecord {
	/**
	 * Stays -1 until a reply is read, so an unread record never reads as success.
	 */
	private int logonResult = -1;

	@Override
	protected void read(byte[] body) {
		super.read(body);
		logonResult = buffer().getInt();
	}

	public int getLogonResult() {
		return logonResult;
	}
}
