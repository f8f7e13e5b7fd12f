/*
 * Shows the current login's reminder records, fetched from a web service, and lets the user add
 * and delete them. onCreate runs ifsendRunnable on a worker thread. Its handler either stops with
 * a toast or starts myRunnable, whose handler parses the returned XML into list and binds it to
 * the ListView. Adding checks the form, posts it through addRunnable, and on "ok" clears list and
 * reloads through myRunnable. Deleting stores the chosen row's position and id in fields that
 * delRunnable and delHandler read later. Each worker passes its result string under the "xml" key
 * to a Handler, so widget changes happen on the thread that created that Handler.
 */
package com.renvalix.notenew;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.MyItem;
import com.model.commbase;
import com.renvalix.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DXTiXin extends Activity{

	ProgressBar myproBar = null;
	ListView myListView = null;
	/**
	 * Backing data for listAdapter; each map holds exactly the three keys used as the adapter's
	 * from-keys, and row positions in the ListView equal indexes here.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	/**
	 * Stays null until myHandler gets a "nodata" or XML reply while list is empty.
	 */
	SimpleAdapter listAdapter = null;
	
	Spinner typeSpinner = null;
	List<MyItem> typelist = new ArrayList<MyItem>();
	/**
	 * Set on the main thread in addlisterner and read by addRunnable on the worker thread, as are
	 * timeString, nrString and sjString.
	 */
	String typevalue = "";
	
	Button timeButton = null;
	String timeString = "";
	
	EditText nrEditText = null;
	String nrString = "";
	
	EditText sjEditText = null;
	String sjString = "";
	
	
	Button addButton = null;
	
	/**
	 * Holds the id of the row picked in the context menu, for delRunnable to send.
	 */
	String idString = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.dxtixin);
		
		myproBar = (ProgressBar)findViewById(R.id.dxtx_pro_bar);
		myListView = (ListView)findViewById(R.id.dxtx_list_dxtx);
		myListView.setOnCreateContextMenuListener(new listviewupordel());
		
		typeSpinner = (Spinner)findViewById(R.id.dxtx_spinner_type);
		
		timeButton = (Button)findViewById(R.id.dxtx_but_time);
		timeButton.setOnClickListener(new setbdatelisterenr());
		
		nrEditText = (EditText)findViewById(R.id.dxtx_edit_neirong);
		
		sjEditText = (EditText)findViewById(R.id.dxtx_edit_shouji);
		
		addButton = (Button)findViewById(R.id.dxtx_but_add);
		addButton.setOnClickListener(new addlisterner());
		
		MyItem glitem=new MyItem("公历", "公历");
		MyItem nlitem=new MyItem("农历", "农历");
		
		typelist.add(glitem);
		typelist.add(nlitem);
		
		ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(this, android.R.layout.simple_spinner_item, typelist);
		typeSpinner.setAdapter(typeadapter);
		
		
		// The progress bar stays visible and adding stays off until a handler ends the load chain.
		myproBar.setVisibility(View.VISIBLE);
		addButton.setEnabled(false);
		Thread myThread = new Thread(ifsendRunnable);
		myThread.start();
		
	}
	
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {


		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {


			// monthOfYear is 0-based and the year is dropped, so picking March 5 stores "3-5".
			timeString = (monthOfYear + 1) + "-" + dayOfMonth;
			timeButton.setText(timeString);
		}
	};

	class setbdatelisterenr implements View.OnClickListener
	{

		public void onClick(View v) {
			Bundle dateBundle = new Bundle();
			// The button text "设置日期" means no date has been picked yet, so the picker opens on
			// today.
			if (timeButton.getText().toString().equals("设置日期")) 
			{
				Calendar c = Calendar.getInstance();
				dateBundle.putInt("year", c.get(Calendar.YEAR));
				dateBundle.putInt("month", c.get(Calendar.MONTH));
				dateBundle.putInt("day", c.get(Calendar.DAY_OF_MONTH));
			}
			else 
			{
				Calendar c = Calendar.getInstance();
				dateBundle.putInt("year", c.get(Calendar.YEAR));
				// Parses the "M-d" text back into picker values: "3-5" gives month 2 and day 5,
				// with the current year.
				dateBundle.putInt("month", Integer.parseInt(timeButton.getText().toString().split("-")[0]) - 1);
				dateBundle.putInt("day", Integer.parseInt(timeButton.getText().toString().split("-")[1]));
			}
			showDialog(1, dateBundle);
		}

	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Reads the bundle built in setbdatelisterenr; month is already 0-based, as
		// DatePickerDialog expects.
		int year = args.getInt("year");
		int month = args.getInt("month");
		int day = args.getInt("day");

		return new DatePickerDialog(DXTiXin.this,
				onDateSetListener, year, month, day);

	}
	
	// 解析服务端返回的XML，不加载外部实体
	private Document parseXml(String xml) throws DocumentException {
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		// Parses from the in-memory string; DocumentException reaches the catch blocks in
		// myHandler.
		return reader.read(new StringReader(xml));
	}
	
	/**
	 * Loads the record list for commbase.loginid; "num" and "id" are sent empty.
	 */
	Runnable myRunnable = new Runnable() {
		
		public void run() {
			List<String> paramname = new ArrayList<String>();
			paramname.add("loginid");
			paramname.add("num");
			paramname.add("id");
			List<String> paramvalue = new ArrayList<String>();
			paramvalue.add(commbase.loginid);
			paramvalue.add("");
			paramvalue.add("");
			// The reply is either a sentinel such as "error" or "nodata", or an XML document;
			// myHandler tells them apart.
			String result = commbase.GetWebServiceDate("http://www.sms-reminder.example/", "getdxtixing", paramname, paramvalue, "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
			
			Message message = myHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("xml", result);
			message.setData(data);
			
			myHandler.sendMessage(message);
		}
	};
	
	Handler myHandler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			String xml = msg.getData().getString("xml");
			
			myproBar.setVisibility(View.GONE);
			addButton.setEnabled(true);
			
			// An empty list means a fresh load, after onCreate or after addHandler cleared it. A
			// non-empty list means the reply is appended.
			if (list.size() == 0) 
			{
				if (xml.equals("error")) 
				{
					Toast.makeText(DXTiXin.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				}
				else if (xml.equals("nodata"))
				{
					Toast.makeText(DXTiXin.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					// If an adapter is already bound, a notify removes the rows that were cleared.
					// Otherwise an adapter over the empty list is created, so listAdapter is
					// non-null for later appends and deletes.
					if (myListView.getCount() > 0) {
						listAdapter.notifyDataSetChanged();
					}
					else {
						listAdapter = new SimpleAdapter(DXTiXin.this, list, R.layout.dxtixin_list, new String[]{"dxtx_list_txt_id", "dxtx_list_txt_tel", "dxtx_list_txt_neirong"}, new int[]{R.id.dxtx_list_txt_id, R.id.dxtx_list_txt_tel, R.id.dxtx_list_txt_neirong});
						myListView.setAdapter(listAdapter);
					}
				}
				else 
				{
					try {
						// Each child of the root is one record with ID, RILI, RIQI, JIESHOUSHOUJI
						// and NEIRONG children, read with trimmed text.
						Document doc = parseXml(xml);
						Element root = doc.getRootElement();
						Iterator element = root.elementIterator();
						
						while (element.hasNext()) {
							Element recordEle = (Element)element.next();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("dxtx_list_txt_id", recordEle.elementTextTrim("ID"));
							// The three fields are joined with single spaces into the one line
							// shown in the tel view.
							map.put("dxtx_list_txt_tel", recordEle.elementTextTrim("RILI") + " " + recordEle.elementTextTrim("RIQI") + " " + recordEle.elementTextTrim("JIESHOUSHOUJI"));
							map.put("dxtx_list_txt_neirong", recordEle.elementTextTrim("NEIRONG"));
							list.add(map);
						}
						
						listAdapter = new SimpleAdapter(DXTiXin.this, list, R.layout.dxtixin_list, new String[]{"dxtx_list_txt_id", "dxtx_list_txt_tel", "dxtx_list_txt_neirong"}, new int[]{R.id.dxtx_list_txt_id, R.id.dxtx_list_txt_tel, R.id.dxtx_list_txt_neirong});
						myListView.setAdapter(listAdapter);
					} catch (Exception e) {
						// Rows added before the parse failed remain in list.
						Toast.makeText(DXTiXin.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else 
			{
				if (xml.equals("error")) 
				{
					Toast.makeText(DXTiXin.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				}
				else if (xml.equals("nodata"))
				{
					Toast.makeText(DXTiXin.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				}
				else 
				{
					try {
						Document doc = parseXml(xml);
						Element root = doc.getRootElement();
						Iterator element = root.elementIterator();
						
						while (element.hasNext()) {
							Element recordEle = (Element)element.next();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("dxtx_list_txt_id", recordEle.elementTextTrim("ID"));
							map.put("dxtx_list_txt_tel", recordEle.elementTextTrim("RILI") + " " + recordEle.elementTextTrim("RIQI") + " " + recordEle.elementTextTrim("JIESHOUSHOUJI"));
							map.put("dxtx_list_txt_neirong", recordEle.elementTextTrim("NEIRONG"));
							list.add(map);
						}
						
						// Relies on listAdapter already being set by an earlier load.
						listAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Toast.makeText(DXTiXin.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	//添加按钮监听事件
	class addlisterner implements View.OnClickListener
	{

		public void onClick(View v) {
			// Sends the selected item's value, not its displayed label.
			typevalue = ((MyItem)typeSpinner.getSelectedItem()).getValue();
			
			timeString = timeButton.getText().toString();
			// Checks the date, then the content, then the phone number; the first failure shows a
			// toast and nothing is sent.
			if (timeString.equals("设置日期")) 
			{
				Toast.makeText(DXTiXin.this, "请设置日期！", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				nrString = nrEditText.getText().toString();
				if (nrString.equals("")) 
				{
					Toast.makeText(DXTiXin.this, "短信内容不能为空！", Toast.LENGTH_SHORT).show();
				}
				else 
				{
					sjString = sjEditText.getText().toString();
					if (!isCellphone(sjString)) 
					{
						Toast.makeText(DXTiXin.this, "错误的手机号！", Toast.LENGTH_SHORT).show();
					}
					else 
					{
						// Reached only when all three checks pass; addHandler or myHandler undoes
						// this state.
						myproBar.setVisibility(View.VISIBLE);
						addButton.setEnabled(false);
						Thread addThread = new Thread(addRunnable);
						addThread.start();
					}
				}
			}
		}
		
	}
	
	//验证手机号码：以1开头的11位数字
    public boolean isCellphone(String str) {   
        // matches() tests the whole string, so "12345678901" passes but " 12345678901" or a
        // 12-digit number fails.
        Pattern pattern = Pattern.compile("1[0-9]{10}");   
        Matcher matcher = pattern.matcher(str);   
        return matcher.matches();
    }  
	
    
    /**
     * Sends the form fields; the value list must keep the same order as paramname, because the two
     * lists are paired by index.
     */
    Runnable addRunnable = new Runnable() {
		
		public void run() {
			List<String> paramname = new ArrayList<String>();
			paramname.add("rili");
			paramname.add("riqi");
			paramname.add("neirong");
			paramname.add("shouji");
			paramname.add("loginid");
			paramname.add("empid");
			paramname.add("deptid");
			List<String> paramvalue = new ArrayList<String>();
			paramvalue.add(typevalue);
			paramvalue.add(timeString);
			paramvalue.add(nrString);
			paramvalue.add(sjString);
			paramvalue.add(commbase.loginid);
			paramvalue.add(commbase.empid);
			paramvalue.add(commbase.deptid);
			String result = commbase.GetWebServiceDate("http://www.sms-reminder.example/", "addtixing", paramname, paramvalue, "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
			
			Message message = addHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("xml", result);
			message.setData(data);
			
			addHandler.sendMessage(message);
		}
	};
	
	Handler addHandler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			String xml = msg.getData().getString("xml");
			
			// On "ok", the list is emptied and notified, then reloaded. The progress bar and the
			// disabled button stay until myHandler finishes.
			if (xml.equals("ok")) {
				list.clear();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				Thread myThread = new Thread(myRunnable);
				myThread.start();
			}
			else {
				// Any other reply, including "error", is shown verbatim as the toast text.
				Toast.makeText(DXTiXin.this, xml, Toast.LENGTH_SHORT).show();
				myproBar.setVisibility(View.GONE);
				addButton.setEnabled(true);
			}
			
			return false;
		}
	});
	
    class listviewupordel implements View.OnCreateContextMenuListener
	{

		
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			 // Group 1, item id 1; onContextItemSelected checks this id before deleting.
			 menu.add(1, 1, 1, "删除");
		}
		
	}
	
    int selectedPosition = 0;
	
    //定义长按菜单项处理函数
    
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The row position equals the index in list because the adapter reads list directly.
		selectedPosition = info.position;
		// The id is read before the item-id check, so it is stored for any menu item chosen.
		idString = list.get(selectedPosition).get("dxtx_list_txt_id");
		if (item.getItemId()==1)
		{
			myproBar.setVisibility(View.VISIBLE);
			addButton.setEnabled(false);
			Thread delThread = new Thread(delRunnable);
			delThread.start();
		}
		// The delete runs in the background; the result of the superclass call is returned
		// unchanged.
		return super.onContextItemSelected(item);
	}
	
	Runnable delRunnable = new Runnable() {
		
		public void run() {
			List<String> paramname = new ArrayList<String>();
			// Only the stored row id is sent.
			paramname.add("id");
			
			List<String> paramvalue = new ArrayList<String>();
			paramvalue.add(idString);
			
			String result = commbase.GetWebServiceDate("http://www.sms-reminder.example/", "deltixing", paramname, paramvalue, "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
			
			Message message = delHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("xml", result);
			message.setData(data);
			
			delHandler.sendMessage(message);
		}
	};
	
	Handler delHandler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			String xml = msg.getData().getString("xml");
			
			myproBar.setVisibility(View.GONE);
			addButton.setEnabled(true);
			
			if (xml.equals("ok")) {
				
				// Removes by the position stored at selection time, matching the id that was sent.
				list.remove(selectedPosition);
				listAdapter.notifyDataSetChanged();
				
				Toast.makeText(DXTiXin.this, "删除成功！", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(DXTiXin.this, "删除失败！", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});
	
	/**
	 * Startup check on the current login through "ifshendduanxin"; the reply decides whether the
	 * list loads at all.
	 */
	Runnable ifsendRunnable = new Runnable() {
		
		public void run() {
			List<String> paramname = new ArrayList<String>();
			paramname.add("loginid");
			List<String> paramvalue = new ArrayList<String>();
			paramvalue.add(commbase.loginid);
			
			String result = commbase.GetWebServiceDate("http://www.sms-reminder.example/", "ifshendduanxin", paramname, paramvalue, "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
			
			Message message = ifsendHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("xml", result);
			message.setData(data);
			
			ifsendHandler.sendMessage(message);
		}
	};
	
	Handler ifsendHandler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			String xml = msg.getData().getString("xml");
			// "nook" ends startup: the progress bar hides and no list is requested. Any other
			// reply, including "error", starts myRunnable.
			if (xml.equals("nook")) 
			{
				Toast.makeText(DXTiXin.this, "请先开通短信发送功能", Toast.LENGTH_SHORT).show();
				myproBar.setVisibility(View.GONE);
			}
			else 
			{
				Thread myThread = new Thread(myRunnable);
				myThread.start();
			}
			return false;
		}
	});
	
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the ActivityStackControlUtil.add call in onCreate.
		ActivityStackControlUtil.remove(this);
	}
	
}
