package com.renvalix.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.mivetec.es.communicate.common.Consts;
import com.mivetec.es.communicate.framework.impl.BasicOutter;
import com.mivetec.es.communicate.framework.impl.RapidPassiveEngine;
import com.mivetec.es.communicate.proto.RespLogon;
import com.model.Group;
import com.model.commbase;
import com.renvalix.ChatPeer;
import com.renvalix.R;
import com.renvalix.StandInTest;
import com.renvalix.db.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The chat engine against the chat stand-in: the app's user (CustomizeHandlerImpl) and a second user. */
public class ChatEngineTest extends StandInTest {
	/**
	 * The application under test; logOnApp registers the engine on it so app methods such as
	 * getuserbyid and getEngine use that connection.
	 */
	ChatApplication app;
	RapidPassiveEngine appEngine;
	/**
	 * The second user's peer, closed after each test if one was made.
	 */
	ChatPeer lisi;

	@Before
	public void setUpApp() {
		app = (ChatApplication) RuntimeEnvironment.getApplication();
		// The handler and unreadRows reach the database through this static, so it must be set
		// before any engine logs on.
		commbase.msghHelper = new DBHelper(app, 1);
	}

	@After
	public void closeEngines() {
		if (appEngine != null) {
			appEngine.Close();
		}
		if (lisi != null) {
			lisi.engine.Close();
		}
	}

	/** The app's chat logon, as Login.talserlogin joins it. */
	RapidPassiveEngine logOnApp(String empid) {
		// Only id 1001 maps to its own account; every other id signs in as the second user.
		signIn(empid.equals("1001") ? "zhangsan" : "lisi");
		RapidPassiveEngine engine = new RapidPassiveEngine();
		engine.setHeartBeatSpanInSecs(15);
		engine.setWaitResponseTimeoutInSecs(10);
		// A logon result of 0 means accepted; anything else fails the test here.
		RespLogon resp = engine.initialize(empid, "", "203.0.113.10", commbase.tackport, new CustomizeHandlerImpl(app), app);
		assertEquals(0, resp.getLogonResult());
		// The engine is registered on the app before the listeners and the sends, so the app-side
		// calls that follow use it.
		app.setEngine(engine);
		BasicOutter bo = (BasicOutter) engine.getBasicOutter();
		bo.addKickedOutListener(sender -> app.showMessage("被其他用户踢出，下线"));
		bo.addPushedOutListener(sender -> app.showMessage("账号在别处登录，下线"));
		engine.getCustomizeOutter().send(commbase.empid, 99, "0".getBytes());
		engine.getCustomizeOutter().send(14, "0".getBytes());
		engine.getCustomizeOutter().send(69, "2".getBytes());
		appEngine = engine;
		return engine;
	}

	/**
	 * Counts only this user's rows for the given friend or group id that are still marked unread
	 * ('0').
	 */
	int unreadRows(String friend) {
		return commbase.msghHelper.getmessage("select * from message where myid=? and friendid=? and ifread='0'",
				new String[] { commbase.empid, friend }).size();
	}

	@Test
	public void logonConnectsOnlyAKnownUserAndCloseEndsIt() {
		RapidPassiveEngine engine = logOnApp("1001");
		assertTrue(engine.connected());
		engine.Close();
		assertFalse(engine.connected());

		RapidPassiveEngine stranger = new RapidPassiveEngine();
		// An unknown id gets a nonzero result and no connection.
		assertNotEquals(0, stranger.initialize("9999", "", "203.0.113.10", 0, new CustomizeHandlerImpl(app), app).getLogonResult());
		assertFalse(stranger.connected());
		stranger.Close();

		// With the chat.port property set to 1, initialize returns null rather than a logon
		// response.
		System.setProperty("chat.port", "1");
		RapidPassiveEngine nowhere = new RapidPassiveEngine();
		assertNull(nowhere.initialize("1001", "", "203.0.113.10", 0, new CustomizeHandlerImpl(app), app));
		assertFalse(nowhere.connected());
	}

