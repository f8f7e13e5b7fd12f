/*
 * Routes custom notifications from the communication engine by information type, decoding each
 * payload as text. Chat and offline messages go to the open chat window registered under the
 * friend or group id; otherwise they are stored through app and commbase.msghHelper, and a
 * list-page listener ("HaoYou" or "QunYou") or, failing that, tzListener is notified. Friend and
 * group requests are saved as pending rows through addhaoyouxx with a type code "0", "1" or "2",
 * which DCLXX filters on. Add and remove notices update the list listeners or app's pending id
 * lists. One information type makes jieshouxiaoxi register a group broadcast receiver that uses
 * the same listener maps.
 */
package com.renvalix.talk;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.model.BroadcastTypes;
import com.model.Group;
import com.model.InformationTypes;
import com.model.OfflineMessage;
import com.model.User;
import com.model.commbase;
import com.mivetec.es.communicate.framework.EventListener;
import com.mivetec.es.communicate.framework.ICustomizeHandler;
import com.mivetec.es.communicate.framework.impl.GroupOutter;
import com.mivetec.es.communicate.proto.GroupMessage;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 这是一个实现自定义对象的类  实现了 ICustomizeHandler
 * 
 *
 */
public class CustomizeHandlerImpl implements ICustomizeHandler{
	/**
	 * Stamps the sender name in stored message summaries as the name followed by the current local
	 * time in parentheses.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private ChatApplication app;
	/**
	 * While false, a type 99 notice calls jieshouxiaoxi() to register the group broadcast
	 * receiver; then it is set, so the receiver is registered once.
	 */
	private boolean qiyong=false;
	
    // 按好友或群id登记的聊天窗口监听器
	@SuppressLint("UseSparseArrays")
	private Map<String,InformationListener> chatListenerListMap=new HashMap<String, InformationListener>();
	
	//  为了分开好友通知和群通知
	private Map<String,ChatListener> tslistenerlist=new HashMap<String, ChatListener>();
	
	 /**
	  * Assigned from outside this class and used as the last fallback notifier when no list
	  * listener is registered; while it is null, no notice is raised.
	  */
	 public TZListener tzListener=null;
	
