/*
 * Holds shared constants; the action to take when the channel is busy has one value, CONTINUE.
 */
package com.mivetec.es.communicate.common;

/**
 * 常量。
 */
public class Consts {
	/** 连接忙时的做法。 */
	public enum ActionTypeOnChannelIsBusy {
		CONTINUE
	}
}
