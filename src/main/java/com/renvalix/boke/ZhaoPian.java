/*
 * Lists albums for an employee in a grid and links to their contents and to album creation.
 * onCreate picks whom to query: when commbase.sonempid is set, that id and login are sent with
 * ifopen "0" and the add button is hidden; otherwise commbase.empid and loginid are sent with an
 * empty ifopen. A worker thread calls getxiangcebyempid, and myHandler parses the XML reply into
 * qxList and installs a MyAdapter. onRestart repeats the load so the grid refreshes after
 * returning from another screen. Tapping a cell opens ZhaoPianZhu with that record's id.
 */
package com.renvalix.boke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

@SuppressWarnings("deprecation")
public class ZhaoPian extends Activity {

	ProgressBar myproBar = null;
	GridView myGridView = null;
	/**
	 * One map per XML record with keys id, zname, jldate and picpath; filled only in myHandler on
	 * the main thread and cleared in onRestart.
	 */
	ArrayList<HashMap<String, String>> qxList = new ArrayList<HashMap<String, String>>();
	/**
	 * Sent as the ifopen parameter; stays empty unless the sonempid branch sets it to "0".
	 */
	String ifopen = "";
	ImageButton addButton = null;
	String empidString = "";
	String loginidString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhaopian);

		addButton = (ImageButton) findViewById(R.id.zhaopian_but_addbut);
		addButton.setOnClickListener(new xinzButtonlisteren());

		addButton.setAdjustViewBounds(true);
		addButton.setPadding(0, 0, 0, 0);
		addButton.getBackground().setAlpha(0);
		addButton.setBackgroundResource(R.drawable.addnew);
		// Swaps to the pressed drawable on down and back on up or cancel; returning false lets the
		// click listener still fire.
		addButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.addnewdown);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.addnew);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.addnew);
				}
				return false;
			}
		});
		if (!commbase.sonempid.equals("")) {
			empidString = commbase.sonempid;
			loginidString = commbase.sonloginid;
			ifopen = "0";
			addButton.setVisibility(View.GONE);
		} else {
			empidString = commbase.empid;
			loginidString = commbase.loginid;
		}

		myproBar = (ProgressBar) findViewById(R.id.zhaopian_pro_bar);
		myGridView = (GridView) findViewById(R.id.zhaopian_gridview);
		myproBar.setVisibility(View.VISIBLE);
		// Disabled only while visible, and re-enabled in myHandler when the load finishes, so the
		// add screen cannot be opened while a load is in flight.
		if (addButton.getVisibility() != View.GONE){
			addButton.setEnabled(false);
		}
		Thread myThread = new Thread(myRunnable);
		myThread.start();
	}

	@Override
	protected void onRestart() {
		// Clearing first keeps the refetched records from being appended to the old ones, and
		// notifying the current adapter empties the grid until the reply arrives.
		qxList.clear();
		if (myGridView.getAdapter() != null) {
			((BaseAdapter) myGridView.getAdapter()).notifyDataSetChanged();
		}
		myproBar.setVisibility(View.VISIBLE);
		if (addButton.getVisibility() != View.GONE){
			addButton.setEnabled(false);
		}
		Thread myThread = new Thread(myRunnable);
		myThread.start();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}

	/**
	 * Blocking call on a worker thread; names and values are paired by index, so their order must
	 * match.
	 */
	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			List<String> names = new ArrayList<String>();
			names.add("loginid");
			names.add("empid");
			names.add("ifopen");
			List<String> values = new ArrayList<String>();
			values.add(loginidString);
			values.add(empidString);
			values.add(ifopen);
			String xmlString = commbase.GetWebServiceDate(
					"http://www.webservice.example/", "getxiangcebyempid", names, values,
					"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("xml", xmlString);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
	};

	/**
	 * Runs on the main thread; "error" and "nodata" only show a toast and leave the grid as it
	 * was.
	 */
	Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			myproBar.setVisibility(View.GONE);
			if (addButton.getVisibility() != View.GONE){
				addButton.setEnabled(true);
			}
			String xmlString = msg.getData().getString("xml");
			if (xmlString.equals("error")) {
				Toast.makeText(ZhaoPian.this, "读取超时，请稍后在试！",
						Toast.LENGTH_SHORT).show();
			} else if (xmlString.equals("nodata")) {
				Toast.makeText(ZhaoPian.this, "暂无数据！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Document document;
				try {
					document = DocumentHelper.parseText(xmlString);
					Element root = document.getRootElement();
					Iterator<?> it = root.elementIterator();
					// Each child of the root is one record; the trimmed text of its ID, ZNAME,
					// JLDATE and PICPATH children becomes one map.
					while (it.hasNext()) {
						Element record = (Element) it.next();
						HashMap<String, String> myhash = new HashMap<String, String>();
						myhash.put("id", record.elementTextTrim("ID"));
						myhash.put("zname", record.elementTextTrim("ZNAME"));
						myhash.put("jldate", record.elementTextTrim("JLDATE"));
						myhash.put("picpath", record.elementTextTrim("PICPATH"));
						qxList.add(myhash);
					}

					// A fresh adapter is set after every successful parse, replacing the one
					// notified in onRestart.
					MyAdapter myAdapter = new MyAdapter();
					myGridView.setAdapter(myAdapter);
				} catch (Exception e) {
					Toast.makeText(ZhaoPian.this, "错误的数据，稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	});

	class butoncliclistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ZhaoPian.this, ZhaoPianZhu.class);
			intent.putExtra("id", v.getTag().toString());
			startActivity(intent);
		}
	}

	class xinzButtonlisteren implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ZhaoPian.this, ZhaoPianZhuadd.class);
			startActivity(intent);
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qxList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View appView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.zhaopianlist, null);

			ImageView myImageView = (ImageView) appView
					.findViewById(R.id.zhaolist_img);
			
			TextView myTextView = (TextView) appView
					.findViewById(R.id.zhaolist_txt);

			HashMap<String, String> myMap = qxList.get(position);

			// Stores the record id on the image, where butoncliclistener reads it as the "id"
			// extra.
			myImageView.setTag(myMap.get("id"));
			myImageView.setImageBitmap(commbase.base64ToBitmap(myMap.get("picpath")));
			// An empty name falls back to the jldate text as the caption.
			if (myMap.get("zname").equals("")) {
				myTextView.setText(myMap.get("jldate"));
			} else {
				myTextView.setText(myMap.get("zname"));
			}
			myImageView.setOnClickListener(new butoncliclistener());

			return appView;
		}

	}

}
