/*
 * Shows a paged list of notices for commbase.deptid. Each request asks the GetTongZhiNews service
 * for 11 records, sending the cursor tid. The handler parses the XML records into maps in list and
 * stores the TID of the last record as the next cursor. The first page builds a new SimpleAdapter
 * over list, and later pages append to the same list and notify it. onResume resets the cursor and
 * reloads unless callback marks a return from ShowTongZhi. A footer button fetches the next page
 * and is disabled while a request is in flight.
 */
package com.renvalix.tongzhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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

public class TongZhi extends Activity {

	
	ProgressBar myproBar = null;
	ProgressBar myproBar2 = null;

	//主页的主体 -- 列表

	ListView myListView = null;

	Spinner tzSpinner = null;
	
	TextView titleTextView = null;
	
	//判断是否按了退出
    private long exitTime = 0;

	Button buttonFooter = null;
	Button shuaxinButton = null;
	/**
	 * Backs the adapter; each map's three keys are bound to the row views of the same ids. Its
	 * size also tells the handler whether a response is a first page or a later page.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter = null;
	
	/**
	 * Paging cursor sent as the "tid" parameter; it starts at this value, is reset to it in
	 * onResume, and is overwritten with each parsed record's TID.
	 */
	String tid = "999999999";
	String idString = "";
	
	/**
	 * Set to "yes" just before opening a detail page, so the next onResume skips the reload;
	 * onResume always sets it back to "no".
	 */
	String callback = "no";
	
