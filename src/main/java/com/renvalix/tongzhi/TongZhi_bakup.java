/*
 * Shows a paged news list for one category, which the user picks in TongzhiTypeRightActivity. Each
 * onResume normally clears the rows, resets tid to 999999999 and starts myRunnable on a new
 * thread. The runnable calls a web service method chosen by tztypestrs, asking for 11 records
 * after tid, and posts the XML text to myHandler. The handler runs on the main thread, parses the
 * XML into row maps and moves tid to the last record's TID. The footer button runs the same
 * runnable to append the next page. The callback flag lets one onResume keep the current list
 * instead of reloading.
 */
package com.renvalix.tongzhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.renvalix.zhengwu.ShowNews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TongZhi_bakup extends Activity {
	
	
	ProgressBar myproBar=null;
	ProgressBar myproBar2=null;
	ListView myListView=null;
	Spinner tzSpinner=null;
	TextView titleTextView=null;
	
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;
	Button buttonFooter=null;
	Button shuaxinButton=null;
	/**
	 * Rows for listAdapter, keyed by the same three names the adapters map to view ids; an empty
	 * list tells myHandler the reply is a first page.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();    //定义存放数组
    SimpleAdapter listAdapter=null;      //关联list的适配器
    /**
     * Paging cursor sent as the service's tid parameter; reset on reload and overwritten by
     * myHandler with the last parsed TID.
     */
    String tid="999999999"; 
    String idString="";
    /**
     * "yes" makes the next onResume skip its reload; onResume sets it back to "no" after each
     * check.
     */
    String callback="no";


    /**
     * Current category; any value other than the three named ones takes the runnable's default
     * branch.
     */
    String  tztypestrs="全部";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//建立程序收集器，以便结束程序后直接完全关闭
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.tongzhimain);
		myproBar=(ProgressBar)findViewById(R.id.tongzhi_pro_bar);
		myListView=(ListView)findViewById(R.id.tongzhi_listView);
		titleTextView=(TextView)findViewById(R.id.tongzhilist_title);
		shuaxinButton=(Button)findViewById(R.id.tongzhilist_shuaxin);
		
		buttonFooter=new Button(this);
		buttonFooter.setBackgroundColor(getResources().getColor(android.R.color.white));
		buttonFooter.setText("加载更多数据");
		buttonFooter.setOnClickListener(new andmorlistener());
		// The footer scrolls with the rows and is the only way to ask for the next page.
		myListView.addFooterView(buttonFooter);   //设置列表底部视图
		myListView.setOnItemClickListener(new viewlistonclicklistener());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
		boolean flag=false;
		// A second press within 2000 ms exits: press at 5000 then 6500 gives 1500, so finish() and
		// System.exit run. Because exitTime starts at 0, the first press always shows the toast.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { 
			if((System.currentTimeMillis()-exitTime) > 2000){  
	            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
	            exitTime = System.currentTimeMillis();   
	        } else {
	        	finish();
				System.exit(0);
	        }
			flag=true;
	    }else{
	    	flag= super.onKeyDown(keyCode,event);
	    }
		return flag;
	}
	
	public void functionKey(View view){
		Intent tzintent=new Intent(this, TongzhiTypeRightActivity.class);
		// Request code 1; the chosen category comes back through onActivityResult.
		TongZhi_bakup.this.startActivityForResult(tzintent, 1);
	 }
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {      
         // Android delivers the result before onResume. A picker closed without a choice returns a
         // code other than RESULT_OK, so the flag keeps the shown list.
         if(resultCode==RESULT_OK){  
        	 if(tztypestrs !=data.getStringExtra("tztypestrs")){
        		 tztypestrs=data.getStringExtra("tztypestrs");
        	 }  
         }else{
        	 callback="yes";
         }
    }
    
    @Override  
    protected void onResume() { 
    	if(callback.equals("no")){
    		buttonFooter.setEnabled(false);
        	myproBar.setVisibility(View.VISIBLE);
        	titleTextView.setText("通知--"+tztypestrs);
        	
        	// getCount is 0 until an adapter has been set, so on the first resume there is nothing
        	// to clear.
        	if(myListView.getCount()>0){
        		list.clear();
            	listAdapter = new SimpleAdapter(this, list,R.layout.news_list,
            			new String[] { "news_list_txt_id", "news_list_txt_title", "news_list_txt_time" },
            			new int[] { R.id. news_list_txt_id,R.id.news_list_txt_title, R.id.news_list_txt_time });
    		
            	myListView.setAdapter(listAdapter);
            }  //清空
        	// Must be reset before the thread starts, because the runnable reads tid off the main
        	// thread.
        	tid="999999999";
    		Thread myThread=new Thread(myRunnable);
    		myThread.start();
    		
    	}
    	callback="no";
        super.onResume();  
    } 

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ActivityStackControlUtil.remove(this);
    }	
    class andmorlistener implements View.OnClickListener{
	  @Override
	  public void onClick(View v) {
		  	// Disabling the footer stops a second fetch from starting while one is running;
		  	// myHandler enables it again on most outcomes.
		  	buttonFooter.setEnabled(false);
	    	myproBar.setVisibility(View.VISIBLE);
	    	
	        //获取更多数据
	    	Thread myThread=new Thread(myRunnable);
			myThread.start();
	  }
   }
	/**
	 * Runs on a worker thread and touches no views. params and paramsValues are matched by index,
	 * so the names and values must be added in the same order even where the adds interleave.
	 */
	Runnable myRunnable=new Runnable() {
		@Override
		public void run() {
			//全部、教育新闻、学校新闻、班级新闻
			List<String> params=new ArrayList<String>();  
			List<String> paramsValues=new ArrayList<String>();
			String result="";
			if(tztypestrs.equals("教育新闻")){
				
//		        <param name="deptId">int 客户端ID</param>
//		        <param name="tid">int 上次查询的最大ID号（第一次查询的时候为999999999）</param>
//		        <param name="num">int 查询条数</param>

				params.add("deptId");
				paramsValues.add(commbase.deptid);
				params.add("tid");
				params.add("num");
				paramsValues.add(tid);
				paramsValues.add("11");
				// Arguments are namespace, method name, name list, value list and endpoint URL
				// built from commbase.jiekouipString. myHandler treats the result strings "error"
				// and "nodata" specially; anything else is parsed as XML.
				result=commbase.GetWebServiceDate("http://www.newsservice.example/", "GetIndexNews", params, paramsValues, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			}
			else if(tztypestrs.equals("学校新闻")){
//			     <param name="SchoolId">int 学校ID</param>
//			     <param name="tid">int 上次查询的最大ID号（第一次查询的时候为999999999）</param>
//	             <param name="num">int 查询条数</param>
				params.add("schoolid");
				params.add("tid");
				params.add("num");
				paramsValues.add(commbase.deptid);
				paramsValues.add(tid);
				paramsValues.add("11");
				result=commbase.GetWebServiceDate("http://www.newsservice.example/", "GetSchoolNews", params, paramsValues, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			}
			else if(tztypestrs.equals("班级新闻")){
//				<param name="empId">int 员工ID（可能是老师，也可能是班主任，不能变通）</param>
//		        <param name="tid">int 上次查询的最大ID号（第一次查询的时候为999999999）</param>
//		        <param name="num">int 查询条数</param>
				params.add("empid");
				params.add("tid");
				params.add("num");
				paramsValues.add(commbase.empid);
				paramsValues.add(tid);
				paramsValues.add("11");
				result=commbase.GetWebServiceDate("http://www.newsservice.example/", "GetClassNews", params, paramsValues, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			}else{
//		        <param name="deptId">int 客户端ID</param>
//		        <param name="tid">int 上次查询的最大ID号（第一次查询的时候为999999999）</param>
//		        <param name="num">int 查询条数</param>
				params.add("deptId");
				paramsValues.add(commbase.deptid);
				params.add("tid");
				params.add("num");
				paramsValues.add(tid);
				paramsValues.add("11");
				result=commbase.GetWebServiceDate("http://www.newsservice.example/", "GetIndexNews", params, paramsValues, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			}
			
			 // Results go through the handler because views may only be changed on the main
			 // thread.
			 Message returnMsg=myHandler.obtainMessage();
			 Bundle b=new Bundle();
	         b.putString("xml",result);
	         returnMsg.setData(b);
			 myHandler.sendMessage(returnMsg);
		}
	};
	
	Handler myHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Hidden for every outcome, including errors.
			myproBar.setVisibility(View.GONE);
			String msgxml = msg.getData().getString("xml");
			
			// An empty list means this reply answers a reload, so a new adapter is built;
			// otherwise rows are appended.
			if(list.size()==0){//如果是首次加载
				if(msgxml.equals("error")){
		        	Toast.makeText(TongZhi_bakup.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
					buttonFooter.setEnabled(true);
		        }else if(msgxml.equals("nodata")){
		        	Toast.makeText(TongZhi_bakup.this, "暂无数据！", Toast.LENGTH_SHORT).show();
		        	// Refreshes the adapter so rows that onResume cleared disappear from the
		        	// screen.
		        	if(myListView.getCount()>0){
		        		listAdapter.notifyDataSetChanged();
		        	}
		        }else{
				   try {
					   Document document = DocumentHelper.parseText(msgxml);
					   Element rootElement=document.getRootElement();
					   // Each child of the root is one record. Its ID, TITLE and FABUTIME texts
					   // fill a row. Its TID overwrites tid, so records with TIDs 120, 118 and 115
					   // leave tid as "115" for the next page.
					   for (Iterator iterTable=rootElement.elementIterator();iterTable.hasNext();) {
			 				HashMap<String, String> map = new HashMap<String, String>();
							Element recordEle = (Element) iterTable.next();
							map.put("news_list_txt_id", recordEle.elementTextTrim("ID"));
							map.put("news_list_txt_title", recordEle.elementTextTrim("TITLE"));
							map.put("news_list_txt_time", recordEle.elementTextTrim("FABUTIME"));
			 				tid=recordEle.elementTextTrim("TID");//记录SN大分配给tid
			 				list.add(map);  
						}
				    listAdapter = new SimpleAdapter(TongZhi_bakup.this, list,R.layout.news_list,
							new String[] { "news_list_txt_id", "news_list_txt_title", "news_list_txt_time" },
							new int[] { R.id. news_list_txt_id,R.id.news_list_txt_title, R.id.news_list_txt_time });
					
					myListView.setAdapter(listAdapter);
					
					buttonFooter.setEnabled(true);
			    		} catch (Exception e) {
				    	Toast.makeText(TongZhi_bakup.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
				    	buttonFooter.setEnabled(true);
				    }
		        }
				
			}else{//不是首次加载
			
		      if(msgxml.equals("error")){
		    	  Toast.makeText(TongZhi_bakup.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				  buttonFooter.setEnabled(true);
			  }else if(msgxml.equals("nodata")){
		    	  // The footer stays disabled here, so no more pages can be requested until the
		    	  // next reload.
		    	  Toast.makeText(TongZhi_bakup.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
		      }else{
		    
		    	  try {
		    		   Document document = DocumentHelper.parseText(msgxml);
		    		   Element rootElement=document.getRootElement();
		    		   for (Iterator iterTable=rootElement.elementIterator();iterTable.hasNext();) {
		    			   HashMap<String, String> map = new HashMap<String, String>();
		    			   Element recordEle = (Element) iterTable.next();
		    			   map.put("news_list_txt_id", recordEle.elementTextTrim("ID"));
		    			   map.put("news_list_txt_title", recordEle.elementTextTrim("TITLE"));
		    			   map.put("news_list_txt_time", recordEle.elementTextTrim("FABUTIME"));
				 			
		    			   tid=recordEle.elementTextTrim("TID");//记录SN大分配给tid
				 			
		    			   list.add(map);  
		    		   }
		                // The adapter already wraps list, so notifying it is enough to show the
		                // appended rows.
		                listAdapter.notifyDataSetChanged();
						buttonFooter.setEnabled(true);
					} catch (Exception e) {
						Toast.makeText(TongZhi_bakup.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
						buttonFooter.setEnabled(true);
					}
		        }
		      
			}

			// Returning false lets the Handler's own handleMessage run as well, which this plain
			// Handler leaves empty.
			return false;
		}
	});
	
	class viewlistonclicklistener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        	// The record id is read from the row's hidden view text, not from position.
        	TextView idTextView=(TextView)view.findViewById(R.id.news_list_txt_id);
        	Intent intenttongzhi=new Intent(); 
        	intenttongzhi.setClass(TongZhi_bakup.this,ShowNews.class); 
        	// The school category maps to NEWSTWO, the class category to NEWSSAN and every other
        	// category to NEWSONE.
        	intenttongzhi.putExtra("type", tztypestrs.equals("学校新闻") ? "NEWSTWO" : tztypestrs.equals("班级新闻") ? "NEWSSAN" : "NEWSONE");
        	intenttongzhi.putExtra("id", idTextView.getText());
        	// Coming back from the detail screen then keeps the loaded pages instead of reloading.
        	callback="yes";
        	TongZhi_bakup.this.startActivity(intenttongzhi); 
        }
    }
}
