/*
 * Drives the chat screens under Robolectric with the app logged in as user 1001, while ChatPeer
 * objects act as other users and send and receive through their own engines. Each test logs in
 * first, then opens the screen under test by Intent or setupActivity and acts through its views
 * and context menus. Results are checked in the UI (list rows, toasts, started activities) and in
 * side effects: rows in commbase.msghHelper's local tables, lines a peer received, or rows in
 * standIn.store. Delivery runs asynchronously, so most checks wait on a condition instead of
 * asserting straight after an action.
 */
package com.renvalix.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.model.OfflineMessage;
import com.model.commbase;
import com.renvalix.ChatPeer;
import com.renvalix.R;
import com.renvalix.StandInTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chat screens with two users on the stand-ins: the app's user 张三 (1001) and a peer. */
public class ChatScreensTest extends StandInTest {
	/**
	 * Every peer made through peer(), so that closePeers can shut its engine; a ChatPeer built
	 * with new directly would not be closed.
	 */
	final List<ChatPeer> peers = new ArrayList<>();

	/**
	 * Runs after each test and closes every registered peer's engine, so no peer of one test is
	 * still connected when the next one starts.
	 */
	@After
	public void closePeers() {
		for (ChatPeer p : peers) {
			p.engine.Close();
		}
	}

	/**
	 * The running Robolectric application cast to ChatApplication; tests read getuserbyid,
	 * getgroupbyid and the add/del id lists from it.
	 */
	ChatApplication app() {
		return (ChatApplication) RuntimeEnvironment.getApplication();
	}

	ChatPeer peer(String empid) {
		ChatPeer p = new ChatPeer(empid);
		peers.add(p);
		return p;
	}

	void logInApp() throws Exception {
		logIn(openLogin(), "zhangsan", "123456");
		app().getuserbyid("1001"); // a round trip: the logon's own notices are in
	}

	/**
	 * Payloads for the peers' engines are encoded as UTF-8 explicitly, because the chat texts are
	 * Chinese and the platform default charset must not decide the bytes.
	 */
	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The tests pass mname "0" with a user id (1002) and "1" with a group id (G01), with fname as
	 * the title to show.
	 */
	ChatDetailActvity window(String uid, String name, String mname) {
		Intent intent = new Intent(app(), ChatDetailActvity.class).putExtra("uid", uid).putExtra("fname", name).putExtra("mname", mname);
		return Robolectric.buildActivity(ChatDetailActvity.class, intent).setup().get();
	}

	/**
	 * Sending happens on the click, and the callers check the list count straight after it, so
	 * they rely on the window adding the sent row synchronously.
	 */
	void send(ChatDetailActvity window, String text) {
		((EditText) window.findViewById(R.id.inputEt)).setText(text);
		window.findViewById(R.id.sendButton).performClick();
	}

	/**
	 * For a group chat, friend is the group id, which is how the group test checks which
	 * conversation a message was filed under.
	 */
	int rows(String friend) {
		return commbase.msghHelper.getmessage("select * from message where myid=? and friendid=?", new String[] { "1001", friend }).size();
	}

