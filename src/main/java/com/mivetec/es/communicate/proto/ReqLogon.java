/*
 * Logon request built with an empty destination and information type 0.
 */
package com.mivetec.es.communicate.proto;

/**
 * 登录请求，内容为 "系统标识\n用户名\n密码"。
 */
public class ReqLogon extends Message {
	public ReqLogon(int messageID, String userID, String systemToken, String userName, String password) {
		// Fields are joined with newlines before UTF-8 encoding, so a newline inside a field would
		// shift the later fields.
		super(LOGON, messageID, userID, "", 0, utf8(systemToken + "\n" + userName + "\n" + password));
	}
}
