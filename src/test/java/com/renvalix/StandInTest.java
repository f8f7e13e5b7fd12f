/*
 * Shared setup for the screen tests. Before each test a new StandIn is started, and the static
 * session address in commbase, the chat system properties and the HTTP proxy are pointed at it; a
 * fresh DBHelper is also installed. After each test, any chat engine left on the application is
 * closed and StandIn is stopped. The helpers drive screens as a user would, by typing, clicking
 * and picking. waitUntil pumps Robolectric's main looper between checks, because replies posted
 * from background work reach the views only when that looper is idled.
 */
package com.renvalix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.model.commbase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StandIn;

/** Base of the screen tests: a fresh stand-in on loopback, and the app's session pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	/**
	 * Replaced before every test, so nothing in it carries over between tests.
	 */
	protected StandIn standIn;

	@Before
	public void startStandIn() throws Exception {
		standIn = StandIn.start(0, 0);
		// commbase fields are static and outlive a test, so the address is set again here each
		// time to keep an earlier test's value from leaking in.
		commbase.jiekouipString = standIn.address();
		System.setProperty("chat.host", "127.0.0.1");
		System.setProperty("chat.port", String.valueOf(standIn.chat.port()));
		// the update check's fixed host reaches the stand-in through the proxy setting
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
		commbase.msghHelper = new com.renvalix.db.DBHelper(org.robolectric.RuntimeEnvironment.getApplication(), 1);
	}

	@After
	public void stopStandIn() throws Exception {
		com.renvalix.talk.ChatApplication app = (com.renvalix.talk.ChatApplication) org.robolectric.RuntimeEnvironment.getApplication();
		// The engine is closed and cleared so that the next test's log-in makes a new one. logIn
		// relies on seeing a different engine object to know that the chat log-on has finished.
		if (app.getEngine() != null) {
			app.getEngine().Close();
			app.setEngine(null);
		}
		standIn.stop();
	}

	/** Opens Login and waits for its update check to end. */
	protected Login openLogin() throws InterruptedException {
		Login login = org.robolectric.Robolectric.setupActivity(Login.class);
		// If the button never turns on, waitUntil throws after 15 seconds.
		waitUntil(() -> login.findViewById(R.id.button1).isEnabled());
		return login;
	}

	/**
	 * Logs in through the Login screen itself. It returns the intent of the next screen started,
	 * or null when the attempt ended with the login button enabled again, as after refused
	 * credentials.
	 */
	protected android.content.Intent logIn(Login login, String name, String password) throws InterruptedException {
		((android.widget.EditText) login.findViewById(R.id.fuwuqipath)).setText("http://" + standIn.address() + "/");
		((android.widget.EditText) login.findViewById(R.id.txtloginid)).setText(name);
		((android.widget.EditText) login.findViewById(R.id.txtloginpwd)).setText(password);
		com.renvalix.talk.ChatApplication app = (com.renvalix.talk.ChatApplication) login.getApplication();
		// The engine present before the click is kept so that the later wait can tell a new one
		// from it.
		Object engine = app.getEngine();
		login.findViewById(R.id.button1).performClick();
		android.content.Intent[] started = new android.content.Intent[1];
		// Each check takes the next started intent and stores it in the one-slot array, since a
		// lambda cannot assign a local. The wait ends on either an intent or a re-enabled button,
		// whichever comes first.
		waitUntil(() -> (started[0] = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity()) != null
				|| login.findViewById(R.id.button1).isEnabled());
		if (started[0] != null) { // the chat log-on runs on its own thread
			// This wait ends when the application holds an engine that is non-null and is not the
			// one seen before the click.
			waitUntil(() -> app.getEngine() != null && app.getEngine() != engine);
		}
		return started[0];
	}

	/** A context-menu choice on a list row, as a long press makes it. */
	protected static android.view.MenuItem menuItem(int id, android.widget.ListView list, int position) {
		// The row view is built fresh from the adapter, and the position is passed both as the
		// position and as the id.
		android.view.ContextMenu.ContextMenuInfo info = new android.widget.AdapterView.AdapterContextMenuInfo(
				list.getAdapter().getView(position, null, list), position, position);
		// A dynamic proxy implements MenuItem with only getItemId and getMenuInfo answering. Every
		// other method returns null, so a screen calling a MenuItem method with a primitive return
		// type would get a NullPointerException from the proxy.
		return (android.view.MenuItem) java.lang.reflect.Proxy.newProxyInstance(StandInTest.class.getClassLoader(),
				new Class<?>[] { android.view.MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? id
						: method.getName().equals("getMenuInfo") ? info : null);
	}

	/** The session fields as a login of that user leaves them. */
	protected void signIn(String loginid) {
		// The user row is found by LOGINID in StandIn's users table, and the session fields are
		// copied from its columns.
		Map<String, String> u = standIn.store.first("users", "LOGINID", loginid);
		commbase.empid = u.get("EMPID");
		commbase.token = u.get("TOKEN");
		commbase.yhname = u.get("NAME");
		commbase.deptid = u.get("DEPARTMENT");
		commbase.deptname = u.get("DEPTNAME");
		commbase.photobast64 = u.get("PHOTO");
		commbase.loginid = u.get("LOGINID");
		commbase.loginid2 = u.get("LOGINID2");
		commbase.type = u.get("TYPE");
		commbase.pwdstring = u.get("PASSWORD");
		// These two are fixed values, not taken from the user row; StartTest changes tackString to
		// switch Main to its three-tab layout.
		commbase.tackString = "203.0.113.10";
		commbase.gongwenString = "www.portal.example";
		Map<String, String> son = standIn.store.first("users", "EMPID", u.get("SONEMPID"));
		// When no row matches SONEMPID, both child fields become empty strings rather than null.
		commbase.sonempid = son == null ? "" : son.get("EMPID");
		commbase.sonloginid = son == null ? "" : son.get("LOGINID");
	}

	/** A SOAP call through the app's own client. */
	protected String soap(String method, String... namesAndValues) {
		// The varargs alternate name and value. For example, soap("M", "a", "1", "b", "2") sends
		// names [a, b] and values [1, 2]. An odd count makes namesAndValues[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		java.util.List<String> names = new java.util.ArrayList<String>();
		java.util.List<String> values = new java.util.ArrayList<String>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			names.add(namesAndValues[i]);
			values.add(namesAndValues[i + 1]);
		}
		// The URL is built from commbase.jiekouipString, so the call reaches the same StandIn that
		// the screens use.
		return commbase.GetWebServiceDate("http://ns.example/", method, names, values,
				"http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
	}

	/** Runs action and expects it to end the process (System.exit), which is stopped here. */
	protected static void assertExits(Runnable action) {
		// A local exception type marks the exit, so only the refusal raised here is caught and any
		// other SecurityException propagates.
		class Exit extends SecurityException {
		}
		SecurityManager old = System.getSecurityManager();
		// checkPermission allows everything, because the default SecurityManager would refuse much
		// of what the test and Robolectric do. Only checkExit refuses, by throwing, which stops
		// System.exit before the JVM ends.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit();
			}
		});
		try {
			action.run();
			// Reached only if action returned normally. The AssertionError is not an Exit, so it
			// escapes the catch, while finally still restores the previous manager.
			throw new AssertionError("the program did not end");
		} catch (Exit expected) {
			// ended
		} finally {
			System.setSecurityManager(old);
		}
	}

	protected static String row(android.widget.ListView list, int row, int id) {
		// The row view is built afresh from the adapter rather than taken from the list's
		// children, so it works without a layout pass.
		return ((android.widget.TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	protected static void more(android.widget.ListView list) {
		// The last adapter position is taken to be the load-more button; tap ignores it if it is
		// disabled.
		tap(list.getAdapter().getView(list.getCount() - 1, null, list));
	}

	/** The list view has been told of every change to its rows (else its next layout throws). */
	protected static void assertInStep(android.widget.AdapterView<?> list) {
		// AdapterView.getCount is the count the view recorded at its last data-change notice,
		// while the adapter's getCount is live. A mismatch therefore means the adapter changed
		// without notifyDataSetChanged.
		org.junit.Assert.assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	/** A user's tap: a disabled view takes none. */
	protected static void tap(android.view.View view) {
		if (view.isEnabled()) {
			view.performClick();
		}
	}

	protected static void idle() {
		// Runs the tasks already due on the main looper.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected static void ok(android.app.AlertDialog dialog) {
		// Idling after the click lets work posted by the button's listener run before the caller
		// checks.
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The dialog that the screen's onCreateDialog(id, args) makes, shown. (Robolectric's
	 * showDialog(id, args) asks only onCreateDialog(id), so the date and time buttons' own call
	 * shows nothing here.)
	 */
	protected static android.app.Dialog dialog(android.app.Activity screen, int id, Object... args) {
		// args are key and Integer value pairs, stored as ints. For example, "year", 2026,
		// "month", 0 gives year=2026 and month=0. A key that is not a String, or a value that is
		// not an Integer, throws ClassCastException.
		android.os.Bundle bundle = new android.os.Bundle();
		for (int i = 0; i < args.length; i += 2) {
			bundle.putInt((String) args[i], (Integer) args[i + 1]);
		}
		// Calls the two-argument onCreateDialog by reflection. The dialog is then shown, so that
		// AlertDialog buttons exist for getButton.
		android.app.Dialog d = org.robolectric.util.ReflectionHelpers.callInstanceMethod(screen, "onCreateDialog",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, id),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, bundle));
		d.show();
		return d;
	}

	/**
	 * Selects a spinner item as a user's pick does. (Robolectric's setSelection(int) tells the
	 * listener twice, once at once and once after layout; setSelection(int, false) tells it once.)
	 * A disabled spinner takes no pick.
	 */
	protected static void select(Object screen, int spinner, int position) {
		// Looks up the spinner in either an activity's window or a dialog's window; any other
		// screen type fails the cast.
		android.view.View root = screen instanceof android.app.Activity ? ((android.app.Activity) screen).getWindow().getDecorView()
				: ((android.app.Dialog) screen).getWindow().getDecorView();
		android.widget.Spinner picker = (android.widget.Spinner) root.findViewById(spinner);
		if (picker.isEnabled()) {
			picker.setSelection(position, false);
		}
		// idle runs even when the spinner was disabled, so any posted work still settles.
		idle();
	}

	/** Runs the main looper until the condition holds (the screens post their replies there). */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Each pass idles the looper before testing the condition, so a condition that pending
		// work makes true returns without sleeping. The 20 ms sleep between passes gives
		// background threads time to make progress.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
