/*
 * Rebuilds a lost connection on a daemon thread, holding an optional wake lock for the whole
 * attempt. It notifies rebuild listeners, then loops: sleep the engine's interval, open a channel
 * if the network is up, and log on again. A logon result of 0 marks the connection connected, sets
 * the login flag, notifies listeners and ends the thread; any other result closes the channel and
 * the loop tries again until the connection is stopped or the thread is interrupted.
 */
package com.mivetec.es.communicate.core;

import android.os.PowerManager;

import com.mivetec.es.communicate.framework.impl.RapidPassiveEngine;
import com.mivetec.es.communicate.proto.RespLogon;

/**
 * 断线重连：每隔 interval 毫秒重新连接，连上后重新登录。
 */
public class ReconnectThread extends Thread {
	private final ClientCnxn cnxn;
	private final PowerManager.WakeLock wakeLock;

	public ReconnectThread(ClientCnxn cnxn, PowerManager.WakeLock wakeLock) {
		super("chat-reconnect");
		this.cnxn = cnxn;
		this.wakeLock = wakeLock;
		setDaemon(true);
	}

	@Override
	public void run() {
		RapidPassiveEngine engine = cnxn.engine;
		// The lock is null when the engine has no context or power service, and then the thread
		// runs without one.
		if (wakeLock != null) {
			wakeLock.acquire();
		}
		try {
			engine.fireConnectionRebuildStart();
			while (!cnxn.isStoped()) {
				// Sleeps before every attempt, including the first, so with the default 15000 ms
				// the first retry comes 15 seconds after the drop.
				Thread.sleep(engine.getInterval());
				// Each failed precondition skips to the next sleep instead of ending the thread.
				if (cnxn.isStoped() || !ClientCnxn.networkState || !cnxn.initChannel()) {
					continue;
				}
				engine.fireRelogonBegin();
				RespLogon resp = engine.logon();
				if (resp != null && resp.getLogonResult() == 0) {
					cnxn.setConnectionStauts(ConnectionState.CONNCETED);
					RapidPassiveEngine.setLogin(true);
					engine.fireRelogonCompleted();
					return;
				}
				// Closing a channel that never reached the connected state does not start another
				// reconnect, because channelClosed reconnects only when the connection was
				// connected.
				cnxn.channel.close();
			}
		} catch (InterruptedException e) {
			// 停止重连
		} finally {
			// Released in finally so the lock is freed on success, on interrupt and on any
			// exception.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}
}
