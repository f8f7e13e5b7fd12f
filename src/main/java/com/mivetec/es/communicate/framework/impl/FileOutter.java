/*
 * Ends a file transfer: both completion and disruption remove the project from the shared manager,
 * and a disruption is logged first.
 */
package com.mivetec.es.communicate.framework.impl;

import com.mivetec.es.communicate.framework.IFileTransferingListener;
import com.mivetec.es.communicate.framework.TransferingProjectManager;

import org.apache.log4j.Logger;

/**
 * 文件传输的结束：完成或中断的项目不再传输。
 */
public class FileOutter {
	private final Logger logger = Logger.getLogger(FileOutter.class);

	/**
	 * Removing an unknown ID leaves the manager unchanged.
	 */
	public void fileTransCompleted(String projectID) {
		TransferingProjectManager.getInstance().remove(projectID);
	}

	public void fileTransDisruptted(String projectID, IFileTransferingListener.FileTransDisrupttedType type, String reason) {
		// The log line holds the project ID, disruption type and reason.
		logger.error("file transfer " + projectID + " " + type + ": " + reason);
		TransferingProjectManager.getInstance().remove(projectID);
	}
}
