/*
 * Integer codes for information kinds: consecutive values 0 to 17, then a block from 50 to 83,
 * then 99, all distinct. In the second block some constants are fixed literals and others are
 * derived from a neighbour, so declaration order differs from numeric order.
 */
package com.model;

public final class InformationTypes {

	public static final int Chat = 0;
	
	public static final int Vibration = Chat + 1;//发送窗口抖动
	
	public static final int VideoRequest = Vibration + 1;//请求视频聊天
	
	public static final int AgreeVideo = VideoRequest + 1;
	
	public static final int RejectVideo = AgreeVideo + 1;
	
	public static final int HungUpVideo = RejectVideo + 1;
	
	public static final int DiskRequest = HungUpVideo + 1;
	
	public static final int AgreeDisk = DiskRequest + 1;
	
	public static final int RejectDisk = AgreeDisk + 1;
	
	public static final int RemoteHelpRequest = RejectDisk + 1;
	
	public static final int AgreeRemoteHelp = RemoteHelpRequest + 1;
	
	public static final int RejectRemoteHelp = AgreeRemoteHelp + 1;
	
	public static final int TerminateRemoteHelp = RejectRemoteHelp + 1;
	
	public static final int CloseRemoteHelp = TerminateRemoteHelp + 1;
	
	public static final int GetOfflineMessage = CloseRemoteHelp + 1;
	
	public static final int OfflineMessage = GetOfflineMessage + 1;
	
	public static final int GetOfflineFile = OfflineMessage + 1;
	
	public static final int OfflineFileResultNotify = GetOfflineFile + 1;
	
	/**
	 * Jumps to 53. ChangePassword (50), GetFriends (51) and GetUserInfo (52) are declared further
	 * down and fill the values below it.
	 */
	public static final int AddFriend = 53;
	
	public static final int FriendAddedNotify = AddFriend + 1;
	
	public static final int GetMyGroups = FriendAddedNotify + 1;
	
	public static final int JoinGroup = GetMyGroups + 1;
	
	public static final int GetGroup = JoinGroup + 1;
	
	public static final int CreateGroup = GetGroup + 1;
	
	public static final int QuitGroup = CreateGroup + 1;
	public static final int RemoveFriend = QuitGroup+1;
	public static final int FriendRemovedNotify = RemoveFriend+1;
	/**
	 * Literals are mixed with derived values here: AgreeFriend is 62 (FriendRemovedNotify 61 plus
	 * one), RejectFriend 63, AgreeQun 64, RejectQun 65 and QunAddedNotify 66.
	 */
	public static final int RejectFriend = 63;
	public static final int AgreeFriend = FriendRemovedNotify+1;
	public static final int RejectQun = 65;
	public static final int AgreeQun = 64;
	public static final int QunAddedNotify = RejectQun+1;
	public static final int DelGroup = QunAddedNotify+1;
	public static final int DelUserGroup = DelGroup+1;
	public static final int GetFriends = 51;
	public static final int GetUserInfo = GetFriends+1;
	public static final int ChangePassword = 50;
	/**
	 * SetStatus is 69 and SetSignature is 70. The chain starting at InorUpUser (71) ends at delzhu
	 * (83).
	 */
	public static final int SetSignature = 70;
	public static final int SetStatus = 69;
	public static final int InorUpUser = SetSignature+1;
	public static final int GetZhu = InorUpUser+1;
	public static final int AddZhu = GetZhu+1;
	public static final int UpZhu = AddZhu+1;
	public static final int UpFriendZhu = UpZhu+1;
	public static final int UpFriendbeizhu = UpFriendZhu+1;
	public static final int Getallhmd = UpFriendbeizhu+1;
	public static final int delhmd = Getallhmd+1;
	public static final int yaoqininqun = delhmd+1;
	public static final int uppic = yaoqininqun+1;
	public static final int upqunqianming = uppic+1;
	public static final int qunlixian = upqunqianming+1;
	public static final int delzhu = qunlixian+1;
	/**
	 * Stands alone; 84 to 98 are unused.
	 */
	public static final int qiyongqun = 99;
	
	
	
	/**
	 * Checks only the range 0 to 100 inclusive, not whether the value is one of the constants. So
	 * 30 and 100 pass even though they are unused, while 101 and -1 fail.
	 */
	public static boolean ContainsInformationType(int _informationType){
		return _informationType >= InformationTypes.Chat && _informationType <= 100;
	}
}
