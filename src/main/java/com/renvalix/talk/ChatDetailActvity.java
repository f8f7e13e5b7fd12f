/*
 * Shows one conversation with a friend or a group as a list of row maps, each holding "title",
 * "count" and "type" keys, where type "1" is the user's own message, "0" an incoming one and "2" a
 * separator after stored history. onCreate fills the list from the message table and the
 * application's cached chats, attaches the adapter, and registers a listener with the engine's
 * customize handler under the target ID. Incoming callbacks are posted to the main thread as
 * UIRunnable objects, which append rows or close the screen. onStop removes the listener and
 * onRestart adds it again, so rows are appended only while the screen is visible. Sending appends
 * a row, stores it, then sends it to a user or broadcasts it to a group.
 */
package com.renvalix.talk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.BroadcastTypes;
import com.model.InformationTypes;
import com.model.Qunlx;
import com.model.commbase;
import com.mivetec.es.communicate.common.Consts;
import com.renvalix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *	详细消息界面
 */
// 新API
@SuppressLint("NewApi")
public class ChatDetailActvity extends Activity {
	/**
	 * One formatter is shared by every instance and builds the timestamp in each row title; all
	 * uses shown run on the main thread, in click handlers and posted runnables.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	// ListView控件
	ListView myListView = null;
	// ListView的数据
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	// ListView的Adapter
	MyAdapter listAdapter = null;
	// 返回按钮
	private ImageButton fhuiButton = null;

	// 目标好友ID
	private String targetUserID;
	// 目标好友姓名
	private String targetFname;
	//判断群的
	private String isqun;
	// 信息处理的监听函数
	private CustomizeHandlerImpl.InformationListener listener;
	// UI刷新用的Handler
	private Handler handler;

	/**
	 * 初始化。 设置了ListView的Adapter，数据，Button的监听事件，添加Listener
	 * 
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chartdetail);
		this.fhuiButton = (ImageButton) this.findViewById(R.id.chartfanhui);
		this.fhuiButton.setOnClickListener(new fanhuilistener());
		

		TextView titTextView = (TextView) this.findViewById(R.id.charfriendname);
		this.handler = new Handler();

		// 获得传入的参数
		targetUserID = getIntent().getStringExtra("uid");
		targetFname = getIntent().getStringExtra("fname");
		// The send handler compares this value with "0": "0" sends to one user, and any other
		// value takes the group path.
		isqun=getIntent().getStringExtra("mname");
		titTextView.setText(targetFname);
		ChatApplication app = (ChatApplication) this.getApplication();
		// Returning early leaves the list empty, sets no adapter, registers no listener and
		// attaches no send handler.
		if (app.getEngine() == null) {
			Toast.makeText(ChatDetailActvity.this, "服务器未连接",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!app.getEngine().connected()) {
			Toast.makeText(ChatDetailActvity.this, "服务器未连接",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Loads at most one already-read row (ifread "1", limit 0,1), the one with the highest id,
		// between the current user and the target as a history preview.
		ArrayList<HashMap<String, String>> oldmsg=commbase.msghHelper.getmessage("SELECT * FROM message where myid=? and friendid=? and ifread=? order by id desc limit 0,1", new String[]{app.getEngine().getCurrentUserID(),targetUserID,"1"});
		for (int i = 0; i < oldmsg.size(); i++) {
			HashMap<String, String> onemssage = oldmsg.get(i);
			list.add(onemssage);
		}
		
		// The separator row is added only when a history row exists; getView hides its empty title
		// because of type "2".
		if(oldmsg.size()>0){
			HashMap<String, String> oldmsghash = new HashMap<String, String>();
			oldmsghash.put("title", "");
			oldmsghash.put("count", "---------以上为历史消息-------");
			//类型2为历史消息的分隔行
			oldmsghash.put("type", "2");
			//把分隔行添加到数据源中
			list.add(oldmsghash);
		}
		
		// When the application has cached chat infos for this user, they become type "0" rows
		// titled with sender name and time; otherwise the stored unread rows (ifread "0") are
		// loaded, newest first.
		List<ChatInfo> chatlist=app.getAllChatInfoOfUser(targetUserID);
		if(chatlist!=null){
		for (ChatInfo onelist : chatlist) {

			HashMap<String, String> onemssage = new HashMap<String, String>();
			onemssage.put("title", app.getuserbyid(onelist.getFrom()).getName()
					+ "(" + sdf.format(new Date(onelist.getTime())) + ")");
			onemssage.put("count", onelist.getContent());
			onemssage.put("type", "0");
			list.add(onemssage);
		}}
		else{
			// getView calls equals on each map's "type" value, so stored rows must carry that key.
			ArrayList<HashMap<String, String>> wdmsg=commbase.msghHelper.getmessage("SELECT * FROM message where myid=? and friendid=? and ifread=? order by id desc", new String[]{app.getEngine().getCurrentUserID(),targetUserID,"0"});
			for (int i = 0; i < wdmsg.size(); i++) {
				HashMap<String, String> onemssage = wdmsg.get(i);
				list.add(onemssage);
			}
		}
		
		//更新不在线的消息
		commbase.msghHelper.updatemessager(app.getEngine().getCurrentUserID(), targetUserID);
		
		
		// 设置ListView
		myListView = (ListView) this.findViewById(R.id.chat_listview);
		listAdapter = new MyAdapter();
		myListView.setAdapter(listAdapter);
		
		// Moves to the last row; with an empty list the position is -1.
		myListView.smoothScrollToPosition(myListView.getCount() - 1);
		
		// handler的定义，用于处理UI的变更，信息列表的定义，及信息的更新
		this.listener = new CustomizeHandlerImpl.InformationListener() {
			public void execute(String type, String sourceUserID, String info) {
				ChatDetailActvity.this.handler.post(new UIRunnable(type,
						sourceUserID, info));
			}
		};
		((CustomizeHandlerImpl) app.getEngine().getCustomizeHandler())
				.addInformationListener(targetUserID, this.listener);
		// 按钮 添加监听事件，点击则发送数据
		Button sendButton = (Button) this.findViewById(R.id.sendButton);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText contentET = (EditText) findViewById(R.id.inputEt);
				// Text is read and the field cleared before sending; an empty string is not
				// rejected, so it still becomes a row and is sent.
				String contentStr = contentET.getText().toString();
				contentET.setText("");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", commbase.yhname + "("
						+ sdf.format(new Date()) + ")");
				map.put("count", contentStr);
				map.put("type", "1");
				list.add(map);
				listAdapter.notifyDataSetChanged();
				// The row is written to the table before any network call, with the same title
				// text shown in the list.
				commbase.msghHelper.addmessager(app.getEngine().getCurrentUserID(), targetUserID, commbase.yhname + "("
						+ sdf.format(new Date()) + ")", contentStr,"1","1");
				
				//更新到底部
				myListView.smoothScrollToPosition(myListView.getCount() - 1);
				try {
					if (isqun.equals("0")) {
						// Each message gets a trailing newline and is UTF-8 encoded; for a
						// one-to-one chat it goes to the target user as InformationTypes.Chat.
						app.getEngine().getCustomizeOutter()
								.send(targetUserID, InformationTypes.Chat, (contentStr+"\n").getBytes("utf-8"));
					} else {
						// For a group, the text is broadcast to the group ID, and the CONTINUE
						// action is passed for when the channel is busy.
						app.getEngine()
								.getGroupOutter()
								.broadcast(
										targetUserID,
										BroadcastTypes.BroadcastChat,
										(contentStr+"\n").getBytes(
												"utf-8"),
										Consts.ActionTypeOnChannelIsBusy.CONTINUE);
						// Then each member the application reports as offline gets a separate JSON
						// Qunlx message (member ID, group ID, text) sent with type qunlixian; for
						// a group of five with two offline, that is one broadcast plus two sends.
						ArrayList<String> qyList = app.getgroupbyid(targetUserID)
								.getMembers();
						
						for (int i = 0; i < qyList.size(); i++) {
							if(!app.getuserbyid(qyList.get(i)).isOnline()){
								Gson gson=new Gson();
								String temp=gson.toJson(new Qunlx(qyList.get(i),targetUserID,(contentStr+"\n")));
								app.getEngine()
								.getCustomizeOutter().send(InformationTypes.qunlixian, temp.getBytes("utf-8"));
							}
						}

					}
				} catch (Exception e) {
					// The row stays in the list and in the database; the user is told that the
					// send failed.
					e.printStackTrace();
					Toast.makeText(ChatDetailActvity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 回到界面时重新登记信息的监听器
	 */
	protected void onRestart() {
		// Pairs with onStop, which removes the listener on every stop, so returning to the screen
		// must add it again.
		super.onRestart();
		ChatApplication app = (ChatApplication) this.getApplication();
		if (app.getEngine() != null) {
			((CustomizeHandlerImpl) app.getEngine().getCustomizeHandler())
					.addInformationListener(targetUserID, this.listener);
		}
	}

