/*
 * Group creation data: ID, name and announcement, set once in the constructor.
 */
package com.model;

/**
 * 建群请求：群编号、群名称和群说明（以 JSON 发给聊天服务器）。
 */
public class CreateGroupContract {
	private String ID;
	private String Name;
	private String Announce;

	public CreateGroupContract(String id, String name, String announce) {
		this.ID = id;
		this.Name = name;
		this.Announce = announce;
	}
}
