/*
 * Static engine settings: the UTF-8 byte limit for user IDs checked by the encoder, and the
 * timeout that is handed to the connection.
 */
package com.mivetec.es.communicate.utils;

import com.mivetec.es.communicate.core.ClientCnxn;

/**
 * 引擎的全局设置。
 */
public class GlobalUtil {
	private static int maxLengthOfUserID = 36;

	/**
	 * Takes a byte, so the limit can be set to at most 127.
	 */
	public static void setMaxLengthOfUserID(byte length) {
		maxLengthOfUserID = length;
	}

	public static int getMaxLengthOfUserID() {
		return maxLengthOfUserID;
	}

	/**
	 * Only forwards to the connection class.
	 */
	public static void setTimeOutSecond(int seconds) {
		ClientCnxn.setTimeOutSecond(seconds);
	}
}
