/*
 * Basic requests: logon returning the server's reply, and listeners for the kicked-out and
 * pushed-out notices the event thread passes on.
 */
package com.mivetec.es.communicate.framework;

import com.mivetec.es.communicate.proto.RespLogon;

/**
 * 基本请求：登录、心跳、下线通知的监听。
 */
public interface IBasicOutter {
	RespLogon logon(String userName, String password);

	void addKickedOutListener(EventListener l);

	void addPushedOutListener(EventListener l);
}
