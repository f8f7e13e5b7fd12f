/*
 * Wraps a passive engine's connection as a set of basic requests: logon, ping, heartbeat,
 * online-user queries, own-address lookup and kicking users out. Each request method takes a fresh
 * message ID from RapidPassiveEngine and builds a request carrying the user ID captured at
 * construction. It pairs that request with an empty response object in a Packet and hands it to
 * the engine's connection. Separately, listeners registered per type are fired when the engine
 * reports that this client was kicked or pushed out, after the login flag is cleared and the
 * engine closed.
 */
package com.mivetec.es.communicate.framework.impl;

import com.mivetec.es.communicate.framework.EventListener;
import com.mivetec.es.communicate.framework.IBasicOutter;
import com.mivetec.es.communicate.framework.model.AgileIPE;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.ReqHeartBeat;
import com.mivetec.es.communicate.proto.ReqIfUserOnline;
import com.mivetec.es.communicate.proto.ReqKickOut;
import com.mivetec.es.communicate.proto.ReqLogon;
import com.mivetec.es.communicate.proto.ReqMyIP;
import com.mivetec.es.communicate.proto.ReqOnlineUsers;
import com.mivetec.es.communicate.proto.ReqPing;
import com.mivetec.es.communicate.proto.RespIfUserOnline;
import com.mivetec.es.communicate.proto.RespLogon;
import com.mivetec.es.communicate.proto.RespMyIP;
import com.mivetec.es.communicate.proto.RespOnlineUsers;
import com.mivetec.es.communicate.proto.RespPing;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BasicOutter implements IBasicOutter
{

	// listener type: 1 = pushed out, 2 = kicked out
	private Map listenersByType = new HashMap();
	/**
	 * Every request goes through engine.getCnxn(); currentUserId is read from the engine once in
	 * the constructor, so a later change of user in the engine is not seen by requests sent from
	 * here.
	 */
	RapidPassiveEngine engine=null;
	private String currentUserId=null;
	public BasicOutter(RapidPassiveEngine engine)
	{
		this.engine=engine;
		currentUserId=engine.getCurrentUserID();
	}
	/**
	 * Creates the set for a type on first use; LinkedHashSet keeps registration order for firing
	 * and holds a listener added twice only once.
	 */
	private void addListener(int listenerType, EventListener listener )
	{
		Set listeners = (Set)listenersByType.get(listenerType);
		if ( listeners == null )
		{
			listeners = new LinkedHashSet();
			listenersByType.put(listenerType, listeners);
		}
		listeners.add(listener);
	}
	
	public void  addKickedOutListener(EventListener l)
	{
		addListener(2, l);
	}
	
	public void  addPushedOutListener(EventListener l)
	{
		addListener(1, l);
	}

	/**
	 * Clears the static login flag and closes the engine before notifying, so kicked-out listeners
	 * run against a closed engine; each receives a null event, in registration order, and with no
	 * listeners only the shutdown happens.
	 */
	public void  beingKickedOut()
	{
		RapidPassiveEngine.setLogin(false);
		engine.Close();
		
		Set listeners = (Set)listenersByType.get(2);
		if (listeners != null){
			for (Iterator i = listeners.iterator(); i.hasNext();){
				EventListener listener = (EventListener) i.next();
				listener.onEvent(null);
			}
		}
	}
	
	/**
	 * Same shutdown-then-notify sequence as beingKickedOut, but fires the type 1 (pushed out)
	 * listeners.
	 */
	public void  beingPushedOut()
	{
		RapidPassiveEngine.setLogin(false);
		engine.Close();
		Set listeners = (Set)listenersByType.get(1);
		if (listeners != null){
			for (Iterator i = listeners.iterator(); i.hasNext();){
				EventListener listener = (EventListener) i.next();
				listener.onEvent(null);
			}
			
		}
	}

	/**
	 * Follows the pattern shared by the request methods: new message ID, request plus empty
	 * response object in a Packet, then the filled response is taken back from submitRequest.
	 */
	public List getAllOnlineUsers()
	{
		int messageID=RapidPassiveEngine.getMessageID();
		
		ReqOnlineUsers req=new ReqOnlineUsers(messageID,currentUserId);
		Packet packet=new Packet(req,new RespOnlineUsers());
		RespOnlineUsers resp=(RespOnlineUsers) engine.getCnxn().submitRequest(packet,true);

		// A null response gives a null result, as in getMyIPE.
		return resp==null ? null : resp.getUserList();
	}
	/**
	 * Copies only the IP and port of the response into a new AgileIPE; returns null when no
	 * response comes back.
	 */
	public AgileIPE getMyIPE()
	{
		int messageID=RapidPassiveEngine.getMessageID();
		ReqMyIP req=new ReqMyIP(messageID,this.currentUserId);
		Packet packet=new Packet(req, new RespMyIP());
		
		RespMyIP resp=(RespMyIP) engine.getCnxn().submitRequest(packet,true);
		AgileIPE agileIPE=null;
		if (resp!=null)
		{
			agileIPE=new AgileIPE();
			agileIPE.setIp(resp.getIp());
			agileIPE.setPort(resp.getPort());
		}
		
		return agileIPE;
	}
	/**
	 * True for as long as the engine's connection reports it is not stopped.
	 */
	public boolean isInitialized()
	{
		
		return (!engine.getCnxn().isStoped());
	}
	public boolean isUserOnline(String userId)
	{
		int messageID=RapidPassiveEngine.getMessageID();
		
		ReqIfUserOnline req=new ReqIfUserOnline(messageID,currentUserId,userId);
		Packet packet=new Packet(req,new RespIfUserOnline());
		
		RespIfUserOnline resp=(RespIfUserOnline) engine.getCnxn().submitRequest(packet,true);

		// Only the value 1 counts as online; any other value, or no response, returns false.
		return resp!=null && resp.getOnline()==1;
	}
	public void kickOut(String userId)
	{
		int messageID=RapidPassiveEngine.getMessageID();
		
		ReqKickOut req=new ReqKickOut(messageID,currentUserId,userId);
		// A null response slot means nothing is read back, and the return value of submitRequest
		// is discarded.
		Packet packet=new Packet(req,null);
		
		engine.getCnxn().submitRequest(packet,true);
		
		return;

	}
	/**
	 * Returns the response object as received, so callers must handle null when submitRequest
	 * yields nothing.
	 */
	public RespLogon logon(String userName, String password)
	{

		int messageID=RapidPassiveEngine.getMessageID();
		
		ReqLogon logon=new ReqLogon(messageID,currentUserId,"cq168",userName,password);
		Packet packet=new Packet(logon,new RespLogon());
		
		RespLogon resp=(RespLogon) engine.getCnxn().submitRequest(packet,true);

		return resp;

	}
	public int ping()
	{
		// The clock starts before the message ID and packet are built, so the measured time
		// includes that work as well as the round trip.
		long startTime=System.currentTimeMillis();
		
		int messageID=RapidPassiveEngine.getMessageID();
		
		ReqPing req=new ReqPing(messageID,this.currentUserId);
		Packet packet=new Packet(req,new RespPing());
		
		// no response at all counts as timed out
		if (engine.getCnxn().submitRequest(packet,true)==null)
			return -1;
		
		// round trips of 2000 ms or more count as timed out
		int time=(int) (System.currentTimeMillis()-startTime);
		// For example, a reply after 1350 ms returns 1350, while a reply after 2000 ms or more
		// returns -1, the same value as no reply.
		if (time>=2000)
			time=-1;
		return time;

	}
	
	/**
	 * Times the request exactly like ping(), but the request also carries the given IP.
	 */
	public int ping(String ip)
	{
		long startTime=System.currentTimeMillis();
		
		int messageID=RapidPassiveEngine.getMessageID();
		
		ReqPing req=new ReqPing(messageID,currentUserId,ip);
		Packet packet=new Packet(req,new RespPing());
		
		if (engine.getCnxn().submitRequest(packet,true)==null)
			return -1;
		
		int time=(int) (System.currentTimeMillis()-startTime);
		if (time>=2000)
			time=-1;
		return time;

	}
	public void sendHeartBeatMessage()
	{
		int messageID=RapidPassiveEngine.getMessageID();
		
		ReqHeartBeat req=new ReqHeartBeat(messageID,currentUserId);
		Packet packet=new Packet(req,null);
		
		// Unlike the other requests this passes false to submitRequest, and no response slot is
		// given or result read.
		engine.getCnxn().submitRequest(packet,false);
		return;

	}
	
}
