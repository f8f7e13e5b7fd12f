/*
 * Shows a list of education news pulled from a web service, asking for 11 items per call. A
 * background thread runs myRunnable, which calls commbase.GetWebServiceDate and hands the returned
 * string to myHandler on the UI thread. The handler parses each child of the XML root into a row
 * map and appends it to list, creating the adapter on the first load and refreshing it afterwards.
 * The tid field carries the last record's TID into the next request, which the footer button
 * triggers, and tapping a row opens ShowNews with that row's id.
 */
package com.renvalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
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

public class NewsOne extends Activity {
	
	TextView titleTextView=null;
	ProgressBar myproBar=null;
	Button shuaxinButton=null;
	ListView myListView=null;
		
	Button buttonFooter=null;
	/**
	 * Backing rows for the adapter; each map holds a news item's id, title and publish time under
	 * the adapter's keys. Whether it is empty tells the handler if a response is the first load.
	 */
	ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();//装每行记录的map
	SimpleAdapter listAdapter=null;//新闻列表的适配器。
	
	/**
	 * Sent as the tid parameter of each request. It starts at this fixed value and after every
	 * parsed response holds the TID of the last record, so a later load-more call continues from
	 * there.
	 */
	String tid="999999999";
	String idString="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//将这个ACTIVITY加入到myActivity中
		ActivityStackControlUtil.add(this);
		
		setContentView(R.layout.news);
		
		titleTextView=(TextView)findViewById(R.id.news_title);
		titleTextView.setText("教育新闻");
		
		myproBar=(ProgressBar)findViewById(R.id.news_bar);
		shuaxinButton=(Button)findViewById(R.id.news_shuaxin);
		myListView=(ListView)findViewById(R.id.news_listview);
		
		//设置myListView
		buttonFooter=new Button(this);
		// The footer is added as a list footer, so it stays after every row; clicking it fetches
		// the next batch.
		buttonFooter.setText("加载更多数据");
		buttonFooter.setOnClickListener(new andmorlistener());
		myListView.addFooterView(buttonFooter);
		myListView.setOnItemClickListener(new viewlistonclicklistener());		
		
