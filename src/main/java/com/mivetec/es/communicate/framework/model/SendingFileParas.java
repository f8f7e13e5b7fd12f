/*
 * Settings for sending a file; holds the package size and cannot be changed after construction.
 */
package com.mivetec.es.communicate.framework.model;

/**
 * 发送文件的参数。
 */
public class SendingFileParas {
	private final int filePackageSize;

	public SendingFileParas(int filePackageSize) {
		this.filePackageSize = filePackageSize;
	}

	public int getFilePackageSize() {
		return filePackageSize;
	}
}
