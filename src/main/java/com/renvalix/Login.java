/*
 * Runs the login screen: it fills a server-choice spinner, restores saved fields from the private
 * "pz" preferences and, when a network is up, first asks a web service for a newer version before
 * login is allowed. Each web-service call runs on its own thread, and the string result goes back
 * to a matching main-thread Handler in a Bundle. The handlers re-enable the button and branch on
 * reply strings such as "error". A good login fills static fields on commbase and saves
 * preferences, and for type "3" it also fetches a subordinate id. It then starts the chat-engine
 * login on a background thread and opens Main.
 */
package com.renvalix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.InformationTypes;
import com.model.MyItem;
import com.model.UpdateManager;
import com.model.commbase;
import com.mivetec.es.communicate.framework.EventListener;
import com.mivetec.es.communicate.framework.IBasicOutter;
import com.mivetec.es.communicate.framework.impl.RapidPassiveEngine;
import com.mivetec.es.communicate.proto.RespLogon;
import com.mivetec.es.communicate.utils.GlobalUtil;
import com.renvalix.db.DBHelper;
import com.renvalix.talk.ChatApplication;
import com.renvalix.talk.ChatDetailActvity;
import com.renvalix.talk.CustomizeHandlerImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Login extends Activity {
	Spinner tackSpinner = null;
	
	/**
	 * Each MyItem pairs a label with a host; the selected item's value later becomes
	 * commbase.tackString, the chat server host.
	 */
	List<MyItem> tackList = null;
	EditText loginEditText = null;
	EditText pwdEditText = null;
	CheckBox savepwdCheckBox = null;
	CheckBox autologinCheckBox = null;
	Button dlbuButton = null;
	ProgressBar myproBar = null;
	EditText fuwuqiEditText = null;
	/**
	 * Copies of the saved flags taken in onCreate; updateHandler reads autologin to decide whether
	 * to log in without a tap.
	 */
	Boolean savepwd = false;
	Boolean autologin = false;
	CustomizeHandlerImpl.TZListener tzListener = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		ActivityStackControlUtil.add(this);	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		// The database helper is kept in a static commbase field, so other screens reach the same
		// instance through it.
		commbase.msghHelper = new DBHelper(this, 1);
		tackList = new ArrayList<MyItem>();
		tackSpinner = (Spinner) findViewById(R.id.login_spinner_tackser);
		tackList.add(new MyItem("四川:203.0.113.10", "203.0.113.10"));
		tackList.add(new MyItem("重庆:203.0.113.20", "203.0.113.20"));
		tackList.add(new MyItem("兴义:203.0.113.30", "203.0.113.30"));
		ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(this,
				android.R.layout.simple_spinner_item, tackList);
		tackSpinner.setAdapter(typeadapter);
		fuwuqiEditText = (EditText) findViewById(R.id.fuwuqipath);
		loginEditText = (EditText) findViewById(R.id.txtloginid);
		pwdEditText = (EditText) findViewById(R.id.txtloginpwd);
		savepwdCheckBox = (CheckBox) findViewById(R.id.checkBox111);
		autologinCheckBox = (CheckBox) findViewById(R.id.checkBox222);
		dlbuButton = (Button) findViewById(R.id.button1);
		dlbuButton.setOnClickListener(new mybutlistenter());
		myproBar = (ProgressBar) findViewById(R.id.login_pro_bar);
		// Every setting of this screen lives in the "pz" preferences; the login name, password,
		// server and spinner index read here are written back only after a successful login.
		SharedPreferences settings = getSharedPreferences("pz", MODE_PRIVATE);
		fuwuqiEditText.setText(settings.getString("fuwuqi", ""));
		loginEditText.setText(settings.getString("loginname", ""));
		savepwd = settings.getBoolean("savepwd", false);
		autologin = settings.getBoolean("autologin", false);
		tackSpinner.setSelection(settings.getInt("tackser", 0), true);
		savepwdCheckBox.setChecked(savepwd);
		autologinCheckBox.setChecked(autologin);
		// The password is restored only when saving it was enabled.
		if (savepwd) {
			pwdEditText.setText(settings.getString("loginpwd", ""));
		}
		// While auto login is on, the save-password box is locked because auto login relies on the
		// stored password.
		if (autologin) {
			savepwdCheckBox.setEnabled(false);
		}
		// The listeners are attached after the checked states are restored, so the setChecked
		// calls above do not write preferences again.
		savepwdCheckBox.setOnCheckedChangeListener(new savepwdlistener());
		autologinCheckBox.setOnCheckedChangeListener(new autologinlistener());
		// With no network only a toast is shown: no update check runs and so auto login never
		// starts. Otherwise the button stays disabled until updateHandler has the reply.
		if (!isNetworkConnected(getApplicationContext())) {
			Toast.makeText(this, "没有网络可用,建议使用wifi连接!", Toast.LENGTH_LONG).show();
		} else {
			dlbuButton.setEnabled(false);
			myproBar.setVisibility(View.VISIBLE);
			Thread updateThread = new Thread(updateRunnable);
			updateThread.start();
		}
	}

	/**
	 * Returns true only for a non-null context whose active network info exists and reports
	 * available; every other case returns false.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	// 改写返回事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// 应用杀死整个进程
			System.exit(0);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	};

	// 获取更新线程
	Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			// Sends the current version commbase.banbenhao as "oldbanben"; the call waits on the
			// network, so it runs off the main thread.
			List<String> paramnamelist = new ArrayList<String>();
			paramnamelist.add("oldbanben");
			List<String> paramvaluelist = new ArrayList<String>();
			paramvaluelist.add(commbase.banbenhao);
			String tempStr = commbase.GetWebServiceDate(
					"http://ns.example/", "getnewbanben", paramnamelist,
					paramvaluelist,
					"http://www.portal.example/shouji/SJService.asmx");
			Message m = updateHandler.obtainMessage();
			Bundle b = new Bundle();// 存放数据
			b.putString("xml", tempStr);
			m.setData(b);
			// 每个Message对象中，有一个what成员变量，用于区分不同的消息；
			updateHandler.sendMessage(m);// 向Handler发送消息
		}
	};
	// 更新线程处理的方法
	Handler updateHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			String tempStr = msg.getData().getString("xml");
			dlbuButton.setEnabled(true);
			myproBar.setVisibility(View.GONE);
			// "NONEW" and "error" both mean no update step, and only then can auto login start, so
			// a pending update prompt takes the place of auto login.
			if (tempStr.equals("NONEW") || tempStr.equals("error")) {
				if (autologin) {
					dlbuButton.setEnabled(false);
					myproBar.setVisibility(View.VISIBLE);
					Thread loginThread = new Thread(loginRunnable);
					loginThread.start();
				}
			} else {
				// Any other reply is split on '|' as "uri|version", e.g. "u|2.1" gives uri "u" and
				// vs "2.1"; a reply with no '|' makes index 1 throw.
				String vs = tempStr.split("\\|")[1];
				String uri = tempStr.split("\\|")[0];
				UpdateManager upmanager = new UpdateManager(Login.this, vs, uri);
				upmanager.checkUpdateInfo();

			}
			return false;
		}
	});

	/**
	 * Stores only the flag, on every toggle; the password itself is written on the next successful
	 * login.
	 */
	class savepwdlistener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			SharedPreferences settings = getSharedPreferences("pz",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("savepwd", isChecked);
			editor.commit();

		}
	}

	class autologinlistener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Turning auto login on forces save-password on and locks it; turning it off just
			// unlocks the box and leaves its checked state.
			if (isChecked) {
				savepwdCheckBox.setChecked(true);
				savepwdCheckBox.setEnabled(false);
			} else {
				savepwdCheckBox.setEnabled(true);
			}
			SharedPreferences settings = getSharedPreferences("pz",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// savepwd is written as true in both branches, even when auto login is being switched
			// off.
			editor.putBoolean("savepwd", true);
			editor.putBoolean("autologin", isChecked);
			editor.commit();
		}
	}

	class mybutlistenter implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The button stays disabled until mesHandler runs, so a second tap cannot start an
			// overlapping login.
			dlbuButton.setEnabled(false);
			myproBar.setVisibility(View.VISIBLE);
			Thread loginThread = new Thread(loginRunnable);
			loginThread.start();
		}
	}

	// 登陆服务器操作
	Runnable loginRunnable = new Runnable() {
		@Override
		public void run() {			
			String username = loginEditText.getText().toString();
			String userpwd = pwdEditText.getText().toString();
			String fuwuqiString = fuwuqiEditText.getText().toString()
					.replace("http://", "").replace("/", "");
			List<String> paramnamelist = new ArrayList<String>();
			paramnamelist.add("username");
			paramnamelist.add("userpwd");
			List<String> paramvaluelist = new ArrayList<String>();
			paramvaluelist.add(username);
			paramvaluelist.add(userpwd);
			String tempStr = commbase.GetWebServiceDate(
					"http://ns.example/", "login", paramnamelist,
					paramvaluelist, "http://" + fuwuqiString
							+ "/shouji/SJService.asmx");
			Message m = mesHandler.obtainMessage();
			Bundle b = new Bundle();// 存放数据
			b.putString("xml", tempStr);
			b.putString("username", username);
			b.putString("userpwd", userpwd);
			b.putString("fuwuqi", fuwuqiString);
			// The password goes in twice: "mima" becomes commbase.pwdstring, while "userpwd" is
			// what the preferences store.
			b.putString("mima", userpwd);
			m.setData(b);
			// 每个Message对象中，有一个what成员变量，用于区分不同的消息；
			mesHandler.sendMessage(m);// 向Handler发送消息
		}
	};
	// 登陆线程处理的方法
	Handler mesHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			myproBar.setVisibility(View.GONE);
			dlbuButton.setEnabled(true);
			String tempStr = msg.getData().getString("xml");
			// "error" means the server could not be reached, "loginerror" means bad credentials,
			// and any other reply is parsed as XML.
			if (tempStr.equals("error")) {
				Toast.makeText(Login.this, "连接超时，请确认服务器是否正确！", Toast.LENGTH_SHORT)
						.show();
			} else if (tempStr.equals("loginerror")) {
				Toast.makeText(Login.this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
			} else {
				try {
					Document doc = DocumentHelper.parseText(tempStr);
					Element root = doc.getRootElement();
					// Each child of the root is one record copied into commbase; with several
					// records the last one wins.
					Iterator<Element> rootiter = root.elementIterator();
					while (rootiter.hasNext()) {
						Element recordEle = rootiter.next();
						commbase.deptid = recordEle
								.elementTextTrim("DEPARTMENT");
						commbase.deptname = recordEle.elementTextTrim("DEPTNAME");
						commbase.empid = recordEle.elementTextTrim("EMPID");
						commbase.yhname = recordEle.elementTextTrim("NAME");
						commbase.photobast64 = recordEle.elementTextTrim("PHOTO");
						commbase.token = recordEle.elementTextTrim("TOKEN");
						commbase.loginid2 = recordEle.elementTextTrim("LOGINID2");
						commbase.loginid = recordEle.elementTextTrim("LOGINID");
						commbase.fwqnameString = recordEle
								.elementTextTrim("FUWUQINAME");
						commbase.jiekouipString = msg.getData().getString(
								"fuwuqi");						
						commbase.pwdstring = msg.getData().getString("mima");
						commbase.type = recordEle.elementTextTrim("TYPE");
						// A type of "0" is changed to "1", so later checks never see "0" from this
						// reply; if TYPE is absent, dom4j returns null and the equals call throws
						// into the catch below.
						if (commbase.type.equals("0")) {
							commbase.type = "1";
						}
					}

				} catch (Exception e) {
					Toast.makeText(Login.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					return false;
				}
				SharedPreferences settings = getSharedPreferences("pz",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("loginname", msg.getData().getString("username"));
				// When saving is off, an empty string replaces any password stored before.
				editor.putString("loginpwd", savepwdCheckBox.isChecked() ? msg.getData().getString("userpwd") : "");
				editor.putString("fuwuqi", msg.getData().getString("fuwuqi"));
				editor.putString("fwqname", commbase.fwqnameString);
				editor.putInt("tackser", tackSpinner.getSelectedItemPosition());
				editor.commit();
				// The two known spinner hosts map to fixed gongwenString values; any other choice
				// falls back to the server host typed by the user.
				commbase.tackString = ((MyItem) tackSpinner.getSelectedItem())
						.getValue();
				if (commbase.tackString.equals("203.0.113.20")) {
					commbase.gongwenString = "branch.portal.example";
				} else if (commbase.tackString.equals("203.0.113.10")) {
					commbase.gongwenString = "www.portal.example";
				} else {
					commbase.gongwenString = commbase.jiekouipString;
				}
				// Type "3" must first fetch the subordinate id, so the button stays disabled until
				// getsonHandler runs. Other types start the chat login in the background and go
				// straight to Main, finishing this screen.
				if (commbase.type.equals("3")) {
					myproBar.setVisibility(View.VISIBLE);
					dlbuButton.setEnabled(false);
					Thread getsonThread = new Thread(getsonRunnable);
					getsonThread.start();
				}
				else{
					new Thread(talserRunnable).start();
					Toast.makeText(Login.this, "登录成功！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(Login.this, Main.class);
					startActivity(intent);
					finish();					
				}
				

			}
			return false;
		}
	});

	// 获取服务器取子信息操作
	Runnable getsonRunnable = new Runnable() {
		@Override
		public void run() {
			List<String> paramnamelist = new ArrayList<String>();
			paramnamelist.add("myempid");
			List<String> paramvaluelist = new ArrayList<String>();
			// Uses the empid and server host that the login reply has just stored on commbase.
			paramvaluelist.add(commbase.empid);
			String tempStr = commbase.GetWebServiceDate(
					"http://ns.example/", "getmysonemp", paramnamelist,
					paramvaluelist, "http://" + commbase.jiekouipString
							+ "/shouji/SJService.asmx");
			Message m = getsonHandler.obtainMessage();
			Bundle b = new Bundle();// 存放数据
			b.putString("xml", tempStr);
			m.setData(b);
			// 每个Message对象中，有一个what成员变量，用于区分不同的消息；
			getsonHandler.sendMessage(m);// 向Handler发送消息
		}
	};
	// 获取服务器取子线程处理的方法
	Handler getsonHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String tempStr = msg.getData().getString("xml");

			// On "error" only a toast appears; the button and progress bar keep the state set
			// before this request.
			if (tempStr.equals("error")) {
				Toast.makeText(Login.this, "连接超时，请确认服务器是否正确！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The reply is expected as "empid|loginid", e.g. "12|ab" gives sonempid "12" and
				// sonloginid "ab".
				commbase.sonempid = tempStr.split("\\|")[0];
				commbase.sonloginid = tempStr.split("\\|")[1];
				new Thread(talserRunnable).start();
				Toast.makeText(Login.this, "登录成功！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(Login.this, Main.class);
				startActivity(intent);
				finish();
			}
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}

	/**
	 * Set in talserlogin to a main-looper Handler, so notification work posted from the engine's
	 * listener runs on the main thread.
	 */
	private Handler handler;

	// 登录聊天服务器的线程：连接和登录会等待服务器应答，不能在界面线程上进行
	Runnable talserRunnable = new Runnable() {
		@Override
		public void run() {
			talserlogin(commbase.empid);
		}
	};

	/**
	 * Runs on a background thread. Any engine the application already holds is closed and cleared
	 * first, so one engine at a time is held there. The GlobalUtil settings are static and affect
	 * every later engine.
	 */
	public void talserlogin(String loginname) {

		final ChatApplication app = (ChatApplication) this.getApplication();

		if (app.getEngine() != null) {
			app.getEngine().Close();
			app.clearChat();
			app.setEngine(null);
		}

		GlobalUtil.setMaxLengthOfUserID((byte) 36); // 用户ID最多36个字符
		GlobalUtil.setTimeOutSecond(25);
		RapidPassiveEngine engine = new RapidPassiveEngine();
		engine.setHeartBeatSpanInSecs(15);
		engine.setInterval(15 * 1000);
		engine.setWaitResponseTimeoutInSecs(10);

		RespLogon resp = null;
		try {
			resp = engine.initialize(loginname, "",
					commbase.tackString, commbase.tackport,
					new CustomizeHandlerImpl(app), this.getApplicationContext());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// If initialize threw, resp stays null and the attempt is judged by connected() alone; the
		// engine is stored only on success, so a failed attempt leaves the application with no
		// engine.
		if (resp == null) /* 第一次连接尝试 */{
			if (!engine.connected()) {
				toast("无法连接聊天服务器");

				return;
			}
		} else if (resp.getLogonResult() != 0) {
			toast("聊天服务器登录失败");
			return;
		}
		// Listeners are registered only after the engine is stored, so getEngine() below returns
		// this instance.
		app.setEngine(engine);
		engine.addConnectionInterruptedListener(new EventListener() {
			@Override
			public void onEvent(Object sender) {

			}
		});

		engine.addConnectionRebuildStartListener(new EventListener() {
			@Override
			public void onEvent(Object sender) {
			}
		});

		engine.addRelogonBeginListener(new EventListener() {
			@Override
			public void onEvent(Object sender) {
			}
		});

		engine.addRelogonCompletedListener(new EventListener() {
			@Override
			public void onEvent(Object sender) {
			}
		});

		IBasicOutter bo = engine.getBasicOutter();
		// Being kicked out or pushed out by another login is reported through app.showMessage.
		bo.addKickedOutListener(new EventListener() {
			@Override
			public void onEvent(Object sender) {
				app.showMessage("被其他用户踢出，下线");
			}
		});
		bo.addPushedOutListener(new EventListener() {
			@Override
			public void onEvent(Object sender) {
				app.showMessage("账号在别处登录，下线");
			}
		});

		handler = new Handler(Looper.getMainLooper());

		((CustomizeHandlerImpl) app.getEngine().getCustomizeHandler()).tzListener = new CustomizeHandlerImpl.TZListener() {
			@Override
			public void execute(String uidString, String type, String fname) {
				handler.post(new TZRunnable(uidString, fname, type));

			}
		};

		// These startup commands are sent only after the notification listener is set, so replies
		// that arrive from them find it in place.
		app.getEngine()
				.getCustomizeOutter()
				.send(commbase.empid, InformationTypes.qiyongqun,
						"0".getBytes());
		app.getEngine().getCustomizeOutter().send(InformationTypes.GetOfflineMessage, "0".getBytes());
		app.getEngine().getCustomizeOutter().send(InformationTypes.SetStatus, "2".getBytes());
	}

	/**
	 * talserlogin runs off the UI thread, so the toast is posted to it.
	 */
	private void toast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Login.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 收到新消息时发出通知
	private class TZRunnable implements Runnable {
		String friendidString = "";
		String fnameString = "";
		String typeString = "";

		TZRunnable(String fid, String fname, String type) {
			friendidString = fid;
			fnameString = fname;
			typeString = type;
		}

		/**
		 * Every message uses notification id 0 and FLAG_CANCEL_CURRENT, so a new one replaces the
		 * last notification and its extras. A tap opens ChatDetailActvity with uid, fname and the
		 * type as "mname", and the notification then clears itself.
		 */
		public void run() {
			NotificationManager manager = (NotificationManager) Login.this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.ic_launcher,
					"新的消息", System.currentTimeMillis());
			Intent myintent = new Intent(Login.this, ChatDetailActvity.class);
			myintent.putExtra("uid", friendidString);
			myintent.putExtra("fname", fnameString);
			myintent.putExtra("mname", typeString);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					Login.this, 0, myintent, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.setLatestEventInfo(getApplicationContext(), "新的消息",
					fnameString + "给你发来了新的消息", pendingIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			manager.notify(0, notification);

		}
	}

}
