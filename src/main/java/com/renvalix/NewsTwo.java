/*
 * Lists news from the GetSchoolNews web service call, sending commbase.deptid as schoolid, in
 * pages of 11. onCreate adds a footer button and starts a thread running myRunnable. That runnable
 * fetches one page and hands the reply string to myHandler on the main thread. myHandler either
 * shows errors as toasts or parses the XML into the shared list. The tid field carries the last
 * record's TID into the next request. Row taps open ShowNews with the row's ID and the type
 * NEWSTWO.
 */
package com.renvalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.zhengwu.ShowNews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class NewsTwo extends Activity {
	TextView titleTextView = null;
	ProgressBar myproBar = null;
	Button shuaxinButton = null;
	ListView myListView = null;
	Button buttonFooter = null;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter = null;
	/**
	 * Starting cursor for the first request. After each parsed page it is replaced by the TID of
	 * that page's last record, so it always points past what is already in list.
	 */
	String tid = "999999999";
	String idString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered here and removed again in onDestroy.
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.news);
		titleTextView = (TextView) findViewById(R.id.news_title);
		titleTextView.setText("校园新闻");
		myproBar = (ProgressBar) findViewById(R.id.news_bar);
		shuaxinButton = (Button) findViewById(R.id.news_shuaxin);
		myListView = (ListView) findViewById(R.id.news_listview);
		buttonFooter = new Button(NewsTwo.this);
		buttonFooter.setText("加载更多数据");
		buttonFooter.setOnClickListener(new andmorlistener());
		myListView.addFooterView(buttonFooter);
		myListView.setOnItemClickListener(new viewlistonclicklistener());
		// Visible only until the first reply arrives, because myHandler hides it on every message.
		myproBar.setVisibility(View.VISIBLE);
		Thread myThread = new Thread(myRunnable);
		myThread.start();
	}

	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}

	Runnable myRunnable = new Runnable() {
		// Runs on a worker thread, so it never touches views. Whatever string the call returns,
		// including "error" or "nodata", goes into the message under the key "xml".
		public void run() {
			List<String> list1 = new ArrayList<String>();
			list1.add("schoolid");
			list1.add("tid");
			list1.add("num");
			List<String> list2 = new ArrayList<String>();
			list2.add(commbase.deptid);
			list2.add(tid);
			list2.add("11");
			String str = commbase.GetWebServiceDate("http://www.webservice.example/",
					"GetSchoolNews", list1, list2, "http://"
							+ commbase.jiekouipString + "/shouji/SJService.asmx");
			Message msg = myHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("xml", str);
			msg.setData(bundle);
			myHandler.sendMessage(msg);

		}
	};
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can update
	 * the list and toasts directly.
	 */
	Handler myHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			myproBar.setVisibility(View.GONE);
			// Always re-enabled, whether the reply succeeds or fails, which makes the footer work
			// again as a retry.
			buttonFooter.setEnabled(true);
			String xmlString = msg.getData().getString("xml");
			// Which branch runs depends only on whether any rows have been loaded. The first
			// successful page builds the adapter, and later pages are appended to the same list.
			if (list.size() == 0) {
				if (xmlString.equals("error")) {
					Toast.makeText(NewsTwo.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				} else if (xmlString.equals("nodata")) {
					Toast.makeText(NewsTwo.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					if (myListView.getCount() > 0) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					try {
						Document doc = DocumentHelper.parseText(xmlString);
						Element root = doc.getRootElement();
						// Each root child becomes one row map. Any exception from parsing or
						// reading the elements drops into the catch below and shows a toast.
						Iterator<Element> allSons = root.elementIterator();
						while (allSons.hasNext()) {
							Element recordEle = allSons.next();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("news_list_txt_id",
									recordEle.elementTextTrim("ID"));
							map.put("news_list_txt_title",
									recordEle.elementTextTrim("TITLE"));
							map.put("news_list_txt_time",
									recordEle.elementTextTrim("FABUTIME"));
							tid = recordEle.elementTextTrim("TID");
							list.add(map);
						}
						// The adapter wraps list itself, so later appends only need
						// notifyDataSetChanged rather than a new adapter.
						listAdapter = new SimpleAdapter(NewsTwo.this, list,
								R.layout.news_list, new String[] {
										"news_list_txt_id",
										"news_list_txt_title",
										"news_list_txt_time", }, new int[] {
										R.id.news_list_txt_id,
										R.id.news_list_txt_title,
										R.id.news_list_txt_time });
						myListView.setAdapter(listAdapter);
					} catch (Exception e) {
						Toast.makeText(NewsTwo.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (xmlString.equals("error")) {
					Toast.makeText(NewsTwo.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				} else if (xmlString.equals("nodata")) {
					Toast.makeText(NewsTwo.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						Document doc = DocumentHelper.parseText(xmlString);
						Element root = doc.getRootElement();
						Iterator<Element> allSons = root.elementIterator();
						while (allSons.hasNext()) {
							Element recordEle = allSons.next();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("news_list_txt_id",
									recordEle.elementTextTrim("ID"));
							map.put("news_list_txt_title",
									recordEle.elementTextTrim("TITLE"));
							map.put("news_list_txt_time",
									recordEle.elementTextTrim("FABUTIME"));
							tid = recordEle.elementTextTrim("TID");
							list.add(map);
						}
						listAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Toast.makeText(NewsTwo.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			return false;
		}
	});

	class andmorlistener implements View.OnClickListener {

		public void onClick(View v) {
			// Disabling the footer first blocks overlapping requests that would both read the same
			// tid.
			buttonFooter.setEnabled(false);
			Thread myThread = new Thread(myRunnable);
			myThread.start();

		}

	}

	class viewlistonclicklistener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> listview, View view,
				int position, long id) {
			// The ID comes from the tapped row's TextView, not from the list, so it matches what
			// the adapter bound to that row.
			TextView myTextView = (TextView) view
					.findViewById(R.id.news_list_txt_id);
			Intent myIntent = new Intent();
			myIntent.setClass(NewsTwo.this, ShowNews.class);
			myIntent.putExtra("type", "NEWSTWO");
			myIntent.putExtra("id", myTextView.getText());
			startActivity(myIntent);
		}

	}
}
