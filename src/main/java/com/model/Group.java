/*
 * Holds a group's id, name and member user ids. getMembers returns the list itself, so edits made
 * through it change this group.
 */
package com.model;

import java.util.ArrayList;

/**
 * 群：编号、名称和成员的用户ID（聊天服务器以 JSON 给出）。
 */
public class Group {
	private String ID = "";
	private String Name = "";
	private ArrayList<String> Members = new ArrayList<String>();

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public ArrayList<String> getMembers() {
		return Members;
	}

	public void setMembers(ArrayList<String> members) {
		Members = members;
	}
}
