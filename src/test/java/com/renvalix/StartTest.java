/*
 * Screen tests for log-in, the update prompt, Main's tab host and the content of its four tabs,
 * all run against the StandIn set up by StandInTest. Tests that need a live chat connection log in
 * through Login with logIn. Tests that need only session fields call signIn and open the screen
 * directly. Server answers are set by editing rows of standIn.store. Checks read toasts, started
 * intents, notifications and adapter rows, and results from background work are awaited with
 * waitUntil.
 */
package com.renvalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.model.commbase;
import com.renvalix.notenew.TongXunLu;
import com.renvalix.personal.PersonalInformationMain;
import com.renvalix.student.CJCX;
import com.renvalix.talk.ChatApplication;
import com.renvalix.talk.ChatDetailActvity;
import com.renvalix.talk.HaoYou;
import com.renvalix.talk.QunYou;
import com.renvalix.talk.TalkMain;
import com.renvalix.tongzhi.TongZhi;
import com.renvalix.zhengwu.CLGL;
import com.renvalix.zhengwu.GSGG;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Login, Main and its four tabs. */
public class StartTest extends StandInTest {

	/**
	 * The Robolectric application is cast to ChatApplication, which holds the chat engine and the
	 * group id list these tests use.
	 */
	ChatApplication app() {
		return (ChatApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void updateCheckOffersTheNewVersionAndHandsTheDownloadToTheInstaller() throws Exception {
		Login login = openLogin();
		// With the settings StandIn starts with, no update dialog appears and the button is
		// usable.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(login.findViewById(R.id.button1).isEnabled());

		// Changing VERSION in the first settings row to 1.1 makes the next Login show a dialog
		// whose message contains 1.1.
		standIn.store.table("settings").get(0).put("VERSION", "1.1");
		login = openLogin();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The install intent is taken from the application's started-activity queue, not from
		// Login's.
		waitUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The bytes at the intent's data path must equal target/app.ap_ exactly.
		assertArrayEquals(Files.readAllBytes(Paths.get("target/app.ap_")),
				Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void logInSetsTheSessionSavesItAndOpensMain() throws Exception {
		Login login = openLogin();
		// A wrong password gives no started intent, because logIn's wait ended with the button
		// turning back on.
		assertNull(logIn(login, "zhangsan", "wrong"));
		assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.fuwuqipath)).setText("127.0.0.1:1");
		login.findViewById(R.id.button1).performClick();
		waitUntil(() -> "连接超时，请确认服务器是否正确！".equals(ShadowToast.getTextOfLatestToast()));

		// without 记住密码 the password is not kept
		assertNotNull(logIn(login, "zhangsan", "123456"));
		// The pz preferences keep loginpwd empty when the remember box was off.
		assertEquals("", login.getSharedPreferences("pz", Context.MODE_PRIVATE).getString("loginpwd", ""));

		login = openLogin();
		((CheckBox) login.findViewById(R.id.checkBox111)).setChecked(true);
		Intent main = logIn(login, "zhangsan", "123456");
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertEquals("1001", commbase.empid);
		assertEquals("第一中学", commbase.deptname);
		assertEquals("t1001a7", commbase.token);
		// connected() is true because logIn waited for the new engine before returning.
		assertTrue(app().getEngine().connected());
		SharedPreferences pz = login.getSharedPreferences("pz", Context.MODE_PRIVATE);
		assertEquals("zhangsan", pz.getString("loginname", ""));

		// 记住密码: the next start fills name and password
		Login again = openLogin();
		assertEquals("zhangsan", ((EditText) again.findViewById(R.id.txtloginid)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.txtloginpwd)).getText().toString());
		// 自动登录: the next start logs in by itself once the update check finds nothing new
		((CheckBox) again.findViewById(R.id.checkBox222)).setChecked(true);
		// Checking the auto log-in box disables the remember box.
		assertFalse(again.findViewById(R.id.checkBox111).isEnabled());
		// empid is cleared so that the wait below can recognise the automatic log-in by empid
		// becoming 1001 again.
		commbase.empid = "";
		Login auto = Robolectric.setupActivity(Login.class);
		waitUntil(() -> "1001".equals(commbase.empid) && shadowOf(auto).getNextStartedActivity() != null);
	}

	@Test
	public void mainOpensWhileTheChatServerIsSlowToAnswer() throws Exception {
		try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) { // takes the connection, answers nothing
			// Only the chat port moves to the silent socket. SOAP still reaches StandIn, so the
			// log-in itself succeeds.
			System.setProperty("chat.port", String.valueOf(silent.getLocalPort()));
			Login login = openLogin();
			((EditText) login.findViewById(R.id.fuwuqipath)).setText(standIn.address());
			((EditText) login.findViewById(R.id.txtloginid)).setText("zhangsan");
			((EditText) login.findViewById(R.id.txtloginpwd)).setText("123456");
			// The time from the click to Main starting must stay under 5 s, so Main does not wait
			// for the chat answer.
			long start = System.currentTimeMillis();
			login.findViewById(R.id.button1).performClick();
			waitUntil(() -> shadowOf(login).getNextStartedActivity() != null);
			assertTrue(System.currentTimeMillis() - start < 5000); // the log-on waits 10 s for its answer
			// The chat failure is still reported later, as a toast, after Main has opened.
			waitUntil(() -> "无法连接聊天服务器".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void parentLogInFetchesTheChildAccount() throws Exception {
		Intent main = logIn(openLogin(), "wangma", "123456");
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		// 2001 and xiaoming come from the child's row in StandIn's users table, which wangma's row
		// names through SONEMPID.
		assertEquals("2001", commbase.sonempid);
		assertEquals("xiaoming", commbase.sonloginid);
	}

	@Test
	public void chatMessageWithNoWindowOpenRaisesTheNotification() throws Exception {
		logIn(openLogin(), "zhangsan", "123456");
		app().getuserbyid("1002");
		ChatPeer lisi = new ChatPeer("1002");
		// The 1002 peer sends one newline-ended text to 1001 while no chat window is open.
		lisi.engine.getCustomizeOutter().send("1001", 0, "你好\n".getBytes(StandardCharsets.UTF_8));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected. Its intent opens the chat with 1002 and carries
		// mname 0, whereas the groups check in chatTabListsFriendsAndGroupsWithUnreadCounts
		// expects 1 for a group.
		waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新的消息", n.tickerText.toString());
		Intent chat = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatDetailActvity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1002", chat.getStringExtra("uid"));
		assertEquals("李四", chat.getStringExtra("fname"));
		assertEquals("0", chat.getStringExtra("mname"));
		// Only the peer is closed here; the test's own engine is closed by stopStandIn.
		lisi.engine.Close();
	}

	TextView label(TabHost host, String tag) {
		// The indicator view comes from the tab spec's shadow, and its tab_label TextView is
		// returned.
		return (TextView) shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.tab_label);
	}

	@Test
	public void mainHasFourTabsThatFlingsAndTheMenuMove() {
		signIn("zhangsan");
		Main main = Robolectric.setupActivity(Main.class);
		TabHost host = main.getTabHost();
		String[] tags = { "xinwennew", "talk", "yingyong", "myself" };
		String[] labels = { "通知", "聊天", "应用", "个人信息" };
		Class<?>[] screens = { TongZhi.class, TalkMain.class, Home.class, PersonalInformationMain.class };
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], label(host, tags[i]).getText().toString());
			assertEquals(screens[i].getName(), shadowOf(shadowOf(host).getSpecByTag(tags[i])).getContentAsIntent().getComponent().getClassName());
		}
		// The current tab's label is drawn in #23AC3A and the others in black, as the checks after
		// the first fling confirm.
		assertEquals(Color.parseColor("#23AC3A"), label(host, "xinwennew").getCurrentTextColor());

