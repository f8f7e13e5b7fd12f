/*
 * Logs a second user onto its own chat engine so tests can see what the app sends. Custom
 * information is recorded as "source type text" and group broadcasts as "broadcast " plus the
 * group id. Queries get no answer.
 */
package com.renvalix;

import static org.junit.Assert.assertEquals;

import com.mivetec.es.communicate.framework.ICustomizeHandler;
import com.mivetec.es.communicate.framework.impl.RapidPassiveEngine;
import com.mivetec.es.communicate.proto.GroupMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A second chat user on its own engine, recording what reaches it. */
public class ChatPeer implements ICustomizeHandler {
	/**
	 * Copy-on-write, so the engine's callbacks and the test thread can use the list at the same
	 * time.
	 */
	public final List<String> got = new CopyOnWriteArrayList<>();
	public final RapidPassiveEngine engine = new RapidPassiveEngine();

	public ChatPeer(String empid) {
		assertEquals(0, engine.initialize(empid, "", "203.0.113.20", 0, this, null).getLogonResult());
		engine.getGroupOutter().addBroadcastReceived(m -> got.add("broadcast " + ((GroupMessage) m).getGroupID()));
	}

	public void handleInformation(String source, int type, byte[] info) {
		got.add(source + " " + type + " " + new String(info, StandardCharsets.UTF_8));
	}

	public byte[] handleQuery(String source, int type, byte[] info) {
		return null;
	}
}
