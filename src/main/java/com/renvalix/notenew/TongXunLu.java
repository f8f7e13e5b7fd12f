/*
 * Shows a grouped list of entries, each with id, name and telephone fields, that are fetched from
 * a SOAP-style web service and can be edited or deleted. Each request follows the same pattern. A
 * Runnable calls commbase.GetWebServiceDate on a new thread, then posts the raw XML string in a
 * Bundle under "xml" to its paired Handler, which parses it on the thread that created the
 * Activity and updates the views. typeRunnable and typeHandler fill the group Spinner, myRunnable
 * and myHandler load one group into list, and delRunnable and delHandler delete a row. The fields
 * typevalue, idString and selectedPosition are written on the main thread before a worker starts,
 * and are read by that worker or its handler.
 */
package com.renvalix.notenew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.MyItem;
import com.model.commbase;
import com.renvalix.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TongXunLu extends Activity {

	ListView myListView = null;
	ProgressBar myproBar = null;
	ImageButton addButton = null;
	
	/**
	 * Backing rows for listAdapter. The map keys must match the from-array passed to the
	 * SimpleAdapter, or the cells stay blank.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter = null;

	Spinner sptype = null;
	List<MyItem> pgtype = null;

	/**
	 * Group id sent as "fenzhuid". It is set on Spinner selection and reused by onRestart to
	 * reload the same group.
	 */
	String typevalue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStackControlUtil.add(TongXunLu.this);
		setContentView(R.layout.tongxunlu);

		sptype = (Spinner) findViewById(R.id.txl_spinner_type);
		// The handler that consumes this result runs on the main thread only after onCreate
		// returns, so myproBar and addButton are assigned by the time the selection listener can
		// touch them.
		Thread typeThread = new Thread(typeRunnable);
		typeThread.start();

		myproBar = (ProgressBar) findViewById(R.id.txl_pro_bar);

		myListView = (ListView) findViewById(R.id.txl_list_txl);
		myListView.setOnCreateContextMenuListener(new listviewupordel());

		addButton = (ImageButton) findViewById(R.id.txl_but_newbut);
		addButton.setOnClickListener(new xinzButtonlisteren());
		addButton.setAdjustViewBounds(true);
		addButton.setPadding(0, 0, 0, 0);
		addButton.setBackgroundResource(R.drawable.addnew);
		addButton.setOnClickListener(new xinzButtonlisteren());
	}

	Runnable typeRunnable = new Runnable() {
		
		@Override
		public void run() {
			// 构建参数列表
			List<String> propertyArray = new ArrayList<String>();
			propertyArray.add("empid");

			List<String> strArray = new ArrayList<String>();
			// propertyArray and strArray are parallel: the value at index i is sent under the name
			// at index i.
			strArray.add(commbase.empid);
			// 获取分组
			String result = commbase.GetWebServiceDate(
					"http://www.schoolservice.example/", "tongxunlutype",
					propertyArray, strArray, "http://" + commbase.jiekouipString
							+ "/shouji/SJService.asmx");
			
			// The worker thread must not touch views, so the result is handed to the main thread
			// through the handler's message.
			Message m = typeHandler.obtainMessage();
			Bundle bd = new Bundle();
			bd.putString("xml", result);
			m.setData(bd);
			typeHandler.sendMessage(m);
		}

	};

	Handler typeHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String response = msg.getData().getString("xml");
			pgtype = new ArrayList<MyItem>();
			// The sentinel strings "error" and "nodata" skip parsing, leaving pgtype empty. A
			// parse exception keeps whatever items were added before it.
			if ((!response.equals("error")) && (!response.equals("nodata"))) {
				
				try {
					Document doc = DocumentHelper.parseText(response);
					Element root = doc.getRootElement();
					Iterator<?> it = root.elementIterator();
					while (it.hasNext()) {
						Element xmlElement = (Element) it.next();
						
						MyItem my = new MyItem(xmlElement.elementTextTrim("TYPENAME_NVARCHAR"),
								xmlElement.elementTextTrim("ID_NVARCHAR")); 

						pgtype.add(my);
					}
					

				} catch (Exception e) {

				}	
				
			}
			
			// Even an empty pgtype gets an adapter, so the Spinner is always bound once this
			// message arrives.
			ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(
					TongXunLu.this, android.R.layout.simple_spinner_item,
					pgtype);
			sptype.setAdapter(typeadapter);

			// The listener is attached after the adapter, so the Spinner's initial selection of
			// position 0 normally triggers the first list load. With no items there is no
			// selection and nothing loads.
			sptype.setOnItemSelectedListener(new xialagaibianlistener());
			return false;
		}
	});

	class xialagaibianlistener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			typevalue = ((MyItem) sptype.getSelectedItem()).getValue();
			// Clearing first makes myHandler take its empty-list branch and build a fresh adapter
			// instead of appending.
			list.clear();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			myproBar.setVisibility(View.VISIBLE);
			// The controls stay disabled until myHandler re-enables them, which prevents
			// overlapping requests that would both write to list.
			addButton.setEnabled(false);
			sptype.setEnabled(false);
			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	Runnable myRunnable = new Runnable() {

		@Override
		public void run() {

			List<String> propertyArray = new ArrayList<String>();
			propertyArray.add("empid");
			propertyArray.add("fenzhuid");

			List<String> strArray = new ArrayList<String>();
			strArray.add(commbase.empid);
			// With typevalue "5", the service receives empid=commbase.empid and fenzhuid=5.
			strArray.add(typevalue);

			String result = commbase.GetWebServiceDate(
					"http://www.schoolservice.example/", "gettongxunlubytypeid",
					propertyArray, strArray, "http://"
							+ commbase.jiekouipString + "/shouji/SJService.asmx");

			Message m = myHandler.obtainMessage();
			Bundle bd = new Bundle();
			bd.putString("xml", result);
			m.setData(bd);
			myHandler.sendMessage(m);

		}
	};

	Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			String response = msg.getData().getString("xml");

			myproBar.setVisibility(View.GONE);
			addButton.setEnabled(true);
			sptype.setEnabled(true);
			
				// Both callers clear list before starting the thread, so this branch is the usual
				// path. The else branch appends to existing rows and reuses the current adapter.
				if (list.size() == 0) {
					if (response.equals("error")) {
						Toast.makeText(TongXunLu.this, "读取超时，请稍后在试！",
								Toast.LENGTH_SHORT).show();
					} else if (response.equals("nodata")) {
						Toast.makeText(TongXunLu.this, "暂无数据！",
								Toast.LENGTH_SHORT).show();
						// A count above zero means an adapter is already set, so listAdapter is
						// non-null. Notifying it redraws the now-cleared list as empty.
						if (myListView.getCount() > 0) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						try {
							Document doc = DocumentHelper.parseText(response);
							Element root = doc.getRootElement();
							Iterator<?> it = root.elementIterator();
							while (it.hasNext()) {
								Element xmlElement = (Element) it.next();
								
								HashMap<String,String> map = new HashMap<String,String>();
								map.put("txl_list_txt_id", xmlElement.elementTextTrim("ID"));
								map.put("txl_list_txt_name", xmlElement.elementTextTrim("CONTACTNAME"));
								map.put("txl_list_txt_tel", xmlElement.elementTextTrim("CONTACTTELE"));

								list.add(map);

							}
							
							// The from keys map to the view ids by index: id to txl_list_txt_id,
							// name to txl_list_txt_name, telephone to txl_list_txt_tel.
							listAdapter = new SimpleAdapter(TongXunLu.this,
									list, R.layout.tongxunlu_list,
									new String[] { "txl_list_txt_id","txl_list_txt_name","txl_list_txt_tel"}, 
									new int[] { R.id.txl_list_txt_id,R.id.txl_list_txt_name,R.id.txl_list_txt_tel});
							myListView.setAdapter(listAdapter);
						} catch (Exception e) {
							Toast.makeText(TongXunLu.this, "错误的数据，稍后再试！",
									Toast.LENGTH_SHORT).show();
						}

					}
				} else {
					if (response.equals("error")) {
						Toast.makeText(TongXunLu.this, "读取超时，请稍后在试！",
								Toast.LENGTH_SHORT).show();
					} else if (response.equals("nodata")) {
						Toast.makeText(TongXunLu.this, "没有更多数据了！",
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							Document doc = DocumentHelper.parseText(response);
							Element root = doc.getRootElement();
							Iterator<?> it = root.elementIterator();
							while (it.hasNext()) {
								Element xmlElement = (Element) it.next();
								
								HashMap<String,String> map = new HashMap<String,String>();
								map.put("txl_list_txt_id", xmlElement.elementTextTrim("ID"));
								map.put("txl_list_txt_name", xmlElement.elementTextTrim("CONTACTNAME"));
								map.put("txl_list_txt_tel", xmlElement.elementTextTrim("CONTACTTELE"));

								list.add(map);
							}
							// The adapter already holds a reference to list, so new rows only need
							// a notify to appear.
							listAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							Toast.makeText(TongXunLu.this, "错误的数据，稍后再试！",
									Toast.LENGTH_SHORT).show();
						}

					}
				}

			return false;
		}
	});

	
	class listviewupordel implements View.OnCreateContextMenuListener {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// The item ids 1 and 2 are the values onContextItemSelected compares against.
			menu.add(1, 1, 1, "编辑");
			menu.add(1, 2, 2, "删除");
		}

	}

	/**
	 * Written in onContextItemSelected on the main thread. delRunnable reads idString, and
	 * delHandler uses selectedPosition to remove the same row.
	 */
	String idString = "";
	int selectedPosition = 0;

	@SuppressWarnings("unchecked")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each adapter position equals an index into list, because the adapter wraps list
		// directly.
		selectedPosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		idString = list.get(selectedPosition).get("txl_list_txt_id");

		if (item.getItemId() == 1) {
			Intent intent = new Intent();
			intent.setClass(TongXunLu.this, TongXunLuEdit.class);
			intent.putExtra("id", idString);
			// The cast holds because pgtype is always created as an ArrayList.
			intent.putExtra("type", (Serializable) pgtype);
			startActivity(intent);

		} else if (item.getItemId() == 2) {
			// Controls are locked until delHandler runs, so selectedPosition cannot change while
			// the delete is pending.
			myproBar.setVisibility(View.VISIBLE);
			sptype.setEnabled(false);
			addButton.setEnabled(false);
			Thread delThread = new Thread(delRunnable);
			delThread.start();
		}
		return super.onContextItemSelected(item);
	}

	Runnable delRunnable = new Runnable() {

		@Override
		public void run() {

			List<String> propertyArray = new ArrayList<String>();
			propertyArray.add("id");

			List<String> strArray = new ArrayList<String>();
			strArray.add(idString);

			String result = commbase.GetWebServiceDate(
					"http://www.schoolservice.example/", "deltongxunlu",
					propertyArray, strArray, "http://" + commbase.jiekouipString
							+ "/shouji/SJService.asmx");

			Message m = delHandler.obtainMessage();
			Bundle bd = new Bundle();
			bd.putString("xml", result);
			m.setData(bd);
			delHandler.sendMessage(m);

		}
	};

	Handler delHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String response = msg.getData().getString("xml");

			myproBar.setVisibility(View.GONE);
			sptype.setEnabled(true);
			addButton.setEnabled(true);
			if (response.equals("ok")) {
				// Rows are removed only on "ok". For example, deleting position 2 of 5 leaves 4
				// rows, with the later ones shifted up by one.
				list.remove(selectedPosition);
				listAdapter.notifyDataSetChanged();
				Toast.makeText(TongXunLu.this, "删除成功！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(TongXunLu.this, "删除失败！", Toast.LENGTH_SHORT)
						.show();
			}

			return false;
		}
	});

	class xinzButtonlisteren implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(TongXunLu.this, TongXunLuEdit.class);
			// Passes an empty id instead of a row's id, together with the same group list as the
			// edit path.
			intent.putExtra("id", "");
			intent.putExtra("type", (Serializable) pgtype);
			startActivity(intent);
		}

	}

	@Override
	protected void onRestart() {
		// Reloads the current group whenever the Activity comes back to the foreground, for
		// example after the edit screen closes, so changes made there appear.
		list.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		myproBar.setVisibility(View.VISIBLE);
		addButton.setEnabled(false);
		sptype.setEnabled(false);
		Thread myThread = new Thread(myRunnable);
		myThread.start();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the ActivityStackControlUtil.add call in onCreate, so the destroyed Activity
		// does not stay registered.
		ActivityStackControlUtil.remove(TongXunLu.this);
	}

}
