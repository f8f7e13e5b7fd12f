/*
 * Unchecked exception thrown when no reply arrives within the wait time.
 */
package com.mivetec.es.communicate.proto;

/**
 * 在等待时间内没有收到应答。
 */
public class ResponseTimeoutException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ResponseTimeoutException(String message) {
		super(message);
	}
}
