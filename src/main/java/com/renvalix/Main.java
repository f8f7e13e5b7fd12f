/*
 * Builds the app's main tabbed screen when a session exists, and otherwise sends the user to
 * Login. onCreate adds up to four tabs (notices, chat, apps, personal info), each with its own
 * inflated label-and-icon indicator and activity, then wires a tab-change listener and a fling
 * detector. The listener and the fling handler share currentView and the static maxTabIndex:
 * tapping a tab updates currentView, and a fling steps it with wrap-around and switches tabs. The
 * options menu opens settings or finishes every registered activity, and onDestroy unregisters
 * this activity and closes the shared message database.
 */
package com.renvalix;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.personal.PersonalInformationMain;
import com.renvalix.talk.ChatApplication;
import com.renvalix.talk.TalkMain;
import com.renvalix.tongzhi.TongZhi;

public class Main extends TabActivity {
	TextView myText1 = null;
	TextView myText2 = null;
	TextView myText3 = null;
	TextView myText4 = null;
	ImageView myImageView1 = null;
	ImageView myImageView2 = null;
	ImageView myImageView3 = null;
	ImageView myImageView4 = null;

	/**
	 * Index of the last tab. onCreate sets it to 2 or 3 depending on whether the apps tab is
	 * added, and both swiping and the personal tab's selection rely on it.
	 */
	static private int maxTabIndex = 3;

	/**
	 * Fling thresholds in pixels and pixels per second. Horizontal travel must exceed 120 at more
	 * than 200 px/s, and vertical drift over 250 cancels the swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;

	View.OnTouchListener gestureListener;
	/**
	 * Index of the tab the fling handler treats as shown; tabselectlistener keeps it in step when
	 * a tab is tapped.
	 */
	int currentView = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ChatApplication app = (ChatApplication) this.getApplication();
		// No engine and an empty employee id mean there is no session, so Login is started and
		// this activity finishes without building any tabs or the gesture detector.
		if (app.getEngine() == null && commbase.empid.equals("")) {
			Intent intent = new Intent();
			intent.setClass(Main.this, Login.class);
			startActivity(intent);
			Main.this.finish();
		}else{
			//把登录界面的通知状态去掉
			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			// Clears the notification posted under id 0, which the comment above says comes from
			// the login screen.
			mNotificationManager.cancel(0);
			//将这个ACTIVITY加入到myActivity中
			ActivityStackControlUtil.add(this);
			// 取消标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The content view is set only after the no-title feature has been requested, because
			// Android rejects feature requests once content exists.
			setContentView(R.layout.main);

			TabHost tabHost = getTabHost();

			// ==============================
			// tab标签监听

			// 通知
			LinearLayout myTab1 = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.tab_widget_white_green, null);
			// Each tab indicator is a fresh copy of the same layout. The label and icon views are
			// kept in fields so the tab-change listener can recolor them, and notices start
			// highlighted in green because tab 0 is selected first.
			myText1 = (TextView) myTab1.findViewById(R.id.tab_label);
			myText1.setText("通知");
			myText1.setTextColor(Color.parseColor("#23AC3A"));
			myImageView1 = (ImageView) myTab1.findViewById(R.id.tab_img);
			myImageView1.setImageResource(R.drawable.tz1);

			// The tab id strings given here are the keys tabselectlistener matches on, so renaming
			// one means changing both places.
			Intent intent = new Intent().setClass(this, TongZhi.class);
			TabHost.TabSpec spec = tabHost.newTabSpec("xinwennew")
					.setIndicator(myTab1).setContent(intent);
			tabHost.addTab(spec);

