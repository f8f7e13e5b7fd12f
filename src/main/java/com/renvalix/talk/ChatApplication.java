/*
 * Holds app-wide chat state: the engine, caches of groups and users fetched by id, and per-user
 * lists of pending chat messages. Group and user lookups check their map first. Only on a miss do
 * they run a blocking engine query, decode its JSON with Gson and cache the result. insertChatInfo
 * queues messages per user, and getAllChatInfoOfUser hands them out and removes them. showMessage
 * posts a toast to the main thread for any caller.
 */
package com.renvalix.talk;

import android.app.Application;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.model.Group;
import com.model.InformationTypes;
import com.model.User;
import com.mivetec.es.communicate.framework.impl.RapidPassiveEngine;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application 的用作全局变量Engine,group,user
 * 
 */
public class ChatApplication extends Application {
	public ArrayList<String> delfidlist=new ArrayList<String>();
	public ArrayList<String> delqidList=new ArrayList<String>();
	public ArrayList<String> addfidlist=new ArrayList<String>();
	public ArrayList<String> addqidList=new ArrayList<String>();
	public HashMap<String, Group>groupMap=new HashMap<String, Group>();
	public HashMap<String, User>userlistmap=new HashMap<String, User>();
	private RapidPassiveEngine engine;
	/**
	 * Keyed by user id; a user has an entry only after insertChatInfo and until the list is taken
	 * or removed.
	 */
	private Map<String, List<ChatInfo>> chatMap = new ConcurrentHashMap<String, List<ChatInfo>>();

	/**
	 * Created with the application on the main thread, so posted runnables run there.
	 */
	private Handler handler = new Handler();

	@Override
	public void onLowMemory() {
		// 低内存的时候时候调用
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		// 模拟器上测试
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
//获取group通过id
	public Group getgroupbyid(String groupid) {
		if (groupMap.containsKey(groupid)) {
			return groupMap.get(groupid);
		} else {
			// Needs an engine set through setEngine; the call blocks until the query returns, and
			// the bytes are decoded with the platform default charset.
			byte[] result = ChatApplication.this
					.getEngine()
					.getCustomizeOutter()
					.query(InformationTypes.GetGroup, groupid.getBytes());
			String tempStr = new String(result, 0, result.length);
			Gson gson = new Gson();
			Type type = new TypeToken<Group>() {
			}.getType();
			Group group=gson.fromJson(tempStr, type);
			// Cached under the ID in the returned group, so a later call hits the cache only if
			// that equals the requested id.
			groupMap.put(group.getID(), group);
			return group;
		}
	}
	//获取user通过id
	public User getuserbyid(String userid){
		if (userlistmap.containsKey(userid)) {
			return userlistmap.get(userid);
		} else {
			// Same pattern as getgroupbyid: blocking engine query, Gson decode, and a cache keyed
			// by the returned user's ID.
			byte[] result = ChatApplication.this
					.getEngine()
					.getCustomizeOutter()
					.query(InformationTypes.GetUserInfo, userid.getBytes());
			String tempStr = new String(result, 0, result.length);
			Gson gson = new Gson();
			Type type = new TypeToken<User>() {
			}.getType();
			User user=gson.fromJson(tempStr, type);
			userlistmap.put(user.getID(), user);
			return user;
		}
	}

	public RapidPassiveEngine getEngine() {
		return engine;
	}

	public void setEngine(RapidPassiveEngine engine) {
		this.engine = engine;
	}
//显示对话消息
	public void showMessage(String msg) {
		handler.post(new UIRunnable(msg));
	}
//插入会话记录
	public void insertChatInfo(String userID, ChatInfo chatInfo) {
		List<ChatInfo> chatList = chatMap.get(userID);
		// The first message for a user creates that user's list.
		if (chatList == null) {
			chatList = new ArrayList<ChatInfo>();
			chatMap.put(userID, chatList);
		}
		chatList.add(chatInfo);
	}
//删除会话记录
	public void removeChatInfoOfUser(String userID) {
		chatMap.remove(userID);
	}
//返回会话记录
	public List<ChatInfo> getAllChatInfoOfUser(String userID) {
		List<ChatInfo> chatList = chatMap.get(userID);
		// Taking the list removes it, so a second call returns null until new messages arrive, and
		// getcountchatforuser then gives 0.
		chatMap.remove(userID);
		return chatList;
	}
	public int getcountchatforuser(String userID){
		if (chatMap.containsKey(userID)) {
			return chatMap.get(userID).size();
		} else {
			return 0;
		}
	}
	public ChatInfo getLastChatInfoOfUser(String userID) {
		List<ChatInfo> chatList = chatMap.get(userID);
		// Null when the user has no list or an empty one; otherwise the most recently inserted
		// message.
		if (chatList != null) {
			if (chatList.size() > 0) {
				return chatList.get(chatList.size() - 1);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
//清除所有的聊天记录
	public void clearChat(){
		chatMap.clear();
	}
//用户消息接受提示
	private class UIRunnable implements Runnable {
		private String text;

		public UIRunnable(String text) {
			this.text = text;
		}

		@Override
		public void run() {
			Toast.makeText(ChatApplication.this, text, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
