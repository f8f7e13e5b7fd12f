/*
 * Shows the photos of one album in a grid, reusing ZhaoPian's layout with its own title. The album
 * id arrives as the "id" extra and is sent as xcid to the getzhaopianbyxcid web method on a worker
 * thread. myHandler parses the XML reply into qxList, mapping SHUOMING, ZPDATE and ZHAPIANPATH
 * onto the zname, jldate and picpath keys that MyAdapter reads. Tapping a photo opens ShowZhaoPian
 * with its id. The add button opens PicAdd with the album id, and onRestart reloads the grid when
 * the user comes back.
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
public class ZhaoPianZhu extends Activity {

	ProgressBar myproBar = null;
	GridView myGridView = null;
	/**
	 * Album id from the launching intent; used both as the query parameter and as the extra passed
	 * to PicAdd.
	 */
	String xcidString = "";
	TextView titTextView = null;

	ArrayList<HashMap<String, String>> qxList = new ArrayList<HashMap<String, String>>();

	ImageButton addButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Same layout as ZhaoPian, so the same view ids resolve here and only the title text
		// differs.
		setContentView(R.layout.zhaopian);

		addButton = (ImageButton) findViewById(R.id.zhaopian_but_addbut);
		addButton.setOnClickListener(new xinzButtonlisteren());

		addButton.setAdjustViewBounds(true);
		addButton.setPadding(0, 0, 0, 0);
		addButton.getBackground().setAlpha(0);
		addButton.setBackgroundResource(R.drawable.addnew);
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
		// When sonempid is set the button is hidden, so the disable and enable steps below skip
		// it.
		if (!commbase.sonempid.equals("")) {
			addButton.setVisibility(View.GONE);
		}

		titTextView = (TextView) findViewById(R.id.zhaopian_title);
		titTextView.setText("相片列表");
		// Requires an "id" extra; ZhaoPian supplies the tapped album's id.
		xcidString = this.getIntent().getExtras().getString("id");
		myproBar = (ProgressBar) findViewById(R.id.zhaopian_pro_bar);
		myGridView = (GridView) findViewById(R.id.zhaopian_gridview);
		myproBar.setVisibility(View.VISIBLE);
		if (addButton.getVisibility() != View.GONE){
			addButton.setEnabled(false);
		}
		Thread myThread = new Thread(myRunnable);
		myThread.start();
	}
	
	@Override
	protected void onRestart() {
		// Clearing first stops the refetch from appending to the old records; the notified adapter
		// shows an empty grid until the reply arrives.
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
	 * Runs the blocking web call off the main thread; only xcidString is read here.
	 */
	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			List<String> names = new ArrayList<String>();
			names.add("xcid");
			List<String> values = new ArrayList<String>();
			values.add(xcidString);
			
			String xmlString = commbase.GetWebServiceDate("http://www.webservice.example/",
					"getzhaopianbyxcid", names, values, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			Message msg = myHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("xml", xmlString);
            msg.setData(b);
            myHandler.sendMessage(msg);
		}
	};

	/**
	 * Runs on the main thread; the button is re-enabled before any branch, so a failed load also
	 * restores it.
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
				Toast.makeText(ZhaoPianZhu.this, "读取超时，请稍后在试！",
						Toast.LENGTH_SHORT).show();
			} else if (xmlString.equals("nodata")) {
				Toast.makeText(ZhaoPianZhu.this, "暂无数据！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Document document;
				try {
					document = DocumentHelper.parseText(xmlString);
					Element root = document.getRootElement();
					Iterator<?> it = root.elementIterator();
					while (it.hasNext()) {
						Element record = (Element) it.next();
						HashMap<String, String> myhash = new HashMap<String, String>();
						myhash.put("id", record.elementTextTrim("ID"));
						// Photo records use other element names than albums but are stored under
						// the same keys.
						myhash.put("zname", record.elementTextTrim("SHUOMING"));
						myhash.put("jldate", record.elementTextTrim("ZPDATE"));
						myhash.put("picpath", record.elementTextTrim("ZHAPIANPATH"));
						qxList.add(myhash);
					}

					MyAdapter myAdapter = new MyAdapter();
					myGridView.setAdapter(myAdapter);
				} catch (Exception e) {
					Toast.makeText(ZhaoPianZhu.this, "错误的数据，稍后再试！",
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
			intent.setClass(ZhaoPianZhu.this, ShowZhaoPian.class);
			// The tag is the photo id set on the image in getView.
			intent.putExtra("id", v.getTag().toString());
			startActivity(intent);
		}
	}

	class xinzButtonlisteren implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ZhaoPianZhu.this, PicAdd.class);
			intent.putExtra("id", xcidString);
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

			myImageView.setTag(myMap.get("id"));
			myImageView.setImageBitmap(commbase.base64ToBitmap(myMap.get("picpath")));
			// A blank SHUOMING text falls back to the ZPDATE text as caption.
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
