/*
 * Shows a paged list of rule documents fetched from a SOAP web service, filtered by a rule type
 * chosen in a spinner, and opens a document in ShowWord when a row is tapped. Each fetch runs on a
 * new background thread that passes the raw XML string to a Handler, which parses it with dom4j on
 * the main thread and updates the views. The fields nownum, typevalue and list are shared state:
 * listeners set them before starting myRunnable, and myHandler advances nownum after each parsed
 * page. Controls stay disabled from each request until its reply is handled.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class GZZD extends Activity {
	ListView myListView=null;
	ProgressBar myproBar=null;
	/**
	 * Rows backing the list adapter; each map holds the id, title and publisher text under the
	 * keys bound in myHandler, and it is cleared whenever the type changes.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter = null;
	/**
	 * Next page number to request, starting at 1; myHandler adds one only after a page parses, so
	 * a failed or empty reply makes the next load-more ask for the same page again.
	 */
	int nownum=1;
	Button buttonFooter=null;
	Spinner sptype=null;
	/**
	 * Spinner entries; index 0 is always a placeholder whose value is an empty string.
	 */
	List<MyItem> pgtype=null;
	/**
	 * Type id sent as gzzdtype; it stays empty until a spinner selection replaces it, so the first
	 * load sends an empty type.
	 */
	String typevalue="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.gzzd);
		sptype=(Spinner)this.findViewById(R.id.gzzd_spinner_type);
        // The type list and the first page load on two independent threads; their replies can
        // arrive in either order, each through its own Handler.
        Thread typeThread=new Thread(typeRunnable);
        typeThread.start();
		myproBar=(ProgressBar)this.findViewById(R.id.gzzd_pro_bar);
		myListView=(ListView)this.findViewById(R.id.gzzd_list_gzzd);
		buttonFooter=new Button(this);
		buttonFooter.setText("加载更多数据");
		buttonFooter.setBackgroundColor(getResources().getColor(android.R.color.white));
		buttonFooter.setOnClickListener(new andmorlistener());
		myListView.addFooterView(buttonFooter);
		// Spinner and footer stay disabled until myHandler handles the first page, so no second
		// request can start while this one runs.
		myproBar.setVisibility(View.VISIBLE);
		sptype.setEnabled(false);
		buttonFooter.setEnabled(false);
		Thread myThread=new Thread(myRunnable);
	    myThread.start();
		
	}
    protected void onDestroy(){
    	super.onDestroy();
    	ActivityStackControlUtil.remove(this);
    	}
    // Loads the rule types for the spinner
    Runnable typeRunnable=new Runnable(){
		public void run() {
			String methodString="GetGZZDtype";
            List<String> propertys=null;
            List<String> values=null;
            // No property or value lists are passed, so the service is called without parameters;
            // the reply string reaches typeHandler on the main thread inside a Bundle.
            String xmlString=commbase.GetWebServiceDate("http://www.renvalix.example/",methodString,propertys,values,"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
            Message msg=typeHandler.obtainMessage();
    	    Bundle data=new Bundle();
    	    data.putString("xml", xmlString);
    	    msg.setData(data);
    	    typeHandler.sendMessage(msg);
    		
    	}};
    Handler typeHandler=new Handler(new Handler.Callback(){
		public boolean handleMessage(Message msg) {
			String xmlString=msg.getData().getString("xml");
			 // A new list is built on every reply, starting with the placeholder, so on "error",
			 // "nodata" or a parse failure the spinner still has one entry; a parse failure keeps
			 // any records added before it.
			 pgtype=new ArrayList<MyItem>();
        	 MyItem myitem1=new MyItem("选择制度类型","");
        	 pgtype.add(myitem1);
        	if(xmlString.equals("error")){
			}
        	else if(xmlString.equals("nodata")){
        		
			}
        	else{
        		try{
      		     Document doc=DocumentHelper.parseText(xmlString);
      		     Element root=doc.getRootElement();
			     Iterator it=root.elementIterator();
     			    while(it.hasNext()){
     				  Element recordEle=(Element)it.next();
  		              // Each child of the root element becomes one entry whose display text is
  		              // RULENAME_NVARCHAR and whose value is ID_NVARCHAR.
  		              MyItem myitem=new MyItem(recordEle.elementTextTrim("RULENAME_NVARCHAR"),recordEle.elementTextTrim("ID_NVARCHAR"));
  		              pgtype.add(myitem);
     			    }
   		            }
   	               catch(Exception e){
     	             }
        	}
			ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(
	  				 GZZD.this, android.R.layout.simple_spinner_item,
					 pgtype);
			sptype.setAdapter(typeadapter);
			// Position 0 is selected without animation before the selection listener is attached.
			sptype.setSelection(0,false);
			sptype.setOnItemSelectedListener(new xialagaibianlistener());
			return false;
		}});
    Runnable myRunnable=new Runnable(){
		public void run() {
			String methodString="GetGZZDBYEMPID";

            //有参数Webservice调用的例子，参数以Key-Value的形式
            List<String> propertys=new ArrayList<String>();
            propertys.add("gzzdtype");
            propertys.add("empid");
            propertys.add("deptid");
            propertys.add("pages");
            propertys.add("nums");
            List<String> values=new ArrayList<String>();
            values.add(typevalue);
            values.add(commbase.empid);
            values.add(commbase.deptid);
            // Requests page nownum with five records per page, reading the shared fields on this
            // background thread; on the first load, for example, pages is 1 and gzzdtype is the
            // empty string.
            values.add(String.valueOf(nownum));
            values.add("5");
            String xmlString=commbase.GetWebServiceDate("http://www.renvalix.example/",methodString,propertys,values,"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
            Message msg=myHandler.obtainMessage();
    	    Bundle data=new Bundle();
    	    data.putString("xml", xmlString);
    	    msg.setData(data);
    	    myHandler.sendMessage(msg);
    		
    	}};
    Handler myHandler=new Handler(new Handler.Callback(){
		public boolean handleMessage(Message msg) {
			String xmlString=msg.getData().getString("xml");
            // Controls are re-enabled for every reply, including errors, so the user can retry.
            myproBar.setVisibility(View.GONE);
            sptype.setEnabled(true);
            buttonFooter.setEnabled(true);
			// An empty list means this reply is a first page, after onCreate or a type change, so
			// a new adapter is built; otherwise the rows are appended to the existing adapter.
			if(list.size()==0){
				if(xmlString.equals("error")){
					Toast.makeText(GZZD.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();	
				}
				else if(xmlString.equals("nodata")){
					Toast.makeText(GZZD.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					if(myListView.getCount()>0){
					  listAdapter.notifyDataSetChanged();
					}
				}
				else{
					try{
				     Document doc=DocumentHelper.parseText(xmlString);
				     Element root=doc.getRootElement();
					 Iterator it=root.elementIterator();
					    while(it.hasNext()){
						  Element recordEle=(Element)it.next();
						  HashMap<String, String> map = new HashMap<String, String>();
			              map.put("gzzd_list_txt_id", recordEle.elementTextTrim("ID_NVARCHAR"));
			              map.put("gzzd_list_txt_titname", recordEle.elementTextTrim("TITLE_NVARCHAR"));
			              // The third column joins DEPTNAME and EMPNAME into one publisher line.
			              map.put("gzzd_list_txt_countnum","发布单位:"+recordEle.elementTextTrim("DEPTNAME")+" 发布人："+recordEle.elementTextTrim("EMPNAME"));
			              list.add(map);
					    }
						listAdapter = new SimpleAdapter(GZZD.this, list, R.layout.gzzd_list,
				        		new String[]{"gzzd_list_txt_id","gzzd_list_txt_titname","gzzd_list_txt_countnum"},
				        		new int[]{
			          		       R.id.gzzd_list_txt_id,R.id.gzzd_list_txt_titname,R.id.gzzd_list_txt_countnum
				          		});
			            myListView.setAdapter(listAdapter);
			            myListView.setOnItemClickListener(new viewlistonclicklistener());
			            // Example: page 1 parses, nownum becomes 2, and the footer button next
			            // asks for pages=2.
			            nownum=nownum+1;
			   	       }
			   	       catch(Exception e){
				           Toast.makeText(GZZD.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();	
			          }
				}	
			}
			else{
				if(xmlString.equals("error")){
					Toast.makeText(GZZD.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();	
				}
				else if(xmlString.equals("nodata")){
					// With rows already shown, "nodata" means there is nothing past the last
					// loaded page; nownum is left unchanged.
					Toast.makeText(GZZD.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				}
				else{
					try{
				     Document doc=DocumentHelper.parseText(xmlString);
				     Element root=doc.getRootElement();
					 Iterator it=root.elementIterator();
					    while(it.hasNext()){
						  Element recordEle=(Element)it.next();
						  HashMap<String, String> map = new HashMap<String, String>();
			              map.put("gzzd_list_txt_id", recordEle.elementTextTrim("ID_NVARCHAR"));
			              map.put("gzzd_list_txt_titname", recordEle.elementTextTrim("TITLE_NVARCHAR"));
			              map.put("gzzd_list_txt_countnum","发布单位:"+recordEle.elementTextTrim("DEPTNAME")+" 发布人："+recordEle.elementTextTrim("EMPNAME"));
			              list.add(map);
			            }
						  // The adapter wraps this same list object, so appending to list and
						  // notifying shows the new rows without building a new adapter.
						  listAdapter.notifyDataSetChanged();
						  myListView.setOnItemClickListener(new viewlistonclicklistener());
			            nownum=nownum+1;
			   	       }
			   	       catch(Exception e){
				           Toast.makeText(GZZD.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();	
			           }
				}
			
			}
			return false;
 	}});
    
    class viewlistonclicklistener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id and title are read from the tapped row's own TextViews rather than from list,
			// and are passed to ShowWord together with the fixed wordtype GZZD.
			TextView idTextView=(TextView)view.findViewById(R.id.gzzd_list_txt_id);
			TextView titTextView=(TextView)view.findViewById(R.id.gzzd_list_txt_titname);
			Intent it=new Intent();
			it.setClass(GZZD.this, ShowWord.class);
			it.putExtra("wordtype", "GZZD");
			it.putExtra("wordid",idTextView.getText());
			it.putExtra("gwname",titTextView.getText());
			startActivity(it);
		}}
    
    class addbutlistener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Resets to the first page of the selected type, clears the rows and reloads; these
			// are the same steps the spinner listener takes.
			nownum=1;
			typevalue=((MyItem)sptype.getSelectedItem()).getValue();	
	        list.clear();
	        if(listAdapter!=null)
	        	listAdapter.notifyDataSetChanged();
            myproBar.setVisibility(View.VISIBLE);
            sptype.setEnabled(false);
            buttonFooter.setEnabled(false);
		    Thread myThread=new Thread(myRunnable);
	        myThread.start();
		}}
    
    class andmorlistener implements View.OnClickListener{

		public void onClick(View v) {
			// Loads the next page with the current nownum and typevalue; before the thread starts,
			// only the progress bar and the disabled controls change.
			myproBar.setVisibility(View.VISIBLE);
        	sptype.setEnabled(false);
            buttonFooter.setEnabled(false);
		    Thread myThread=new Thread(myRunnable);
	        myThread.start();
		}
    	
    }
    
    class xialagaibianlistener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			// A new selection starts over at page 1 with the chosen entry's value; choosing the
			// placeholder sends an empty type.
			nownum=1;
			typevalue=((MyItem)sptype.getSelectedItem()).getValue();	
	        list.clear();
	        if(listAdapter!=null)
	        	listAdapter.notifyDataSetChanged();
            myproBar.setVisibility(View.VISIBLE);
            sptype.setEnabled(false);
            buttonFooter.setEnabled(false);
		    Thread myThread=new Thread(myRunnable);
	        myThread.start();
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}}
    
}
