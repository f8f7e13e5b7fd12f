/*
 * Pairs a request with the record that will hold its reply; a latch lets the calling thread wait
 * while the network thread fills the record.
 */
package com.mivetec.es.communicate.proto;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 一个请求和等待它的应答（不需要应答时为 null）。
 */
public class Packet {
	private final Message request;
	private final RespRecord response;
	/**
	 * Counts down once, so a waiting caller is released by the first completion.
	 */
	private final CountDownLatch done = new CountDownLatch(1);

	public Packet(Message request, RespRecord response) {
		this.request = request;
		this.response = response;
	}

	public Message getRequest() {
		return request;
	}

	public RespRecord getResponse() {
		return response;
	}

	/** 收到应答：在网络线程上调用。 */
	public void complete(byte[] body) {
		// The record is filled before the latch is released, so a released caller sees the filled
		// fields.
		response.read(body);
		done.countDown();
	}

	/**
	 * Returns false when the seconds pass without a reply.
	 */
	public boolean await(int seconds) throws InterruptedException {
		return done.await(seconds, TimeUnit.SECONDS);
	}
}
