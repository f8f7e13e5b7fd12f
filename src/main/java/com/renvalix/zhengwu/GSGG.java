/*
 * Shows a paged list of notices fetched from the web service method GetNoticeList, five rows per
 * request, and opens ShowWord for the row the user taps. A worker thread requests page nownum and
 * posts the reply to myHandler on the UI thread. On the first successful page the handler creates
 * the adapter; on later pages it appends to the same list and refreshes it. The footer button
 * triggers each further page, and nownum only advances after a page has parsed.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

// 公司公告
public class GSGG extends Activity {
	ListView myListView=null;
	ProgressBar myproBar=null;
	ImageButton addButton=null;
	/**
	 * Backs the adapter for the life of the activity; each map uses the same keys as fromString,
	 * and rows are only ever appended.
	 */
	ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter=null;
	/**
	 * Sent as p_PageNum, starting at 1. Because it only grows after a successful parse, an
	 * "error", "nodata" or bad reply makes the next footer click ask for the same page again.
	 */
	int nownum=1;
	Button buttonFooter=null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(GSGG.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gsgg);
		commbase.dygg="0";
		addButton=(ImageButton)findViewById(R.id.gsgg_but_newbut);
		myListView=(ListView)findViewById(R.id.gsgg_list_gsgg);
		myproBar=(ProgressBar) findViewById(R.id.gsgg_pro_bar);

		myproBar.setVisibility(View.VISIBLE);
		
		// The footer is added before any adapter is set, which older ListView versions require for
		// footer views.
		buttonFooter=new Button(this);
		buttonFooter.setText("加载更多数据");
		buttonFooter.setBackgroundColor(getResources().getColor(android.R.color.white));
		buttonFooter.setOnClickListener(new andmorlistener());
		myListView.addFooterView(buttonFooter);
		
		Thread myThread=new Thread(myRunnable);
		myThread.start();
	}
	class andmorlistener implements OnClickListener{

		@Override
		public void onClick(View v) {
			myproBar.setVisibility(View.VISIBLE);
			// Disabling the footer keeps two threads from fetching the same page at once;
			// myHandler enables it again.
			buttonFooter.setEnabled(false);
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}
		
	}
	
	Runnable myRunnable=new Runnable() {

		@Override
		public void run() {
			
			List<String> parName=new ArrayList<String>();
			String namespace = "http://www.service.example/";
			String methodName = "GetNoticeList";
			// 参数设置
			parName.add("p_PageNum");
			parName.add("p_pageSize");
			parName.add("p_empid");
			parName.add("p_deptid");
			parName.add("p_title");
			
			List<String> parValue=new ArrayList<String>();
			parValue.add(nownum+"");
			// Page size is fixed at 5, so page n covers rows 5(n-1)+1 to 5n.
			parValue.add("5");
			parValue.add(commbase.empid);
			parValue.add(commbase.deptid);
			parValue.add("");
			
			//接口名称
			String serviceURL="http://"+commbase.jiekouipString+"/shouji/SJService.asmx";
			// 调用方法
			String stringForaddString = commbase.GetWebServiceDate(namespace, methodName,parName,parValue,serviceURL);
			Message myMessage=myHandler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putString("xml", stringForaddString);
			myMessage.setData(bundle);
			//传送数据到线程
			myHandler.sendMessage(myMessage);
		}
	};

	//Handler信息处理
	Handler myHandler=new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msgMessage) {
			String msgString=msgMessage.getData().getString("xml");
			//进度条隐藏
			myproBar.setVisibility(View.GONE);
			buttonFooter.setEnabled(true);
			// An empty list means nothing has loaded yet. Here "nodata" means there are no notices
			// at all rather than no more pages, and the adapter still has to be created. If the
			// first load fails, the list stays empty, so the next footer click takes this branch
			// again.
			if(list.size()==0){
				if(msgString.equals("error")){
					Toast.makeText(GSGG.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				}else if(msgString.equals("nodata")){
					Toast.makeText(GSGG.this, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
				else{//不为空则解析信息
					try {
						Document xmlmessDocument=DocumentHelper.parseText(msgString);
						Element xmlRoot=xmlmessDocument.getRootElement();
						Iterator<Element> it =xmlRoot.elementIterator();
						while(it.hasNext()){
							Element xmlele=it.next();
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("gsgg_list_txt_id",xmlele.elementTextTrim("ID"));
							// Only a QSSTATE of exactly "1" gets the read prefix; any other value,
							// or a missing element, is marked unread.
							map.put("gsgg_list_txt_titname",("1".equals(xmlele.elementTextTrim("QSSTATE"))?"[已读]":"[未读]")+xmlele.elementTextTrim("TITLE"));
							map.put("gsgg_list_txt_countnum", "发布人:"+xmlele.elementTextTrim("EMPNAME")+" 发布时间："+xmlele.elementTextTrim("FABUDATE"));
							list.add(map);
						}
						String[] fromString={"gsgg_list_txt_id","gsgg_list_txt_titname","gsgg_list_txt_countnum"};
						int[] toInt={R.id.gsgg_list_txt_id,R.id.gsgg_list_txt_titname,R.id.gsgg_list_txt_countnum};
						// The adapter keeps a reference to list, so later pages only need
						// notifyDataSetChanged.
						listAdapter=new SimpleAdapter(GSGG.this, list, R.layout.gsgg_list, fromString, toInt);
						myListView.setAdapter(listAdapter);
						
						myListView.setOnItemClickListener(new viewlistonclicklistener());
						// For example, once page 1 has parsed, nownum becomes 2 and the next
						// footer click requests rows 6 to 10.
						nownum ++;
					} catch (Exception e) {
						Toast.makeText(GSGG.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else if(msgString.equals("error")){
				Toast.makeText(GSGG.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
			}else if(msgString.equals("nodata")){
				Toast.makeText(GSGG.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
			}
			else{
				//不为空则解析信息
					try {
						Document xmlmessDocument=DocumentHelper.parseText(msgString);
						Element xmlRoot=xmlmessDocument.getRootElement();
						Iterator<Element> it =xmlRoot.elementIterator();
						while(it.hasNext()){
							Element xmlele=it.next();
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("gsgg_list_txt_id",xmlele.elementTextTrim("ID"));
							map.put("gsgg_list_txt_titname",("1".equals(xmlele.elementTextTrim("QSSTATE"))?"[已读]":"[未读]")+xmlele.elementTextTrim("TITLE"));
							map.put("gsgg_list_txt_countnum", "发布人:"+xmlele.elementTextTrim("EMPNAME")+" 发布时间："+xmlele.elementTextTrim("FABUDATE"));
							list.add(map);
						}
						// This branch is reached only when list already has rows, which happens
						// only after the first branch has created listAdapter.
						listAdapter.notifyDataSetChanged();
						// Setting the listener again simply replaces the previous one.
						myListView.setOnItemClickListener(new viewlistonclicklistener());
						nownum ++;
					} catch (Exception e) {
						Toast.makeText(GSGG.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					}
			}
			
			return false;
		}
	});
	//ListView中控件事件的处理
	class viewlistonclicklistener implements OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id and title are read from the tapped row's own views, so the code does not need
			// to map position to list index. The title passed on still carries its read or unread
			// prefix.
			TextView idTextView=(TextView)view.findViewById(R.id.gsgg_list_txt_id);
			TextView titTextView=(TextView)view.findViewById(R.id.gsgg_list_txt_titname);
			Intent intent = new Intent();
			intent.setClass(GSGG.this, ShowWord.class);
			intent.putExtra("wordtype", "GSGG");
			intent.putExtra("wordid", idTextView.getText());
			intent.putExtra("gwname", titTextView.getText());
			startActivity(intent);

		}
		
	}
	//关闭时从堆栈中移除
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate so that the shared stack does not keep a destroyed
		// activity.
		ActivityStackControlUtil.remove(GSGG.this);
	}

}
