/*
 * Shows three tabs, each hosting its own activity (HaoYou, QunYou, YouYou). Every tab indicator
 * comes from the same tab_widget_top layout with a text label. The selected tab's label is drawn
 * black and the other two white. onCreate sets the starting colours to match tab 0, and a change
 * listener repaints all three labels from the tag each tab was given in newTabSpec. The activity
 * adds itself to ActivityStackControlUtil on create and removes itself on destroy.
 */
package com.renvalix.talk;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.model.ActivityStackControlUtil;
import com.renvalix.R;

public class TalkMain extends TabActivity {
	private static final String TabWidget = null;
	TextView myText1 = null;
	TextView myText2 = null;
	TextView myText3 = null;
	/**
	 * Separator view inside the third tab's indicator; it is hidden in onCreate.
	 */
	View fengeView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.talkmain);
		
		
		TabHost tabHost = getTabHost();
		Intent intent;
	    TabHost.TabSpec spec;
	    LinearLayout myTab1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_widget_top,null);
	    myText1 = (TextView)myTab1.findViewById(R.id.tab_label);
	    myText1.setText("我的好友");
	    // Black marks the selected tab; tab 0 starts selected, so only this label starts black.
	    myText1.setTextColor(Color.parseColor("#000000"));
	    intent = new Intent().setClass(this, HaoYou.class);
	    // The tag "NewsOne" (and "NewsTwo", "NewsSan" below) must match the strings compared in
	    // tabselectlistener, or that tab's colours never update.
	    spec = tabHost.newTabSpec("NewsOne").setIndicator(myTab1).setContent(intent);
	    tabHost.addTab(spec); 
	  //----------------------------------
	    LinearLayout myTab2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_widget_top,null);
	    myText2 = (TextView)myTab2.findViewById(R.id.tab_label);
	    myText2.setText("我的群组");
	    myText2.setTextColor(Color.parseColor("#FFFFFF"));
	    intent = new Intent().setClass(this, QunYou.class);
	    spec = tabHost.newTabSpec("NewsTwo").setIndicator(myTab2).setContent(intent);
	    tabHost.addTab(spec); 
	    //----------------------------------
	    LinearLayout myTab3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_widget_top,null);
	    myText3 = (TextView)myTab3.findViewById(R.id.tab_label);
	    myText3.setText("系统设置");
	    myText3.setTextColor(Color.parseColor("#FFFFFF"));
	    fengeView = (View)myTab3.findViewById(R.id.tab_fenge);
	    // Only the last tab hides its tab_fenge view; the first two indicators keep theirs.
	    fengeView.setVisibility(View.GONE);
	    intent = new Intent().setClass(this, YouYou.class);
	    spec = tabHost.newTabSpec("NewsSan").setIndicator(myTab3).setContent(intent);
	    tabHost.addTab(spec); 
	    
	    // The starting colours are set by hand above to match tab 0 rather than left to this
	    // listener.
	    tabHost.setOnTabChangedListener(new tabselectlistener());	
	    tabHost.setCurrentTab(0);
	}
	//tab选择事件响应
	class tabselectlistener implements  OnTabChangeListener{
		/**
		 * tabId is the tag passed to newTabSpec; a tag matching none of the three branches leaves
		 * all colours unchanged.
		 */
		public void onTabChanged(String tabId){
			if(tabId.equals("NewsOne"))
			{
				myText1.setTextColor(Color.parseColor("#000000"));
				myText2.setTextColor(Color.parseColor("#FFFFFF"));
				myText3.setTextColor(Color.parseColor("#FFFFFF"));
			}
			else if(tabId.equals("NewsTwo"))
			{
				myText1.setTextColor(Color.parseColor("#FFFFFF"));
				myText2.setTextColor(Color.parseColor("#000000"));
				myText3.setTextColor(Color.parseColor("#FFFFFF"));
			}
			else if(tabId.equals("NewsSan"))
			{
				myText1.setTextColor(Color.parseColor("#FFFFFF"));
				myText2.setTextColor(Color.parseColor("#FFFFFF"));
				myText3.setTextColor(Color.parseColor("#000000"));
			}
		}
	}
	 @Override
	 protected void onDestroy() {
	  super.onDestroy();
	  ActivityStackControlUtil.remove(this);
	 }
}
