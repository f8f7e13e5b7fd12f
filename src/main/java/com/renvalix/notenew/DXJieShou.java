/*
 * Shows received replies, fetched from a web service in pages and appended to one list. The field
 * id works as a cursor: each request sends the current id, and the handler overwrites it with the
 * ID of every parsed record, so "load more" continues after the last row shown. The refresh button
 * clears the list and restores id to its starting value. While a request is running, both buttons
 * are disabled; the handler re-enables them. The handler picks its branch by whether list is
 * empty: a first page builds the adapter, and later pages only notify it.
 */
package com.renvalix.notenew;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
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

public class DXJieShou extends Activity {

	ProgressBar myproBar = null;
	ImageButton lookButton = null;
	ListView myListView = null;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter = null;
	Button buttonFooter = null;
	/**
	 * Starting value sent with the first request; looklistener restores the same value.
	 */
	String id = "99999999";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.dxjieshou);

		myproBar = (ProgressBar) findViewById(R.id.jsdx_pro_bar);
		myListView = (ListView) findViewById(R.id.jsdx_list_jsdx);
		lookButton = (ImageButton) findViewById(R.id.jsdx_but_newbut);
		lookButton.setAdjustViewBounds(true);
		lookButton.setPadding(0, 0, 0, 0);
		// The existing background is made transparent and then replaced by the drawable; the touch
		// listener swaps drawables to show the pressed state.
		lookButton.getBackground().setAlpha(0);
		lookButton.setBackgroundResource(R.drawable.jsdx);
		lookButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.jsdxdown);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.jsdx);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.jsdx);
				}
				// Returning false leaves the touch unconsumed, so looklistener still receives the
				// click.
				return false;
			}
		});
		lookButton.setOnClickListener(new looklistener());

		buttonFooter = new Button(this);
		buttonFooter.setText("加载更多数据");
		buttonFooter.setOnClickListener(new andmorlistener());
		// The footer is added before any setAdapter call, which happens later in the handler,
		// because older ListView versions accept footers only before an adapter is set.
		myListView.addFooterView(buttonFooter);

		myproBar.setVisibility(View.VISIBLE);
		buttonFooter.setEnabled(false);
		lookButton.setEnabled(false);
		Thread myThread = new Thread(myRunnable);
		myThread.start();
	}

	Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			List<String> parameters = new ArrayList<String>();
			parameters.add("loginid");
			parameters.add("num");
			parameters.add("id");
			List<String> values = new ArrayList<String>();
			values.add(commbase.loginid);
			values.add("6");
			// id is read on the worker thread at the moment the request is built.
			values.add(id);

			String string = commbase.GetWebServiceDate("http://www.webservice.example/",
					"getduanxinhf", parameters, values, "http://"
							+ commbase.jiekouipString + "/shouji/SJService.asmx");
			Message m = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("xml", string);
			m.setData(b);
			myHandler.sendMessage(m);
		}
	};

	Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);
			lookButton.setEnabled(true);
			buttonFooter.setEnabled(true);
			// An empty list, at start or after a refresh, means this reply is a first page and
			// needs a new adapter.
			if (list.size() == 0) {
				if (xmlString.equals("error")) {
					Toast.makeText(DXJieShou.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT)
							.show();
				} else if (xmlString.equals("nodata")) {
					Toast.makeText(DXJieShou.this, "暂无数据！", Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						// Each child element of the root is treated as one record.
						Document doc = DocumentHelper.parseText(xmlString); // 将字符串转为XML
						Element root = doc.getRootElement(); // 获取根节点
						for (Iterator<Element> it = root.elementIterator(); it
								.hasNext();) {
							Element recordEle = it.next();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("dxjs_list_txt_tel",
									recordEle.elementTextTrim("SHOUJIHAO"));
							// Content and time are joined by one space; for example, FSCONTENT
							// "ok" and HFTIME "10:00" give "ok 10:00".
							map.put("dxjs_list_txt_neirong",
									recordEle.elementTextTrim("FSCONTENT")
											+ " "
											+ recordEle.elementTextTrim("HFTIME"));
							// Overwritten for every record, so after the loop id holds the last
							// record's ID, which becomes the next request's starting point.
							id = recordEle.elementTextTrim("ID");
							list.add(map);
						}
						listAdapter = new SimpleAdapter(DXJieShou.this, list,
								R.layout.dxjieshou_list, new String[] {
										"dxjs_list_txt_tel",
										"dxjs_list_txt_neirong" }, new int[] {
										R.id.dxjs_list_txt_tel,
										R.id.dxjs_list_txt_neirong });
						myListView.setAdapter(listAdapter);
					} catch (Exception e) {
						Toast.makeText(DXJieShou.this, "错误的数据，稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (xmlString.equals("error")) {
					Toast.makeText(DXJieShou.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT)
							.show();
				} else if (xmlString.equals("nodata")) {
					Toast.makeText(DXJieShou.this, "没有更多数据了！", Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						Document doc = DocumentHelper.parseText(xmlString); // 将字符串转为XML
						Element root = doc.getRootElement(); // 获取根节点
						for (Iterator<Element> it = root.elementIterator(); it
								.hasNext();) {
							Element recordEle = it.next();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("dxjs_list_txt_tel",
									recordEle.elementTextTrim("SHOUJIHAO"));
							map.put("dxjs_list_txt_neirong",
									recordEle.elementTextTrim("FSCONTENT")
											+ " "
											+ recordEle.elementTextTrim("HFTIME"));
							id = recordEle.elementTextTrim("ID");
							list.add(map);
						}
						// New rows were appended to the list the adapter already wraps, so a
						// notify is enough to show them.
						listAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Toast.makeText(DXJieShou.this, "错误的数据，稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			return false;
		}
	});

	class andmorlistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			lookButton.setEnabled(false);
			// Reuses myRunnable with the current id, so the request continues from the last record
			// received.
			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}
	}

	class looklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			list.clear();
			// The adapter is still null if no first page has loaded yet.
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			// Resetting id along with clearing the list makes the next reply take the first-page
			// branch from the start.
			id = "99999999";
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			lookButton.setEnabled(false);
			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate.
		ActivityStackControlUtil.remove(this);
	}
}
