/*
 * File transfer listener; its only disruption type is InnerError.
 */
package com.mivetec.es.communicate.framework;

/**
 * 文件传输的监听。
 */
public interface IFileTransferingListener {
	enum FileTransDisrupttedType {
		InnerError
	}
}
