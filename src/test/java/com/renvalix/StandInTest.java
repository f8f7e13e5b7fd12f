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
	protected StandIn standIn;

	@Before
	public void startStandIn() throws Exception {
		standIn = StandIn.start(0, 0);
		commbase.jiekouipString = standIn.address();
		System.setProperty("chat.host", "127.0.0.1");
		System.setProperty("chat.port", String.valueOf(standIn.chat.port()));
	}

	@After
	public void stopStandIn() throws Exception {
		standIn.stop();
	}

	/** The session fields as a login of that user leaves them. */
	protected void signIn(String loginid) {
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
	}

	/** A SOAP call through the app's own client. */
	protected String soap(String method, String... namesAndValues) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		java.util.List<String> values = new java.util.ArrayList<String>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			names.add(namesAndValues[i]);
			values.add(namesAndValues[i + 1]);
		}
		return commbase.GetWebServiceDate("http://ns.example/", method, names, values,
				"http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
	}

	/** Runs the main looper until the condition holds (the screens post their replies there). */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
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
