/*
 * Shows a paged list of official documents fetched from a web service, switching between unsigned
 * and signed ones with a spinner, and lets the user sign an unsigned document after entering a
 * password. Each page load runs myRunnable on a new thread, which posts the raw XML reply to
 * myHandler on the main thread. myHandler either builds a new adapter for a first page or appends
 * to list for later pages. The fields tidString, typevalue and list are shared between these
 * steps: tidString is the paging cursor, and it is reset along with list whenever the type
 * changes. Signing follows the same thread-then-handler pattern through qsRunnable and qsHandler.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class QSGW extends Activity {
	 ListView   myListView=null;
	 ProgressBar myproBar=null;
	 ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
	 SimpleAdapter listAdapter=null;
	 /**
	  * Cursor sent as p_tid. Every fresh load sends this starting value, and after each parsed
	  * page it holds the TID of the last record so the next request continues from there.
	  */
	 String tidString="999999999";
	 Button buttonFooter=null;
	 Spinner lytypeSpinner=null;
	 List<MyItem> lytypelist=null;
	 /**
	  * Value of the selected spinner item, "0" for unsigned or "1" for signed, sent as p_state.
	  */
	 String typevalue="";
	 /**
	  * Index into list of the row being signed; qsHandler removes that entry once signing
	  * succeeds.
	  */
	 int  selectedPosition=0;
	 String gwidString="";
	 String titleString="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with ActivityStackControlUtil; onDestroy removes it again, so the
		// two calls must stay paired.
		ActivityStackControlUtil.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qsgw);
		
		// chushihua must run before the first load because myHandler and the listeners use the
		// views it looks up.
		chushihua();
		
		// The first load uses the default type set in chushihua, so it lists unsigned documents.
		Thread myThread=new Thread(myRunnable);//创建线程  
        myThread.start();//开始执行耗时操作
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}

	private void chushihua() {
		// Resets the shared static commbase.dqgw each time this screen is created.
		commbase.dqgw="0";
		lytypeSpinner=(Spinner)findViewById(R.id.qsgw_spinner_type);   
        lytypelist = new ArrayList<MyItem>();   
        
       MyItem myitem1=new MyItem("已签收公文", "1"); 
       MyItem myitem2=new MyItem("未签收公文", "0");
       // Unsigned is added first so that position 0, the default selection, has value "0".
       lytypelist.add(myitem2);
       lytypelist.add(myitem1);
        ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(QSGW.this,android.R.layout.simple_spinner_item, lytypelist);/*适配器*/                  
        lytypeSpinner.setAdapter(typeadapter);   
        
        
        // Read before the listener is attached, giving "0" as the type the first load in onCreate
        // sends.
        typevalue=((MyItem)lytypeSpinner.getSelectedItem()).getValue(); 
        
        lytypeSpinner.setSelection(0, false);
        
        lytypeSpinner.setOnItemSelectedListener(new  xialagaibianlistener()); //选择事件
        
        myproBar=(ProgressBar)findViewById(R.id.qsgw_pro_bar);
        myListView=(ListView)findViewById(R.id.qsgw_list_qsgw);
        // Matches the default unsigned type: tapping a row opens the signing dialog instead of the
        // document.
        myListView.setOnItemClickListener(new viewlistonclickqslistener());
        buttonFooter=new Button(this);
        buttonFooter.setText("加载更多数据");
        buttonFooter.setBackgroundColor(getResources().getColor(android.R.color.white));
        buttonFooter.setOnClickListener(new andmorlistener());
        // The footer is added before any adapter is set, which older ListView versions require; it
        // stays below the rows and pulls the next page.
        myListView.addFooterView(buttonFooter);
	}
	
	/**
	 * Starts over for a new type. It clears the rows and resets tidString so the service returns
	 * the first page, and swaps the row-click behaviour to match the type. It also disables the
	 * footer until myHandler re-enables it after the reply.
	 */
	class xialagaibianlistener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			tidString="999999999";
			typevalue=((MyItem)lytypeSpinner.getSelectedItem()).getValue();
			list.clear();
			if(typevalue.equals("1"))
  		     {
      		   myListView.setOnItemClickListener(new viewlistonclicklistener());
      		   
      		   
      	     }
  		else
  		{
  			myListView.setOnItemClickListener(new viewlistonclickqslistener());
  			
  		}
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			 Thread myThread=new Thread(myRunnable);//创建线程  
		        myThread.start();//开始执行耗时操作
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	
	/**
	 * Repeats the spinner handler's reset and reload for the currently selected type when its view
	 * is clicked.
	 */
	class looklistener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			tidString="999999999";
	        typevalue=((MyItem)lytypeSpinner.getSelectedItem()).getValue();
	        list.clear();
	        if(typevalue.equals("1"))
	        {
        		   myListView.setOnItemClickListener(new viewlistonclicklistener());
        		   
        		   
        	     }
	        else
	        {
        		   myListView.setOnItemClickListener(new viewlistonclickqslistener());
        	     
        	     
	        }
	        myproBar.setVisibility(View.VISIBLE);
	        buttonFooter.setEnabled(false);
			 Thread myThread=new Thread(myRunnable);//创建线程  
		        myThread.start();//开始执行耗时操作
		}
		
	}
	
	
	/**
	 * Loads the next page; list and tidString are kept, so myHandler takes its append branch.
	 */
	class andmorlistener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			myproBar.setVisibility(View.VISIBLE);
	        buttonFooter.setEnabled(false);
			 Thread myThread=new Thread(myRunnable);//创建线程  
		        myThread.start();//开始执行耗时操作
		}
		
	}
	
	
	
	
	
	//加载数据线程
	 Runnable myRunnable=new  Runnable(){

		@Override
		public void run() {
			// The name and value lists are matched by index, so each parameter and its value must
			// be added at the same position. The page size is fixed at 6, and the date and title
			// filters are sent empty.
			List<String> parameters=new ArrayList<String>();
	    	parameters.add("p_tid");
	    	parameters.add("p_pageSize");
	    	parameters.add("p_empid");
	    	parameters.add("fdate");
	    	parameters.add("tdate");
	    	parameters.add("p_title");
	    	parameters.add("p_state");
	    	parameters.add("p_deptid");
	    	List<String> values=new ArrayList<String>();
	    	values.add(tidString);
	    	values.add("6");
	    	values.add(commbase.empid);
	    	values.add("");
	    	values.add("");
	    	values.add("");
	    	values.add(typevalue);
	    	values.add(commbase.deptid);
	    	// This is a blocking network call, which is why it runs off the main thread. myHandler
	    	// treats the reply as XML unless it equals "error" or "nodata".
	    	String xmlString=commbase.GetWebServiceDate("http://www.service-host.example/", "GetGongwenList", parameters, values,"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
		     //通过消息传递句柄 向消息队列传值
	        Message message= myHandler.obtainMessage();
	        // The reply travels in the message's Bundle under "xml" so it can be used on the main
	        // thread.
	        Bundle data = new Bundle();  
	        data.putString("xml",xmlString); //xml传值
	        message.setData(data);
	        myHandler.sendMessage(message);//发送消息
			
		}};
		
		//消息传递句柄
		Handler myHandler=new Handler(new Handler.Callback() {

			// The Handler is created as a field while the activity is built on the main thread, so
			// this callback runs there and may touch the views. Returning false lets the Handler's
			// own handleMessage run afterward, which adds nothing here.
			@Override
			public boolean handleMessage(Message msg) {
				 String xmlString=msg.getData().getString("xml");//取值
				  myproBar.setVisibility(View.GONE);
			 		buttonFooter.setEnabled(true);
			 		// An empty list means this reply is a first page, so a new adapter is built;
			 		// otherwise rows are appended to the existing one.
			 		if(list.size()==0)
			 		{
					  if(xmlString.equals("error"))
					  {
						  Toast.makeText(QSGW.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
					  }
					  else if(xmlString.equals("nodata"))
					  {
						  if(myListView.getCount()>0)
						  {
						   // Tells the current adapter that list was emptied, so rows left from
						   // the previous type disappear.
						   listAdapter.notifyDataSetChanged();
					      }
						  Toast.makeText(QSGW.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					  }
					  else
					  {
						  try {
							Document doc=DocumentHelper.parseText(xmlString);
							  Element root=doc.getRootElement();
							  // Each child of the root is one record. After a page of six records,
							  // tidString holds the sixth record's TID for the next request.
							  Iterator<Element> allSons=root.elementIterator();
					          while(allSons.hasNext())
					          {
					        	  Element recordEle=allSons.next();
					        	  tidString=recordEle.elementTextTrim("TID");
					        	  HashMap<String,String> map=new HashMap<String, String>();
					        	  // The map keys equal the names of the row's TextView ids, and
					        	  // the from/to arrays below pair them in that order.
					        	  map.put("qsgw_list_txt_id", recordEle.elementTextTrim("ID"));
					        	  map.put("qsgw_list_txt_titname", recordEle.elementTextTrim("GNAME"));
					        	  // Publisher and publish date share one text line.
					        	  map.put("qsgw_list_txt_countnum", "发布人:"+recordEle.elementTextTrim("ENAME")+" 发布时间："+recordEle.elementTextTrim("FABUDATE"));
					        	  list.add(map);
					          }
					          listAdapter=new SimpleAdapter(QSGW.this, list, R.layout.qsgw_list,
					  				new String[] {"qsgw_list_txt_id", "qsgw_list_txt_titname", "qsgw_list_txt_countnum"},
					  				new int[] {R.id.qsgw_list_txt_id, R.id.qsgw_list_txt_titname, R.id.qsgw_list_txt_countnum});
					          myListView.setAdapter(listAdapter);
						} catch (Exception e) {
							Toast.makeText(QSGW.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
						}
					  }
			 		}
			 		else
			 		{
			 			// Same markers as the first-page branch, but "nodata" here means the last
			 			// page was already reached.
			 			if(xmlString.equals("error"))
						  {
							  Toast.makeText(QSGW.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
						  }
						  else if(xmlString.equals("nodata"))
						  {
							  Toast.makeText(QSGW.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
						  }
						  else
						  {
							  try {
									Document doc=DocumentHelper.parseText(xmlString);
									  Element root=doc.getRootElement();
									  Iterator<Element> allSons=root.elementIterator();
							          while(allSons.hasNext())
							          {
							        	  Element recordEle=allSons.next();
							        	  tidString=recordEle.elementTextTrim("TID");
							        	  HashMap<String,String> map=new HashMap<String, String>();
							        	  map.put("qsgw_list_txt_id", recordEle.elementTextTrim("ID"));
							        	  map.put("qsgw_list_txt_titname", recordEle.elementTextTrim("GNAME"));
							        	  map.put("qsgw_list_txt_countnum", "发布人:"+recordEle.elementTextTrim("ENAME")+" 发布时间："+recordEle.elementTextTrim("FABUDATE"));
							        	  list.add(map);
							          }
							         // list is the adapter's backing list, so notifying is enough
							         // for the appended rows to appear.
							         listAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									Toast.makeText(QSGW.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
								}
						  }
			 		}
				return false;
			}
		});
		

		 /**
		  * Used for signed documents: opens ShowWord directly with the row's ID and title, read
		  * from its TextViews.
		  */
		 class viewlistonclicklistener implements AdapterView.OnItemClickListener
		 {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView idTextView=(TextView)view.findViewById(R.id.qsgw_list_txt_id);
				TextView titTextView=(TextView)view.findViewById(R.id.qsgw_list_txt_titname);
				Intent intent=new Intent();
        		intent.setClass(QSGW.this, ShowWord.class);
        		intent.putExtra("wordtype", "QSGW");
				intent.putExtra("wordid", idTextView.getText());
				intent.putExtra("gwname", titTextView.getText());
				
        		QSGW.this.startActivity(intent);
			}
			 
		 }

		 /**
		  * Used for unsigned documents: remembers which row was tapped and asks for the password
		  * before signing.
		  */
		 class viewlistonclickqslistener implements AdapterView.OnItemClickListener
		 {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(id>=-1)
				{
					gwidString=((TextView)view.findViewById(R.id.qsgw_list_txt_id)).getText().toString();
					 // SimpleAdapter uses a row's position as its id, so this is the row's index
					 // in list; tapping the third row gives 2.
					 selectedPosition=(int) id;
		        	  titleString=((TextView)view.findViewById(R.id.qsgw_list_txt_titname)).getText().toString();
		      
		        	  AlertDialog.Builder builder = new AlertDialog.Builder(QSGW.this);  
		                 builder.setTitle("签收公文-输入密码");  
		                 builder.setIcon(R.drawable.ic_tab_artists_grey); 
		                 // The form is inflated for each dialog, so the EditText read on confirm
		                 // belongs to this dialog.
		                 final LinearLayout   numaddForm = (LinearLayout)getLayoutInflater().inflate(R.layout.dialogeidtview, null);
		                 builder.setView(numaddForm);  
		                 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		                      
		                      @Override  
		                      public void onClick(DialogInterface dialog, int which) {
		                    	  EditText edit=(EditText)numaddForm.findViewById(R.id.digeditview);
		                          // The entry must equal commbase.pwdstring exactly; only then is
		                          // qsRunnable started.
		                          if(edit.getText().toString().equals(commbase.pwdstring))
		                          {
		                        	  Thread myThread=new Thread(qsRunnable);//创建线程  
		                              
		                              myThread.start();//开始执行耗时操作
		                          }
		                         else
		                         {
		                        	 Toast.makeText(QSGW.this, "密码错误！", Toast.LENGTH_SHORT).show();
		                         }  
		                      }  
		                 });  
		                 // A null listener just dismisses the dialog.
		                 builder.setNegativeButton("取消",null);  
		                 
		                 builder.show();
					
				}
			}
			 
		 }
		 
		 Runnable qsRunnable=new Runnable(){

				// Reports gwidString to the service as signed for the current user and department.
				// The document id and title are copied into the message, so the handler opens the
				// document that was sent.
				@Override
				public void run() {
					List<String> parameters=new ArrayList<String>();
			    	parameters.add("p_empid");
			    	parameters.add("p_gwid");
			    	parameters.add("p_deptid");
			    	List<String> values=new ArrayList<String>();
			    	values.add(commbase.empid);
			    	values.add(gwidString);
			    	values.add(commbase.deptid);
			    	
			    	
			    	String xmlString=commbase.GetWebServiceDate("http://www.service-host.example/", "QianshouGongwen", parameters, values,"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			    	//通过消息传递句柄 向消息队列传值
			         Message message= qsHandler.obtainMessage();
			         Bundle data = new Bundle();  
			         data.putString("xml",xmlString); //xml传值
			         data.putString("id",gwidString);
			         data.putString("title",titleString);
			         message.setData(data);
			         qsHandler.sendMessage(message);//发送消息
					
				}};
				
				//消息传递句柄
				Handler qsHandler=new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						 String xmlString=msg.getData().getString("xml");//取值
						 myproBar.setVisibility(View.GONE);
					 	 buttonFooter.setEnabled(true);
					 	 // Only the reply "ok" counts as success: the signed row then leaves the
					 	 // unsigned list and the document opens in ShowWord. Any other reply,
					 	 // including "error", shows a failure toast.
					 	 if(xmlString.equals("ok"))
					 	 {
					 		list.remove(selectedPosition);
					 		listAdapter.notifyDataSetChanged();
					 		Intent intent=new Intent();
			        		intent.setClass(QSGW.this, ShowWord.class);
			        		intent.putExtra("wordtype", "QSGW");
							intent.putExtra("wordid", msg.getData().getString("id"));
							intent.putExtra("gwname", msg.getData().getString("title"));
							
			        		QSGW.this.startActivity(intent);
					 	 }
					 	 else
					 	 {
					 		Toast.makeText(QSGW.this, "签收失败，稍后再试！", Toast.LENGTH_SHORT).show(); 
					 	 }
						return false;
					}
				});

}
