/*
 * Client engine that holds the connection settings, the connection and the senders for basic,
 * custom, group and file messages. initialize must run first: it stores the user and handler,
 * builds the server address, creates the senders and the connection, then logs on and marks the
 * connection connected when the result is 0. After that the senders reach the connection through
 * getCnxn, and the connection and reconnect thread read the heartbeat span, reconnect interval and
 * response timeout from here. Listener lists for interruption, rebuild start and relogon begin and
 * end are fired on the thread that raises each event.
 */
package com.mivetec.es.communicate.framework.impl;

import android.content.Context;
import android.os.PowerManager;

import com.mivetec.es.communicate.core.ClientCnxn;
import com.mivetec.es.communicate.core.ConnectionState;
import com.mivetec.es.communicate.framework.EventListener;
import com.mivetec.es.communicate.framework.IBasicOutter;
import com.mivetec.es.communicate.framework.ICustomizeHandler;
import com.mivetec.es.communicate.framework.model.AgileIPE;
import com.mivetec.es.communicate.proto.RespLogon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 聊天客户端引擎：连接并登录聊天服务器，提供基本、自定义信息、群和文件的发送者。
 * 服务器地址可由系统属性 chat.host、chat.port 指定（如指向本机的聊天服务器）。
 */
public class RapidPassiveEngine {
	/**
	 * Static, so message IDs are unique across every engine in the process and start at 1.
	 */
	private static final AtomicInteger messageID = new AtomicInteger();
	/**
	 * Static and volatile so the network and reconnect threads can change it and other threads
	 * read the latest value.
	 */
	private static volatile boolean login = false;

	private String currentUserID;
	private String password;
	private AgileIPE serverAddress;
	private ClientCnxn cnxn;
	private Context context;
	/**
	 * Heartbeat span in seconds; also the request poll timeout in the sending thread.
	 */
	private int heartBeatSpanInSecs = 15;
	/**
	 * Delay in milliseconds before each reconnect attempt.
	 */
	private int interval = 15000;
	/**
	 * How long a caller waits for a response before a ResponseTimeoutException.
	 */
	private int waitResponseTimeoutInSecs = 10;
	private ICustomizeHandler customizeHandler;
	private BasicOutter basicOutter;
	private CustomizeOutter customizeOutter;
	private GroupOutter groupOutter;
	private FileOutter fileOutter;
	private final List<EventListener> connectionInterruptedListeners = new CopyOnWriteArrayList<EventListener>();
	private final List<EventListener> connectionRebuildStartListeners = new CopyOnWriteArrayList<EventListener>();
	private final List<EventListener> relogonBeginListeners = new CopyOnWriteArrayList<EventListener>();
	private final List<EventListener> relogonCompletedListeners = new CopyOnWriteArrayList<EventListener>();

	/**
	 * Increments before returning, so the first ID is 1.
	 */
	public static int getMessageID() {
		return messageID.incrementAndGet();
	}

	public static void setLogin(boolean value) {
		login = value;
	}

	/**
	 * 连接服务器并登录；登录成功后 connected() 才为 true。连接失败时返回 null。
	 */
	public RespLogon initialize(String userID, String password, String serverIP, int port, ICustomizeHandler handler,
			Context context) {
		// The user ID and password are kept so reconnects can log on again without the caller.
		this.currentUserID = userID;
		this.password = password;
		this.customizeHandler = handler;
		this.context = context;
		serverAddress = new AgileIPE();
		// The chat.host system property, when set, overrides the serverIP argument.
		serverAddress.setIp(System.getProperty("chat.host", serverIP));
		// Integer.getInteger falls back to the port argument when chat.port is unset or not a
		// number.
		serverAddress.setPort(Integer.getInteger("chat.port", port));
		basicOutter = new BasicOutter(this);
		customizeOutter = new CustomizeOutter(this);
		groupOutter = new GroupOutter(this);
		fileOutter = new FileOutter();
		// The senders exist before the connection is created, and both exist before logon runs.
		cnxn = new ClientCnxn(this);
		RespLogon resp = logon();
		// A null response or a non-zero result leaves the state unchanged, and the response is
		// still returned so the caller can read the result.
		if (resp != null && resp.getLogonResult() == 0) {
			cnxn.setConnectionStauts(ConnectionState.CONNCETED);
			setLogin(true);
		}
		return resp;
	}

	/** 用当前用户登录（初次和重连时）。 */
	public RespLogon logon() {
		// Uses the stored credentials, so it depends on initialize having run.
		return basicOutter.logon(currentUserID, password);
	}

	/**
	 * True only with a connection that is not stopped and is in the connected state; false before
	 * initialize.
	 */
	public boolean connected() {
		return cnxn != null && !cnxn.isStoped() && cnxn.isConnected();
	}

	/**
	 * Does nothing when there is no connection or it is already stopped, so repeated calls are
	 * harmless.
	 */
	public void Close() {
		if (cnxn != null && !cnxn.isStoped()) {
			cnxn.close();
		}
	}

	public PowerManager.WakeLock newWakeLock() {
		// No context, or no power service, gives a null lock, which the reconnect thread accepts.
		PowerManager pm = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running during reconnect while the screen may be off.
		return pm == null ? null : pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "chat:reconnect");
	}

	public String getCurrentUserID() {
		return currentUserID;
	}

	public AgileIPE getServerAddress() {
		return serverAddress;
	}

	public ClientCnxn getCnxn() {
		return cnxn;
	}

	public IBasicOutter getBasicOutter() {
		return basicOutter;
	}

	public ICustomizeHandler getCustomizeHandler() {
		return customizeHandler;
	}

	public CustomizeOutter getCustomizeOutter() {
		return customizeOutter;
	}

	public GroupOutter getGroupOutter() {
		return groupOutter;
	}

	public FileOutter getFileOutter() {
		return fileOutter;
	}

	public int getHeartBeatSpanInSecs() {
		return heartBeatSpanInSecs;
	}

	public void setHeartBeatSpanInSecs(int heartBeatSpanInSecs) {
		this.heartBeatSpanInSecs = heartBeatSpanInSecs;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getWaitResponseTimeoutInSecs() {
		return waitResponseTimeoutInSecs;
	}

	public void setWaitResponseTimeoutInSecs(int waitResponseTimeoutInSecs) {
		this.waitResponseTimeoutInSecs = waitResponseTimeoutInSecs;
	}

	public void addConnectionInterruptedListener(EventListener l) {
		connectionInterruptedListeners.add(l);
	}

	public void addConnectionRebuildStartListener(EventListener l) {
		connectionRebuildStartListeners.add(l);
	}

	public void addRelogonBeginListener(EventListener l) {
		relogonBeginListeners.add(l);
	}

	public void addRelogonCompletedListener(EventListener l) {
		relogonCompletedListeners.add(l);
	}

	public void fireConnectionInterrupted() {
		fire(connectionInterruptedListeners);
	}

	public void fireConnectionRebuildStart() {
		fire(connectionRebuildStartListeners);
	}

	public void fireRelogonBegin() {
		fire(relogonBeginListeners);
	}

	public void fireRelogonCompleted() {
		fire(relogonCompletedListeners);
	}

	/**
	 * Each listener receives the engine as its sender, in the order it was added.
	 */
	private void fire(List<EventListener> listeners) {
		for (EventListener l : listeners) {
			l.onEvent(this);
		}
	}
}
