package com.mivetec.es.communicate.proto;

/**
 * Asks the server for this client's address, with no body.
 */
public class ReqMyIP extends Message {
	public ReqMyIP(int messageID, String userID) {
		super(MYIP, messageID, userID, "", 0, null);
	}
}
