/*
 * Shows a home grid of image buttons whose set depends on commbase.type, and opens a different
 * screen for the button tapped. onCreate registers the activity with ActivityStackControlUtil,
 * fills qxList through getqxlist, then hands it to MyAdapter, which turns each string in qxList
 * into a button tagged with that string. One butoncliclistener class reads the tag to choose which
 * activity to start. onDestroy removes the activity from the stack tracker, and the back key must
 * be pressed twice within two seconds to quit the process.
 */
package com.renvalix.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.R;
import com.renvalix.SheZhi;
import com.renvalix.notenew.TongXunLu;
import com.renvalix.notenew.XXTongZhi;

import java.util.ArrayList;
import java.util.List;

public class PersonalInformationMain extends Activity {
	ProgressBar myproBar = null;
	GridView myGridView = null;
	 /**
	  * Holds one key per grid cell, in cell order; each key is matched again in getView and in
	  * onClick, so the three places must use the same strings.
	  */
	 List<String> qxList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.home);
		
		myproBar = (ProgressBar) findViewById(R.id.home_pro_bar);
		myGridView = (GridView) findViewById(R.id.home_gridview);
		// Must run before the adapter is set, since getCount reads qxList's size; entries are
		// appended, not replaced, so each onCreate builds the list once on an empty field.
		this.getqxlist();
		
		myGridView.setAdapter(new MyAdapter());
	}
	  //得到权限集合
		public void getqxlist() {
			// Types "0" and "1" both give two cells (mytongxunlu then zhanghushezhi); "2" and any
			// other value give only mytongxunlu; commbase.type must be non-null because equals is
			// called on it.
			if(commbase.type.equals("0")){
				qxList.add("mytongxunlu");
				qxList.add("zhanghushezhi");
			}else if(commbase.type.equals("1")){
				qxList.add("mytongxunlu");
				qxList.add("zhanghushezhi");
			}else if(commbase.type.equals("2")){
				qxList.add("mytongxunlu");
			}else{
				qxList.add("mytongxunlu");
			}
		}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate so the tracker drops this activity once it is destroyed.
		ActivityStackControlUtil.remove(this);
	}
	/**
	 * Time in milliseconds of the last back press that showed the toast; starting at 0 makes the
	 * first press always toast, because the current time is far above 2000.
	 */
	private long exitTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) &&event.getAction() == KeyEvent.ACTION_DOWN) {
		      // Example: a press at t=10000 toasts and sets exitTime to 10000; a press at 11500
		      // gives 1500, not above 2000, so the app quits; a press at 12500 instead gives 2500,
		      // toasts again and restarts the two-second window.
		      if((System.currentTimeMillis() - exitTime) > 2000)
	            {
	                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
	                exitTime = System.currentTimeMillis();  
	            }
	            else 
	            {
	                finish();
	                // System.exit ends the whole process, not just this activity.
	                System.exit(0);                 
	            }    
	            // Consuming the key stops the default back handling from finishing the activity on
	            // the first press.
	            return true;   
		}
		return super.onKeyDown(keyCode, event);
	}
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qxList.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the boxed position rather than the qxList string; getView and onClick read
			// the key from qxList and the tag instead.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is not reused, so each cell
			// gets its own fresh listeners.
			View view =LayoutInflater.from(getApplicationContext()).inflate(R.layout.homelist, null);
			
			ImageButton myimageButton1 = (ImageButton)view.findViewById(R.id.homelist_imagebutton);
			
			String qxnameString=qxList.get(position);
			if(qxnameString.equals("daibanshiyi")){
				myimageButton1.setTag("daibanshiyi");
				myimageButton1.setAdjustViewBounds(true); 
				myimageButton1.setPadding(0,0, 0, 0);
				// Makes the button's existing background transparent before the icon resource is
				// set as the new background.
				myimageButton1.getBackground().setAlpha(0); 
				myimageButton1.setBackgroundResource(R.drawable.icon_daiban);
				
				// Shows the pressed icon on down and restores the normal one on up or cancel;
				// returning false leaves the event unconsumed, so the click listener still fires.
				myimageButton1.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						//判断ACTION
			            if (event.getAction() == MotionEvent.ACTION_DOWN) {
			            	v.setBackgroundResource(R.drawable.icon_daiban_down);
			            } else if (event.getAction() == MotionEvent.ACTION_UP) {
			            	v.setBackgroundResource(R.drawable.icon_daiban);
			            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			            	v.setBackgroundResource(R.drawable.icon_daiban);
			            }
						return false;
					}
				});
				
				myimageButton1.setOnClickListener(new butoncliclistener());
			}else if(qxnameString.equals("mytongxunlu")){
				myimageButton1.setTag("mytongxunlu");
				myimageButton1.setAdjustViewBounds(true); 
				myimageButton1.setPadding(0,0, 0, 0);
				myimageButton1.getBackground().setAlpha(0); 
				myimageButton1.setBackgroundResource(R.drawable.icon_mytongxun);
				
				// Same pressed/normal icon swap as above, with the mytongxun drawables.
				myimageButton1.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						//判断ACTION
			            if (event.getAction() == MotionEvent.ACTION_DOWN) {
			            	v.setBackgroundResource(R.drawable.icon_mytongxun_down);
			            } else if (event.getAction() == MotionEvent.ACTION_UP) {
			            	v.setBackgroundResource(R.drawable.icon_mytongxun);
			            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			            	v.setBackgroundResource(R.drawable.icon_mytongxun);
			            }
						return false;
					}
				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			}else if(qxnameString.equals("zhanghushezhi")){
				myimageButton1.setTag("zhanghushezhi");
				myimageButton1.setAdjustViewBounds(true); 
				myimageButton1.setPadding(0,0, 0, 0);
				myimageButton1.getBackground().setAlpha(0); 
				myimageButton1.setBackgroundResource(R.drawable.icon_shezhi);
				
				// Same pressed/normal icon swap, with the shezhi drawables.
				myimageButton1.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						//判断ACTION
			            if (event.getAction() == MotionEvent.ACTION_DOWN) {
			            	v.setBackgroundResource(R.drawable.icon_shezhi_down);
			            } else if (event.getAction() == MotionEvent.ACTION_UP) {
			            	v.setBackgroundResource(R.drawable.icon_shezhi);
			            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			            	v.setBackgroundResource(R.drawable.icon_shezhi);
			            }
						return false;
					}
				});
				
				myimageButton1.setOnClickListener(new butoncliclistener());
			}
			
			// A key matching none of the three branches yields the plain inflated cell with no
			// icon, tag or listener.
			return view;
		}

	}
	//按钮响应事件
	class butoncliclistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			  // Every button given this listener had its tag set in getView, so getTag is non-null
			  // here; each branch starts an explicit intent and leaves this activity on the back
			  // stack.
			  if(v.getTag().equals("daibanshiyi")){
					Intent intent = new Intent();
					intent.setClass(PersonalInformationMain.this, XXTongZhi.class);
					startActivity(intent);
				}else if(v.getTag().equals("mytongxunlu")){
					Intent intent = new Intent();
					intent.setClass(PersonalInformationMain.this, TongXunLu.class);
					startActivity(intent);
				}else if(v.getTag().equals("zhanghushezhi")){
					Intent intent = new Intent();
					intent.setClass(PersonalInformationMain.this, SheZhi.class);
					startActivity(intent);
				}
		}
	}

}
