/*
 * Keeps one Netty client connection to the server address taken from the engine, and moves traffic
 * through it with an IO thread and an event thread. The constructor sets up the bootstrap with
 * little-endian heap buffers, keep-alive and a pipeline factory that receives this object. It then
 * connects synchronously, builds a heartbeat, and only after that starts both threads.
 * submitRequest records each packet that carries a response in pendingRequests, then hands the
 * packet to the IO thread. sendFilePackage reads the next chunk of a file transfer and submits it
 * the same way. close undoes this setup: it clears the login flag, sets the stop flag, stops the
 * threads, closes the channel and releases the NIO pools.
 */
package com.mivetec.es.communicate.core;

import android.os.PowerManager;

import com.mivetec.es.communicate.framework.IFileTransferingListener;
import com.mivetec.es.communicate.framework.TransferingProjectManager;
import com.mivetec.es.communicate.framework.impl.RapidPassiveEngine;
import com.mivetec.es.communicate.framework.model.SendingFileParas;
import com.mivetec.es.communicate.framework.model.TransferingProject;
import com.mivetec.es.communicate.proto.FilePackage;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.ReqHeartBeat;
import com.mivetec.es.communicate.proto.RespRecord;
import com.mivetec.es.communicate.proto.ResponseTimeoutException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBufferFactory;
import org.jboss.netty.buffer.HeapChannelBufferFactory;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timer;

public class ClientCnxn {

	private IoThread ioThread;

	EventThread eventThread;

	private ChannelFuture connectFuture;


	private ClientBootstrap bootstrap;

	/**
	 * NIO client factory backed by two cached thread pools. close releases them through
	 * releaseExternalResources, but only after the channel has finished closing.
	 */
	private final ChannelFactory channelFactory = new NioClientSocketChannelFactory(
			Executors.newCachedThreadPool(), Executors.newCachedThreadPool());

	final Map pendingRequests = new ConcurrentHashMap();// 当有Request发送的时候，需要Response异步返回。这些Request，以及相关的Response回调函数，被缓存在这里。


	final BlockingQueue requestQueue = new LinkedBlockingQueue();

	final BlockingQueue eventQueue = new LinkedBlockingQueue();

	Channel channel;

	boolean stopped = false;// 标记是否被关闭

	/**
	 * Volatile because other threads read and write it. initChannel sets CONNECTION while
	 * connecting and DISCONNECTED on failure, but never sets CONNCETED. That value comes only
	 * through setConnectionStauts, and isConnected returns true only in that state.
	 */
	volatile ConnectionState connectionStatus = ConnectionState.DISCONNECTED;// 连接状态

	Logger logger = Logger.getLogger(ClientCnxn.class);// 日志

	private String host;// 要连接的服务器IP地址

	private int port;// 要连接的服务器端口号

	final Timer timer = new HashedWheelTimer();

	RapidPassiveEngine engine;

	/**
	 * Static, so a single flag is shared by every ClientCnxn; setNetworkState writes it.
	 */
	static boolean networkState = true;// 网络状态

	ReqHeartBeat heartBeat;


	public ClientCnxn(RapidPassiveEngine rapidPassiveEngine) {
		// 初始化Netty客户端Bootstrap
		this.engine = rapidPassiveEngine;
		this.host = this.engine.getServerAddress().getIp();
		this.port = this.engine.getServerAddress().getPort();
		this.host = this.host;
		this.port = this.port;
		this.bootstrap = new ClientBootstrap(this.channelFactory);
		// Channel buffers from this factory are little-endian, so multi-byte fields are written
		// low byte first.
		ChannelBufferFactory defaultExpectedBuffer = HeapChannelBufferFactory
				.getInstance(ByteOrder.LITTLE_ENDIAN);
		this.bootstrap.setOption("bufferFactory", defaultExpectedBuffer);
		PipelineFactory pipelineFactory = new PipelineFactory(this);
		this.bootstrap.setPipelineFactory(pipelineFactory);
		this.bootstrap.setOption("keepAlive", true);
		// 进行服务器连接
		initChannel();
		heartBeat = new ReqHeartBeat(RapidPassiveEngine.getMessageID(), this.engine
				.getCurrentUserID());

		ioThread = new IoThread(this);
		eventThread = new EventThread(this);
		ioThread.start();
		eventThread.start();

	}