	//定义开启线程用于访问服务器
	Runnable myRunnable = new Runnable() {
		// Reads tid when it runs, so callers set the cursor before starting the thread; it touches
		// no views and posts its result to myHandler.
		public void run() {
			List<String> paramList = new ArrayList<String>();
			List<String> valueList = new ArrayList<String>();
			paramList.add("deptid");
			paramList.add("tid");
			paramList.add("num");
			valueList.add(commbase.deptid);
			valueList.add(tid);	
			// Sent as the "num" parameter for every page.
			valueList.add("11");
			//调用接口返回字符串
			String result = commbase.GetWebServiceDate("http://www.schoolplatform.example/", "GetTongZhiNews", paramList, valueList, "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
			Message msgMessage = myHandler.obtainMessage();
			Bundle myBundle = new Bundle();
			myBundle.putString("xml", result);
			msgMessage.setData(myBundle);
			myHandler.sendMessage(msgMessage);
		}
	};
	
	//定义消息队列用于更新UI
	Handler myHandler = new Handler(new Handler.Callback() {
		// Created on the main thread during field setup, so this runs where views may be changed.
		public boolean handleMessage(Message msg) {
			
			//隐藏加载图标
			myproBar.setVisibility(View.GONE);
			String xmlStr = msg.getData().getString("xml");
			// An empty list means this response is a first page; otherwise its records are
			// appended below the rows already shown.
			if(list.size() == 0)
			{
				//如果访问超时
				if(xmlStr.equals("error")){
					Toast.makeText(TongZhi.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
					// Re-enabling the footer lets the user retry the same cursor.
					buttonFooter.setEnabled(true);
				}else if(xmlStr.equals("nodata")){
					Toast.makeText(TongZhi.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					if(myListView.getCount() > 0){
						listAdapter.notifyDataSetChanged();
					}			
				}else{//访问正常
					try {
						// Each child of the root is one record. ID, TITLE and FABUTIME fill a row,
						// and TID is kept as the cursor. For records with TIDs 120, 115 and 110,
						// tid ends as "110", which the next request sends.
						Document document = DocumentHelper.parseText(xmlStr);
						Element rootE = document.getRootElement();
						Iterator<Element> myIterator = rootE.elementIterator();
						while (myIterator.hasNext()) {
							Element recordEle = myIterator.next();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("tongzhi_list_txt_id", recordEle.elementTextTrim("ID"));
							map.put("tongzhi_list_txt_title", recordEle.elementTextTrim("TITLE"));
							map.put("tongzhi_list_txt_time", recordEle.elementTextTrim("FABUTIME"));
							tid = recordEle.elementTextTrim("TID");
							list.add(map);
						}
						// The adapter wraps the same list object, so later appends show up through
						// notifyDataSetChanged without a new adapter.
						listAdapter = new SimpleAdapter(TongZhi.this, list, R.layout.tongzhi_list, 
			  				new String[]{"tongzhi_list_txt_id","tongzhi_list_txt_title", "tongzhi_list_txt_time"}, new int[]{R.id.tongzhi_list_txt_id, R.id.tongzhi_list_txt_title, R.id.tongzhi_list_txt_time});
						myListView.setAdapter(listAdapter);
						buttonFooter.setEnabled(true);
					} catch (Exception e) {
						Toast.makeText(TongZhi.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
						buttonFooter.setEnabled(true);
					}
				}			
			}else
			{
				if(xmlStr.equals("error")){
					Toast.makeText(TongZhi.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
					buttonFooter.setEnabled(true);
				}else if(xmlStr.equals("nodata")){
					// The footer stays disabled after this, so no further load-more requests are
					// sent until onResume reloads.
					Toast.makeText(TongZhi.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				}else{//访问正常
					try {
						Document document = DocumentHelper.parseText(xmlStr);
						Element rootE = document.getRootElement();
						Iterator<Element> myIterator = rootE.elementIterator();
						while (myIterator.hasNext()) {
							Element recordEle = myIterator.next();
							HashMap<String, String> m = new HashMap<String, String>();
							m.put("tongzhi_list_txt_id", recordEle.elementTextTrim("ID"));
							m.put("tongzhi_list_txt_title", recordEle.elementTextTrim("TITLE"));
							m.put("tongzhi_list_txt_time", recordEle.elementTextTrim("FABUTIME"));
							tid = recordEle.elementTextTrim("TID");
							list.add(m);
						}
						//ListView更新数据	
						listAdapter.notifyDataSetChanged();
						buttonFooter.setEnabled(true);
					} catch (Exception e) {
						Toast.makeText(TongZhi.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
						buttonFooter.setEnabled(true);
					}
				}
			}
		return false;
	  }
	});
	
	//开始页面的创建工作
	@Override          
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.tongzhimain);
		
	
		//加载主页的主体内容--Listview
		myproBar = (ProgressBar)findViewById(R.id.tongzhi_pro_bar);
		myListView = (ListView)findViewById(R.id.tongzhi_listView);
		
		//标题
		titleTextView = (TextView)findViewById(R.id.tongzhilist_title);
		
		//刷新按钮
		shuaxinButton = (Button)findViewById(R.id.tongzhilist_shuaxin);
		
		//ListView加载脚步的“更多”
		buttonFooter = new Button(this);
		buttonFooter.setBackgroundColor(getResources().getColor(android.R.color.white));
		buttonFooter.setText("加载更多数据");
		buttonFooter.setOnClickListener(new andmorlistener());
		// Added in onCreate, before the handler or onResume first calls setAdapter.
		myListView.addFooterView(buttonFooter);
		
		//设置列表点击事件
		myListView.setOnItemClickListener(new viewlistonclicklistener());		
	}
	
	//返回本页时重新加载列表数据（从详情页返回时除外）
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so the first page is loaded here as well.
		if(callback.equals("no"))
		{
			//加载列表数据
			buttonFooter.setEnabled(false);
			myproBar.setVisibility(View.VISIBLE);
			// Once an adapter exists, the rows are cleared and a fresh adapter is set. This makes
			// the handler take the first-page branch and replace the rows rather than append to
			// them.
			if(myListView.getCount() > 0)
			{
				list.clear();
				listAdapter = new SimpleAdapter(TongZhi.this, list, R.layout.tongzhi_list, 
		  			new String[]{"tongzhi_list_txt_id","tongzhi_list_txt_title", "tongzhi_list_txt_time"}, 
		  			new int[]{R.id.tongzhi_list_txt_id, R.id.tongzhi_list_txt_title, R.id.tongzhi_list_txt_time});
				myListView.setAdapter(listAdapter);
			}
			// Resets the cursor so the reload starts again from the first page.
			tid = "999999999";
			Thread myThread = new Thread(myRunnable);  
	        myThread.start();  
		}
		// Cleared on every resume, so only the single return right after a row click skips the
		// reload.
		callback = "no";
		super.onResume();
	}

	public void functionKey(View view)
	{
		Intent intent = new Intent(this, TongzhiTypeRightActivity.class);
		startActivityForResult(intent, 1);
	}
	
	/**
     * 点击ListView内各项时触发的事件，跳转至activity
     */
	class viewlistonclicklistener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The notice id is read from the clicked row's id TextView and passed to ShowTongZhi
			// as the "id" extra.
			TextView idTextView = (TextView) view.findViewById(R.id.tongzhi_list_txt_id);
			Intent intent = new Intent();
			intent.setClass(TongZhi.this, ShowTongZhi.class);
			intent.putExtra("type", "TONGZHI");
			intent.putExtra("id",idTextView.getText());
			// Must be set before startActivity so the onResume after returning sees "yes" and
			// keeps the loaded pages.
			callback = "yes";
			startActivity(intent);
		}
	}
	
	//“更多”被点击事件
  	class andmorlistener implements OnClickListener{
  		public void onClick(View v) {
  			// Uses the current tid, so this requests the records after the last one parsed.
  			buttonFooter.setEnabled(false);
  			myproBar.setVisibility(View.VISIBLE);  
  			Thread myThread = new Thread(myRunnable);  
  	        myThread.start();  
  		}
  	}
	
  	@Override
  	protected void onActivityResult(int requestCode,int resultCode,Intent data)
    { 
    }
    
    //监听回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Because exitTime starts at 0, the first back press always shows the toast. A second
			// press within 2000 ms finishes the activity and ends the whole process with
			// System.exit.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else{
				finish();
				System.exit(0);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	@Override
	 protected void onDestroy() {
	  super.onDestroy();
	  ActivityStackControlUtil.remove(this);
	 }
}