			// 聊天
			LinearLayout myTab2 = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.tab_widget_white_green, null);
			myText2 = (TextView) myTab2.findViewById(R.id.tab_label);
			myText2.setText("聊天");
			myText2.setTextColor(Color.parseColor("#000000"));
			myImageView2 = (ImageView) myTab2.findViewById(R.id.tab_img);
			myImageView2.setImageResource(R.drawable.lt2);

			intent = new Intent().setClass(this, TalkMain.class);
			spec = tabHost.newTabSpec("talk").setIndicator(myTab2)
					.setContent(intent);
			tabHost.addTab(spec);

			// 应用
			LinearLayout myTab3 = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.tab_widget_white_green, null);
			myText3 = (TextView) myTab3.findViewById(R.id.tab_label);
			myText3.setText("应用");
			myText3.setTextColor(Color.parseColor("#000000"));
			myImageView3 = (ImageView) myTab3.findViewById(R.id.tab_img);
			myImageView3.setImageResource(R.drawable.yy2);

			intent = new Intent().setClass(this, Home.class);
			spec = tabHost.newTabSpec("yingyong").setIndicator(myTab3)
					.setContent(intent);
			// The apps tab is added only when commbase.tackString differs from the literal checked
			// here. Without it the personal tab falls to index 2, so maxTabIndex is lowered to
			// match.
			maxTabIndex = 2;
			if(!commbase.tackString.equals("203.0.113.216")){
				tabHost.addTab(spec);
				maxTabIndex = 3;
			}

			// 个人
			LinearLayout myTab4 = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.tab_widget_white_green, null);
			myText4 = (TextView) myTab4.findViewById(R.id.tab_label);
			myText4.setText("个人信息");
			myText4.setTextColor(Color.parseColor("#000000"));
			myImageView4 = (ImageView) myTab4.findViewById(R.id.tab_img);
			myImageView4.setImageResource(R.drawable.grxx2);

			intent = new Intent().setClass(this, PersonalInformationMain.class);
			spec = tabHost.newTabSpec("myself").setIndicator(myTab4)
					.setContent(intent);
			tabHost.addTab(spec);

			tabHost.setOnTabChangedListener(new tabselectlistener());
			// currentView already starts at 0, which matches the tab selected here.
			tabHost.setCurrentTab(0);

			// 添加手势检测
			gestureDetector = new GestureDetector(this,
					new MyGestureDetector());
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (gestureDetector.onTouchEvent(event))
						return true;
					else
						return false;
				}
			};
		}
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch in the window is offered to the gesture detector first, so flings work over
		// the tab content. If the detector reports the event as handled, the event is turned into
		// a cancel before normal dispatch, so child views drop their own handling of it.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Turns horizontal flings into tab changes, reading and updating currentView.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			TabHost tabHost = getTabHost();
			try {
				// Mostly vertical motion, for example a drift of 300 px, is not a tab swipe and is
				// ignored.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// 到了最后一页时再向左滑动回到第一页
					if (currentView == maxTabIndex) {
						// A leftward fling, for example from x=500 to x=300 (200 > 120) at 400
						// px/s, moves to the next tab and wraps from the last index back to 0.
						currentView = 0;
					} else {
						currentView = currentView + 1;
					}
					tabHost.setCurrentTab(currentView);
				}
				// left to right swipe
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// 在第一页向右滑动时转到最后一页
					if (currentView == 0) {
						// A rightward fling moves to the previous tab; from tab 0 it wraps to
						// maxTabIndex, the personal tab.
						currentView = maxTabIndex;
					} else {
						currentView = currentView - 1;
					}
					tabHost.setCurrentTab(currentView);
					tabHost.refreshDrawableState();
				}
			} catch (Exception e) {
			}
			// Returning false leaves the detector reporting the fling as unhandled, and any
			// exception thrown inside the try is swallowed.
			return false;
		}
	}

	/**
	 * Highlights the selected tab by swapping each icon to its active or inactive drawable,
	 * setting the selected label green and the others black. It then records the tab's index in
	 * currentView so the next fling starts from it.
	 */
	class tabselectlistener implements TabHost.OnTabChangeListener {
		public void onTabChanged(String tabId) {

			if (tabId.equals("xinwennew")) {
				myImageView1.setImageResource(R.drawable.tz1);
				myImageView2.setImageResource(R.drawable.lt2);
				myImageView3.setImageResource(R.drawable.yy2);
				myImageView4.setImageResource(R.drawable.grxx2);
				
				myText1.setTextColor(Color.parseColor("#23AC3A"));
				myText2.setTextColor(Color.parseColor("#000000"));
				myText3.setTextColor(Color.parseColor("#000000"));
				myText4.setTextColor(Color.parseColor("#000000"));
				
				currentView = 0;
				
			} else if (tabId.equals("talk")) {
				myImageView1.setImageResource(R.drawable.tz2);
				myImageView2.setImageResource(R.drawable.lt1);
				myImageView3.setImageResource(R.drawable.yy2);
				myImageView4.setImageResource(R.drawable.grxx2);
				
				myText1.setTextColor(Color.parseColor("#000000"));
				myText2.setTextColor(Color.parseColor("#23AC3A"));
				myText3.setTextColor(Color.parseColor("#000000"));
				myText4.setTextColor(Color.parseColor("#000000"));

				currentView = 1;
			} else if (tabId.equals("yingyong")) {
				myImageView1.setImageResource(R.drawable.tz2);
				myImageView2.setImageResource(R.drawable.lt2);
				myImageView3.setImageResource(R.drawable.yy1);
				myImageView4.setImageResource(R.drawable.grxx2);
				
				myText1.setTextColor(Color.parseColor("#000000"));
				myText2.setTextColor(Color.parseColor("#000000"));
				myText3.setTextColor(Color.parseColor("#23AC3A"));
				myText4.setTextColor(Color.parseColor("#000000"));

				currentView = 2;
			} else if (tabId.equals("myself")) {
				myImageView1.setImageResource(R.drawable.tz2);
				myImageView2.setImageResource(R.drawable.lt2);
				myImageView3.setImageResource(R.drawable.yy2);
				myImageView4.setImageResource(R.drawable.grxx1);
				
				myText1.setTextColor(Color.parseColor("#000000"));
				myText2.setTextColor(Color.parseColor("#000000"));
				myText3.setTextColor(Color.parseColor("#000000"));
				myText4.setTextColor(Color.parseColor("#23AC3A"));

				// The personal tab's index depends on whether the apps tab exists, so maxTabIndex
				// is used instead of a fixed 3.
				currentView = maxTabIndex;
			}

		}
	}

	// ========================
	// 以下代码处理菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Settings gets id Menu.FIRST and exit gets Menu.FIRST + 1; onOptionsItemSelected matches
		// on these ids.
		menu.add(0, Menu.FIRST, 1, "设置");
		menu.add(0, Menu.FIRST + 1, 2, "退出");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			Intent intent = new Intent();
			intent.setClass(Main.this, SheZhi.class);
			startActivity(intent);
		} else if (item.getItemId() == Menu.FIRST + 1) {
			// 让所有的Activity都finish
			ActivityStackControlUtil.finishProgram();
		}
		return super.onOptionsItemSelected(item);
	}


	//关闭数据库。
	@Override  
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
		// After this activity is unregistered from the shared stack, the database helper held in
		// commbase is closed when the main screen goes away.
		commbase.msghHelper.closeDB();
	}


}
