/*
 * Shows the friend list, and through QunYou the group list, with each row's unread count, and
 * keeps the ids in idList. The ids are fetched once from the chat engine in onCreate. Changes that
 * arrive while the screen is away wait in the application's queues and are merged in onResume.
 * Changes that arrive while it is visible come through a listener that onResume registers and
 * onPause removes. Subclasses swap the query, listener name, queues, row text and chat kind
 * through the small hook methods.
 */
package com.renvalix.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.model.InformationTypes;
import com.model.User;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的好友：好友列表和未读消息数，点击打开聊天窗口。
 */
public class HaoYou extends Activity {
	ListView myListView = null;
	ArrayList<String> idList = new ArrayList<String>();
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	ChatApplication app = null;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk);
		app = (ChatApplication) getApplication();
		myListView = (ListView) findViewById(R.id.talk_listview);
		myListView.setOnItemClickListener(new itemlistener());
		// Without a connected engine idList stays empty, and the screen shows only the queued
		// additions.
		if (app.getEngine() != null && app.getEngine().connected()) {
			// 从聊天服务器取好友（群）编号列表
			byte[] result = app.getEngine().getCustomizeOutter().query(listQuery(), "0".getBytes());
			idList = new Gson().fromJson(new String(result, 0, result.length), new TypeToken<ArrayList<String>>() {
			}.getType());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 不在本页时收到的增删
		for (String id : queuedAdds()) {
			// Skips ids that are already listed, so a queued add of a known id does not duplicate
			// its row.
			if (!idList.contains(id)) {
				idList.add(id);
			}
		}
		idList.removeAll(queuedDels());
		// Cleared after merging so the next resume does not apply them again. The lists belong to
		// the application and are shared with whatever fills them.
		queuedAdds().clear();
		queuedDels().clear();
		showList();
		if (app.getEngine() != null) {
			((CustomizeHandlerImpl) app.getEngine().getCustomizeHandler()).addxxListener(listenerName(),
					new CustomizeHandlerImpl.ChatListener() {
						public void execute(final String type, final String fid) {
							// Posted to the handler made on the main thread, so idList and the
							// list view change only on that thread.
							handler.post(new Runnable() {
								public void run() {
									// Type "1" removes the id and "2" adds it once; any other type
									// only redraws.
									if (type.equals("1")) {
										idList.remove(fid);
									} else if (type.equals("2") && !idList.contains(fid)) {
										idList.add(fid);
									}
									showList();
								}
							});
						}
					});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (app.getEngine() != null) {
			((CustomizeHandlerImpl) app.getEngine().getCustomizeHandler()).removelistener(listenerName());
		}
	}

	// 每行：编号、名称，以及未读消息数和最后一条消息（没有时为签名）
	void showList() {
		// Every change rebuilds all rows and sets a new adapter, so the whole list redraws.
		list.clear();
		for (String id : idList) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userimg", String.valueOf(R.drawable.defualt_image));
			map.put("userid", id);
			map.put("username", name(id));
			int count = app.getcountchatforuser(id);
			// For example, 3 unread messages give "[3条未读] " plus the last message trimmed; with
			// none, note(id) supplies the second line.
			map.put("userqm", count > 0 ? "[" + count + "条未读] " + app.getLastChatInfoOfUser(id).getContent().trim() : note(id));
			list.add(map);
		}
		myListView.setAdapter(new SimpleAdapter(this, list, R.layout.imagelist,
				new String[] { "userimg", "userid", "username", "userqm" },
				new int[] { R.id.userimg, R.id.userid, R.id.username, R.id.userqm }));
	}

	int listQuery() {
		return InformationTypes.GetFriends;
	}

	String listenerName() {
		return "HaoYou";
	}

	List<String> queuedAdds() {
		return app.addfidlist;
	}

	List<String> queuedDels() {
		return app.delfidlist;
	}

	String name(String id) {
		return app.getuserbyid(id).getName();
	}

	String note(String id) {
		User user = app.getuserbyid(id);
		return user.isOnline() ? user.getSignature() : "[离线] " + user.getSignature();
	}

	// "0" 为好友，其他为群
	String mname() {
		return "0";
	}

	class itemlistener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes list, which showList keeps in the same order as idList.
			HashMap<String, String> row = list.get(position);
			Intent intent = new Intent(HaoYou.this, ChatDetailActvity.class);
			intent.putExtra("uid", row.get("userid"));
			intent.putExtra("fname", row.get("username"));
			intent.putExtra("mname", mname());
			startActivity(intent);
		}
	}
}