		// The progress bar stays visible until the handler receives the first response.
		myproBar.setVisibility(View.VISIBLE);		
		Thread myThread=new Thread(myRunnable);//初始
		myThread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}

	//解析XML，不加载外部实体
	private static Document parseXml(String xml) throws DocumentException {
		SAXReader reader=new SAXReader();
		reader.setEntityResolver(new EntityResolver(){
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new StringReader(xml));
	}

	//读取教育新闻数据的线程
		Runnable myRunnable=new Runnable(){
			@Override
			public void run() {
				// Parameter names and values are matched by position: tid, then the count 11, then
				// the department id from commbase.
				List<String> namelist = new ArrayList<String>();
				namelist.add("tid");
				namelist.add("num");
				namelist.add("deptId");
				List<String> valuelist = new ArrayList<String>();
				valuelist.add(tid);//专栏id
				valuelist.add("11");//显示条数
				valuelist.add(commbase.deptid);
				// The service URL is built from commbase.jiekouipString each time the runnable
				// runs. The result goes to the UI thread in the message bundle because views
				// cannot be touched from this thread.
				String xmlString=commbase.GetWebServiceDate("http://renvalix.example/",
						"GetIndexNews", namelist, valuelist, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
				Message myMessage=myHandler.obtainMessage();
				Bundle data=new Bundle();
				data.putString("xml",xmlString);
				myMessage.setData(data);
				myHandler.sendMessage(myMessage);
			}
		};
		//教育新闻子线程的HANDLER
		Handler myHandler=new Handler(new Handler.Callback(){
			// The handler is created as a field while the activity is built on the main thread, so
			// this callback runs there and may update views.
			@Override
			public boolean handleMessage(Message msg) {
				// Any response ends the wait: the progress bar hides, and the footer, which was
				// disabled during a load-more request, is enabled again.
				myproBar.setVisibility(View.GONE);
				buttonFooter.setEnabled(true);
				String xmlString=msg.getData().getString("xml");
				// An empty list means no rows have loaded yet, so a successful parse creates and
				// sets the adapter; otherwise rows are appended and the existing adapter is
				// notified.
				if(list.size()==0){//处理首次请求数据问题
					// error and nodata are the markers the web call returns in place of XML; any
					// other string is parsed.
					if(xmlString.equals("error")){
						Toast.makeText(NewsOne.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
					}else if(xmlString.equals("nodata")){
						Toast.makeText(NewsOne.this, "暂无数据！", Toast.LENGTH_SHORT).show();
						if(myListView.getCount()>0){
							listAdapter.notifyDataSetChanged();
						}
					}else{
						try{
							Document doc=parseXml(xmlString);
							Element root=doc.getRootElement();
							Element recordEle=null;
							Iterator<?> allSons=root.elementIterator();
							while(allSons.hasNext()){
								recordEle=(Element)allSons.next();
								HashMap<String, String> map=new HashMap<String, String>();
								map.put("news_list_txt_id", recordEle.elementTextTrim("ID"));
								map.put("news_list_txt_title", recordEle.elementTextTrim("TITLE"));
								map.put("news_list_txt_time", recordEle.elementTextTrim("FABUTIME"));
								// tid is overwritten for each record, so after the loop it holds
								// the last record's TID.
								tid=recordEle.elementTextTrim("TID");
								list.add(map);
							}
							// Keys and view ids pair by position: id, title, then time.
							listAdapter=new SimpleAdapter(NewsOne.this, list, R.layout.news_list,
									new String[]{
											"news_list_txt_id",
											"news_list_txt_title",
											"news_list_txt_time"
									}, new int[]{
											R.id.news_list_txt_id,
											R.id.news_list_txt_title,
											R.id.news_list_txt_time
									});
							myListView.setAdapter(listAdapter);
						}catch(Exception e){
							Toast.makeText(NewsOne.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}
				}else{//处理再次请求数据问题
					if(xmlString.equals("error")){
						Toast.makeText(NewsOne.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
					}else if(xmlString.equals("nodata")){
						Toast.makeText(NewsOne.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
					}else{
						try{
							Document doc=parseXml(xmlString);
							Element root=doc.getRootElement();
							Element recordEle=null;
							Iterator<?> allSons=root.elementIterator();
							while(allSons.hasNext()){
								recordEle=(Element)allSons.next();
								HashMap<String, String> map=new HashMap<String, String>();
								map.put("news_list_txt_id", recordEle.elementTextTrim("ID"));
								map.put("news_list_txt_title", recordEle.elementTextTrim("TITLE"));
								map.put("news_list_txt_time", recordEle.elementTextTrim("FABUTIME"));
								tid=recordEle.elementTextTrim("TID");
								list.add(map);
							}
							// New rows go into the same list the adapter wraps, so notifying it is
							// enough to show them.
							listAdapter.notifyDataSetChanged();
						}catch(Exception e){
							Toast.makeText(NewsOne.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				return false;
			}
		});
		//查看更多数据的监听
		class andmorlistener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				// Keeping the footer disabled until the handler runs stops a second request from
				// starting while one is in flight.
				buttonFooter.setEnabled(false);
				Thread myThread=new Thread(myRunnable);
				myThread.start();
			}
		}
		//单击列表项查看新闻详情
		class viewlistonclicklistener implements AdapterView.OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The news id is read back from the row's id TextView, which the adapter filled
				// from news_list_txt_id, and is passed to ShowNews along with type NEWSONE.
				TextView idTextView=(TextView)view.findViewById(R.id.news_list_txt_id);
				Intent intent=new Intent();
				intent.setClass(NewsOne.this, ShowNews.class);
				intent.putExtra("type", "NEWSONE");
				intent.putExtra("id", idTextView.getText());
				startActivity(intent);
			}
		}
}