	public CustomizeHandlerImpl(ChatApplication app) {
		super();
		this.app=app;
	}
	@Override
	public void handleInformation(String sourceUserID, int informationType, byte[] info) {  
		
		switch(informationType){
		/**
		 * 处理信息
		 */
		case InformationTypes.Chat:			
			// The time set here is when the message is received, not when it was sent.
			ChatInfo chat=new ChatInfo();
			chat.setFrom(sourceUserID);
			chat.setTo(app.getEngine().getCurrentUserID());
			chat.setTime(System.currentTimeMillis());
			String temp="";
			try {
				// Decodes UTF-8 and drops everything up to and including the first "[yxt]" marker
				// (5 characters), so "ab[yxt]hi" becomes "hi"; text without the marker is kept
				// whole, and if decoding throws, the content stays unset.
				temp= new String(info,"utf-8");
				if(temp.indexOf("[yxt]")>=0)
					temp=temp.substring(temp.indexOf("[yxt]")+5);				 
				chat.setContent(temp);				
		} catch (Exception e) {
				e.printStackTrace();
		} 		
			// When a chat window for this sender is open, it gets the text directly and nothing is
			// stored or announced here.
			if(chatListenerListMap.containsKey(sourceUserID)){
				InformationListener listener=chatListenerListMap.get(sourceUserID);
				listener.execute("0",sourceUserID,chat.getContent());
				
			}else{
				// The message is stored in the app's chat history and as a summary row flagged
				// "0","0" before any listener is told.
				app.insertChatInfo(sourceUserID, chat);
				User user=app.getuserbyid(sourceUserID);				
				commbase.msghHelper.addmessager(
						       app.getEngine().getCurrentUserID(), sourceUserID,
						       user.getName()+"("+sdf.format(new Date())+")", 
						       chat.getContent(), "0","0");
				// The friend-list listener takes precedence, so at most one of the two notifiers
				// fires for a message.
				if(tslistenerlist.containsKey("HaoYou")){
					ChatListener listener=tslistenerlist.get("HaoYou");
					listener.execute("0","");
				}else if(tzListener!=null){
					tzListener.execute(sourceUserID, "0", user.getName());
				}
				break;
		}
			
			break;			
		/**
		 * 接收离线消息
		 */
		case InformationTypes.OfflineMessage:			
			// The payload is JSON for an OfflineMessage, decoded with the platform default
			// charset; its own informationType then picks one of the inner branches.
			String  resultStr = new String(info, 0, info.length);  
	        Gson  gson = new Gson();  
	        Type listType = new TypeToken<OfflineMessage>(){}.getType();  
	      	OfflineMessage msg = gson.fromJson(resultStr, listType);	      	
	      	if(msg.getInformationType()==InformationTypes.Chat){
	      		ChatInfo chat2=new ChatInfo();
	      		chat2.setFrom(msg.getSourceUserID());
	      		chat2.setTo(msg.getDestUserID());
	      		// Keeps the time recorded in the offline message, whereas the group branch below
	      		// stamps the current time.
	      		chat2.setTime(msg.gettimes());
	      		try {
	      		 String s2=new String(msg.getInfo(),"utf-8");
	      		 if(s2.indexOf("[yxt]")>=0)
	      			s2=s2.substring(s2.indexOf("[yxt]")+5);
	      		 chat2.setContent(s2);
					} catch (Exception e) {					
						e.printStackTrace();					
					}
	      		if(chatListenerListMap.containsKey(msg.getSourceUserID()))
	      		{
	      			InformationListener listener=chatListenerListMap.get(msg.getSourceUserID());
	      			listener.execute("0",msg.getSourceUserID(),chat2.getContent());

	      		}else{
	      			User user=app.getuserbyid(msg.getSourceUserID());
	      			commbase.msghHelper.addmessager(
							       app.getEngine().getCurrentUserID(), msg.getSourceUserID(),
							       user.getName()+"("+sdf.format(new Date())+")", 
							       chat2.getContent(), "0","0");
		       				app.insertChatInfo(msg.getSourceUserID(), chat2);
	      				   if(tslistenerlist.containsKey("HaoYou")){
			      				ChatListener listener=tslistenerlist.get("HaoYou");
			      				listener.execute("0","");
			      			}else if(tzListener!=null){
			      				tzListener.execute(msg.getSourceUserID(), "0", user.getName());
			      			}

					}
	      			break;
	      		
	      	}else if(msg.getInformationType()==InformationTypes.qunlixian){
	      		ChatInfo chat2=new ChatInfo();
	      		chat2.setFrom(msg.getSourceUserID());
	      		chat2.setTo(msg.getDestUserID());
	      		chat2.setTime(System.currentTimeMillis());
	      		try {
		      		 String s2=new String(msg.getInfo(),"utf-8");
		      		 if(s2.indexOf("[yxt]")>=0)
		      			s2=s2.substring(s2.indexOf("[yxt]")+5);
		      		 chat2.setContent(s2);
					} catch (Exception e) {					
						e.printStackTrace();					
					}
	      		if(chatListenerListMap.containsKey(msg.getQunid()))
	      		{
	      			InformationListener listener=chatListenerListMap.get(msg.getQunid());
	      			listener.execute("0",msg.getSourceUserID(),chat2.getContent());
	      			break;
	      		}else{
		    			app.insertChatInfo(msg.getQunid(), chat2);
		    			User user=app.getuserbyid(msg.getSourceUserID());
		    			commbase.msghHelper.addmessager(
							       app.getEngine().getCurrentUserID(), msg.getQunid(),
							       user.getName()+"("+sdf.format(new Date())+")", 
							       chat2.getContent(), "0","0");
	      				 if(tslistenerlist.containsKey("QunYou")){
		    					ChatListener listener=tslistenerlist.get("QunYou");
		    					listener.execute("0","");
		    					break;
		    				}else if(tzListener!=null){
		    					// tzListener gets type "1" and the group name for group messages,
		    					// against "0" and the user name for friend messages.
		    					tzListener.execute(msg.getQunid(), "1", app.getgroupbyid(msg.getQunid()).getName());
		    				}
		    					
	      				break;

					} 
	      		
	      		
	      	}else if(msg.getInformationType()== 62){
	      		String message=new String(msg.getInfo());
	      		commbase.msghHelper.addhaoyouxx(
						       commbase.empid, message, 
						        msg.getSourceUserID(),msg.getSourceUserID(), 
						       "0","0");
	      			break;
	      	} else if(msg.getInformationType()== 64){
	      			
	      			// As in case 64, info holds a group id, and the row is type "1" with the
	      			// applicant as friendid.
	      			String qunid=new String(msg.getInfo());
	      			String fname=app.getuserbyid(msg.getSourceUserID()).getName();
	      			String qunname=app.getgroupbyid(qunid).getName();
	      			String temp2=fname+" 申请加入群"+qunname;
	      			commbase.msghHelper.addhaoyouxx(
							       commbase.empid, temp2, 
							        msg.getSourceUserID(),qunid, 
							       "0","1");
	      			
	      			break;
	      	} else if(msg.getInformationType()== InformationTypes.yaoqininqun){
	      		//针对邀请加群进行操作，将邀请信息记录到待处理信息中
	      		String qunid=new String(msg.getInfo());
      			String fname=app.getuserbyid(msg.getSourceUserID()).getName();
      			String qunname=app.getgroupbyid(qunid).getName();
      			String temp2=fname+" 邀请加入群"+qunname;
      			commbase.msghHelper.addhaoyouxx(
						       commbase.empid, temp2, 
						        commbase.empid,qunid, 
						       "0","2");
	      			
	      			break;
	      		
	      	}else if(msg.getInformationType()== 63){
	      			// Types 63 and 65 only display the carried text.
	      			String message=new String(msg.getInfo());
		      		app.showMessage(message);
		      			break;
	      	}else if(msg.getInformationType()== 65){
	      			String message=new String(msg.getInfo());
		      		app.showMessage(message);
		      			break;
	      	}

			// Inner types that match no branch are dropped.
			break;
		/**
		 * 接收申请好友请求
		 */
		case 62:
			
			// The sender id fills both the friendid and qunid columns; DCLXX reads friendid when
			// this type "0" row is agreed.
			String message=new String(info, 0, info.length);
			
			commbase.msghHelper.addhaoyouxx(
					       commbase.empid, message, 
					        sourceUserID,sourceUserID, 
					       "0","0");
					
			break;
		
			/**
			 * 接收同意好友请求
			 */
		case 63:
			String message2=new String(info, 0, info.length);			
			app.showMessage(message2);
			break;
		/**
		 * 接收被添加为好友的通知
		 */
		case InformationTypes.FriendAddedNotify:
			// The payload is the new friend's id; an open friend list is told "2" at once,
			// otherwise the id waits in app.addfidlist.
			String newFriendid = new String(info, 0, info.length);
			
			if(tslistenerlist.containsKey("HaoYou")){
				ChatListener listener=tslistenerlist.get("HaoYou");
				listener.execute("2",newFriendid);
			}else{
				app.addfidlist.add(newFriendid);
			}
			app.showMessage("你被["+app.getuserbyid(newFriendid).getName()+"]添加为好友");
			
			break;
		/**
		 * 接收删除好友请求
		 */
		case InformationTypes.FriendRemovedNotify:
			// Removal tells the friend list "1" or queues the id in app.delfidlist; an open chat
			// window with that friend is also told "1", with empty strings.
			String friendid = new String(info, 0, info.length);
			
			
			if(tslistenerlist.containsKey("HaoYou")){
				ChatListener listener=tslistenerlist.get("HaoYou");
				listener.execute("1",friendid);
			}else{
				app.delfidlist.add(friendid);
			}
			if(chatListenerListMap.containsKey(friendid)){
				InformationListener listener=chatListenerListMap.get(friendid);
				listener.execute("1","","");
				
			}
			app.showMessage("你被好友["+app.getuserbyid(friendid).getName()+"]从好友列表删除");	 
			
			break;
		/**
		 * 接收申请群请求
		 */
		case 64:

			// Saved as a type "1" pending row with the applicant as friendid and the group id as
			// qunid, so agreeing can send both.
			String applyQunid=new String(info, 0, info.length);
			String applyName=app.getuserbyid(sourceUserID).getName();
			String applyQunname=app.getgroupbyid(applyQunid).getName();
			String applyText=applyName+" 申请加入群"+applyQunname;
			commbase.msghHelper.addhaoyouxx(
					      commbase.empid, applyText, 
					        sourceUserID,applyQunid, 
					       "0","1");	
					
			break;
		/**
		 *接收同意群请求的通信
		 */
		case 65:

			String message4=new String(info, 0, info.length);
			
			  app.showMessage(message4);
				
			break;  
		/**
		 *接收删除群请求的通信
		 */
		case InformationTypes.DelUserGroup:

			// Follows the friend-removal pattern, using the "QunYou" listener and app.delqidList.
			String qunid2= new String(info, 0, info.length);  
			
				
			if(tslistenerlist.containsKey("QunYou")){
				ChatListener listener=tslistenerlist.get("QunYou");
				listener.execute("1",qunid2);
			}else{
				app.delqidList.add(qunid2);
			}
			
			if(chatListenerListMap.containsKey(qunid2)){
				InformationListener listener=chatListenerListMap.get(qunid2);
				listener.execute("1","","");
				
			}
			app.showMessage("你被管理员踢出["+app.getgroupbyid(qunid2).getName()+"]群");	
					
			break; 
			
		/**
		 *接收添加群请求的通信
		 */
		case InformationTypes.QunAddedNotify:
			
			
			// The joined group id goes to the group list as type "2", or waits in app.addqidList.
			String qunid = new String(info, 0, info.length); 
			if(tslistenerlist.containsKey("QunYou")){
				ChatListener listener=tslistenerlist.get("QunYou");
				listener.execute("2",qunid);
			}else{
				app.addqidList.add(qunid);
			}
			
			app.showMessage("管理员同意了你进入["+app.getgroupbyid(qunid).getName()+"]群的申请");
					
			break; 
		/**
		 * 用户邀请加群发出的信息
		 */
		case InformationTypes.yaoqininqun:
			
			
			// Saved as type "2" with the current user's id as friendid, so DCLXX sends this user's
			// own id when the invitation is accepted.
			String qunid3 = new String(info, 0, info.length); 
			String inviterName=app.getuserbyid(sourceUserID).getName();
			String inviteQunname=app.getgroupbyid(qunid3).getName();
			String inviteText=inviterName+" 邀请加入群"+inviteQunname;
			commbase.msghHelper.addhaoyouxx(
					       commbase.empid, inviteText, 
					       commbase.empid,qunid3, 
					       "0","2");
			
					
			break; 
			
		case InformationTypes.qiyongqun:	
			// The flag makes repeated notices of this type register the broadcast receiver once.
			if(qiyong==false){
				jieshouxiaoxi();
				qiyong=true;
			}
			
			break;
		}
		
	}

