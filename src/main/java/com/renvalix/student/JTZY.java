/*
 * Shows a date picker and a subject spinner, and fills a list from the GetSubHomeWork web service
 * filtered by the chosen date and subject. Every network call runs on a new worker thread. The raw
 * XML comes back to the UI thread through a Handler, which parses it. The subject list is loaded
 * once in onCreate through kemuRunnable and kemuHandler. Each date change, subject change or
 * restart clears the shared row list and reruns myRunnable. Its result goes to myHandler, which
 * either builds a new adapter or appends rows, depending on whether that list is empty.
 */
package com.renvalix.student;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.renvalix.zhengwu.ShowWord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class JTZY extends Activity {

	ProgressBar myproBar = null;      //总进度条
	Button timeButton=null;           //时间选择按钮
	Spinner kemuSpinner=null;         
	ListView myListView=null;         //列表
	ImageButton addButton=null;
	
	/**
	 * One map per row, keyed by the names of the row layout's view ids. It is cleared before each
	 * new query, so its size tells myHandler whether a result is a fresh load or more rows to
	 * append.
	 */
	ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>(); //加载列表的数据集
	SimpleAdapter listAdapter=null; 
	/**
	 * Filled by kemuHandler and always starts with the "所有学科" entry, whose value is "".
	 */
	List<MyItem>  kemulist=null;  //科目的选择
	
	/**
	 * Query parameters written on the UI thread just before a worker starts and read by myRunnable
	 * on that worker. timeString uses the button text format year-month-day without zero padding.
	 */
	String timeString="";
	String kemuString="";
	String empidString="";
	
	/**
	 * Builds the date picker from the year, month and day ints that setbtimelistener puts in the
	 * bundle. The id is not checked, so any showDialog id yields this picker.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		int mYear = args.getInt("year");
		int mMonth = args.getInt("month");
		int mDay = args.getInt("day");
		
		return new DatePickerDialog(JTZY.this, onDateSetListener1, mYear, mMonth, mDay);
	}
	
	
	/**
	 * DatePicker months are 0-based, so month 0 is shown as 1. The button text then doubles as the
	 * query date.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener1 = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			timeButton.setText(new StringBuilder().append(year).append("-")
					.append((monthOfYear + 1)).append("-").append(dayOfMonth));
			timeString=timeButton.getText().toString();
			
			list.clear();
			if(listAdapter!=null)
				listAdapter.notifyDataSetChanged();
			// The spinner has no selection until kemuHandler sets its adapter; until then
			// kemuString keeps its earlier value.
			if(kemuSpinner.getSelectedItem()!=null)
				kemuString=((MyItem)kemuSpinner.getSelectedItem()).getValue();
			myproBar.setVisibility(View.VISIBLE);
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}
	};
	
	
	
	/**
	 * Opens the picker on the date the button currently shows, or on today if it still shows
	 * "点击设置".
	 */
	class setbtimelistener implements View.OnClickListener
	{
		public void onClick(View v) {
			Bundle args = new Bundle();
			if(timeButton.getText().toString().equals("点击设置"))
			{
				Calendar c = Calendar.getInstance();
				args.putInt("year", c.get(Calendar.YEAR));
				args.putInt("month", c.get(Calendar.MONTH));
				args.putInt("day", c.get(Calendar.DAY_OF_MONTH));
			}
			else
			{
				// Parses the button text back into ints. The month is shifted down by one, so a
				// middle field of 3 becomes picker month 2. This relies on the exact "-" format
				// written by onDateSet and onCreate.
				args.putInt("year", Integer.parseInt(timeButton.getText().toString().split("-")[0]));
				args.putInt("month", Integer.parseInt(timeButton.getText().toString().split("-")[1])-1);
				args.putInt("day", Integer.parseInt(timeButton.getText().toString().split("-")[2]));
			}


			showDialog(1, args);

		}
	}
	
	
	
	/**
	 * Reloads the list whenever another subject is picked, using the current button date.
	 */
	class xialagaibianlistener implements AdapterView.OnItemSelectedListener
	{

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			list.clear();
			if(listAdapter!=null)
				listAdapter.notifyDataSetChanged();
			timeString=timeButton.getText().toString();
			// No null check is needed here, because this listener is attached only after the
			// adapter holds at least the default item.
			kemuString=((MyItem)kemuSpinner.getSelectedItem()).getValue();
			myproBar.setVisibility(View.VISIBLE);
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}
	
	
	/**
	 * Clears the rows without notifying the adapter; myHandler rebuilds the adapter when the fresh
	 * result parses.
	 */
	class looklistener implements View.OnClickListener
	{
		
		public void onClick(View v) {
			list.clear();
			timeString=timeButton.getText().toString();
			kemuString=((MyItem)kemuSpinner.getSelectedItem()).getValue();
			myproBar.setVisibility(View.VISIBLE);
			
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}
	}
	
	
	/**
	 * Reads the id and title back from the clicked row's text views, which SimpleAdapter filled
	 * from the map. It passes them to ShowWord with the type tag "JTZY".
	 */
	class viewlistonclicklistener implements AdapterView.OnItemClickListener
	{

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView idTextView=(TextView)view.findViewById(R.id.jtzy_list_txt_id);
			TextView titTextView=(TextView)view.findViewById(R.id.jtzy_list_txt_context);
			Intent intent=new Intent();
			intent.setClass(JTZY.this, ShowWord.class);
			intent.putExtra("wordtype", "JTZY");
			intent.putExtra("wordid", idTextView.getText());
			intent.putExtra("gwname", titTextView.getText());
			startActivity(intent);
		}
		
	}
	
	
	/**
	 * Runs on the UI thread with the subject XML from kemuRunnable and rebuilds the spinner from
	 * scratch.
	 */
	Handler kemuHandler=new Handler(new Handler.Callback(){

		public boolean handleMessage(Message msg) {
			String xmlString=msg.getData().getString("xml");

			kemulist=new ArrayList<MyItem>();
			MyItem myitem1=new MyItem("所有学科", "");
			kemulist.add(myitem1);
			// "error" and "nodata" are the string results the handlers treat as failure or empty.
			// In both cases the spinner holds only the default entry.
			if(!xmlString.equals("error") && !xmlString.equals("nodata"))
			{
				
				
				try
				{
					Document doc = DocumentHelper.parseText(xmlString);
					Element root = doc.getRootElement();
					Iterator allSons = root.elementIterator();

					while(allSons.hasNext()) {  
						Element recordEle   =   (Element)   allSons.next();  
						MyItem myitem=new MyItem(
								recordEle.elementTextTrim("SUBNAME"),
								recordEle.elementTextTrim("ID"));	
						kemulist.add(myitem);
					}
				}
				catch(Exception e)
				{
					// If parsing stops part way, the items added before the failure stay in
					// kemulist and are still shown.
					Toast.makeText(JTZY.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
			
			
			
			
			ArrayAdapter<MyItem> typeadapter=new ArrayAdapter<MyItem>(
					JTZY.this, android.R.layout.simple_spinner_item, kemulist);
			kemuSpinner.setAdapter(typeadapter);
			// The selection is set before the listener is attached.
			kemuSpinner.setSelection(0, false);
			kemuSpinner.setOnItemSelectedListener(new xialagaibianlistener());
			return false;
		}});
	
	
	
	/**
	 * Fetches the subject list for the current employee and school with the GetSub call. The
	 * parameter names and values are paired by list index.
	 */
	Runnable kemuRunnable=new Runnable(){

		public void run() {
			List<String> thePro=new ArrayList<String>();
			thePro.add("empid");
			thePro.add("schoolid");
			
			List<String> theValue=new ArrayList<String>();
			theValue.add(empidString);
			theValue.add(commbase.deptid);
			//取数据，读取xml
			
			
			String xmlString=commbase.GetWebServiceDate("http://www.webservice.example/",
					"GetSub", thePro, theValue, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			
			// Hands the raw result to kemuHandler so that all UI changes happen on the thread that
			// created the Handler.
			Message msg=kemuHandler.obtainMessage();
			Bundle b=new Bundle();
			b.putString("xml", xmlString);
			
			msg.setData(b);
			kemuHandler.sendMessage(msg);
		}
		
	};
	
	
	
	/**
	 * Handles every list query result on the UI thread and always hides the progress bar first.
	 */
	Handler myHandler=new Handler(new Handler.Callback(){

		public boolean handleMessage(Message msg) {
			String xmlString=msg.getData().getString("xml");

			myproBar.setVisibility(View.GONE);
			// An empty list marks a fresh query: on success it gets a new adapter. Otherwise the
			// rows are appended and the existing adapter is notified.
			if(list.size()==0)
			{
				if(xmlString.equals("error"))
				{
					Toast.makeText(JTZY.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				}		
				else
				{
					if(xmlString.equals("nodata"))
					{
						Toast.makeText(JTZY.this, "暂无数据！", Toast.LENGTH_SHORT).show();
						// The triggers already cleared the list, so this refreshes the view to
						// show no rows.
						if(myListView.getCount()>0)
						{
							listAdapter.notifyDataSetChanged();
						}
					}		
					else
					{
						try
						{
							Document doc = DocumentHelper.parseText(xmlString);
							Element root = doc.getRootElement();
							Iterator allSons = root.elementIterator();
		
							while(allSons.hasNext()) {  
								Element recordEle   =   (Element)   allSons.next();  
								HashMap<String, String> map = new HashMap<String, String>();
								
								
								map.put("jtzy_list_txt_id", recordEle.elementTextTrim("ID"));
				    			map.put("jtzy_list_txt_kemu", recordEle.elementTextTrim("KEMU")+"  ");
				    			map.put("jtzy_list_txt_context", recordEle.elementTextTrim("TITLE"));
				    			map.put("jtzy_list_txt_down", "老师："+recordEle.elementTextTrim("FABUREN")+" 日期： "+recordEle.elementTextTrim("FABUDATE"));	
								list.add(map);
							}
							
							// A new adapter is created on each fresh load and kept in listAdapter
							// for later notify calls.
							listAdapter=new SimpleAdapter(JTZY.this,list,R.layout.jtzy_list,
				    				new String[]{"jtzy_list_txt_id",
				    				"jtzy_list_txt_kemu",
				    				"jtzy_list_txt_context",
				    				"jtzy_list_txt_down"},
				    				new int[]{	R.id.jtzy_list_txt_id,
				    					R.id.jtzy_list_txt_kemu,
				    					R.id.jtzy_list_txt_context,
				    					R.id.jtzy_list_txt_down});
							myListView.setAdapter(listAdapter);
						}
						catch(Exception e)
						{
							Toast.makeText(JTZY.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}		
				}
			}
			else
			{
				// The list already had rows when this result arrived, so "nodata" is reported as
				// no more data rather than no data.
				if(xmlString.equals("error"))
				{
					Toast.makeText(JTZY.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				}		
				else
				{
					if(xmlString.equals("nodata"))
					{
						Toast.makeText(JTZY.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
					}		
					else
					{
						try
						{
							Document doc = DocumentHelper.parseText(xmlString);
							Element root = doc.getRootElement();
							Iterator allSons = root.elementIterator();
		
							while(allSons.hasNext()) {  
								Element recordEle   =   (Element)   allSons.next();  
								HashMap<String, String> map = new HashMap<String, String>();
								
								
								map.put("jtzy_list_txt_id", recordEle.elementTextTrim("ID"));
				    			map.put("jtzy_list_txt_kemu", recordEle.elementTextTrim("KEMU")+"  ");
				    			map.put("jtzy_list_txt_context", recordEle.elementTextTrim("TITLE"));
				    			map.put("jtzy_list_txt_down", "老师："+recordEle.elementTextTrim("FABUREN")+" 日期： "+recordEle.elementTextTrim("FABUDATE"));	
								list.add(map);
							}
							// On this path listAdapter is non-null, because a non-empty list means
							// the fresh-load branch built it earlier.
							listAdapter.notifyDataSetChanged();
						}
						catch(Exception e)
						{
							Toast.makeText(JTZY.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}
						
				}
			}
			
			return false;
		}});
	
	
	
	/**
	 * Fetches list rows for the current employee, school, date and subject. The four names pair
	 * with the four values by index.
	 */
	Runnable myRunnable=new Runnable(){

		public void run() {
			List<String> thePro=new ArrayList<String>();
			thePro.add("empid");
			thePro.add("schoolid");
			thePro.add("p_date");
			thePro.add("p_subId");
			
			List<String> theValue=new ArrayList<String>();
			theValue.add(empidString);
			theValue.add(commbase.deptid);
			theValue.add(timeString);
			theValue.add(kemuString);
			//取数据，读取xml
			
			
			String xmlString=commbase.GetWebServiceDate("http://www.webservice.example/",
					"GetSubHomeWork", thePro, theValue, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			
			Message msg=myHandler.obtainMessage();
			Bundle b=new Bundle();
			b.putString("xml", xmlString);
			
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
		
	};
	
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	ActivityStackControlUtil.add(this);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.jtzy);
    	
    	// A non-empty commbase.sonempid takes precedence over commbase.empid for all queries.
    	if(!commbase.sonempid.equals(""))
    	{
    		empidString=commbase.sonempid;
    	}
    	else
    	{
    		empidString=commbase.empid;
    	}
    	
	    myproBar=(ProgressBar)findViewById(R.id.jtzy_pro_bar);
	    timeButton=(Button)findViewById(R.id.jtzy_button_time);
    	kemuSpinner=(Spinner)findViewById(R.id.jtzy_spinner_type);
    	myListView=(ListView)findViewById(R.id.jtzy_list_jtzy);
    	myListView.setOnItemClickListener(new viewlistonclicklistener());
    	addButton=(ImageButton)findViewById(R.id.jtzy_but_newbut);
    	addButton.setAdjustViewBounds(true);
    	addButton.setPadding(0, 0, 0, 0);
    	addButton.getBackground().setAlpha(0);
    	addButton.setBackgroundResource(R.drawable.addnew);
    	addButton.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
                	v.setBackgroundResource(R.drawable.addnewdown);
                    }  
                    else if (event.getAction() ==  MotionEvent.ACTION_UP) {
                    	v.setBackgroundResource(R.drawable.addnew);
                    }  
                 
                    else if (event.getAction() ==  MotionEvent.ACTION_CANCEL) {
                    	v.setBackgroundResource(R.drawable.addnew);	
                    }
				return false;
			}});
    	addButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(JTZY.this, JTZYEDIT.class);
				
				startActivity(intent);
			}
		}); 
    	//更新所有选项！
    	Thread kemuThread=new Thread(kemuRunnable);
    	kemuThread.start();
    	
    	timeButton.setOnClickListener(new setbtimelistener());
    	
    	// Shows today's date in the same year-month-day format that setbtimelistener parses, with
    	// the month shifted from 0-based.
    	Calendar c=Calendar.getInstance();
    	timeButton.setText(new StringBuilder().append(String.valueOf(c.get(Calendar.YEAR))).append("-")
				.append(String.valueOf(c.get(Calendar.MONTH)+1)).append("-").append(String.valueOf(c.get(Calendar.DAY_OF_MONTH))));
    	timeString=timeButton.getText().toString();
		myproBar.setVisibility(View.VISIBLE);
		Thread myThread=new Thread(myRunnable);
		myThread.start();
    	
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ActivityStackControlUtil.remove(this);
    }

    /**
     * Rerunning the query when the activity comes back to the front refreshes the list with the
     * current date and subject.
     */
    @Override
    protected void onRestart() {
    	list.clear();
		if(listAdapter!=null)
			listAdapter.notifyDataSetChanged();
		timeString=timeButton.getText().toString();
		if(kemuSpinner.getSelectedItem()!=null)
			kemuString=((MyItem)kemuSpinner.getSelectedItem()).getValue();
		myproBar.setVisibility(View.VISIBLE);
		Thread myThread=new Thread(myRunnable);
		myThread.start();
    	super.onRestart();
    }
    
    
}
