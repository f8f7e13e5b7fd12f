/*
 * Mutable server address: an IP string and a port, filled in by the engine at initialize.
 */
package com.mivetec.es.communicate.framework.model;

/**
 * IP 地址和端口。
 */
public class AgileIPE {
	private String ip;
	private int port;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
