/*
 * Shows a paged list of log entries fetched from a web service and filtered by a category spinner.
 * A click, spinner selection or restart starts a thread running myRunnable. It sends the employee
 * id, the ifopen flag, the category, a fixed num of "6" and the nownum cursor, then posts the raw
 * reply to myHandler on the main thread. The handler parses the XML into maps that feed a
 * SimpleAdapter and moves nownum to the last row's TID, so the next load continues from there.
 * Resetting nownum and clearing list makes the next reply count as a first load; while a request
 * runs, the spinner, footer button and add button are disabled.
 */
package com.renvalix.boke;

import android.app.Activity;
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

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RiZhi extends Activity {
	ListView myListView=null;// 信息列表
	ProgressBar myproBar=null;// 进度条
	ImageButton addButton=null;//添加按钮
	/**
	 * The adapter is built on this same list object, so clearing it and calling
	 * notifyDataSetChanged empties the visible rows.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();//信息
	SimpleAdapter listAdapter=null;//信息适配器
	/**
	 * Sent as the tid parameter; each parse overwrites it, and both reset paths put the start
	 * value back.
	 */
	String nownum="99999999";//当前信息最低id
	Button buttonFooter = null;// 底部的按钮
	Spinner sptype=null;
	List<MyItem> pgtype=new ArrayList<MyItem>();
	/**
	 * An empty value comes from the "全部日志" item, so in that case the request carries an empty
	 * type.
	 */
	String typevalue="";//当前选择的日志类型
	/**
	 * Stays "" when viewing your own entries and becomes "0" when viewing commbase.sonempid.
	 */
	String ifopen="";
	String empidString="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);//activity入栈
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.rizhi);
		addButton=(ImageButton)findViewById(R.id.rz_but_addbut);
		addButton.setOnClickListener(new xinzButtonlisteren());
		addButton.setAdjustViewBounds(true);
		addButton.setPadding(0, 0, 0, 0);
		addButton.getBackground().setAlpha(0);
		addButton.setBackgroundResource(R.drawable.addnew);
		addButton.setOnTouchListener(new View.OnTouchListener() {
			   
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.addnewdown);
				else if(event.getAction()==MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.addnew);	
				else if(event.getAction()==MotionEvent.ACTION_CANCEL)
				v.setBackgroundResource(R.drawable.addnew);	
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the pressed image swaps.
				return false;
			}
		});
		// A non-empty sonempid switches to viewing that employee's entries and hides the add
		// button; every later enable or disable of addButton checks for GONE because of this.
		if(!commbase.sonempid.equals(""))
		{
			empidString=commbase.sonempid;
			ifopen="0";
			addButton.setVisibility(View.GONE);
		}
		else {
			empidString=commbase.empid;
		}
		myproBar = (ProgressBar) findViewById(R.id.rz_pro_bar);// 进度条
		myListView = (ListView) findViewById(R.id.rz_list_rz);
		buttonFooter = new Button(this);
		buttonFooter.setText("加载更多数据");
		buttonFooter.setOnClickListener(new andmorlistener());
		// The footer is attached here, before the handler first calls setAdapter, and it starts a
		// load-more request.
		myListView.addFooterView(buttonFooter);// 在最后边增加一个按钮
		myListView.setOnItemClickListener(new viewlistonclicklistener());
		sptype=(Spinner)findViewById(R.id.rz_spinner_type);
		// The labels show in the spinner and the values are what is sent as type; the "1" to "9"
		// values match the categories offered by RiZhiEdit.
		MyItem s0=new MyItem("全部日志","");
		MyItem s1=new MyItem("个人日志","1");
		MyItem s2=new MyItem("影音数码","2");
		MyItem s3=new MyItem("天下杂谈","3");
		MyItem s4=new MyItem("衣食住行","4");
		MyItem s5=new MyItem("休闲搞笑","5");
		MyItem s6=new MyItem("游戏人生","6");
		MyItem s7=new MyItem("游戏动漫","7");
		MyItem s8=new MyItem("情感天地","8");
		MyItem s9=new MyItem("开心一刻","9");
		pgtype.add(s0);
		pgtype.add(s1);
		pgtype.add(s2);
		pgtype.add(s3);
		pgtype.add(s4);
		pgtype.add(s5);
		pgtype.add(s6);
		pgtype.add(s7);
		pgtype.add(s8);
		pgtype.add(s9);
		ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(RiZhi.this, android.R.layout.simple_spinner_item, pgtype);
		sptype.setAdapter(typeadapter);
		// A Spinner reports its initial selection once it is laid out, so the first load starts
		// from xialagaibianlistener; onCreate itself starts no thread.
		sptype.setOnItemSelectedListener(new xialagaibianlistener());
	}

	@Override
	protected void onRestart() {
		// Repeats the spinner reset, so coming back from RiZhiEdit or ShowNews reloads from the
		// first page and shows any newly added entry.
		nownum="99999999";//当前信息最低id
		typevalue=((MyItem)sptype.getSelectedItem()).getValue();
		list.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		myproBar.setVisibility(View.VISIBLE);// 进度条显示
		sptype.setEnabled(false);// 下拉框不可用
		buttonFooter.setEnabled(false);// 加载更多按钮不可用
		if(addButton.getVisibility()!=View.GONE)
		addButton.setEnabled(false);// 添加按钮不可用
		// 开启一个线程去处理网络连接
		Thread myThread = new Thread(myRunnable);
		myThread.start();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);//activity出栈
	}

	// 解析服务器返回的xml，不加载外部实体
	private Document parseXml(String text) throws DocumentException {
		// Any external entity the reply refers to resolves to empty input, so only the reply text
		// itself is parsed; both parse paths in the handler go through here.
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new StringReader(text));
	}
	/**
	 * 网络连接线程
	 */
	Runnable myRunnable = new Runnable() {
		// Runs off the main thread and reads empidString, ifopen, typevalue and nownum as they
		// were set before the thread started. The two lists pair by index, so a new parameter
		// needs its name and value at the same position.
		public void run() {
			// 准备参数
			List<String> paramname = new ArrayList<String>();
			paramname.add("empid");
			paramname.add("ifopen");
			paramname.add("type");
			paramname.add("num");
			paramname.add("tid");
			List<String> paramdata = new ArrayList<String>();
			paramdata.add(empidString);
			paramdata.add(ifopen);
			paramdata.add(typevalue);
			paramdata.add("6");
			paramdata.add(nownum);
			String methodName = "getrizhibyempid";// webservice接口方法
			String strbackString = "";
			// 连接服务器
			strbackString = commbase.GetWebServiceDate("http://www.service.example/",
					methodName, paramname, paramdata,
					"http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
			// 向任务发送消息
			Message m = myHandler.obtainMessage();
			// 将参数放进消息里面
			Bundle b = new Bundle();
			// The "xml" key must match the one handleMessage reads.
			b.putString("xml", strbackString);
			m.setData(b);
			// 发送消息
			myHandler.sendMessage(m);
		}
	};

	/**
	 * 主线程,任务处理
	 */
	Handler myHandler = new Handler(new Handler.Callback()
	{
		// The Handler is created with the activity, so this runs on the main thread and can touch
		// views. Controls are re-enabled whatever the reply. "error" and "nodata" are special
		// replies, and anything else is parsed as XML. An empty list means a first load, which
		// builds a new adapter; a non-empty list means load more, which appends rows.
		public boolean handleMessage(Message msg) {
			// 处理服务器返回的消息
			// 获得参数xml字符串
			String istr = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);// 进度条隐藏
			sptype.setEnabled(true);// 下拉框可用
			buttonFooter.setEnabled(true);// 加载更多按钮可用
			if(addButton.getVisibility()!=View.GONE)
			addButton.setEnabled(true);// 添加按钮可用
			// A first load that brings back no rows leaves list empty, so the next footer press is
			// handled here as a first load again.
			if(list.size()==0)//第一次加载
			{
				if (istr.equals("error")) {
					Toast.makeText(RiZhi.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT)
					.show();
				}
				else if(istr.equals("nodata"))
				{
					Toast.makeText(RiZhi.this, "暂无数据！", Toast.LENGTH_SHORT)
					.show();
					if (myListView.getCount() > 0) {
						listAdapter.notifyDataSetChanged();//刷新
					}
				}
				else
				{
					// 拆分xml,存入list
					try {
						Document doc = parseXml(istr);
						Element root = doc.getRootElement();
						HashMap<String, String> map = null;
						// Each child of the root is one entry; the ID, TITLE and FSDATE texts go
						// under the keys the adapter's from array binds.
						Iterator<Element> sons = root.elementIterator();
						while (sons.hasNext()) {
							Element son = sons.next();
							map = new HashMap<String, String>();
							map.put("rz_list_txt_id", son
									.elementTextTrim("ID"));
							map.put("rz_list_txt_titname", son
									.elementTextTrim("TITLE"));
							map.put("rz_list_txt_countnum", son
									.elementTextTrim("FSDATE"));
							// Overwritten on every row, so it ends as the last row's TID: for rows
							// with TIDs 40, 39 and 38, the next request sends tid=38.
							nownum=son.elementTextTrim("TID");
							list.add(map);
						}
						// 定义适配器
						listAdapter = new SimpleAdapter(
								RiZhi.this, list, R.layout.rizhi_list,
								new String[] { "rz_list_txt_id",
										"rz_list_txt_titname",
										"rz_list_txt_countnum"},
								new int[] { R.id.rz_list_txt_id,
										R.id.rz_list_txt_titname,
										R.id.rz_list_txt_countnum});
						// 显示数据
						myListView
								.setAdapter(listAdapter);
					} catch (Exception e) {
						// Rows parsed before the exception stay in list, but no adapter is set for
						// them on this path.
						Toast.makeText(RiZhi.this, "错误的数据，稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			else {
				// 增加新的list到第一个list里
				if (istr.equals("error")) {
					Toast.makeText(RiZhi.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (istr.equals("nodata")) {
						Toast.makeText(RiZhi.this, "没有更多数据了！", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 拆分xml,存入list
						try {
							Document doc = parseXml(istr);
							Element root = doc.getRootElement();
							HashMap<String, String> map = null;
							Iterator<Element> sons = root.elementIterator();
							while (sons.hasNext()) {
								Element son = sons.next();
								map = new HashMap<String, String>();
								map.put("rz_list_txt_id", son
										.elementTextTrim("ID"));
								map.put("rz_list_txt_titname", son
										.elementTextTrim("TITLE"));
								map.put("rz_list_txt_countnum", son
										.elementTextTrim("FSDATE"));
								nownum=son.elementTextTrim("TID");
								list.add(map);
							}
							// 刷新数据
							listAdapter.notifyDataSetChanged();
							myListView
							.setOnItemClickListener(new viewlistonclicklistener());
						} catch (Exception e) {
							Toast.makeText(RiZhi.this, "错误的数据，稍后再试！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			return false;
		}
	});
	//---查看详细---
	class viewlistonclicklistener implements ListView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// The id comes from the tapped row's own text view, not from list, and goes to
			// ShowNews together with type "RIZHI".
			TextView idTextView=(TextView)v.findViewById(R.id.rz_list_txt_id);
		    Intent intent = new Intent();
		    intent.setClass(RiZhi.this, ShowNews.class );
		    intent.putExtra("type", "RIZHI");//传递类型
		    intent.putExtra("id", idTextView.getText());
			startActivity(intent);
		}
	}
	/**
	 * 加载更多数据按钮的监听
	 */
	class andmorlistener implements Button.OnClickListener {
		/**
		 * Keeps nownum and typevalue unchanged, so the request continues from the last TID of the
		 * current category.
		 */
		public void onClick(View v) {
			myproBar.setVisibility(View.VISIBLE);// 进度条显示
			sptype.setEnabled(false);// 下拉框不可用
			buttonFooter.setEnabled(false);// 加载更多按钮不可用
			if(addButton.getVisibility()!=View.GONE)
			addButton.setEnabled(false);// 添加按钮不可用
			// 开启一个线程去处理网络连接
			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}
	}
	class xialagaibianlistener implements AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Resetting the cursor and clearing list makes the handler treat the reply as a first
			// load and rebuild the adapter.
			nownum="99999999";//当前信息最低id
			typevalue=((MyItem)sptype.getSelectedItem()).getValue();//当前类型
			list.clear();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			myproBar.setVisibility(View.VISIBLE);// 进度条显示
			sptype.setEnabled(false);// 下拉框不可用
			buttonFooter.setEnabled(false);// 加载更多按钮不可用
			if(addButton.getVisibility()!=View.GONE)
			addButton.setEnabled(false);// 添加按钮不可用
			// 开启一个线程去处理网络连接
			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	class xinzButtonlisteren implements Button.OnClickListener {
		/**
		 * When RiZhiEdit finishes, this activity restarts and onRestart reloads the list.
		 */
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(RiZhi.this, RiZhiEdit.class);
			startActivity(intent);
		}
	}
}
