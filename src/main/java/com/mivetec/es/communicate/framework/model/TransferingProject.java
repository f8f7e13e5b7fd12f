/*
 * State of one file transfer: the source path, receiver, send settings and total size are fixed at
 * construction, while bytes sent and package index are updated as the transfer goes on.
 */
package com.mivetec.es.communicate.framework.model;

/**
 * 一个文件传输项目：源文件、接收者、进度和包序号。
 */
public class TransferingProject {
	private final String originPath;
	private final String accepterID;
	private final SendingFileParas sendingFileParas;
	private final long totalSize;
	/**
	 * Starts at 0 and is set by the caller as packages are sent.
	 */
	private long transferSize;
	/**
	 * Package index, starting at 0 until set.
	 */
	private int index;

	public TransferingProject(String originPath, String accepterID, SendingFileParas sendingFileParas, long totalSize) {
		this.originPath = originPath;
		this.accepterID = accepterID;
		this.sendingFileParas = sendingFileParas;
		this.totalSize = totalSize;
	}

	public String getOriginPath() {
		return originPath;
	}

	public String getAccepterID() {
		return accepterID;
	}

	public SendingFileParas getSendingFileParas() {
		return sendingFileParas;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getTransferSize() {
		return transferSize;
	}

	public void setTransferSize(long transferSize) {
		this.transferSize = transferSize;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