	/**
	 * No query is answered with data; every call returns null.
	 */
	@Override
	public byte[] handleQuery(String sourceUserID, int informationType,
			byte[] info) {

		return null;
	}
	/**
	 * 获取用户点击单聊页面时的 监听器
	 * 
	 */
	/********************************************************************************************/
	//监听器对象
	public  interface InformationListener{
		/**
		 * Type "0" delivers a new message with the sender id and text; type "1" signals removal,
		 * with empty strings.
		 */
		public void execute(String type,String text,String name);
		
		
	}
	//用户点击聊天窗口
	public void addInformationListener(String friendid,InformationListener listener){
		// One listener per friend or group id; registering again under the same id replaces the
		// earlier one.
		chatListenerListMap.put(friendid, listener);
	}
	//点击退出按钮将监听器在集合中的数据删除
	public void removeInformationListener(String friendid){
		if(chatListenerListMap.containsKey(friendid))
		chatListenerListMap.remove(friendid);
	}
	/**
	 * 用于好友界面使用监听器的方法
	 */
	public interface ChatListener{
		/**
		 * Keyed "HaoYou" or "QunYou"; type "0" means a new message with an empty id, "1" means
		 * removed and "2" means added, with fid as the affected id.
		 */
		public void execute(String type,String fid);
		
	}
	public void addxxListener(String ym,ChatListener listener){
		// A listener put under a key already in use replaces the previous one.
		tslistenerlist.put(ym, listener);
	}
	
