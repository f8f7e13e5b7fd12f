/*
 * Application callback; the event thread passes each INFORMATION message's sender ID, information
 * type and body to handleInformation.
 */
package com.mivetec.es.communicate.framework;

/**
 * 应用对自定义信息的处理者。
 */
public interface ICustomizeHandler {
	void handleInformation(String sourceUserID, int informationType, byte[] info);

	byte[] handleQuery(String sourceUserID, int informationType, byte[] info);
}
