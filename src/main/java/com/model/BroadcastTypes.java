/*
 * Integer codes for broadcast kinds, numbered consecutively from 0 to 3.
 */
package com.model;

public final class BroadcastTypes {

	public static final int BroadcastChat = 0;
	
	public static final int SomeoneJoinGroup = BroadcastChat + 1;
	
	public static final int SomeoneQuitGroup = SomeoneJoinGroup + 1;
	
	public static final int DelGroup = SomeoneQuitGroup + 1;//解散群
}
