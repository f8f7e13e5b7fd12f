/*
 * Shows a grid of three fixed news entries as image buttons and opens NewsOne, NewsTwo or NewsSan
 * when one is tapped. getqxlist fills qxList with the entry names, and MyAdapter builds one button
 * per name with its own normal and pressed images. Each name is stored as its button's tag, so a
 * single click listener can choose which activity to start. The activity registers with
 * ActivityStackControlUtil in onCreate and removes itself in onDestroy.
 */
package com.renvalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.model.ActivityStackControlUtil;

import java.util.ArrayList;
import java.util.List;

public class XinWen extends Activity
{
	ProgressBar myproBar=null;
	GridView myGridView=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		this.setContentView(R.layout.home);
		myproBar=(ProgressBar)findViewById(R.id.home_pro_bar);
		myGridView=(GridView)findViewById(R.id.home_gridview);
		// The list is filled before the adapter is attached. Each call appends the three names
		// again, so a second call would give six cells.
		this.getqxlist();
		myGridView.setAdapter(new MyAdapter());
	}
	
	List<String> qxList=new ArrayList<String>();
	public void getqxlist()
	{
		qxList.add("NewsOne");
		qxList.add("NewsTwo");
		qxList.add("NewsSan");
	}
	class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return qxList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the name stored in qxList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater myInflater=LayoutInflater.from(getApplicationContext());
			View view=myInflater.inflate(R.layout.homelist, null);
			ImageButton myimageButton1=(ImageButton)view.findViewById(R.id.homelist_imagebutton);
			String qxnameString=qxList.get(position);
			if(qxnameString.equals("NewsOne"))
			{
				myimageButton1.setTag("NewsOne");
				myimageButton1.setAdjustViewBounds(true);   
				myimageButton1.setPadding(0, 0, 0, 0);   
				myimageButton1.getBackground().setAlpha(0);
				myimageButton1.setBackgroundResource(R.drawable.jy);
				// Switches to the pressed image on down and back to the normal image on up or
				// cancel. Returning false lets the button's own handling continue, so the click
				// listener set below still fires.
				myimageButton1.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							v.setBackgroundResource(R.drawable.jydown);
						}
						else if(event.getAction()==MotionEvent.ACTION_UP)
						{
							v.setBackgroundResource(R.drawable.jy);
						}
						else if(event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							v.setBackgroundResource(R.drawable.jy);
						}
						return false;
					}
				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			}
			else if(qxnameString.equals("NewsTwo"))
			{
				myimageButton1.setTag("NewsTwo");
				myimageButton1.setAdjustViewBounds(true);   
				myimageButton1.setPadding(0, 0, 0, 0);   
				myimageButton1.getBackground().setAlpha(0);
				myimageButton1.setBackgroundResource(R.drawable.xy);
				myimageButton1.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							v.setBackgroundResource(R.drawable.xydown);
						}
						else if(event.getAction()==MotionEvent.ACTION_UP)
						{
							v.setBackgroundResource(R.drawable.xy);
						}
						else if(event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							v.setBackgroundResource(R.drawable.xy);
						}
						return false;
					}
				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			}
			else if(qxnameString.equals("NewsSan"))
			{
				myimageButton1.setTag("NewsSan");
				myimageButton1.setAdjustViewBounds(true);   
				myimageButton1.setPadding(0, 0, 0, 0);   
				myimageButton1.getBackground().setAlpha(0);
				myimageButton1.setBackgroundResource(R.drawable.bj);
				myimageButton1.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							v.setBackgroundResource(R.drawable.bjdown);
						}
						else if(event.getAction()==MotionEvent.ACTION_UP)
						{
							v.setBackgroundResource(R.drawable.bj);
						}
						else if(event.getAction()==MotionEvent.ACTION_CANCEL)
						{
							v.setBackgroundResource(R.drawable.bj);
						}
						return false;
					}
				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			}
			return view;
	    }
	}
	class butoncliclistener implements View.OnClickListener
    {	
	   	public void onClick(View v) 
	   	{
	   		// The tag set in getView decides which activity opens, and each branch starts it with
	   		// an explicit Intent. A button with any other tag does nothing.
	   		if(v.getTag().equals("NewsOne"))
	   		{
		        Intent intent = new Intent();
		        intent.setClass(XinWen.this, NewsOne.class);
		        startActivity(intent);
	   		}
	   		else if(v.getTag().equals("NewsTwo"))
	   		{
		        Intent intent = new Intent();
		        intent.setClass(XinWen.this, NewsTwo.class);
		        startActivity(intent);
	   		}
	   		else if(v.getTag().equals("NewsSan"))
	   		{
		        Intent intent = new Intent();
		        intent.setClass(XinWen.this, NewsSan.class);
		        startActivity(intent);
	   		}
		}
    }
	/**
	 * Pairs with the add in onCreate, so the stack helper no longer holds this activity after it
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
}
