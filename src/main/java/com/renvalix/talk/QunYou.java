/*
 * Reuses HaoYou for groups by swapping its hooks: the group-list query, its own listener name and
 * queues, the group name, and a member count such as "12人" as each row's second line.
 */
package com.renvalix.talk;

import com.model.InformationTypes;

import java.util.List;

/**
 * 我的群组：与好友列表相同，列出所在的群。
 */
public class QunYou extends HaoYou {
	@Override
	int listQuery() {
		return InformationTypes.GetMyGroups;
	}

	@Override
	String listenerName() {
		return "QunYou";
	}

	@Override
	List<String> queuedAdds() {
		return app.addqidList;
	}

	@Override
	List<String> queuedDels() {
		return app.delqidList;
	}

	@Override
	String name(String id) {
		return app.getgroupbyid(id).getName();
	}

	@Override
	String note(String id) {
		return app.getgroupbyid(id).getMembers().size() + "人";
	}

	@Override
	String mname() {
		return "1";
	}
}