	@Test
	public void messageReachesTheAppLiveAndAfterBeingOffline() throws Exception {
		logOnApp("1001");
		lisi = new ChatPeer("1002");
		lisi.engine.getCustomizeOutter().send("1001", 0, "你好\n".getBytes(StandardCharsets.UTF_8));
		// The message arrives on the engine's own thread, so the test polls the table until the
		// row appears.
		waitUntil(() -> unreadRows("1002") == 1);
		assertEquals(1, app.getcountchatforuser("1002"));
		assertEquals("你好\n", app.getLastChatInfoOfUser("1002").getContent());

		appEngine.Close();
		lisi.engine.getCustomizeOutter().send("1001", 0, "[yxt]在吗\n".getBytes(StandardCharsets.UTF_8));
		waitUntil(() -> standIn.store.table("offline").size() == 1);
		logOnApp("1001");
		waitUntil(() -> unreadRows("1002") == 2);
		assertEquals(2, app.getcountchatforuser("1002"));
		// After logon again the stored message is delivered; the "[yxt]" prefix is removed from
		// the content and the offline table is emptied.
		assertEquals("在吗\n", app.getLastChatInfoOfUser("1002").getContent());
		assertTrue(standIn.store.table("offline").isEmpty());
	}

	@Test
	public void userAndGroupComeFromTheServer() {
		logOnApp("1001");
		assertEquals("李四", app.getuserbyid("1002").getName());
		assertFalse(app.getuserbyid("1002").isOnline());
		Group group = app.getgroupbyid("G01");
		assertEquals("教师群", group.getName());
		assertEquals(List.of("1001", "1002"), group.getMembers());
	}

	@Test
	public void groupBroadcastReachesTheOtherMembersNotTheSender() throws Exception {
		logOnApp("1001");
		lisi = new ChatPeer("1002");
		app.getuserbyid("1002"); // a round trip: the 99 echo is queued before anything later
		lisi.engine.getGroupOutter().broadcast("G01", 0, "开会\n".getBytes(StandardCharsets.UTF_8),
				Consts.ActionTypeOnChannelIsBusy.CONTINUE);
		waitUntil(() -> unreadRows("G01") == 1);
		assertEquals("1002", app.getLastChatInfoOfUser("G01").getFrom());
		// The broadcast skips its sender, so the peer's received list stays empty.
		assertTrue(lisi.got.isEmpty());
	}

	@Test
	public void aDroppedConnectionIsRebuiltAndLoggedOnAgain() throws Exception {
		RapidPassiveEngine engine = logOnApp("1001");
		engine.setInterval(100);
		java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
		engine.addConnectionInterruptedListener(e -> events.add("interrupted"));
		engine.addRelogonCompletedListener(e -> events.add("relogon"));
		waitUntil(() -> standIn.chat.isOnline("1001"));
		standIn.chat.dropLine("1001");
		waitUntil(() -> events.contains("relogon"));
		// Each listener fires once, interruption first and then the completed logon.
		assertEquals(List.of("interrupted", "relogon"), events);
		assertTrue(engine.connected());
		// After logon again the same engine serves requests.
		assertEquals("李四", app.getuserbyid("1002").getName());
	}

	@Test
	public void pushedOutAndKickedOutCloseTheEngineAndTellTheUser() throws Exception {
		logIn(openLogin(), "zhangsan", "123456"); // Login's own listeners tell the user
		RapidPassiveEngine first = app.getEngine();
		// A second logon with the same id pushes the app's engine out.
		ChatPeer again = new ChatPeer("1001");
		waitUntil(() -> "账号在别处登录，下线".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(first.connected());
		assertTrue(again.engine.connected());
		HaoYou friends = Robolectric.setupActivity(HaoYou.class); // the chat tab opens without asking the closed engine
		assertEquals(0, ((ListView) friends.findViewById(R.id.talk_listview)).getCount());

		lisi = new ChatPeer("1002");
		((BasicOutter) lisi.engine.getBasicOutter()).kickOut("1001");
		logIn(openLogin(), "zhangsan", "123456");
		RapidPassiveEngine kicked = app.getEngine();
		((BasicOutter) lisi.engine.getBasicOutter()).kickOut("1001");
		waitUntil(() -> "被其他用户踢出，下线".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(kicked.connected());
		again.engine.Close();
	}
}