	/**
	 * Activity停止调用事件，注销信息的监听器
	 */
	protected void onStop() {
		// While stopped, no listener is registered for this target, so messages arriving then are
		// not appended to this list.
		super.onStop();
		ChatApplication app = (ChatApplication) this.getApplication();
		if (app.getEngine() != null) {
			((CustomizeHandlerImpl) app.getEngine().getCustomizeHandler())
					.removeInformationListener(targetUserID);
		}
	}

	/**
	 * ListView的Adapter
	 * 
	 */
	class MyAdapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A fresh view is inflated for every row and convertView is ignored, so colours, gravity
		 * and visibility set for one row type never carry over to another; a row with an unknown
		 * type keeps the layout defaults.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			// LayoutInflater来加载chat_list.xml这个资源对应的View
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.chat_list, null);
			TextView titleView = (TextView) view
					.findViewById(R.id.chat_list_txt_title);
			TextView countView = (TextView) view
					.findViewById(R.id.chat_list_txt_count);

			// 从列表取出每条数据
			HashMap<String, String> map = list.get(position);
			// 针对不同类型，对颜色与布局进行处理
			if (map.get("type").equals("1")) {
				titleView.setTextColor(Color.BLUE);
				countView.setTextColor(Color.BLACK);
				titleView.setGravity(Gravity.RIGHT);
				countView.setGravity(Gravity.RIGHT);
			} else if (map.get("type").equals("0")) {
				titleView.setTextColor(Color.GREEN);
				countView.setTextColor(Color.BLACK);
				titleView.setGravity(Gravity.LEFT);
				countView.setGravity(Gravity.LEFT);
			}else if(map.get("type").equals("2")){
				titleView.setTextColor(Color.RED);
				countView.setTextColor(Color.RED);
				titleView.setGravity(Gravity.CENTER);
				countView.setGravity(Gravity.CENTER);
				// Separator rows show only their "count" text, centred in red.
				titleView.setVisibility(View.GONE);
			}
			// 进行标题与内容的显示
			titleView.setText(map.get("title"));
			countView.setText(map.get("count"));

			return view;
		}
	}

	/**
	 * UI更新的Runnable，包含了类型，来源，和内容
	 * 
	 */
	private class UIRunnable implements Runnable {
		// 类型
		private String typeString;
		// 来源
		private String sourceID;
		// 内容
		private String content;

		/**
		 * 设定类型，来源，和内容
		 * 
		 * @param type
		 * @param sourceID
		 * @param content
		 */
		UIRunnable(String type, String sourceID, String content) {
			this.typeString = type;
			this.sourceID = sourceID;
			this.content = content;
		}

		/**
		 * 
		 * 如果收到了信息，则将信息设置，写入到ListView列表数据源，刷新ListView
		 * 如果发现断开，则退出
		 */
		@SuppressLint("NewApi")
		public void run() {

			// Type "0" carries a text message: it is stored and appended as an incoming row titled
			// with the sender's name and the time it was received, not the time it was sent.
			if (this.typeString.equals("0")) {
				ChatApplication app = (ChatApplication) ChatDetailActvity.this
						.getApplication();
				
				// The row is stored under targetUserID even when sourceID differs, so a group's
				// messages are filed under the group with the sender named in the title.
				commbase.msghHelper.addmessager(app.getEngine().getCurrentUserID(), targetUserID, app.getuserbyid(sourceID).getName() + "("
						+ sdf.format(new Date()) + ")", content,"0","1");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", app.getuserbyid(sourceID).getName() + "("
						+ sdf.format(new Date()) + ")");
				map.put("count", content);
				map.put("type", "0");
				list.add(map);
				listAdapter.notifyDataSetChanged();

				
				//更新到底部
				myListView.smoothScrollToPosition(myListView.getCount() - 1);
				
			} else if (this.typeString.equals("1")) {
				// Type "1" closes the screen; other types are ignored.
				ChatDetailActvity.this.finish();

			}
		}
	}
	
	class fanhuilistener implements View.OnClickListener{
		
		public void onClick(View v) {
			ChatDetailActvity.this.finish();
		}
	}

}
