/*
 * Callback for engine events; sender is the engine itself, or the received GroupMessage for
 * broadcasts.
 */
package com.mivetec.es.communicate.framework;

/**
 * 引擎事件的监听器。
 */
public interface EventListener {
	void onEvent(Object sender);
}
