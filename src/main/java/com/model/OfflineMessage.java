/*
 * Carries one stored message: an optional Qunid, source and destination user IDs, a type code, the
 * information as Base64 text, and a timestamp string. Two helpers turn the information into bytes
 * and the timestamp into epoch milliseconds.
 */
package com.model;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class OfflineMessage {
	private String Qunid ="";
	private String SourceUserID = "";
	private String DestUserID = "";
	private int InformationType = 0;
	private String Information = "";
	private String Time ="";
	
	public OfflineMessage(){
		
	}
	
	public OfflineMessage(String _sourceUserID, String _destUserID, int _informationType){
		this.SourceUserID = _sourceUserID;
		this.DestUserID = _destUserID;
		this.InformationType = _informationType;
	}
	public String getQunid() {
		return Qunid;
	}

	public void setQunid(String qunid) {
		Qunid = qunid;
	}
	public String getSourceUserID() {
		return SourceUserID;
	}
	public void setSourceUserID(String sourceUserID) {
		SourceUserID = sourceUserID;
	}
	public String getDestUserID() {
		return DestUserID;
	}
	public void setDestUserID(String destUserID) {
		DestUserID = destUserID;
	}
	public int getInformationType() {
		return InformationType;
	}
	public void setInformationType(int informationType) {
		InformationType = informationType;
	}
	public String getInformation() {
		return Information;
	}
	public void setInformation(String information) {
		Information = information;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	@SuppressLint("NewApi")
	public byte[] getInfo(){
		return Base64.decode(Information, Base64.DEFAULT);
	}
	@SuppressLint("SimpleDateFormat")
	public long gettimes(){
		long f=0;
		try {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		f=sdf.parse(Time).getTime();
		} catch (ParseException e) {}
		
		return f;
		
	}
}
