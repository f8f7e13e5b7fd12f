/*
 * Shows a paged list of messages for the current user. The messages are loaded from a web service
 * and filtered by a spinner choice between two kinds. A footer button loads more, and a context
 * menu deletes one entry. Network calls run on plain threads through myRunnable and delRunnable,
 * which post their raw reply under the key "xml" to myHandler or delHandler. Those handlers run on
 * the main thread and update the shared list, the adapter and the controls. The fields tid,
 * typevalue, idString and selectedPosition are the state shared between the UI and the worker
 * threads.
 */
package com.renvalix.notenew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.MyItem;
import com.model.commbase;
import com.renvalix.R;
import com.renvalix.zhengwu.ShowNews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XXTongZhi extends Activity {
	ProgressBar myproBar=null;//进度条
	Spinner sptype=null;//信息类型
	/**
	 * Holds the two spinner entries built in onCreate; the value of each ("js" or "fs") becomes
	 * typevalue.
	 */
	List<MyItem> pgtype=null;
	/**
	 * The value of the selected spinner entry, sent as "jsorfs" both when loading and when
	 * deleting; it is set in onItemSelected before any request starts.
	 */
	String typevalue="";

	Button buttonFooter=null;
	
	ListView myListView = null;
	ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	SimpleAdapter listAdapter = null;
	
	ImageButton addButton=null;
	
	/**
	 * Paging cursor sent as "tid". It restarts at "99999999" whenever the type changes, and
	 * afterwards holds the TID of the last record parsed, so each load-more request follows on
	 * from the rows already shown.
	 */
	String tid="99999999";
	Runnable myRunnable=new Runnable()
	{
		public void run()
		{
			// Keys and values are parallel lists matched by index, so an entry added to one needs
			// its partner at the same place in the other.
			List<String> keys = new ArrayList<String>();
			keys.add("empid");
			keys.add("type");
			keys.add("tid");
			keys.add("num");
			keys.add("jsorfs");
			keys.add("empname");
			List<String> values = new ArrayList<String>();
			values.add(commbase.empid);
			values.add("2");
			values.add(tid);
			values.add("6");
			values.add(typevalue);
			values.add(commbase.yhname);
			// Runs off the main thread, so the reply is handed to myHandler instead of touching
			// views here.
			String outString=commbase.GetWebServiceDate("http://webservice.example/", "getxiaoxi", 
					keys, values,	"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			Message msg=myHandler.obtainMessage();//定义一个消息对象来传输数据
			Bundle bundle=new Bundle();//为发送的数据做准备
			bundle.putString("xml", outString);//将查询的到的数据放入Bundle中并用“xml”来标志它
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}
	};
	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper and its
	 * callback may change views.
	 */
	Handler myHandler=new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			String xmlString=msg.getData().getString("xml");
			// Re-enables the controls that were disabled before the request, ahead of any branch,
			// so an error or empty reply never leaves them locked.
			myproBar.setVisibility(View.GONE);
			buttonFooter.setEnabled(true);
			sptype.setEnabled(true);
			// An empty list means this load follows a type change, so the adapter is built fresh;
			// otherwise rows are appended. For example, after a first load of 6 records
			// list.size() is 6, and the next reply takes the append branch below.
			if(list.size()==0){
				//首次加载
				if (xmlString.equals("error")) {
					Toast.makeText(XXTongZhi.this, "\u8bfb\u53d6\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u5728\u8bd5\uff01", Toast.LENGTH_SHORT).show();
				}else if (xmlString.equals("nodata")) {
					//无数据的话就不添加添加；
					Toast.makeText(XXTongZhi.this, "\u6682\u65e0\u6570\u636e\uff01", Toast.LENGTH_SHORT).show();
					if(myListView.getCount()>0){
						listAdapter.notifyDataSetChanged();
					}
				}else {
					try {
						Document doc = DocumentHelper.parseText(xmlString);
						Element root=doc.getRootElement();
						// Each child of the root is one record; its ID, TITLE, NEIRONG, SENDNAME
						// and MSDATE texts fill the keys bound to the row layout, with sender and
						// date joined by a space.
						Iterator<Element> it=root.elementIterator();
						while(it.hasNext())
						{
							Element recordEle=it.next();
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("xxtz_list_txt_id", recordEle.elementTextTrim("ID"));
							map.put("xxtz_list_txt_title", recordEle.elementTextTrim("TITLE"));
							map.put("xxtz_list_txt_neirong", recordEle.elementTextTrim("NEIRONG"));
							map.put("xxtz_list_txt_down", recordEle.elementTextTrim("SENDNAME")+" "+recordEle.elementTextTrim("MSDATE"));
							// Overwritten on every record, so after the loop tid is the TID of the
							// last record in the reply.
							tid=recordEle.elementTextTrim("TID");//记录这个id
							list.add(map);
						}
						// The adapter wraps the same list object, so later appends and removals
						// need only notifyDataSetChanged rather than a new adapter.
						listAdapter=new SimpleAdapter(XXTongZhi.this,
								list,
								R.layout.xxtongzhi_list,
								new String[]{"xxtz_list_txt_id","xxtz_list_txt_title","xxtz_list_txt_neirong","xxtz_list_txt_down"},
								new int[]{R.id.xxtz_list_txt_id,R.id.xxtz_list_txt_title,R.id.xxtz_list_txt_neirong,R.id.xxtz_list_txt_down});
						myListView.setAdapter(listAdapter);
					} catch (Exception e) {
						// A reply that fails to parse ends here with a toast instead of throwing
						// out of the handler.
						Toast.makeText(XXTongZhi.this, "\u9519\u8bef\u7684\u6570\u636e\uff0c\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				// Same reply codes as the first-load branch, but here "nodata" means the paged
				// results are exhausted and gets its own toast.
				if (xmlString.equals("error")) {
					Toast.makeText(XXTongZhi.this, "\u8bfb\u53d6\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u5728\u8bd5\uff01", Toast.LENGTH_SHORT).show();
				}else if (xmlString.equals("nodata")) {
					Toast.makeText(XXTongZhi.this, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86\uff01", Toast.LENGTH_SHORT).show();
				}else {
					try {
						Document doc = DocumentHelper.parseText(xmlString);
						Element root=doc.getRootElement();
						Iterator<Element> it=root.elementIterator();
						while(it.hasNext())
						{
							Element recordEle=it.next();
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("xxtz_list_txt_id", recordEle.elementTextTrim("ID"));
							map.put("xxtz_list_txt_title", recordEle.elementTextTrim("TITLE"));
							map.put("xxtz_list_txt_neirong", recordEle.elementTextTrim("NEIRONG"));
							map.put("xxtz_list_txt_down", recordEle.elementTextTrim("SENDNAME")+" "+recordEle.elementTextTrim("MSDATE"));
							tid=recordEle.elementTextTrim("TID");//记录这个id
							list.add(map);
						}
						listAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Toast.makeText(XXTongZhi.this, "\u9519\u8bef\u7684\u6570\u636e\uff0c\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Returning false lets the Handler fall through to its own handleMessage after this
			// callback.
			return false;
		}
	});
	
	/**
	 * Both are set in onContextItemSelected before delThread starts. delHandler removes the row at
	 * selectedPosition, so the list must not change between the menu choice and the reply.
	 */
	String idString="";//当前被删除的
	int selectedPosition=0;//当前删除的position
	Runnable delRunnable=new Runnable() 
	{
		public void run()
		{
			List<String> keys = new ArrayList<String>();
			keys.add("id");
			keys.add("jsorfs");
			List<String> values = new ArrayList<String>();
			values.add(idString);
			values.add(typevalue);
			String outString=commbase.GetWebServiceDate("http://webservice.example/", "delxiaoxi", 
					keys, values,	"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			Message msg=delHandler.obtainMessage();//定义一个消息对象来传输数据
			Bundle bundle=new Bundle();//为发送的数据做准备
			bundle.putString("xml", outString);//将查询的到的数据放入Bundle中并用“xml”来标志它
			msg.setData(bundle);
			delHandler.sendMessage(msg);
		}
	};
	
	
	Handler delHandler=new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			String xmlString=msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);
			sptype.setEnabled(true);
			buttonFooter.setEnabled(true);
			// Only the exact reply "ok" removes the row; any other reply leaves the list as it
			// was.
			if(xmlString.equals("ok")){
				list.remove(selectedPosition);
				listAdapter.notifyDataSetChanged();
				Toast.makeText(XXTongZhi.this, "\u5220\u9664\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(XXTongZhi.this, "\u5220\u9664\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this activity with ActivityStackControlUtil; onDestroy removes it again, so
		// the two calls must stay paired.
		ActivityStackControlUtil.add(this);
		// Must follow requestWindowFeature, because Android rejects window features requested
		// after content is set.
		setContentView(R.layout.xxtongzhi);
		myproBar=(ProgressBar)findViewById(R.id.xxtz_pro_bar);
		//信息类型：接收或发送
		sptype=(Spinner)findViewById(R.id.xxtz_spinner_type);
		MyItem jsitem=new MyItem("\u63a5\u6536\u7684\u4fe1\u606f", "js");
		MyItem fsitem=new MyItem("\u53d1\u9001\u7684\u4fe1\u606f", "fs");
		pgtype=new ArrayList<MyItem>();
		pgtype.add(jsitem);
		pgtype.add(fsitem);
		ArrayAdapter<MyItem> typeadapter=new ArrayAdapter<MyItem>
		(this,android.R.layout.simple_spinner_item,pgtype);
		sptype.setAdapter(typeadapter);
		// onCreate starts no load itself; the first fetch comes from this listener when the
		// spinner reports its initial selection.
		sptype.setOnItemSelectedListener(new xialagaibianlistener());
		addButton=(ImageButton)findViewById(R.id.xxtz_but_newbut);
		addButton.setAdjustViewBounds(true);
		addButton.setPadding(0, 0, 0, 0);
		addButton.getBackground().setAlpha(0);
		addButton.setBackgroundResource(R.drawable.addnew);
		// Swaps the background image while pressed and restores it on release or cancel; returning
		// false leaves the event to normal click handling.
		addButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.addnewdown);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.addnew);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// SOMETHING WAS INTERRUPTED
					v.setBackgroundResource(R.drawable.addnew);
				}
				return false;
			}
		});
		//listview动态添加 和 数据
		myListView=(ListView)findViewById(R.id.xxtz_list_xxtz);
		myListView.setOnCreateContextMenuListener(new listviewupordel());
		myListView.setOnItemClickListener(new viewlistonclicklistener());
		//listview的尾部添加
		buttonFooter=new Button(this);
		buttonFooter.setText("\u52a0\u8f7d\u66f4\u591a\u6570\u636e");
		buttonFooter.setOnClickListener(new andmorlistener());
		// The footer sits after the data rows, so the data rows keep positions 0 to list.size()-1.
		myListView.addFooterView(buttonFooter);
	}
	class andmorlistener implements View.OnClickListener
	{
		public void onClick(View v) {
			myproBar.setVisibility(View.VISIBLE);
			// Keeping the footer and spinner disabled until myHandler runs stops a second request
			// from changing list and tid at the same time.
			buttonFooter.setEnabled(false);
			sptype.setEnabled(false);
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}
	}
		class viewlistonclicklistener implements AdapterView.OnItemClickListener
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textContent =  (TextView)view.findViewById(R.id.xxtz_list_txt_neirong);//获取被点击那一项的内容
				Intent intent=new Intent();
				intent.setClass(XXTongZhi.this, ShowNews.class);
				intent.putExtra("type", "XXTongZhi");
				// The text of the NEIRONG view, not the ID field, is what ShowNews receives as
				// "id".
				intent.putExtra("id",textContent.getText());
				startActivity(intent);
			}
		}
	
	class xialagaibianlistener implements AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Resetting tid and clearing list together make myHandler take its first-load branch
			// and request again from the starting cursor.
			tid="99999999";//重置起始id
			typevalue=((MyItem)sptype.getSelectedItem()).getValue();
			list.clear();//原listview的所有数据清空；第一次也是这样执行；为0；
			if (listAdapter != null) {
				// The adapter stays null until the first successful load, so this check avoids
				// notifying a missing adapter.
				listAdapter.notifyDataSetChanged();
			}
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			sptype.setEnabled(false);
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	
	class listviewupordel implements View.OnCreateContextMenuListener
	{
		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Uses group 1, item id 1 and order 1; onContextItemSelected recognises the delete
			// choice by that item id.
			menu.add(1, 1, 1, "\u5220\u9664");
			
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The position and its row's ID are captured before the menu id is checked, so they are
		// recorded for any menu choice.
		selectedPosition = info.position;
		idString=list.get(selectedPosition).get("xxtz_list_txt_id");
		if (item.getItemId() == 1) {
			//删除
			myproBar.setVisibility(View.VISIBLE);
			sptype.setEnabled(false);
			buttonFooter.setEnabled(false);
			Thread delThread=new Thread(delRunnable);
			delThread.start();	
		} 
		// Even after a delete starts, the call still falls through to the superclass, and its
		// result is returned.
		return super.onContextItemSelected(item);
	}
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
}