	@Test
	public void chatWithAFriendBothWaysAndOffline() throws Exception {
		logInApp();
		ChatPeer lisi = peer("1002");
		// The first message arrives before any window is open; the wait on rows makes sure it is
		// in the local table, so the window must load it from there when opened.
		lisi.engine.getCustomizeOutter().send("1001", 0, utf8("早上好\n"));
		waitUntil(() -> rows("1002") == 1);
		ChatDetailActvity window = window("1002", "李四", "0");
		ListView list = (ListView) window.findViewById(R.id.chat_listview);
		// The trailing newline is kept as part of the stored and shown text.
		assertEquals("早上好\n", row(list, 0, R.id.chat_list_txt_count));
		lisi.engine.getCustomizeOutter().send("1001", 0, utf8("在吗\n"));
		// This message arrives while the window is open, so the list must grow live from 1 to 2
		// rows without reopening.
		waitUntil(() -> list.getCount() == 2);
		assertTrue(row(list, 1, R.id.chat_list_txt_title).startsWith("李四("));
		send(window, "收到");
		assertEquals(3, list.getCount());
		// A peer's received lines read "sender type text"; the window appended the newline to the
		// typed "收到".
		waitUntil(() -> lisi.got.contains("1001 0 收到\n"));
		// Two incoming rows and one sent row make 3.
		assertEquals(3, rows("1002"));
		// away from the window and back: what arrives then still shows
		org.robolectric.android.controller.ActivityController<ChatDetailActvity> again = Robolectric.buildActivity(ChatDetailActvity.class,
				window.getIntent()).setup();
		// The recreated window goes through a full pause/stop/restart/start/resume cycle before
		// the next message, so the live update is checked after the screen came back to the front.
		again.pause().stop().restart().start().resume();
		ListView shown = (ListView) again.get().findViewById(R.id.chat_listview);
		// The recreated window already loaded the earlier history, so the new message is measured
		// against this baseline and not against a fixed count.
		int before = shown.getAdapter().getCount();
		lisi.engine.getCustomizeOutter().send("1001", 0, utf8("回来了\n"));
		waitUntil(() -> shown.getAdapter().getCount() == before + 1);
		assertEquals("回来了\n", row(shown, before, R.id.chat_list_txt_count));
		window = again.get();

		// With peer 1002's engine closed, the next message has no online receiver and is expected
		// in the offline table under DestUserID 1002.
		lisi.engine.Close();
		send(window, "明天见");
		waitUntil(() -> standIn.store.where("offline", "DestUserID", "1002").size() == 1);
		ChatPeer back = peer("1002");
		// The new peer for 1002 sends type 14 with payload "0" and no destination, and then
		// expects exactly one line back.
		back.engine.getCustomizeOutter().send(14, utf8("0"));
		waitUntil(() -> back.got.size() == 1);
		// The reply line starts with the fixed prefix "1001 15 " (sender, type, space), and the
		// rest is parsed as OfflineMessage JSON; a different sender or type would break the
		// substring.
		String json = back.got.get(0).substring("1001 15 ".length());
		OfflineMessage kept = new com.google.gson.Gson().fromJson(json, OfflineMessage.class);
		// getInfo holds the raw text bytes, newline included, so they are decoded as UTF-8 before
		// comparing.
		assertEquals("明天见\n", new String(kept.getInfo(), StandardCharsets.UTF_8));
	}

	@Test
	public void groupChatBroadcastsToOnlineMembersAndKeepsItForTheOffline() throws Exception {
		// Member 2001 gets no peer in this test, so it is offline and the group message must be
		// kept for it; Map.of is wrapped in a HashMap to give the table a mutable row.
		standIn.store.table("groupmembers").add(new HashMap<>(Map.of("GROUPID", "G01", "EMPID", "2001")));
		logInApp();
		ChatPeer lisi = peer("1002");
		ChatDetailActvity window = window("G01", "教师群", "1");
		ListView list = (ListView) window.findViewById(R.id.chat_listview);
		send(window, "开会了");
		// Online member 1002 must see the broadcast, while 2001's copy lands in the offline table
		// with type 82 and the group id in Qunid.
		waitUntil(() -> lisi.got.contains("broadcast G01"));
		waitUntil(() -> standIn.store.where("offline", "DestUserID", "2001").size() == 1);
		assertEquals("82", standIn.store.first("offline", "DestUserID", "2001").get("InformationType"));
		assertEquals("G01", standIn.store.first("offline", "DestUserID", "2001").get("Qunid"));

		lisi.engine.getCustomizeOutter().send("1001", 99, utf8("0")); // a second notice registers no second receiver
		// The pause gives the app time to handle the type-99 notice before the broadcast, so a
		// second receiver would already be in place.
		Thread.sleep(300);
		lisi.engine.getGroupOutter().broadcast("G01", 0, utf8("好的\n"), com.mivetec.es.communicate.common.Consts.ActionTypeOnChannelIsBusy.CONTINUE);
		waitUntil(() -> list.getCount() == 2);
		// After the count reaches 2, the sleep and idle let any duplicate delivery land, so a
		// second assert of 2 catches a receiver registered twice.
		Thread.sleep(300);
		idle();
		assertEquals(2, list.getCount());
		assertTrue(row(list, 1, R.id.chat_list_txt_title).startsWith("李四("));
		assertEquals("好的\n", row(list, 1, R.id.chat_list_txt_count));
		assertEquals(2, rows("G01")); // filed under the group, not the sender
	}

