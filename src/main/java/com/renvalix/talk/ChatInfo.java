/*
 * Holds one unread chat message: sender, receiver, time and text. The strings start empty and the
 * time at 0, so a record that was never filled gives empty content, not null.
 */
package com.renvalix.talk;

/**
 * 一条未读的聊天记录。
 */
public class ChatInfo {
	private String from = "";
	private String to = "";
	private long time;
	private String content = "";

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
