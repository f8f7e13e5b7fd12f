/*
 * Online users reply: UTF-8 user IDs separated by newlines.
 */
package com.mivetec.es.communicate.proto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 在线用户ID，以换行分隔。
 */
public class RespOnlineUsers extends RespRecord {
	private List<String> userList = new ArrayList<String>();

	@Override
	protected void read(byte[] body) {
		super.read(body);
		String s = new String(body, java.nio.charset.StandardCharsets.UTF_8);
		// An empty body gives an empty list rather than one empty ID; "a\nb" gives [a, b].
		userList = s.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(s.split("\n")));
	}

	public List getUserList() {
		return userList;
	}
}
