/*
 * Shows the current user's name, unit name and photo, taken from static fields in commbase. Three
 * tappable text views each open another screen: UpDatePwd, LoginidNew or UpPhoto. The photo is
 * decoded again on restart, so a change to commbase.photobast64 made while another screen was on
 * top appears on return.
 */
package com.renvalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.model.ActivityStackControlUtil;
import com.model.commbase;

public class SheZhi extends Activity{
	
	TextView yhnameTextView = null;
	TextView gpwdTextView = null;
	TextView bjphotoTextView = null;
	TextView fzzhtTextView = null;
	TextView danweiTextView = null;
	ImageView photoImageView = null;
	ProgressBar progressBar=null;
	TextView titTextView=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shezhi);
		yhnameTextView = (TextView) findViewById(R.id.home_txt_gly);
		gpwdTextView = (TextView) findViewById(R.id.home_txt_xgmm);
		bjphotoTextView = (TextView) findViewById(R.id.home_txt_bjtx);
		fzzhtTextView = (TextView) findViewById(R.id.home_txt_fzzf);
		danweiTextView = (TextView) findViewById(R.id.home_txt_dwname);
		photoImageView = (ImageView) findViewById(R.id.home_img_touxiang);
		yhnameTextView.setText(commbase.yhname);//管理员名称
		danweiTextView.setText(commbase.deptname);//单位名称
		// The photo is held as a base64 string and turned into a bitmap by commbase.base64ToBitmap
		// each time it is shown.
		photoImageView.setImageBitmap(commbase.base64ToBitmap(commbase.photobast64));
		gpwdTextView.setOnClickListener(new xiugaimimaistenter());
		fzzhtTextView.setOnClickListener(new newloginidlistener());
		bjphotoTextView.setOnClickListener(new upnewphotoliserener());
	}
	/**
	 * onCreate does not run again when the user comes back, so the image is refreshed here from
	 * the current commbase.photobast64.
	 */
	protected void onRestart() {
		super.onRestart();
		photoImageView.setImageBitmap(commbase.base64ToBitmap(commbase.photobast64));
	}
	/**
	 * Undoes the ActivityStackControlUtil.add made in onCreate.
	 */
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}


	/**
	 * Each listener only starts its target screen, and none of them waits for a result.
	 */
	class xiugaimimaistenter implements View.OnClickListener
	{

		
		public void onClick(View v) {
			//修改密码
			Intent myIntent=new Intent();
			myIntent.setClass(SheZhi.this, UpDatePwd.class);
			startActivity(myIntent);
		}
		
	}
	class newloginidlistener implements View.OnClickListener
	{
		
		public void onClick(View v) {
			//修改帐号id
			Intent myIntent=new Intent();
			myIntent.setClass(SheZhi.this, LoginidNew.class);
			startActivity(myIntent);
			
		}
		
	}
	class upnewphotoliserener implements View.OnClickListener
	{
		
		public void onClick(View v) {
			//修改头像
			Intent myIntent=new Intent();
			myIntent.setClass(SheZhi.this, UpPhoto.class);
			startActivity(myIntent);
		}
		
	}}