	@Test
	public void settingsTabOpensItsScreensAndCountsPendingItems() throws Exception {
		logInApp();
		// A single notice of type 62 is expected to leave exactly one row in haoyouxx, which the
		// tab then counts.
		peer("2001").engine.getCustomizeOutter().send("1001", 62, utf8("小明 申请成为你的好友"));
		waitUntil(() -> commbase.msghHelper.gethaoyouxx("select * from haoyouxx", null).size() == 1);
		YouYou tab = Robolectric.setupActivity(YouYou.class);
		// The badge is the second child of the frame holding the youyouxtxx button, and it shows
		// the number of rows in haoyouxx.
		ViewGroup frame = (ViewGroup) tab.findViewById(R.id.youyouxtxx).getParent();
		assertEquals("1", ((TextView) frame.getChildAt(1)).getText().toString());
		// Buttons and target screens are paired by index; getNextStartedActivity takes each intent
		// off the queue, so each turn of the loop sees only its own click.
		int[] buttons = { R.id.youyouaddf, R.id.youyoujoing, R.id.youyouaddg, R.id.youyouxtxx };
		Class<?>[] screens = { AddFriend.class, AddGroup.class, CreateGroup.class, DCLXX.class };
		for (int i = 0; i < 4; i++) {
			tab.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void addFriendSearchesUsersAndSendsTheRequest() throws Exception {
		logInApp();
		ChatPeer xiaoming = peer("2001");
		AddFriend screen = Robolectric.setupActivity(AddFriend.class);
		ListView list = (ListView) screen.findViewById(R.id.addfriendlist);
		((EditText) screen.findViewById(R.id.addfriend_name)).setText("小");
		screen.findViewById(R.id.addfriend_cxbutton).performClick();
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
		assertEquals("小明 男", row(list, 0, R.id.friednsname));
		// Clicking row 1's view has to end in the 未找到 toast.
		list.getAdapter().getView(1, null, list).performClick();
		waitUntil(() -> "未找到".equals(ShadowToast.getTextOfLatestToast()));
		// Context item 0 on row 0 sends a type-62 line to 2001 whose text names the app's user.
		screen.onContextItemSelected(menuItem(0, list, 0));
		waitUntil(() -> xiaoming.got.contains("1001 62 张三 申请成为你的好友"));

		((EditText) screen.findViewById(R.id.addfriend_name)).setText("张三");
		screen.findViewById(R.id.addfriend_cxbutton).performClick();
		// Checked right after the second search click, before its results are waited for.
		assertInStep(list);
		waitUntil(() -> list.getCount() == 2 && row(list, 0, R.id.friednsname).startsWith("张三"));
		// Picking oneself is refused at once with a toast, and no wait is needed.
		screen.onContextItemSelected(menuItem(0, list, 0));
		assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinGroupAppliesToItsOwner() throws Exception {
		logInApp();
		ChatPeer lisi = peer("1002");
		// Peer 1002 first creates group G05 with a type-58 query, and the test expects the first
		// byte of the reply to be 0.
		assertEquals(0, lisi.engine.getCustomizeOutter().query(58, utf8("{\"ID\":\"G05\",\"Name\":\"教研群\",\"Announce\":\"\"}"))[0]);
		AddGroup screen = Robolectric.setupActivity(AddGroup.class);
		ListView list = (ListView) screen.findViewById(R.id.addfriendlist);
		((EditText) screen.findViewById(R.id.addfriend_name)).setText("群");
		screen.findViewById(R.id.addfriend_cxbutton).performClick();
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 3);
		assertEquals("教师群", row(list, 0, R.id.friednsname));
		screen.onContextItemSelected(menuItem(0, list, 0));
		// Row 0 (教师群) gives its toast at once, and nothing is sent.
		assertEquals("已进入该群", ShadowToast.getTextOfLatestToast());
		// Row 1 sends a type-64 line with G05 to its owner 1002.
		screen.onContextItemSelected(menuItem(0, list, 1));
		waitUntil(() -> lisi.got.contains("1001 64 G05"));
		// A repeated search with the same text must again show the same three rows.
		screen.findViewById(R.id.addfriend_cxbutton).performClick();
		assertInStep(list);
		waitUntil(() -> list.getCount() == 3);
	}

	@Test
	public void createGroupRefusesAnExistingIdAndListsTheNewOne() throws Exception {
		logInApp();
		CreateGroup screen = Robolectric.setupActivity(CreateGroup.class);
		((EditText) screen.findViewById(R.id.cgroupid)).setText("G01");
		((EditText) screen.findViewById(R.id.cgroupname)).setText("重复");
		// G01 already exists, so the server refuses the id and the screen shows the failure toast.
		screen.findViewById(R.id.cgroupbutton).performClick();
		waitUntil(() -> "创建失败，编号已存在".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) screen.findViewById(R.id.cgroupid)).setText("G09");
		((EditText) screen.findViewById(R.id.cgroupname)).setText("备课组");
		screen.findViewById(R.id.cgroupbutton).performClick();
		waitUntil(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new group must also be visible over SOAP, with 1001 recorded as a member.
		assertTrue(soap("getqunlist", "qunname", "备课", "tid", "0").contains("<QUNEMPID>1001</QUNEMPID>"));
		QunYou groups = Robolectric.setupActivity(QunYou.class);
		ListView list = (ListView) groups.findViewById(R.id.talk_listview);
		assertEquals("备课组", row(list, list.getCount() - 1, R.id.username));
	}

	@Test
	public void pendingItemsAreAcceptedMarkedAndDeleted() throws Exception {
		logInApp();
		ChatPeer xiaoming = peer("2001");
		// Three pending items of different kinds (types 62, 64 and 79) arrive; G07 is created
		// first so that the invitation names an existing group.
		xiaoming.engine.getCustomizeOutter().send("1001", 62, utf8("小明 申请成为你的好友"));
		xiaoming.engine.getCustomizeOutter().send("1001", 64, utf8("G01"));
		ChatPeer lisi = peer("1002");
		lisi.engine.getCustomizeOutter().query(58, utf8("{\"ID\":\"G07\",\"Name\":\"家委会\",\"Announce\":\"\"}"));
		lisi.engine.getCustomizeOutter().send("1001", 79, utf8("G07"));
		waitUntil(() -> commbase.msghHelper.gethaoyouxx("select * from haoyouxx", null).size() == 3);

		DCLXX screen = Robolectric.setupActivity(DCLXX.class);
		ListView list = (ListView) screen.findViewById(R.id.dclxx_list_dclxx);
		// Spinner position 0 lists the first kind, and its row starts as 未处理.
		assertEquals("未处理", row(list, 0, R.id.dclxxstate));
		// Accepting changes the state text synchronously, queues 2001 in addfidlist and sends a
		// type-54 line back.
		screen.onContextItemSelected(menuItem(0, list, 0)); // accept the friend request
		assertEquals("已处理", row(list, 0, R.id.dclxxstate));
		assertTrue(app().addfidlist.contains("2001"));
		waitUntil(() -> xiaoming.got.contains("1001 54 1001"));

		// Position 1 switches the list to the group applications.
		select(screen, R.id.dclxx_spinner_type, 1);
		assertEquals("小明 申请加入群教师群", row(list, 0, R.id.dclxxinfo));
		screen.onContextItemSelected(menuItem(0, list, 0)); // approve the application
		// Approving sends the applicant two lines, types 66 and 65.
		waitUntil(() -> xiaoming.got.contains("1001 66 G01"));
		assertTrue(xiaoming.got.contains("1001 65 管理员同意了你加入群教师群"));

		select(screen, R.id.dclxx_spinner_type, 2);
		assertEquals("李四 邀请加入群家委会", row(list, 0, R.id.dclxxinfo));
		screen.onContextItemSelected(menuItem(0, list, 0)); // accept the invitation
		// Accepting the invitation queues G07 in addqidList, and the group then lists two members.
		waitUntil(() -> app().addqidList.contains("G07"));
		waitUntil(() -> app().getgroupbyid("G07").getMembers().size() == 2); // the group now lists its new member too
		// Only the deleted row leaves haoyouxx (3 to 2), while the handled items stay.
		screen.onContextItemSelected(menuItem(1, list, 0)); // delete it
		assertEquals(0, list.getCount());
		assertEquals(2, commbase.msghHelper.gethaoyouxx("select * from haoyouxx", null).size());
	}

	@Test
	public void beingRemovedInvitedOrAgreedIsShownAndUpdatesTheLists() throws Exception {
		// All of 1002's actions happen before logInApp, so the invitation reaches 1001 only
		// through the logon and must still end up as the only row in haoyouxx.
		ChatPeer lisi = peer("1002");
		lisi.engine.getCustomizeOutter().query(58, utf8("{\"ID\":\"G07\",\"Name\":\"家委会\",\"Announce\":\"\"}"));
		lisi.engine.getCustomizeOutter().query(56, utf8("(1001)(G07)"));
		lisi.engine.getCustomizeOutter().send("1001", 79, utf8("G07")); // kept: 张三 is offline
		logInApp();
		waitUntil(() -> commbase.msghHelper.gethaoyouxx("select * from haoyouxx", null).size() == 1);
		assertEquals("李四 邀请加入群家委会", commbase.msghHelper.gethaoyouxx("select * from haoyouxx", null).get(0).get("infomsg"));

		ChatDetailActvity window = window("1002", "李四", "0");
		// A type-60 query naming 1001 must close the open chat with 1002, show the toast and queue
		// 1002 in delfidlist.
		lisi.engine.getCustomizeOutter().query(60, utf8("1001"));
		waitUntil(window::isFinishing);
		waitUntil(() -> "你被好友[李四]从好友列表删除".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(app().delfidlist.contains("1002"));

		HaoYou friends = Robolectric.setupActivity(HaoYou.class); // applies the queued removal
		// Once the queued removal is applied, the friends list shows no rows.
		assertEquals(0, ((ListView) friends.findViewById(R.id.talk_listview)).getCount());

		// The type-68 query with (1001)(G07) must toast the kick and queue G07 in delqidList.
		lisi.engine.getCustomizeOutter().query(68, utf8("(1001)(G07)"));
		waitUntil(() -> "你被管理员踢出[家委会]群".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(app().delqidList.contains("G07"));
		lisi.engine.getCustomizeOutter().send("1001", 63, utf8("李四 同意了你的好友申请"));
		waitUntil(() -> "李四 同意了你的好友申请".equals(ShadowToast.getTextOfLatestToast()));
		// Only the server side is checked here: 1001's membership row in G07 is gone from the
		// store.
		assertFalse(standIn.store.where("groupmembers", "GROUPID", "G07").stream().anyMatch(m -> m.get("EMPID").equals("1001")));
	}
}
