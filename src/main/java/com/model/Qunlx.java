/*
 * Plain holder of a Firendid, a Qunid and a Msg string, filled by the three-argument constructor
 * or the setters. The no-argument constructor leaves all three null.
 */
package com.model;

public class Qunlx {
private String Firendid;
private String Qunid;
private String Msg;
	public Qunlx(){}
	public Qunlx(String _firendid, String _qunid, String _msg){
		this.Firendid = _firendid;
		this.Qunid = _qunid;
		this.Msg = _msg;
	}
	public String getFirendid() {
		return Firendid;
	}
	public void setFirendid(String firendid) {
		Firendid = firendid;
	}
	public String getQunid() {
		return Qunid;
	}
	public void setQunid(String qunid) {
		Qunid = qunid;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
}
