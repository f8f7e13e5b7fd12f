/*
 * Reply with the address the server sees: a little-endian int port followed by the IP as UTF-8.
 */
package com.mivetec.es.communicate.proto;

import java.nio.ByteBuffer;

/**
 * 服务器看到的本机地址：int 端口 + UTF-8 IP。
 */
public class RespMyIP extends RespRecord {
	private String ip;
	private int port;

	@Override
	protected void read(byte[] body) {
		super.read(body);
		ByteBuffer b = buffer();
		port = b.getInt();
		// The IP is everything after the 4-byte port; a 13-byte body gives a 9-byte IP string.
		ip = new String(body, 4, body.length - 4, java.nio.charset.StandardCharsets.UTF_8);
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
