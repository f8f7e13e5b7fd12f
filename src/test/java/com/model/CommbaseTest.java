/*
 * Checks that markup in values survives a store-and-read round trip, and that both a SOAP fault
 * and an unreachable server come back as "error".
 */
package com.model;

import static org.junit.Assert.assertEquals;

import com.renvalix.StandInTest;

import org.junit.Test;

/** The SOAP client's rules that every screen rests on. */
public class CommbaseTest extends StandInTest {

	@Test
	public void valuesWithMarkupTravelBothWaysUnchanged() throws Exception {
		signIn("zhangsan");
		String text = "a<b> & \"c\" '<NewDataSet>'";
		assertEquals("ok", soap("addliuyan", "empid", "1001", "context", text, "jieshouren", "1002"));
		String reply = soap("getmyliuyan", "empid", "1002", "type", "2", "num", "6", "tid", "999999999");
		// The read reply is XML carried as text, so the value travels two escapes deep on the way
		// back and must still match exactly.
		assertEquals(text, org.dom4j.DocumentHelper.parseText(reply).getRootElement().element("Table").elementText("CONTEXT"));
	}

	@Test
	public void aFaultOrNoServerGivesError() {
		assertEquals("error", soap("nosuchmethod"));
		// Nothing listens on port 1, so the connection fails and the catch returns "error".
		commbase.jiekouipString = "127.0.0.1:1";
		assertEquals("error", soap("login", "username", "zhangsan", "userpwd", "123456"));
	}
}
