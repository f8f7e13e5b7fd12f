/*
 * Shows a paged list of records fetched from a web service, filtered by a type spinner and a state
 * spinner, and lets the user add, edit, delete or review entries. Each server call runs on a new
 * background Thread, whose Runnable reads shared fields and posts the raw reply string to a
 * Handler. Each Handler was created during activity construction, so it runs on the main thread,
 * where it re-enables the controls and updates the list. The field tid is the paging cursor: it is
 * reset to "0" whenever the filters change, and each parsed record overwrites it. Permission codes
 * in commbase.qxlist decide which actions are offered.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CLGL extends Activity{
	ImageButton addButton=null;
	ProgressBar myproBar=null;
	Spinner typeSpinner=null;
	Spinner stateSpinner=null;
	ListView myListView=null;
	Button buttonFooter=null;
	
	/**
	 * Backing rows for the SimpleAdapter; each map holds id, title and detail text under the
	 * clgl_list_txt_* keys. It is changed only by main-thread code: the handlers and the reset
	 * paths.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter=null;
	
	List<MyItem> typeList=null;
	List<MyItem> stateList=null;
	
	String typeString="", stateString="";
	
	/**
	 * Row index captured when a context menu item is chosen; delHandler and sHandler remove this
	 * row on an "ok" reply.
	 */
	int selectedPosition=0;
	
	/**
	 * idString is the ID_NVARCHAR of the row the context menu acted on; tid is the cursor sent
	 * with each list request, where "0" means start from the first page.
	 */
	String idString="", tid="0";
	/**
	 * Set from commbase.qxlist in onCreate; addnew hides or shows the add button, and shenhe
	 * decides whether type value "1" is offered.
	 */
	boolean addnew=false, shenhe=false;
	
	/**
	 * Review verdict sent as the state parameter: "1" for the dialog's first choice, "2" for the
	 * second.
	 */
	String iftongyiString="";
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);//添加到管理器
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.clgl);
		
		// A permission counts as granted when its code appears anywhere in qxlist (a substring
		// test via indexOf) or when qxlist is exactly "all".
		if(commbase.qxlist.indexOf("ADDCLGL")>=0||commbase.qxlist.equals("all"))
			addnew=true;
		if(commbase.qxlist.indexOf("SPCLGL")>=0||commbase.qxlist.equals("all"))
			shenhe=true;
		
		addButton=(ImageButton)findViewById(R.id.clgl_but_newbut);
		myproBar=(ProgressBar)findViewById(R.id.clgl_pro_bar);
		typeSpinner=(Spinner)findViewById(R.id.clgl_spinner_type);
		stateSpinner=(Spinner)findViewById(R.id.clgl_spinner_state);
		myListView=(ListView)findViewById(R.id.clgl_list_clgl);
		
		typeList=new ArrayList<MyItem>();
		MyItem myitem1=new MyItem("我的申请", "0");
		MyItem myitem2=new MyItem("审核申请", "1");
		typeList.add(myitem1);
		if(shenhe)
			typeList.add(myitem2);
		ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(this,
                android.R.layout.simple_spinner_item, typeList);
        typeSpinner.setAdapter(typeadapter);
        // The first load started at the end of onCreate sends the values of each spinner's first
        // entry, read here.
        typeString=((MyItem)typeSpinner.getSelectedItem()).getValue();
        typeSpinner.setSelection(0,false);
        typeSpinner.setOnItemSelectedListener(new xialagaibianlistener());
        
        stateList=new ArrayList<MyItem>();
		MyItem myitem4=new MyItem("未审批", "0");
		MyItem myitem5=new MyItem("已通过", "1");
		MyItem myitem6=new MyItem("未通过", "2");
		stateList.add(myitem4);
		stateList.add(myitem5);
		stateList.add(myitem6);
		ArrayAdapter<MyItem> stateadapter = new ArrayAdapter<MyItem>(this,
                android.R.layout.simple_spinner_item, stateList);
        stateSpinner.setAdapter(stateadapter);
        stateString=((MyItem)stateSpinner.getSelectedItem()).getValue();
        stateSpinner.setSelection(0,false);
        stateSpinner.setOnItemSelectedListener(new xialagaibianlistener());
        
        addButton.setAdjustViewBounds(true);
		addButton.setPadding(0, 0, 0, 0);
		addButton.getBackground().setAlpha(0);
		addButton.setBackgroundResource(R.drawable.addnew);
		// Swaps the background image while the button is pressed; returning false lets the click
		// listener still receive the tap.
		addButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.addnewdown);
				} else if(event.getAction()==MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.drawable.addnew);
				} else if(event.getAction()==MotionEvent.ACTION_CANCEL){
					v.setBackgroundResource(R.drawable.addnew);
				}
				return false;
			}
		});
		addButton.setOnClickListener(new addnewlistenet());
		
		if(!addnew)
			addButton.setVisibility(ImageButton.GONE);
		
		// Footer button below the rows; each tap requests the next page from the current tid
		// without clearing the list.
		buttonFooter=new Button(this);
		buttonFooter.setText("加载更多数据");
		buttonFooter.setBackgroundColor(getResources().getColor(android.R.color.white));
		buttonFooter.setOnClickListener(new lookmorlistenet());
		
		myListView.addFooterView(buttonFooter);
		
		myListView.setOnCreateContextMenuListener(new listviewlongoncliclisterenr());
		
		// Controls stay disabled while the request runs and are re-enabled by myHandler, so the
		// user cannot start another list request until the reply arrives.
		myproBar.setVisibility(ProgressBar.VISIBLE);
		addButton.setEnabled(false);
		buttonFooter.setEnabled(false);
		typeSpinner.setEnabled(false);
		stateSpinner.setEnabled(false);
		
		Thread myThread=new Thread(myRunnable);
		myThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);//从管理器移除
	}
	
	/**
	 * On restart the list is cleared and reloaded from the first page with the current filters, so
	 * changes made in the screens this activity started are fetched again.
	 */
	@Override
	protected void onRestart() {
		tid="0";
		typeString=((MyItem)typeSpinner.getSelectedItem()).getValue();
		stateString=((MyItem)stateSpinner.getSelectedItem()).getValue();
		list.clear();
		if(listAdapter!=null)
			listAdapter.notifyDataSetChanged();
		myproBar.setVisibility(ProgressBar.VISIBLE);
		addButton.setEnabled(false);
		buttonFooter.setEnabled(false);
		typeSpinner.setEnabled(false);
		stateSpinner.setEnabled(false);
		
		Thread myThread=new Thread(myRunnable);
		myThread.start();
		
		super.onRestart();
	}

	/**
	 * Opens CLGLEDIT with an empty id; the edit action opens the same screen with a row id
	 * instead.
	 */
	class addnewlistenet implements OnClickListener{
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(CLGL.this, CLGLEDIT.class);
			intent.putExtra("id", "");
			startActivity(intent);
		}
	}
	
	/**
	 * Loads the next page: list and tid are kept, so myHandler takes its append branch.
	 */
	class lookmorlistenet implements OnClickListener{
		public void onClick(View v) {
			myproBar.setVisibility(ProgressBar.VISIBLE);
			addButton.setEnabled(false);
			buttonFooter.setEnabled(false);
			typeSpinner.setEnabled(false);
			stateSpinner.setEnabled(false);
			
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}	
	}
	
	/**
	 * Same reset-and-reload sequence as onRestart and the spinner listener: cursor set to "0",
	 * filters re-read, rows cleared, then a fresh request.
	 */
	class looklistenet implements OnClickListener{
		public void onClick(View v) {
			tid="0";
			typeString=((MyItem)typeSpinner.getSelectedItem()).getValue();
			stateString=((MyItem)stateSpinner.getSelectedItem()).getValue();
			list.clear();
			if(listAdapter!=null)
				listAdapter.notifyDataSetChanged();
			myproBar.setVisibility(ProgressBar.VISIBLE);
			addButton.setEnabled(false);
			buttonFooter.setEnabled(false);
			typeSpinner.setEnabled(false);
			stateSpinner.setEnabled(false);
			
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}	
	}
	
	/**
	 * Items depend on the current filters: with type "0", edit and delete are offered unless state
	 * is "1"; with type "1", only review is offered. Item ids 0, 1 and 2 are what
	 * onContextItemSelected dispatches on. Example: type "0" with state "2" gives edit and delete,
	 * while type "0" with state "1" gives no items.
	 */
	class listviewlongoncliclisterenr implements OnCreateContextMenuListener{
	   public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		   if(typeString.equals("0")){
			   if(!stateString.equals("1")){
				  menu.add(1,0, 0,"编辑"); 
				  menu.add(1,1, 1,"删除");
			   }
		   }else if(typeString.equals("1")){
			   menu.add(1,2, 2,"审核");
		   }
		  
	   }
	}
	
	/**
	 * A change to either spinner restarts the list from the first page with the new filters.
	 */
	class xialagaibianlistener implements OnItemSelectedListener{

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			tid="0";
			typeString=((MyItem)typeSpinner.getSelectedItem()).getValue();
			stateString=((MyItem)stateSpinner.getSelectedItem()).getValue();
			list.clear();
			if(listAdapter!=null)
				listAdapter.notifyDataSetChanged();
			myproBar.setVisibility(ProgressBar.VISIBLE);
			addButton.setEnabled(false);
			buttonFooter.setEnabled(false);
			typeSpinner.setEnabled(false);
			stateSpinner.setEnabled(false);
			
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}

		public void onNothingSelected(AdapterView<?> parent) {}	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The long-pressed row's position indexes list, and its server id is stored in idString
		// before any background thread reads it.
		selectedPosition=((AdapterContextMenuInfo)item.getMenuInfo()).position;
		idString=list.get(selectedPosition).get("clgl_list_txt_id");
		
		if(item.getItemId()==0){
			Intent intent=new Intent();
			intent.setClass(this, CLGLEDIT.class);
			intent.putExtra("id", idString);
			startActivity(intent);
		}else if(item.getItemId()==1){
			myproBar.setVisibility(ProgressBar.VISIBLE);
			addButton.setEnabled(false);
			buttonFooter.setEnabled(false);
			
			Thread delThread=new Thread(delRunnable);
			delThread.start();	
		}else if(item.getItemId()==2){
			// Choosing an entry sets iftongyiString to "1" for index 0 or "2" otherwise, then
			// sends it through shRunnable; the negative button only closes the dialog.
			String[] ss = { "同意", "不同意"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("用车审核");
			builder.setItems(ss, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					myproBar.setVisibility(ProgressBar.VISIBLE);
					addButton.setEnabled(false);
					buttonFooter.setEnabled(false);
					
					if(which==0)
						iftongyiString="1";
					else
						iftongyiString="2";
					
					Thread shThread=new Thread(shRunnable);
					shThread.start();	
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Builds parameter names and values as parallel lists in matching order and asks for 6 rows
	 * after cursor tid. It hands the reply string to myHandler under the key "xml" and, running
	 * off the main thread, touches no views.
	 */
	Runnable myRunnable=new Runnable() {
		public void run() {
			List<String> names=new ArrayList<String>();
			names.add("empid");
			names.add("deptid");
			names.add("type");
			names.add("state");
			names.add("tid");
			names.add("num");
			List<String> values=new ArrayList<String>();
			values.add(commbase.empid);
			values.add(commbase.deptid);
			values.add(typeString);
			values.add(stateString);
			values.add(tid);
			values.add("6");
			String dxString=commbase.GetWebServiceDate("http://www.service.example/", "getceliangxinxi", names, values, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");

			Message message=myHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("xml", dxString);
			message.setData(data);
			myHandler.sendMessage(message);	
		}
	};
	
	/**
	 * Whether list is empty decides between a fresh load and an append. The reply is either
	 * "error", "nodata", or XML whose root children are records.
	 */
	Handler myHandler=new Handler(new Handler.Callback() {	
		public boolean handleMessage(Message msg) {
			String xmlString=msg.getData().getString("xml");	
			myproBar.setVisibility(ProgressBar.GONE);
			addButton.setEnabled(true);
			buttonFooter.setEnabled(true);
			typeSpinner.setEnabled(true);
			stateSpinner.setEnabled(true);
			
			// An empty list means this reply is the first page, so a new SimpleAdapter is built
			// over list and attached.
			if(list.size()==0){
				if(xmlString.equals("error")){
					Toast.makeText(CLGL.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				}else if(xmlString.equals("nodata")){
					Toast.makeText(CLGL.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					if(myListView.getCount()>0)
						listAdapter.notifyDataSetChanged();
				}else{
					try{
						Document doc=DocumentHelper.parseText(xmlString);
						Element root=doc.getRootElement();
						
						// Each child of the root becomes one row. tid ends as the TID_INT of the
						// last record and is sent as the cursor for the next page; for example,
						// records with TID_INT 10, 11 and 12 leave tid as "12".
						for(Iterator iter = root.elementIterator(); iter.hasNext();) {
				    		Element recordEle = (Element) iter.next();	    		
				    		
				    		HashMap<String, String> map = new HashMap<String, String>();
				    		map.put("clgl_list_txt_id",recordEle.elementTextTrim("ID_NVARCHAR"));
							map.put("clgl_list_txt_title", recordEle.elementTextTrim("CREATEEMPNAME_NVARCHAR")+" 申请使用 "+recordEle.elementTextTrim("CARNAME")+"\n使用时间："+recordEle.elementTextTrim("APPLYBEGINTIME_DATE")+"到"+recordEle.elementTextTrim("APPLYENDTIME_DATE"));
							map.put("clgl_list_txt_down", "原因："+recordEle.elementTextTrim("APPLYREASON_NVARCHAR"));
							tid=recordEle.elementTextTrim("TID_INT");
							list.add(map);
				        }
						
						listAdapter= new SimpleAdapter(CLGL.this, list, R.layout.clgl_list, 
								new String[] {"clgl_list_txt_id", "clgl_list_txt_title", "clgl_list_txt_down"},
								new int[] { R.id.clgl_list_txt_id, R.id.clgl_list_txt_title, R.id.clgl_list_txt_down});
				        
				        myListView.setAdapter(listAdapter);
					}catch(Exception e){
						Toast.makeText(CLGL.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				if(xmlString.equals("error")){
					Toast.makeText(CLGL.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				}else if(xmlString.equals("nodata")){
					Toast.makeText(CLGL.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				}else{
					try{
						Document doc=DocumentHelper.parseText(xmlString);
						Element root=doc.getRootElement();
						
						for(Iterator iter = root.elementIterator(); iter.hasNext();) {
				    		Element recordEle = (Element) iter.next();	    		
				    		
				    		HashMap<String, String> map = new HashMap<String, String>();
				    		map.put("clgl_list_txt_id",recordEle.elementTextTrim("ID_NVARCHAR"));
							map.put("clgl_list_txt_title", recordEle.elementTextTrim("CREATEEMPNAME_NVARCHAR")+" 申请使用 "+recordEle.elementTextTrim("CARNAME")+"\n使用时间："+recordEle.elementTextTrim("APPLYBEGINTIME_DATE")+"到"+recordEle.elementTextTrim("APPLYENDTIME_DATE"));
							map.put("clgl_list_txt_down", "原因："+recordEle.elementTextTrim("APPLYREASON_NVARCHAR"));
							tid=recordEle.elementTextTrim("TID_INT");
							list.add(map);
				        }
						listAdapter.notifyDataSetChanged();
					}catch(Exception e){
						Toast.makeText(CLGL.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			return false;
		}
	});
	
	/**
	 * Sends idString as the id to the delete call and passes the reply to delHandler.
	 */
	Runnable delRunnable=new Runnable() {
		public void run() {
			List<String> names=new ArrayList<String>();
			names.add("id");
			List<String> values=new ArrayList<String>();
			values.add(idString);
			String dxString=commbase.GetWebServiceDate("http://www.service.example/", "delcelixinxi", names, values, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");

			Message message=delHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("xml", dxString);
			message.setData(data);
			delHandler.sendMessage(message);	
		}
	};
	
	Handler delHandler=new Handler(new Handler.Callback() {	
		public boolean  handleMessage(Message msg) {
			String xmlString=msg.getData().getString("xml");	
			myproBar.setVisibility(ProgressBar.GONE);
			addButton.setEnabled(true);
			buttonFooter.setEnabled(true);
			
			// Only the exact reply "ok" counts as success; the row at selectedPosition is then
			// removed locally without reloading the list.
			if(xmlString.equals("ok")){
				list.remove(selectedPosition);
				listAdapter.notifyDataSetChanged();
				Toast.makeText(CLGL.this, "删除成功！", Toast.LENGTH_SHORT).show();	
			}else{
				Toast.makeText(CLGL.this, "删除失败！", Toast.LENGTH_SHORT).show();	
			}	
			
			return false;
		}
	});
	
	/**
	 * Sends the row id, the verdict from the dialog and commbase.yhname to the review call,
	 * replying through sHandler.
	 */
	Runnable shRunnable=new Runnable() {
		public void run() {
			List<String> names=new ArrayList<String>();
			names.add("id");
			names.add("state");
			names.add("shren");
			List<String> values=new ArrayList<String>();
			values.add(idString);
			values.add(iftongyiString);
			values.add(commbase.yhname);
			String dxString=commbase.GetWebServiceDate("http://www.service.example/", "shcelixinxi", names, values, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");

			Message message=sHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("xml", dxString);
			message.setData(data);
			sHandler.sendMessage(message);	
		}
	};
	
	Handler sHandler=new Handler(new Handler.Callback() {	
		public boolean  handleMessage(Message msg) {
			String xmlString=msg.getData().getString("xml");	
			myproBar.setVisibility(ProgressBar.GONE);
			addButton.setEnabled(true);
			buttonFooter.setEnabled(true);
			
			// On "ok" the reviewed row is dropped from the local list. "eok" shows its own message
			// and leaves the row in place, and any other reply is reported as a failure.
			if(xmlString.equals("ok")){
				list.remove(selectedPosition);
				listAdapter.notifyDataSetChanged();
				Toast.makeText(CLGL.this, "审核成功！", Toast.LENGTH_SHORT).show();	
			}else if(xmlString.equals("eok")){
				Toast.makeText(CLGL.this, "申请时间段车辆已使用！", Toast.LENGTH_SHORT).show();	
			}else{
				Toast.makeText(CLGL.this, "审核失败！", Toast.LENGTH_SHORT).show();	
			}	
			
			return false;
		}
	});
}