		fling(main, 100, 400); // left to right from the first tab wraps to the last
		assertEquals("myself", host.getCurrentTabTag());
		assertEquals(Color.parseColor("#23AC3A"), label(host, "myself").getCurrentTextColor());
		assertEquals(Color.BLACK, label(host, "xinwennew").getCurrentTextColor());
		fling(main, 400, 100); // right to left from the last wraps to the first
		assertEquals("xinwennew", host.getCurrentTabTag());
		fling(main, 400, 100);
		assertEquals("talk", host.getCurrentTabTag());

		// at the chat server that leaves out the apps tab, the personal tab is the last
		commbase.tackString = "203.0.113.216";
		// With tabs xinwennew, talk and myself, a left-to-right fling from the first tab wraps to
		// myself, and a second one steps back to talk.
		Main three = Robolectric.setupActivity(Main.class);
		fling(three, 100, 400);
		assertEquals("myself", three.getTabHost().getCurrentTabTag());
		fling(three, 100, 400);
		assertEquals("talk", three.getTabHost().getCurrentTabTag());
		// Restores the tackString value that signIn set.
		commbase.tackString = "203.0.113.10";

		// Menu.FIRST opens SheZhi, and Menu.FIRST + 1 finishes Main.
		shadowOf(main).clickMenuItem(Menu.FIRST);
		assertEquals(SheZhi.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		assertTrue(main.isFinishing());
	}