	// 读取并发送文件传输项目的下一个文件包
	static void sendFilePackage(ClientCnxn cnxn, String projectID) {
		BufferedInputStream stream = null;
		TransferingProject project = TransferingProjectManager.getInstance().get(projectID);
		if (project == null) {
			return;
		}
		File file = new File(project.getOriginPath());
		if (!file.exists()) {
			cnxn.engine.getFileOutter().fileTransDisruptted(projectID,
					IFileTransferingListener.FileTransDisrupttedType.InnerError, "file not exists");
			return;
		}
		// 包序号以字节发送，超过255后从0重新开始
		int index = project.getIndex();
		short packageIndex;
		// Worked values: a stored index of 4 becomes 5, 254 becomes 255, and 255 wraps to 0. The
		// new index is stored back before the completion check. When the package is built it is
		// cast to byte, so 255 goes out as the bit pattern 0xFF, which is -1 as a Java byte.
		if (index >= 255) {
			packageIndex = 0;
		} else {
			index++;
			packageIndex = (short) index;
		}
		project.setIndex(packageIndex);
		SendingFileParas sendingFileParas = project.getSendingFileParas();
		long totalSize = project.getTotalSize();
		long transferSize = project.getTransferSize();
		int filePackageSize = sendingFileParas.getFilePackageSize();
		if (totalSize == transferSize) {
			cnxn.engine.getFileOutter().fileTransCompleted(projectID);
			return;
		}
		// Clamps the last chunk to the bytes that remain. For example, total 10000, transferred
		// 8192 and package size 4096 give a 1808-byte chunk.
		if (totalSize - transferSize < filePackageSize) {
			filePackageSize = (int) (totalSize - transferSize);
		}
		byte[] buffer = new byte[filePackageSize];
		try {
			// The file is reopened on every call and the bytes already sent are skipped. If fewer
			// than filePackageSize bytes remain, readFully throws an IOException, which is
			// reported as a disruption.
			stream = new BufferedInputStream(new FileInputStream(file));
			stream.skip(transferSize);
			new DataInputStream(stream).readFully(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			cnxn.engine.getFileOutter().fileTransDisruptted(projectID,
					IFileTransferingListener.FileTransDisrupttedType.InnerError, "file not read");
			return;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Progress advances only after a successful read, and before the packet is submitted.
		project.setTransferSize(project.getTransferSize() + filePackageSize);
		FilePackage filePackage = new FilePackage(RapidPassiveEngine.getMessageID(),
				cnxn.engine.getCurrentUserID(), project.getAccepterID(), buffer,
				(byte) project.getIndex(), projectID);
		// The packet carries a null response, so submitRequest does not add it to pendingRequests.
		cnxn.submitRequest(new Packet(filePackage, null), true);
	}

	/**
	 * The timeout is static and shared by all connections; it defaults to 30.
	 */
	public static int getTimeOutSecond() {
		return timeOutSecond;
	}

	public static void setTimeOutSecond(int timeOutSecond) {
		ClientCnxn.timeOutSecond = timeOutSecond;
	}

	public boolean channelIsBusy(){
		if(requestQueue.size() == 0){
			return false;
		}else{
			return true;
		}
	}
	
	public void clearBlobByUserID(String id) {
		this.eventThread.clearBlob(id);
	}

	// 关闭
	public void close() {
		// Order matters here: the stop flag and thread shutdown come before the channel is closed.
		// The NIO pools are released only after the channel's close future completes.
		// connectFuture is the one from the latest initChannel call; if that attempt failed, its
		// cause is just printed.
		RapidPassiveEngine.setLogin(false);
		stopped = true;
		ioThread.shutdown();
		this.eventThread.interrupt(true);
		if (channel != null) {
			channel.close();
		}
		connectFuture.awaitUninterruptibly();
		if (!connectFuture.isSuccess()) {
			connectFuture.getCause().printStackTrace();
		}
		connectFuture.getChannel().getCloseFuture().awaitUninterruptibly();
		this.channelFactory.releaseExternalResources();
	}


	public BlockingQueue getEventQueue() {
		return eventQueue;
	}


	public EventThread getEventThread() {
		return this.eventThread;
	}

	public IoThread getIoThread() {
		return this.ioThread;
	}

	public Map getPendingMap() {
		return this.pendingRequests;
	}

	/**
	 * Synchronous: waits for the connect attempt, stores its channel and returns true on success.
	 * On failure it logs the cause, clears channel, sets DISCONNECTED and returns false.
	 */
	public boolean initChannel() {
		this.connectionStatus = ConnectionState.CONNECTION;
		logger.info("initChannel");
		this.connectFuture = this.bootstrap.connect(new InetSocketAddress(
				this.host, this.port));
		this.connectFuture.awaitUninterruptibly();
		this.channel = this.connectFuture.getChannel();
		boolean r;
		if (!this.connectFuture.isSuccess()) {
			logger.error("init Channel error:"
					+ this.connectFuture.getCause());
			this.connectionStatus = ConnectionState.DISCONNECTED;
			this.channel = null;
			r = false;
		} else {
			r = true;
		}
		return r;
	}

	public boolean isConnected() {
		return this.connectionStatus.equals(ConnectionState.CONNCETED);
	}

	public boolean isStoped() {
		return this.stopped;
	}

	public void reconnect(PowerManager.WakeLock wakeLock) {
		ReconnectThread reconnectThread = new ReconnectThread(this,wakeLock);
		reconnectThread.start();
	}

	public void setConnectionStauts(ConnectionState status) {
		this.connectionStatus = status;
	}

	/**
	 * Passing false also clears the login flag and marks the connection DISCONNECTED; passing true
	 * only records the flag.
	 */
	public void setNetworkState(boolean state) {
		networkState = state;
		if (!networkState) {
			RapidPassiveEngine.setLogin(false);
			this.connectionStatus = ConnectionState.DISCONNECTED;
		}
	}

	public void setStoped(boolean stopped) {
		this.stopped = stopped;
	}

	/**
	 * The pending entry is added before sending, keyed by the request header's message ID, so the
	 * response handler can find it. Any exception from send is logged and swallowed, except
	 * ResponseTimeoutException, which is rethrown. When an exception is swallowed, the method
	 * returns null.
	 */
	public RespRecord submitRequest(Packet packet, boolean waitResponse) {
		if (packet.getResponse() != null) {
			this.pendingRequests.put(packet.getRequest().getHeader()
					.getMessageID(), packet);
		}
		RespRecord r = null;
		try {
			r = this.ioThread.send(packet, waitResponse);
		} catch (Exception e) {
			logger.error("submitRequest" + e.getLocalizedMessage());
			if (e instanceof ResponseTimeoutException) {
				throw ((ResponseTimeoutException) e);
			}
		}
		return r;
	}

	private static int timeOutSecond = 30;// 请求超时时长，单位：秒

}
