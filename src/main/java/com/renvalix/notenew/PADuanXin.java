/*
 * Shows a paged list of messages fetched from a web service, filtered by a spinner choice, and
 * lets the user delete one row through a context menu. Picking a spinner item resets the paging
 * cursor and the list, then a worker thread runs myRunnable, which calls the service and posts the
 * reply string to myHandler on the main thread. myHandler parses the XML into row maps and keeps
 * the last record's TID, so the footer button can fetch the next page with the same runnable.
 * Deletion follows the same shape with delRunnable and delHandler, and every request disables the
 * spinner and footer until its handler re-enables them.
 */
package com.renvalix.notenew;

import android.app.Activity;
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

//手机短信
public class PADuanXin extends Activity {
	
	/**
	 * Shown when any request starts and hidden again in both handlers.
	 */
	ProgressBar myproBar = null;
	
	Spinner sptype = null;//短信类型
	List<MyItem> pgtype = null;//存放短信类型
	/**
	 * Set from the selected spinner item's value on every selection and sent as "jsorfs" by both
	 * the fetch and the delete request.
	 */
	String typevalue = ""; //短信类型值

	Button buttonFooter = null;//加载更多数据按钮
	
	ListView myListView = null;	//主View
	/**
	 * Backing rows for the adapter; map keys must match the adapter's from-array, and the delete
	 * handler removes entries by index.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();//用于网格存放数据
	SimpleAdapter listAdapter = null;//数据对应到网格
	
	ImageButton addButton = null;    //用于快速添加新内容按钮
	
	/**
	 * Paging cursor sent with each fetch: reset to this start value on a type change, then
	 * overwritten by each parsed record's TID, so after a page it holds the last record's TID for
	 * the next "load more".
	 */
	String tid = "99999999";
	/**
	 * Runs on a worker thread; the name and value lists are paired by index, so their orders must
	 * match.
	 */
	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			//获取短信列表
			//定义变量存放参数名
	        List<String> parameter=new ArrayList<String>();
	        parameter.add("empid");
	        parameter.add("type");
	        parameter.add("tid");
	        parameter.add("num");
	        parameter.add("jsorfs");
	        parameter.add("empname");
	        //定义变量存放参数值
	        List<String> value=new ArrayList<String>();
	        value.add(commbase.empid);
	        value.add("1");
	        value.add(tid);
	        value.add("6");
	        value.add(typevalue);
	        value.add(commbase.yhname);
			//取得返回数据
	        String rstString = commbase.GetWebServiceDate("http://www.vendor.example/","getxiaoxi",parameter,value,"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
	        //将取到的数据传递给消息接收
	        Message msg = myHandler.obtainMessage();
	        Bundle bd = new Bundle();
	        bd.putString("xml", rstString);
	        msg.setData(bd);
	        myHandler.sendMessage(msg);
		}
    };
    
	/**
	 * Created during field initialisation on the main thread, so the callback runs on the main
	 * looper.
	 */
	Handler myHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");
        	//恢复按钮可点击
			myproBar.setVisibility(View.GONE);
			buttonFooter.setEnabled(true);//将加载更多按钮设置为可点击
			sptype.setEnabled(true);
			//首次加载
			if(list.size()==0){
				if(xmlString.equals("error"))
				{
					Toast.makeText(PADuanXin.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				}else if(xmlString.equals("nodata")){
					Toast.makeText(PADuanXin.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					if(myListView.getCount()>0)//已经有数据
					{
						listAdapter.notifyDataSetChanged();
					}					
				}else{
					//对返回的数据处理
					try{
			            Document doc = DocumentHelper.parseText(xmlString); 
			            Element root = doc.getRootElement(); 
			            @SuppressWarnings("unchecked")
			            Iterator<Element> allSons = root.elementIterator(); 
			            String id ="";
			            String title ="";
			            String sendname="";
			            String msdate = "";
			            while(allSons.hasNext()) { 
			            	Element recordEle = allSons.next(); 
			            	HashMap<String, String> map=new HashMap<String, String>(); 
			            	id = recordEle.elementTextTrim("ID");
			            	map.put("padx_list_txt_id", id);
			            	title = recordEle.elementTextTrim("NEIRONG");
			            	map.put("padx_list_txt_title", title);
			            	sendname = recordEle.elementTextTrim("SENDNAME");
			            	msdate = recordEle.elementTextTrim("MSDATE");
			            	// Third column joins sender and date with one space, e.g. sender "A"
			            	// and date "B" give "A B".
			            	map.put("padx_list_txt_down",sendname+" "+msdate);
			            	// Overwritten for every record, so the last record's TID wins.
			            	tid = recordEle.elementTextTrim("TID");
			            	list.add(map);
			            }
			            // The adapter is created only on the first page; later pages rely on it
			            // already existing.
			            listAdapter = new SimpleAdapter(PADuanXin.this, list,
								R.layout.paduanxin_list, new String[] {
				                        "padx_list_txt_id"       ,
				                        "padx_list_txt_title"       ,
				                        "padx_list_txt_down"      },
				                        new int[ ] { R.id.padx_list_txt_id,
				                        R.id.padx_list_txt_title,
				                        R.id.padx_list_txt_down });
			            myListView.setAdapter(listAdapter);
					}
					catch(Exception ex)
					{
						Toast.makeText(PADuanXin.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					}	
				}
			}else{//更多数据
				if(xmlString.equals("error"))
				{
					Toast.makeText(PADuanXin.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				}else if (xmlString.equals("nodata")) {
					Toast.makeText(PADuanXin.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				} else {
					//对返回的数据处理
					try{
			            Document doc = DocumentHelper.parseText(xmlString); 
			            Element root = doc.getRootElement(); 
			            @SuppressWarnings("unchecked")
			            Iterator<Element> allSons = root.elementIterator(); 
			            String id ="";
			            String title ="";
			            String sendname="";
			            String msdate = "";
			            while(allSons.hasNext()) { 
			            	Element recordEle = allSons.next(); 
			            	HashMap<String, String> map=new HashMap<String, String>(); 
			            	id = recordEle.elementTextTrim("ID");
			            	map.put("padx_list_txt_id", id);
			            	title = recordEle.elementTextTrim("NEIRONG");
			            	map.put("padx_list_txt_title", title);
			            	sendname = recordEle.elementTextTrim("SENDNAME");
			            	msdate = recordEle.elementTextTrim("MSDATE");
			            	map.put("padx_list_txt_down",sendname+" "+msdate);
			            	tid = recordEle.elementTextTrim("TID");
			            	list.add(map);
			            }
			            // Appended rows appear below the old ones while the footer stays last.
			            listAdapter.notifyDataSetChanged();
					}
					catch(Exception ex)
					{
						Toast.makeText(PADuanXin.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
    });
    

	/**
	 * Set in onContextItemSelected before the delete thread starts, then read by delRunnable and
	 * delHandler.
	 */
	String idString = "";
	int selectedPosition=0;
	Runnable delRunnable = new Runnable() {
		@Override
		public void run() {
			//删除选中的短信
			//定义变量存放参数名
	        List<String> parameter=new ArrayList<String>();
	        parameter.add("id");
	        parameter.add("jsorfs");
	        //定义变量存放参数值
	        List<String> value=new ArrayList<String>();
	        // The row's ID text from the list, sent as "id".
	        value.add(idString);
	        value.add(typevalue);
			//取得返回数据
	        String rstString = commbase.GetWebServiceDate("http://www.vendor.example/","delxiaoxi",parameter,value,"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
	        //将取到的数据传递给消息接收
	        Message msg = delHandler.obtainMessage();
	        Bundle bd = new Bundle();
	        bd.putString("xml", rstString);
	        msg.setData(bd);
	        delHandler.sendMessage(msg);
		}
    };
    
	Handler delHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");
        	//恢复按钮可点击
			myproBar.setVisibility(View.GONE);
			sptype.setEnabled(true);
			buttonFooter.setEnabled(true);//将加载更多按钮设置为可点击
			// Only the exact reply "ok" counts as success; the row at the stored position is then
			// removed.
			if(xmlString.equals("ok")){
				list.remove(selectedPosition);
				listAdapter.notifyDataSetChanged();
				Toast.makeText(PADuanXin.this, "删除成功！", Toast.LENGTH_SHORT).show();	
			}else{//删除失败
				Toast.makeText(PADuanXin.this, "删除失败！", Toast.LENGTH_SHORT).show();	
			}
			return false;
		}
    });

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No explicit load happens here: once the spinner gets its adapter it reports its first
		// item as selected, which starts the first fetch.
		super.onCreate(savedInstanceState);
		//不显示标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//添加到栈管理器中
		ActivityStackControlUtil.add(this);
		//加载布局文件
		setContentView(R.layout.paduanxin);

		myproBar = (ProgressBar)findViewById(R.id.padx_pro_bar);		
		
		//<<<<<<<<<<<<<<<<<<<<<<<<<<<<短信类型Spinner定义
		sptype = (Spinner) findViewById(R.id.padx_spinner_type);
		// The second argument is the value later read through getValue into typevalue.
		MyItem jsitem = new MyItem("接收的短信","js");
		MyItem fsitem = new MyItem("发送的短信","fs");
		pgtype = new ArrayList<MyItem>();
		pgtype.add(jsitem);
		pgtype.add(fsitem);
    	ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(
                this,
                android.R.layout.simple_spinner_item,
                pgtype);
    	sptype.setAdapter(typeadapter);
    	sptype.setOnItemSelectedListener(new xialagaibianlistener());
		
		addButton = (ImageButton) findViewById(R.id.padx_but_newbut);
		addButton.setAdjustViewBounds(true);
		addButton.setPadding(0, 0, 0, 0);
		addButton.getBackground().setAlpha(0);
		addButton.setBackgroundResource(R.drawable.addnew);
		// Swaps the drawable on press, release and cancel; returning false leaves the touch
		// unconsumed so normal click handling still runs.
		addButton.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent ev) {
	        	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        		v.setBackgroundResource(R.drawable.addnewdown);
	        	}
	        	else if(ev.getAction() == MotionEvent.ACTION_UP)
	        	{
	        		v.setBackgroundResource(R.drawable.addnew);
	        	}
	        	else if(ev.getAction() == MotionEvent.ACTION_CANCEL)
	        	{
	        		v.setBackgroundResource(R.drawable.addnew);
	        	}
	           return false;
	        }
	    });
		
		myListView = (ListView)findViewById(R.id.padx_list_padx);
		//实例化一个右键的事件
		myListView.setOnCreateContextMenuListener(new listviewupordel());

		//设置显示更多的footbut
		buttonFooter = new Button(this);
		buttonFooter.setText("加载更多数据");
		buttonFooter.setOnClickListener(new andmorlistener());
		myListView.addFooterView(buttonFooter);
	}
	
	/**这里是右键删除信息***/
	class listviewupordel implements View.OnCreateContextMenuListener{
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Group 1, item id 1, order 1; the id is matched by case 1 in onContextItemSelected.
			menu.add(1, 1, 1, "删除");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The list view position is used directly as an index into list.
		selectedPosition = info.position;
		idString = list.get(selectedPosition).get("padx_list_txt_id");
		switch (item.getItemId()) {
		case 1:
			// Controls stay disabled until delHandler runs, so only one request is in flight from
			// the UI.
			myproBar.setVisibility(View.VISIBLE);
			sptype.setEnabled(false);
			buttonFooter.setEnabled(false);
			//新建线程
			Thread delThread = new Thread(delRunnable);
			//启动线程
			delThread.start();
			break;
		}
		return super.onContextItemSelected(item);
	}
	

	class xialagaibianlistener implements AdapterView.OnItemSelectedListener{
	 
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Resetting tid and clearing list makes myHandler take the first-page branch and
			// rebuild the adapter.
			tid = "99999999";
			typevalue =((MyItem) sptype.getSelectedItem()).getValue();
			list.clear();
			// Null until the first page has loaded.
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			sptype.setEnabled(false);
			//新建线程
			Thread myThread = new Thread(myRunnable);
			//启动线程
			myThread.start();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}		
	}
	
	/**加载更多**/
	class andmorlistener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// list is non-empty here, so the handler appends, and tid still holds the last
			// record's TID.
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			sptype.setEnabled(false);
			//新建线程
			Thread myThread = new Thread(myRunnable);
			//启动线程
			myThread.start();
		}
		
	}
	
    //销毁程序
    @Override
	protected void onDestroy() {
		// Pairs with the add in onCreate.
		super.onDestroy();
		//从栈管理中去除
		ActivityStackControlUtil.remove(this);
	}
}
