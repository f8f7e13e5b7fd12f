/*
 * Shows a paged list of daily-schedule entries from the SJService web service and lets the user
 * add, edit or delete them. Each load starts myRunnable on a new thread. It calls GetRCAP with the
 * employee id, the datetime cursor mintimeString and a page size of 6, then posts the raw result
 * to myHandler on the UI thread. myHandler parses the XML into list rows and either builds the
 * adapter (first page) or notifies it (later pages). While a request runs, the progress bar shows
 * and both buttons stay disabled until a handler re-enables them. Deletion follows the same
 * thread-then-handler path through delRunnable and delHandler.
 */
package com.renvalix.zhengwu;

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

//日常安排
public class RCAP extends Activity {
	ListView myListView=null;
	ProgressBar myproBar=null;
	ImageButton addButton=null;
	Button buttonFooter=null;
	/**
	 * Backing rows for listAdapter, one map per record keyed by the names bound in the adapter;
	 * only the handlers and onRestart change it, all on the UI thread.
	 */
	ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();  
	SimpleAdapter listAdapter=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.rcap);
		myListView=(ListView)this.findViewById(R.id.rcap_list_rcap);
		// Long-pressing a row opens the Edit/Delete menu built by listviewlongoncliclisterenr; the
		// choice is handled in onContextItemSelected.
		myListView.setOnCreateContextMenuListener(new listviewlongoncliclisterenr());
		myproBar=(ProgressBar)this.findViewById(R.id.rcap_pro_bar);
		addButton=(ImageButton)findViewById(R.id.rcap_but_newbut);
		addButton.setOnClickListener(new addnewlistener());
		addButton.setAdjustViewBounds(true);
		addButton.setPadding(0,0,0,0);
		addButton.getBackground().setAlpha(0);//透明
		addButton.setBackgroundResource(R.drawable.addnew);
		// Swaps between the pressed and normal drawables. Returning false leaves the event
		// unconsumed, so the click listener still fires. Resetting on ACTION_CANCEL keeps the
		// button from staying pressed-looking when the touch is cancelled.
		addButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.addnewdown);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.drawable.addnew);
				}else if(event.getAction()==MotionEvent.ACTION_CANCEL){
					v.setBackgroundResource(R.drawable.addnew);
				}
				return false;
			}
		});
				
		// The footer requests the next page; as a footer it sits after every row, so row indices
		// still match list.
		buttonFooter=new Button(this);
		buttonFooter.setText("加载更多数据");
		buttonFooter.setOnClickListener(new andmorlistener());
		myListView.addFooterView(buttonFooter);
		// Both buttons stay off until myHandler runs, so a second load or a new entry cannot start
		// while the first page is pending.
		myproBar.setVisibility(View.VISIBLE);
		buttonFooter.setEnabled(false);
		addButton.setEnabled(false);
		Thread myThread=new Thread(myRunnable);
		myThread.start();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		mintimeString="";
		list.clear();
		// listAdapter is still null if no page has been parsed yet.
		if(listAdapter!=null)
			listAdapter.notifyDataSetChanged();
		myproBar.setVisibility(View.VISIBLE);
		buttonFooter.setEnabled(false);
		addButton.setEnabled(false);
		Thread myThread=new Thread(myRunnable);
		myThread.start();
	}
	class addnewlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// New entry: every extra is empty, while the edit path in onContextItemSelected passes
			// only the id.
			Intent intent=new Intent();
			intent.setClass(RCAP.this, EditRCAP.class);
			intent.putExtra("id", "");
			intent.putExtra("iffs", "0");
			intent.putExtra("datetime", "");
			intent.putExtra("neirong", "");
			intent.putExtra("tel", "");
			startActivity(intent);
		}
		
	}
	/**
	 * Paging cursor, sent as the datetime parameter. It is empty before the first page, then holds
	 * the IMPLEMENTTIME_DATETIME of the last record parsed.
	 */
	String mintimeString="";
	Runnable myRunnable=new Runnable(){

		@Override
		public void run() {
			List<String> parameterList=new ArrayList<String>();
			parameterList.add("empid");
			parameterList.add("datetime");
			parameterList.add("nums");
			
			List<String> valuesList=new ArrayList<String>();
			valuesList.add(commbase.empid);
			valuesList.add(mintimeString);
			valuesList.add("6");
			
			String result=commbase.GetWebServiceDate("http://www.schoolservice.example/", "GetRCAP", parameterList, valuesList, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			
			Message myMessage=myHandler.obtainMessage();
			Bundle myBundle=new Bundle();
			
			myBundle.putString("xml", result);
			myMessage.setData(myBundle);
			myHandler.sendMessage(myMessage);
		}};
	/**
	 * Built during activity construction, so it is tied to the main thread's looper and may touch
	 * views. The result is either "error", "nodata" or XML whose root holds one child element per
	 * record.
	 */
	Handler myHandler=new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			String xmlString=msg.getData().getString("xml");
			
			myproBar.setVisibility(View.GONE);
			buttonFooter.setEnabled(true);
			addButton.setEnabled(true);
			
			// An empty list means this is the first page, so the adapter is created here;
			// otherwise rows are appended to the existing one.
			if(list.size()==0){
				if(xmlString.equals("error")){
					Toast.makeText(RCAP.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				}else if(xmlString.equals("nodata")){
					Toast.makeText(RCAP.this, "暂无数据！", Toast.LENGTH_SHORT).show();
				}else{
					 try{
						 Document doc = DocumentHelper.parseText(xmlString);
						 
						 Element rootE=doc.getRootElement();
						 
						 for(Iterator iter=rootE.elementIterator();iter.hasNext();){
							 Element recordE = (Element) iter.next();
							 
							 HashMap<String, String> map = new HashMap<String, String>(); 
							 
							 // Overwritten for every record, so after the loop it holds the time
							 // of the page's last record.
							 mintimeString=recordE.elementTextTrim("IMPLEMENTTIME_DATETIME");//下次取数据的时候就取更之前的
							 
							 map.put("rcap_list_txt_id", recordE.elementTextTrim("ID_NVARCHAR"));// 编号
							 map.put("rcap_list_txt_countnum", recordE.elementTextTrim("CONTENT_NVARCHAR"));
							 // These keys match the from/to arrays given to the SimpleAdapter,
							 // which copies each value into the row TextView with that id.
							 map.put("rcap_list_txt_down", "时间:"+recordE.elementTextTrim("IMPLEMENTTIME_DATETIME"));
							 
							 list.add(map);
						 }
						 
						 listAdapter = new SimpleAdapter(RCAP.this, 
								 list, 
								 R.layout.rcap_list, 
					                new String[]{"rcap_list_txt_id", "rcap_list_txt_countnum", "rcap_list_txt_down"}, 
					                new int[]{R.id.rcap_list_txt_id, R.id.rcap_list_txt_countnum, R.id.rcap_list_txt_down});
						 
						 myListView.setAdapter(listAdapter);
						
					 }catch (Exception e) {
						 // Any parse or cast error ends in this toast; the buttons were already
						 // re-enabled above, so the user can retry.
						 Toast.makeText(RCAP.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					 }
				}
			}else{
				if(xmlString.equals("error")){
					Toast.makeText(RCAP.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				}else if(xmlString.equals("nodata")){
					Toast.makeText(RCAP.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				}else{
					 try{
						 Document doc = DocumentHelper.parseText(xmlString);
						 
						 Element rootE=doc.getRootElement();
						 
						 for(Iterator iter=rootE.elementIterator();iter.hasNext();){
							 Element recordE = (Element) iter.next();
							 
							 HashMap<String, String> map = new HashMap<String, String>(); 
							 
							 mintimeString=recordE.elementTextTrim("IMPLEMENTTIME_DATETIME");//下次取数据的时候就取更之前的
							 
							 map.put("rcap_list_txt_id", recordE.elementTextTrim("ID_NVARCHAR"));// 编号
							 map.put("rcap_list_txt_countnum", recordE.elementTextTrim("CONTENT_NVARCHAR"));
							 map.put("rcap_list_txt_down", "时间:"+recordE.elementTextTrim("IMPLEMENTTIME_DATETIME"));
							 
							 list.add(map);
						 }
						 // The adapter holds this same list instance, so appending and notifying
						 // is enough to show the new rows.
						 listAdapter.notifyDataSetChanged();
						 
					 }catch (Exception e) {
						 Toast.makeText(RCAP.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					 }
				}
			}
			return false;
		}});
	class andmorlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Loads the next page using the current mintimeString.
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			addButton.setEnabled(false);
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}
		
	}
	
	
	class listviewlongoncliclisterenr implements View.OnCreateContextMenuListener{

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Item id 0 is Edit and 1 is Delete; onContextItemSelected dispatches on these ids,
			// not on the group ids.
			menu.add(1,0,0,"编辑");
			menu.add(0,1,0,"删除");
			}
			
	}
	/**
	 * Row index of the last context-menu choice; delHandler removes this index when the server
	 * answers "ok".
	 */
	int selectedPosition=0;
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// position indexes list directly because no header views are added.
		selectedPosition=info.position;
		String id=list.get(selectedPosition).get("rcap_list_txt_id");
		
		if(item.getItemId()==0){
			Intent intent=new Intent();
			intent.setClass(RCAP.this, EditRCAP.class);
			intent.putExtra("id", id);
			startActivity(intent);
			
		}else if(item.getItemId()==1){
			
			// Kept in a field because delRunnable takes no arguments and reads delidString on its
			// own thread.
			delidString=id;
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			addButton.setEnabled(false);
			Thread delThread=new Thread(delRunnable);
			delThread.start();
			
		}
		return super.onContextItemSelected(item);
	}
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
	String delidString="";
	Runnable delRunnable=new Runnable(){

		@Override
		public void run() {
			List<String> parameterList=new ArrayList<String>();
			parameterList.add("id");
			
			List<String> valuesList=new ArrayList<String>();
			valuesList.add(delidString);
			
			String result=commbase.GetWebServiceDate("http://www.schoolservice.example/", "delrcap", parameterList, valuesList, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			
			Message myMessage=delHandler.obtainMessage();
			Bundle myBundle=new Bundle();
			
			myBundle.putString("xml", result);
			myMessage.setData(myBundle);
			delHandler.sendMessage(myMessage);
		}};
	/**
	 * Runs on the main thread. Only the exact reply "ok" removes the row locally; any other reply
	 * leaves the list unchanged.
	 */
	Handler delHandler=new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			String xmlString=msg.getData().getString("xml");
			
			myproBar.setVisibility(View.GONE);
			buttonFooter.setEnabled(true);
			addButton.setEnabled(true);
			
			if(xmlString.equals("ok")){
				list.remove(selectedPosition);
				listAdapter.notifyDataSetChanged();
				Toast.makeText(RCAP.this, "删除成功！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(RCAP.this, "删除失败！", Toast.LENGTH_SHORT).show();
			}
			return false;
		}});
}
