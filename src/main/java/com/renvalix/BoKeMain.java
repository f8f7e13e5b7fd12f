/*
 * Shows a home grid of image buttons whose set depends on the static user type in commbase.
 * onCreate registers the activity with ActivityStackControlUtil, fills qxList through getqxlist,
 * then attaches MyAdapter, which turns each code in the list into one image button. Each button
 * gets the code as its tag, a pair of normal and pressed images swapped by a touch listener, and a
 * shared click listener class. On click the tag decides the action: the log codes open RiZhi, the
 * photo codes open ZhaoPian, and the rest do nothing. onDestroy removes the activity from the
 * stack helper, mirroring the add in onCreate.
 */
package com.renvalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.boke.RiZhi;
import com.renvalix.boke.ZhaoPian;

import java.util.ArrayList;
import java.util.List;

public class BoKeMain extends Activity{
	 ProgressBar myproBar=null; 
	 GridView myGridView=null;
	 /**
	  * Codes in display order; one grid cell per entry, since getCount returns the list size.
	  */
	 List<String> qxList=new ArrayList<String>();
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.home);
		  myproBar=(ProgressBar)findViewById(R.id.home_pro_bar);
		  myGridView=(GridView)findViewById(R.id.home_gridview); 
		  // Filled before setAdapter so the adapter sees every code on its first layout; the list
		  // is not changed afterwards and the adapter is never notified of changes.
		  getqxlist();
		  myGridView.setAdapter(new MyAdapter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
	class MyAdapter extends BaseAdapter
	{
        @Override
        public int getCount() {
            return qxList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the code string; the code for a cell is read
            // from qxList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, without a parent, and convertView is never
            // reused.
            View view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.homelist, null);
            ImageButton myimageButton=(ImageButton)view.findViewById(R.id.homelist_imagebutton);
            String qxname=qxList.get(position);
            // Every branch runs the same steps and differs only in tag and image pair; the tag set
            // here is what butoncliclistener compares, so a code added to getqxlist needs both a
            // branch here and a case there.
            if (qxname.equals("WDPY")) {
            	myimageButton.setTag("WDPY");
            	myimageButton.setAdjustViewBounds(true);
            	myimageButton.setPadding(0, 0, 0, 0);
                myimageButton.getBackground().setAlpha(0);
                myimageButton.setBackgroundResource(R.drawable.wdpy);
                // Shows the pressed image on ACTION_DOWN and restores the normal one on ACTION_UP
                // or ACTION_CANCEL, so sliding off the button (which cancels) also restores it;
                // other actions such as moves leave the current image.
                myimageButton.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event){
						if (event.getAction()==MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.wdpydown);
						}else if (event.getAction()==MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.wdpy);
							
						}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.wdpy);
							
						}
						// Returning false leaves the event unconsumed, so the button's own
						// handling continues and the click listener still fires after ACTION_UP.
						return false;
					}
				});
                // Each button gets its own listener instance; the listener keeps no state and
                // decides only from the clicked view's tag.
                myimageButton.setOnClickListener(new butoncliclistener());
			}else if (qxname.equals("WDTX")) {
				myimageButton.setTag("WDTX");
            	myimageButton.setAdjustViewBounds(true);
            	myimageButton.setPadding(0, 0, 0, 0);
                myimageButton.getBackground().setAlpha(0);
                myimageButton.setBackgroundResource(R.drawable.wdtx);
                myimageButton.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event){
						if (event.getAction()==MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.wdtxdown);
						}else if (event.getAction()==MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.wdtx);
							
						}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.wdtx);
							
						}
						return false;
					}
				});
                myimageButton.setOnClickListener(new butoncliclistener());
			}else if (qxname.equals("WDLS")) {
				myimageButton.setTag("WDLS");
            	myimageButton.setAdjustViewBounds(true);
            	myimageButton.setPadding(0, 0, 0, 0);
                myimageButton.getBackground().setAlpha(0);
                myimageButton.setBackgroundResource(R.drawable.wdls);
                myimageButton.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event){
						if (event.getAction()==MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.wdlsdown);
						}else if (event.getAction()==MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.wdls);
							
						}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.wdls);
							
						}
						return false;
					}
				});
                myimageButton.setOnClickListener(new butoncliclistener());
			}else if (qxname.equals("WDXS")) {
				myimageButton.setTag("WDXS");
				myimageButton.setAdjustViewBounds(true);
				myimageButton.setPadding(0, 0, 0, 0);
				myimageButton.getBackground().setAlpha(0);
				myimageButton.setBackgroundResource(R.drawable.wdxs);
				myimageButton.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event){
						if (event.getAction()==MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.wdxsdown);
						}else if (event.getAction()==MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.wdxs);
							
						}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.wdxs);
							
						}
						return false;
					}
				});
				myimageButton.setOnClickListener(new butoncliclistener());

			}
            else if (qxname.equals("WDRZ")) {
				myimageButton.setTag("WDRZ");
            	myimageButton.setAdjustViewBounds(true);
            	myimageButton.setPadding(0, 0, 0, 0);
                myimageButton.getBackground().setAlpha(0);
                myimageButton.setBackgroundResource(R.drawable.wdrz);
                myimageButton.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event){
						if (event.getAction()==MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.wdrzdown);
						}else if (event.getAction()==MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.wdrz);
							
						}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.wdrz);
							
						}
						return false;
					}
				});
                myimageButton.setOnClickListener(new butoncliclistener());
			}else if (qxname.equals("WDZP")) {
				myimageButton.setTag("WDZP");
            	myimageButton.setAdjustViewBounds(true);
            	myimageButton.setPadding(0, 0, 0, 0);
                myimageButton.getBackground().setAlpha(0);
                myimageButton.setBackgroundResource(R.drawable.wdzp);
                myimageButton.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event){
						if (event.getAction()==MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.wdzpdown);
						}else if (event.getAction()==MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.wdzp);
							
						}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.wdzp);
							
						}
						return false;
					}
				});
                myimageButton.setOnClickListener(new butoncliclistener());
			}
            else if (qxname.equals("HZTX")) {
            	myimageButton.setTag("HZTX");
            	myimageButton.setAdjustViewBounds(true);
            	myimageButton.setPadding(0, 0, 0, 0);
                myimageButton.getBackground().setAlpha(0);
                myimageButton.setBackgroundResource(R.drawable.hztx);
                myimageButton.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event){
						if (event.getAction()==MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.hztxdown);
						}else if (event.getAction()==MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.hztx);
							
						}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.hztx);
							
						}
						return false;
					}
				});
                myimageButton.setOnClickListener(new butoncliclistener());
			}else if (qxname.equals("HZLS")) {
            	myimageButton.setTag("HZLS");
            	myimageButton.setAdjustViewBounds(true);
            	myimageButton.setPadding(0, 0, 0, 0);
                myimageButton.getBackground().setAlpha(0);
                myimageButton.setBackgroundResource(R.drawable.hzls);
                myimageButton.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event){
						if (event.getAction()==MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.hzlsdown);
						}else if (event.getAction()==MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.hzls);
							
						}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.hzls);
							
						}
						return false;
					}
				});
                myimageButton.setOnClickListener(new butoncliclistener());
			}else if (qxname.equals("HZRZ")) {
            	myimageButton.setTag("HZRZ");
            	myimageButton.setAdjustViewBounds(true);
            	myimageButton.setPadding(0, 0, 0, 0);
                myimageButton.getBackground().setAlpha(0);
                myimageButton.setBackgroundResource(R.drawable.hzrz);
                myimageButton.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event){
						if (event.getAction()==MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.hzrzdown);
						}else if (event.getAction()==MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.hzrz);
							
						}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.hzrz);
							
						}
						return false;
					}
				});
                myimageButton.setOnClickListener(new butoncliclistener());
			}else if (qxname.equals("HZZP")) {
            	myimageButton.setTag("HZZP");
            	myimageButton.setAdjustViewBounds(true);
            	myimageButton.setPadding(0, 0, 0, 0);
                myimageButton.getBackground().setAlpha(0);
                myimageButton.setBackgroundResource(R.drawable.hzzp);
                myimageButton.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event){
						if (event.getAction()==MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.hzzpdown);
						}else if (event.getAction()==MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.hzzp);
							
						}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.hzzp);
							
						}
						return false;
					}
				});
                myimageButton.setOnClickListener(new butoncliclistener());
			}

            // A code matching no branch yields a cell with the layout's default button: no tag, no
            // images set here and no listeners.
            return view;
        }
       
    }
	/**
	 * Appends to qxList without clearing it, so a second call would add every code again; only
	 * onCreate calls it.
	 */
	public void getqxlist() {
		// Types "1" and "0" get six own codes; for example type "2" gets five, the same list minus
		// WDXS, so the grid shows five cells.
		if (commbase.type.equals("1")||commbase.type.equals("0")) {
			qxList.add("WDPY");
                qxList.add("WDTX");
                qxList.add("WDLS");
                qxList.add("WDXS");
                qxList.add("WDRZ");
                qxList.add("WDZP");
		}else if (commbase.type.equals("2")) {
			qxList.add("WDPY");
            qxList.add("WDTX");
            qxList.add("WDLS");
            qxList.add("WDRZ");
            qxList.add("WDZP");
		}else {
			qxList.add("HZTX");
            qxList.add("HZLS");
            qxList.add("HZRZ");
            qxList.add("HZZP");
		}
	}
	
	 class butoncliclistener implements OnClickListener{

			@Override
			public void onClick(View v) {
				// These tags take no action on click.
				if (v.getTag().equals("WDPY")||v.getTag().equals("WDTX")||v.getTag().equals("WDLS")||v.getTag().equals("WDXS")) {
					
					
				}else if (v.getTag().equals("WDRZ")) {
					// Both WDRZ and HZRZ open RiZhi through an explicit Intent from this activity.
					Intent intent=new Intent();
			    	intent.setClass(BoKeMain.this, RiZhi.class);
			    	startActivity(intent);
				}else if (v.getTag().equals("WDZP")) {
					Intent intent=new Intent();
			    	// Both WDZP and HZZP open ZhaoPian.
			    	intent.setClass(BoKeMain.this, ZhaoPian.class);
			    	startActivity(intent);
				}else if (v.getTag().equals("HZTX")||v.getTag().equals("HZLS")) {
					
				}else if (v.getTag().equals("HZRZ")) {
					Intent intent=new Intent();
			    	intent.setClass(BoKeMain.this, RiZhi.class);
			    	startActivity(intent);
				}else if (v.getTag().equals("HZZP")) {
					Intent intent=new Intent();
			    	intent.setClass(BoKeMain.this, ZhaoPian.class);
			    	startActivity(intent);
				}
			}
	    	
	    }

}
