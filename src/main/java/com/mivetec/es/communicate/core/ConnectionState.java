/*
 * The three connection states; CONNCETED is set only after a logon whose result is 0.
 */
package com.mivetec.es.communicate.core;

/**
 * 连接状态：未连接、正在连接、已连接并登录。
 */
public enum ConnectionState {
	DISCONNECTED, CONNECTION, CONNCETED
}