	private static void fling(Main main, float fromX, float toX) {
		// A down, a move at the midpoint and an up, all at y 300, spread over 100 ms. The tests
		// move 300 pixels in either direction.
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void noticesPageElevenAtATimeNewestFirstAndBackTwiceLeaves() throws Exception {
		signIn("zhangsan");
		TongZhi screen = Robolectric.setupActivity(TongZhi.class);
		ListView list = (ListView) screen.findViewById(R.id.tongzhi_listView);
		// Twelve rows are eleven notices plus the load-more button at position 11, as the button
		// check below confirms.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 12);
		assertEquals("期末总结会", title(list, 0));
		Button more = (Button) list.getAdapter().getView(11, null, list);
		assertEquals("加载更多数据", more.getText().toString());
		more.performClick();
		waitUntil(() -> list.getCount() == 14);
		assertEquals("开学典礼安排", title(list, 12));

		// Row 0 holds the newest notice, so clicking it opens TZ013 with type TONGZHI.
		shadowOf(list).performItemClick(0);
		Intent show = shadowOf(screen).getNextStartedActivity();
		assertEquals("TONGZHI", show.getStringExtra("type"));
		assertEquals("TZ013", show.getStringExtra("id"));

		// The first back press only shows the toast; the second one ends the process, which
		// assertExits catches.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertExits(() -> screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tongzhi_list_txt_title)).getText().toString();
	}

	@Test
	public void appsTabShowsTheTilesOfTheUsersTypeWithTheirCounts() throws Exception {
		signIn("zhangsan");
		Home home = Robolectric.setupActivity(Home.class);
		GridView grid = (GridView) home.findViewById(R.id.home_gridview);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals("5", commbase.dygg); // seven announcements, two of them read
		// Tile 0 is the announcements tile. Its count sits in the second child of the image
		// button's parent frame.
		android.view.View gsgg = grid.getAdapter().getView(0, null, grid);
		android.view.ViewGroup frame = (android.view.ViewGroup) gsgg.findViewById(R.id.homelist_imagebutton).getParent();
		assertEquals("5", ((TextView) frame.getChildAt(1)).getText().toString());
		gsgg.findViewById(R.id.homelist_imagebutton).performClick();
		assertEquals(GSGG.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Tile 8, the last of nine, opens CLGL.
		grid.getAdapter().getView(8, null, grid).findViewById(R.id.homelist_imagebutton).performClick();
		assertEquals(CLGL.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// A student account sees a single tile, which opens CJCX.
		signIn("xiaoming");
		Home student = Robolectric.setupActivity(Home.class);
		GridView one = (GridView) student.findViewById(R.id.home_gridview);
		waitUntil(() -> one.getAdapter() != null);
		assertEquals(1, one.getAdapter().getCount());
		one.getAdapter().getView(0, null, one).findViewById(R.id.homelist_imagebutton).performClick();
		assertEquals(CJCX.class.getName(), shadowOf(student).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chatTabListsFriendsAndGroupsWithUnreadCounts() throws Exception {
		logIn(openLogin(), "zhangsan", "123456");
		TalkMain talk = Robolectric.setupActivity(TalkMain.class);
		assertEquals("我的好友", ((TextView) shadowOf(shadowOf(talk.getTabHost()).getSpecByTag("NewsOne")).getIndicatorAsView()
				.findViewById(R.id.tab_label)).getText().toString());
		HaoYou friends = Robolectric.setupActivity(HaoYou.class);
		ListView list = (ListView) friends.findViewById(R.id.talk_listview);
		// At the start, 李四 is the only friend in zhangsan's list.
		assertEquals(1, list.getCount());
		assertEquals("李四", row(list, 0, R.id.username));

		ChatPeer lisi = new ChatPeer("1002");
		lisi.engine.getCustomizeOutter().send("1001", 0, "在吗\n".getBytes(StandardCharsets.UTF_8));
		// Once the message arrives, the friend row's second line shows the unread prefix followed
		// by the text.
		waitUntil(() -> row(list, 0, R.id.userqm).startsWith("[1条未读] 在吗"));
		shadowOf(list).performItemClick(0);
		Intent chat = shadowOf(friends).getNextStartedActivity();
		assertEquals("1002", chat.getStringExtra("uid"));
		assertEquals("0", chat.getStringExtra("mname"));
		lisi.engine.Close();

		// Adding G02 both to the application's group id list and to the groups table makes a
		// second group row appear after 教师群.
		app().addqidList.add("G02");
		standIn.store.table("groups").add(new java.util.HashMap<>(java.util.Map.of("ID", "G02", "NAME", "班主任群")));
		QunYou groups = Robolectric.setupActivity(QunYou.class);
		ListView glist = (ListView) groups.findViewById(R.id.talk_listview);
		assertEquals(2, glist.getCount());
		assertEquals("教师群", row(glist, 0, R.id.username));
		assertEquals("班主任群", row(glist, 1, R.id.username));
		shadowOf(glist).performItemClick(0);
		assertEquals("1", shadowOf(groups).getNextStartedActivity().getStringExtra("mname"));
	}

	@Test
	public void personalTabShowsAddressBookAndSettingsByType() {
		signIn("zhangsan");
		PersonalInformationMain me = Robolectric.setupActivity(PersonalInformationMain.class);
		GridView grid = (GridView) me.findViewById(R.id.home_gridview);
		// A teacher sees two tiles, the address book and settings; the student account sees one.
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.homelist_imagebutton).performClick();
		assertEquals(TongXunLu.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.homelist_imagebutton).performClick();
		assertEquals(SheZhi.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

		signIn("xiaoming");
		PersonalInformationMain student = Robolectric.setupActivity(PersonalInformationMain.class);
		assertEquals(1, ((GridView) student.findViewById(R.id.home_gridview)).getAdapter().getCount());
	}
}
