/*
 * Lets a user create a homework assignment by choosing a grade, class and subject from spinners
 * filled by web-service calls, then typing a title and body. Each of the three background
 * Runnables makes one blocking call through commbase.GetWebServiceDate and passes the raw reply in
 * a Bundle to its paired Handler, which parses it on the UI thread. The calls run in a fixed
 * chain: onCreate loads grades, the grade selection loads classes and subjects, and the save click
 * submits the assignment. The fields holding the selected IDs and the typed text are shared by the
 * UI thread and those worker threads.
 */
package com.renvalix.student;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.MyItem;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class JTZYEDIT extends Activity{
	ImageButton saveButton = null;//保存按钮
	ProgressBar myproBar = null;//加载进度条
	Spinner nianjiSpinner = null;//年级
	Spinner banjiSpinner = null;//班级
	Spinner kemuSpinner = null;//学科
	TextView titleTextView = null;//标题
	TextView conTextView = null;//内容
	
	/**
	 * Each ID is written from a spinner's MyItem value on the UI thread and read by a worker
	 * Runnable. An empty string means no real selection, and both bjRunnable and the save check
	 * test for it.
	 */
	String kemuidString = "";//科目
	String nianjiidString = "";//年级
	String banjiidString = "";//班级
	String titleString = "";//标题
	String contextString = "";//内容
	/**
	 * Each list is the backing data of the matching spinner's ArrayAdapter. Every MyItem pairs a
	 * display name with an ID value.
	 */
	List<MyItem> nianjilist = new ArrayList<MyItem>();
	List<MyItem> banjilist = new ArrayList<MyItem>();
	List<MyItem> kemulist = new ArrayList<MyItem>();
	
	Runnable jzRunnable = new Runnable()//加载年级信息
	{
		@SuppressWarnings("unchecked")
		public void run()
		{
			List parameters = new ArrayList();
	    	List values = new ArrayList();   	
	    	parameters.add("deptid");
	    	values.add(commbase.deptid);
	    	
	    	// The Handlers treat the reply as "error" for a timeout or failure, "nodata" for an
	    	// empty result, and as XML otherwise.
	    	String xml = commbase.GetWebServiceDate("http://www.service.example/",
	    			"getzynianji",parameters,values,
	    			"http://" + commbase.jiekouipString +"/shouji/SJService.asmx");
	    	
	    	Message message = jzHandler.obtainMessage();
	   	    Bundle bundle = new Bundle();
	   	    bundle.putString("xml", xml);
	   	    
	   	    message.setData(bundle);
	   	    jzHandler.sendMessage(message);
		}
	};
	/**
	 * The Handler is created while the Activity is constructed on the main thread, so this
	 * callback runs on the UI thread and may touch views. Returning false also lets the Handler's
	 * own handleMessage run.
	 */
	Handler jzHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");
			
			// When grades cannot be loaded the screen closes, because no later step can work
			// without a grade.
			if(xmlString.equals("error")){
				Toast.makeText(JTZYEDIT.this, "连接超时，请稍后重试", Toast.LENGTH_SHORT).show();
				JTZYEDIT.this.finish();
			}else{
				if(xmlString.equals("nodata"))
				{
					// The placeholder has an empty ID. If it is selected, bjRunnable skips both
					// network calls and the save check rejects it.
					nianjilist.add(new MyItem("无年级数据", ""));
				}
				else{
					try{
						Document doc = DocumentHelper.parseText(xmlString);
						Element root = doc.getRootElement();
						// Each child of the root is one record, and its trimmed RIGHTNAME and ID
						// child texts become the item's label and value.
						Iterator<Element> allSons=root.elementIterator();
					    while(allSons.hasNext()){
					    	Element recordEle=allSons.next();
					    	nianjilist.add(new MyItem(recordEle.elementTextTrim("RIGHTNAME"),
					    			recordEle.elementTextTrim("ID")));
					    }
					}catch(Exception ex){
						Toast.makeText(JTZYEDIT.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
						nianjilist.add(new MyItem("无年级数据", ""));
					}
				}
				// Setting an adapter makes the Spinner report its first item as selected. That
				// starts bjRunnable, which finally hides the progress bar and re-enables the save
				// button, so this Handler leaves both as they are.
				ArrayAdapter<MyItem> stateadapter = new ArrayAdapter<MyItem>(JTZYEDIT.this, 
				android.R.layout.simple_spinner_item, nianjilist);
				nianjiSpinner.setAdapter(stateadapter);	
			}
			return false;
	}});
	
	Runnable bjRunnable = new Runnable()//加载班级信息和课程信息
	{
		@SuppressWarnings("unchecked")
		public void run()
		{
			// These defaults are sent when no grade ID is set. The Handler then shows only the
			// "please choose" placeholders, without a timeout message.
			String bjxml = "nodata";
			String kmxml = "nodata";
			
			if(!nianjiidString.equals("")){
				List parameters = new ArrayList();
		    	List values = new ArrayList();   	
		    	parameters.add("deptid");
		    	parameters.add("nianjiid");
		    	values.add(commbase.deptid);
		    	values.add(nianjiidString);
		    	
		    	// The class and subject requests are made one after the other on this same worker
		    	// thread. Both replies are sent together in one Message.
		    	bjxml = commbase.GetWebServiceDate("http://www.service.example/","getzybanji",parameters,values,
		    			"http://" + commbase.jiekouipString +"/shouji/SJService.asmx");
		    			    	
		    	List parameters1 = new ArrayList();
		    	List values1 = new ArrayList();   	
		    	parameters1.add("deptid");
		    	parameters1.add("nianjiid");
		    	values1.add(commbase.deptid);
		    	values1.add(nianjiidString);
		    	
		    	kmxml = commbase.GetWebServiceDate("http://www.service.example/","getzykemu",parameters1,values1,
		    			"http://" + commbase.jiekouipString +"/shouji/SJService.asmx");
			}
			Message message = bjHandler.obtainMessage();
	   	    Bundle bundle = new Bundle();
	   	    bundle.putString("bjxml", bjxml);
	   	    bundle.putString("kmxml", kmxml);
	   	    
	   	    message.setData(bundle);
	   	    bjHandler.sendMessage(message);
		}
	};
	
	Handler bjHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String bjxmlString = msg.getData().getString("bjxml");
			String kmxmlString = msg.getData().getString("kmxml");
			
			// This re-enables saving after every grade change. The validation in onClick still
			// blocks a submit until real items are chosen.
			myproBar.setVisibility(View.GONE);
			saveButton.setEnabled(true);
			
			// The lists are cleared because this runs again on every grade selection. Without it,
			// classes and subjects from the previous grade would pile up.
			banjilist.clear();
			kemulist.clear();
			
			// Index 0 is always an item with an empty ID, so the user must actively choose a class
			// and a subject.
			banjilist.add(new MyItem("请选择", ""));
			kemulist.add(new MyItem("请选择", ""));
			// A failure in either call only shows a message. Each list is still filled from
			// whichever reply succeeded, for example classes alone when only the subject call
			// timed out.
			if(bjxmlString.equals("error")||kmxmlString.equals("error"))
			{
				Toast.makeText(JTZYEDIT.this, "连接超时，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
			if(!bjxmlString.equals("nodata")&&!bjxmlString.equals("error"))
			{
				try{
					Document doc = DocumentHelper.parseText(bjxmlString);
					Element root = doc.getRootElement();
					Iterator<Element> allSons=root.elementIterator();
				    while(allSons.hasNext()){
				    	Element recordEle=allSons.next();
				    	banjilist.add(new MyItem(recordEle.elementTextTrim("RIGHTNAME"),
				    			recordEle.elementTextTrim("ID")));
				    }
				}catch(Exception ex){
					Toast.makeText(JTZYEDIT.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
			
			if(!kmxmlString.equals("nodata")&&!kmxmlString.equals("error"))
			{
				try{
					Document doc = DocumentHelper.parseText(kmxmlString);
					Element root = doc.getRootElement();
					Iterator<Element> allSons=root.elementIterator();
				    while(allSons.hasNext()){
				    	Element recordEle=allSons.next();
				    	kemulist.add(new MyItem(recordEle.elementTextTrim("RIGHTNAME"),
				    			recordEle.elementTextTrim("ID")));
				    }
				}catch(Exception ex){
					Toast.makeText(JTZYEDIT.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
				
			// New adapters are set each time so the spinners show the rebuilt lists.
			ArrayAdapter<MyItem> banjiadapter = new ArrayAdapter<MyItem>(JTZYEDIT.this, 
					android.R.layout.simple_spinner_item, banjilist);
			banjiSpinner.setAdapter(banjiadapter);
				
			ArrayAdapter<MyItem> kemuAdapter = new ArrayAdapter<MyItem>(JTZYEDIT.this, 
					android.R.layout.simple_spinner_item, kemulist);
			kemuSpinner.setAdapter(kemuAdapter);	
			return false;
	}});
	Runnable myRunnable = new Runnable()//添加作业
	{
		@SuppressWarnings("unchecked")
		public void run()
		{
			// The parameter names and values must stay in the same order, since the two lists are
			// paired by position.
			List parameters = new ArrayList();
	    	List values = new ArrayList();   	
	    	parameters.add("name");
	    	parameters.add("count");
	    	parameters.add("empid");
	    	parameters.add("type");	    	
	    	parameters.add("nianji");
	    	parameters.add("banji");
	    	parameters.add("deptid");
	    	
	    	values.add(titleString);
	    	values.add(contextString);
	    	values.add(commbase.empid);
	    	//type用来存放科目ID
	    	values.add(kemuidString);
	    	values.add(nianjiidString);
	    	values.add(banjiidString);
	    	values.add(commbase.deptid);
	    	
	    	
	    	String xml = commbase.GetWebServiceDate("http://www.service.example/",
	    			"addzuoye",parameters,values,
	    			"http://" + commbase.jiekouipString +"/shouji/SJService.asmx");
	    	
	    	// The reply is handed to myHandler so the result can be shown on the UI thread.
	    	Message message = myHandler.obtainMessage();
	   	    Bundle bundle = new Bundle();
	   	    bundle.putString("xml", xml);
	   	    
	   	    message.setData(bundle);
	        myHandler.sendMessage(message);
		}
	};
	
	Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");
			
			myproBar.setVisibility(View.GONE);
			saveButton.setEnabled(true);
			
			// Only the exact reply "ok" counts as success and closes the screen. Any other text
			// keeps the form filled in so the user can retry.
			if(xmlString.equals("error"))
			{
				Toast.makeText(JTZYEDIT.this, "超时，请重试", Toast.LENGTH_SHORT).show();
			}else if(xmlString.equals("ok"))
			{
				Toast.makeText(JTZYEDIT.this, "添加成功", Toast.LENGTH_SHORT).show();
				JTZYEDIT.this.finish();
			}else{
				Toast.makeText(JTZYEDIT.this, "添加失败", Toast.LENGTH_SHORT).show();
			}
			return false;
	}});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // The Activity is registered here and removed in onDestroy so ActivityStackControlUtil
		 // can track open screens.
		 ActivityStackControlUtil.add(this);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		 setContentView(R.layout.jtzyedit);
		 
		 saveButton = (ImageButton)findViewById(R.id.jtzyedit_but_savebut);//保存按钮
		 saveButton.setAdjustViewBounds(true);  
		 saveButton.setPadding(0, 0, 0,0);  
		 saveButton.getBackground().setAlpha(0);  
		 
		 saveButton.setBackgroundResource(R.drawable.bc);
		 // Returning false leaves the event unconsumed, so the click listener still fires after
		 // the pressed-image swap.
		 saveButton.setOnTouchListener(new View.OnTouchListener(){
	    		@Override
	    		public boolean onTouch(View v, MotionEvent event) {
	    				if(event.getAction() == MotionEvent.ACTION_DOWN){
	    						v.setBackgroundResource(R.drawable.bcdown);
	    				}else if(event.getAction() == MotionEvent.ACTION_UP){
	    						v.setBackgroundResource(R.drawable.bc);
	    				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
	    						v.setBackgroundResource(R.drawable.bc);
	    				}
	    				return false;
	    			}
	    		});
		 saveButton.setOnClickListener(new View.OnClickListener(){
	    		@Override
	    		public void onClick(View v) {
	    			// The selections and text are copied into fields on the UI thread before the
	    			// worker starts. myRunnable reads only these copies.
	    			nianjiidString = ((MyItem)(nianjiSpinner.getSelectedItem())).getValue();
	    			banjiidString = ((MyItem)(banjiSpinner.getSelectedItem())).getValue();
	    			kemuidString = ((MyItem)(kemuSpinner.getSelectedItem())).getValue();
	    			titleString = titleTextView.getText().toString();
	    			contextString = conTextView.getText().toString();
	    			
	    			// The checks run in form order and stop at the first empty value, so only one
	    			// message appears per tap.
	    			if(nianjiidString.equals("")){
	    				Toast.makeText(JTZYEDIT.this, "年级不能为空", Toast.LENGTH_SHORT).show();
	    			}else if(banjiidString.equals("")){
	    				Toast.makeText(JTZYEDIT.this, "班级不能为空", Toast.LENGTH_SHORT).show();	    				
	    			}else if(kemuidString.equals("")){
	    				Toast.makeText(JTZYEDIT.this, "科目不能为空", Toast.LENGTH_SHORT).show();
	    			}else if(titleString.equals("")){
	    				Toast.makeText(JTZYEDIT.this, "标题不能为空", Toast.LENGTH_SHORT).show();
	    			}else if(contextString.equals("")){
	    				Toast.makeText(JTZYEDIT.this, "内容不能为空", Toast.LENGTH_SHORT).show();
	    			}else{
		    			myproBar.setVisibility(View.VISIBLE);
			    		// Disabling the button until myHandler replies stops a second submit while
			    		// one is in progress.
			    		saveButton.setEnabled(false);
			    		Thread jtThread = new Thread(myRunnable);
			    		jtThread.start();
	    			}
	    		}});
		 myproBar = (ProgressBar)findViewById(R.id.jtzyedit_pro_bar);
		 
		 nianjiSpinner = (Spinner)findViewById(R.id.jtzyedit_spin_nianji);
		 nianjiSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
	    		@Override
	    		public void onItemSelected(AdapterView<?> parent, View view,
	    				int position, long id) {
	    				
	    				// The progress bar and disabled button stay in place until bjHandler has
	    				// rebuilt the class and subject spinners.
	    				nianjiidString = ((MyItem)(nianjiSpinner.getSelectedItem())).getValue();
		    			myproBar.setVisibility(View.VISIBLE);
			    		saveButton.setEnabled(false);
			    		Thread bjThread = new Thread(bjRunnable);
			    		bjThread.start();
	    				
	    			}
	    		@Override
	    		public void onNothingSelected(AdapterView<?> parent) {
	    		}});
		 banjiSpinner = (Spinner)findViewById(R.id.jtzyedit_spin_banji);
		 kemuSpinner = (Spinner)findViewById(R.id.jtzyedit_spin_kemu);
		 titleTextView = (EditText)findViewById(R.id.jtzyedit_edit_title);
		 conTextView = (EditText)findViewById(R.id.jtzyedit_edit_context);
		 
		 // The save button starts disabled and only bjHandler enables it, so nothing can be saved
		 // before the whole load chain has finished.
		 myproBar.setVisibility(View.VISIBLE);
		 saveButton.setEnabled(false);
		 Thread jtThread = new Thread(jzRunnable);
		 jtThread.start();
	}
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
}