	public void removelistener(String ym){
		if(tslistenerlist.containsKey(ym))
			tslistenerlist.remove(ym);
	}
	
	
	
	/**
	 * 群广播消息
	 */
	
	public void jieshouxiaoxi(){
		
		 
		((GroupOutter)app.getEngine().getGroupOutter()).addBroadcastReceived(new EventListener(){
        	// Runs for each group broadcast; the record is cast to GroupMessage, giving sender,
        	// type, group id and raw content.
        	@Override
			public void onEvent(Object record) {
				GroupMessage gm=(GroupMessage)record;
				String sourceUserID = gm.getHeader().getUserID();  //消息发送者id
				int type=gm.getInformationType();//消息类型
				String qunid=gm.getGroupID();
				
				if (type==BroadcastTypes.BroadcastChat) {							
					
					/**
					 * 群信息(广播)
					 * 
					 */		
					ChatInfo chat=new ChatInfo();
					chat.setFrom(sourceUserID);
					chat.setTo(commbase.empid);
					// Follows the offline group path, but the recipient is commbase.empid and the
					// time is the receive time.
					chat.setTime(System.currentTimeMillis());
					String temp="";
					try {
						temp= new String(gm.getContent(),"utf-8");
							if(temp.indexOf("[yxt]")>=0)
								 temp=temp.substring(temp.indexOf("[yxt]")+5);				 
							 chat.setContent(temp);				
					} catch (Exception e) {
							e.printStackTrace();
					}		
					if(chatListenerListMap.containsKey(qunid)){
						InformationListener listener=chatListenerListMap.get(qunid);
						listener.execute("0",sourceUserID,chat.getContent());						
					}else{
						app.insertChatInfo(qunid, chat);
						User user=app.getuserbyid(sourceUserID);				
						commbase.msghHelper.addmessager(
								       app.getEngine().getCurrentUserID(), qunid,
								       user.getName()+"("+sdf.format(new Date())+")", 
								       chat.getContent(), "0","0");
						if(tslistenerlist.containsKey("QunYou")){
							ChatListener listener=tslistenerlist.get("QunYou");
							listener.execute("0","");
						}else{
							if(tzListener!=null){
								tzListener.execute(qunid, "1", app.getgroupbyid(qunid).getName());
							}
						}					
					}							
				}else if(type==BroadcastTypes.SomeoneJoinGroup){//邀请好友进群	
					/**
					 * 用户被邀请加入群
					 */
					
					String friendid=new String(gm.getContent());
					
					// Only groups already in app.groupMap are updated; a member id already present
					// is not added twice.
					if(app.groupMap.containsKey(qunid)){
						Group group=app.groupMap.get(qunid);
						ArrayList<String> fStrings=group.getMembers();
						if(!fStrings.contains(friendid)){
							fStrings.add(friendid);
						}
						group.setMembers(fStrings);
						app.groupMap.put(group.getID(),group);
					}
					
				}else if(type==BroadcastTypes.SomeoneQuitGroup){//踢人
					 /**
				     * 用户被踢模式
				     * 群主踢人
				     */
					String friendid=new String(gm.getContent());
					
					// Removes the member id if present; unknown groups or ids leave the map
					// unchanged.
					if(app.groupMap.containsKey(qunid)){
						Group group=app.groupMap.get(qunid);
						ArrayList<String> fStrings=group.getMembers();
						if(fStrings.contains(friendid)){
							fStrings.remove(friendid);
						}
						group.setMembers(fStrings);
						app.groupMap.put(group.getID(),group);
					}					
														
				}				
			}
        	
        });
		
		
	}

	public interface TZListener{
			/**
			 * id is a friend or group id, type is "0" for a friend or "1" for a group, and name is
			 * the display name.
			 */
			public void execute(String id,String type,String name);//没有在聊天窗口的时候提示		
		}
}
