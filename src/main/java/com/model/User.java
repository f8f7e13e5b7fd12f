/*
 * Mutable user record whose fields are exposed through getters and setters. Its strings default to
 * empty, and a new user starts offline with status 2.
 */
package com.model;

import java.util.ArrayList;
import java.util.List;

public class User {
private String ID ="";
private String Name ="";
private String Danwei = "";
private String Signature = "";
private String Imagepath = "";
/**
 * Independent of Userstatus; setting one does not change the other.
 */
private boolean Online = false;
private List<String> Grouplist = new ArrayList<String>();
private int Userstatus = 2;//0隐身 ，1离开，2上线
private String Beizhu ="";//备注名
private String Fenzhu = "";//分组
public User() {	}
/**
 * Online, Beizhu and Fenzhu are not parameters, so they keep their defaults of false and empty.
 * The caller's list is stored as is, so later changes to that list show up in this user.
 */
public User(String _id, String _name, String _danwei, String _signature, String _imagepath, ArrayList<String> _grouplist, int _userstatus){
	this.ID = _id;
	this.Name = _name;
	this.Danwei = _danwei;
	this.Signature = _signature;
	this.Imagepath = _imagepath;
	this.Grouplist = _grouplist;
	this.Userstatus = _userstatus;
}
public String getID() {
	return ID;
}
public void setID(String iD) {
	ID = iD;
}
public String getName() {
	return Name;
}
public void setName(String name) {
	Name = name;
}
public String getDanwei() {
	return Danwei;
}
public void setDanwei(String danwei) {
	Danwei = danwei;
}
public String getSignature() {
	return Signature;
}
public void setSignature(String signature) {
	Signature = signature;
}
public String getImagepath() {
	return Imagepath;
}
public void setImagepath(String imagepath) {
	Imagepath = imagepath;
}
public boolean isOnline() {
	return Online;
}
public void setOnline(boolean online) {
	Online = online;
}
/**
 * Returns the stored list itself, so a caller that adds or removes entries changes this user's
 * groups.
 */
public List<String> getGrouplist() {
	return Grouplist;
}
public void setGrouplist(List<String> grouplist) {
	Grouplist = grouplist;
}
public int getUserstatus() {
	return Userstatus;
}
public void setUserstatus(int userstatus) {
	Userstatus = userstatus;
}
public String getBeizhu() {
	return Beizhu;
}
public void setBeizhu(String beizhu) {
	Beizhu = beizhu;
}
public String getFenzhu() {
	return Fenzhu;
}
public void setFenzhu(String fenzhu) {
	Fenzhu = fenzhu;
}

}
