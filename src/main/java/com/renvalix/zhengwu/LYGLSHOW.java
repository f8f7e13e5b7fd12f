/*
 * Shows the replies to one message, identified by the "id" extra of the starting Intent. onCreate
 * shows a progress bar and starts a thread that calls the getliuyanhf service through
 * commbase.GetWebServiceDate. The reply string is posted to a Handler, which hides the progress
 * bar and either shows a toast for "error" or "nodata" or puts the returned text straight into the
 * text view.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.Window;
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
import java.util.List;

public class LYGLSHOW extends Activity {
	TextView contextTextView=null;
	ProgressBar myproBar=null;
	ListView myListView=null;
	String idString=null;//留言ID
	ArrayList<HashMap<String, String>> list =new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter=null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册
		ActivityStackControlUtil.add(this);
		//去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.lyglshow);
		
		contextTextView=(TextView)findViewById(R.id.lyglshow_text_show);
		myproBar=(ProgressBar)findViewById(R.id.lyglshow_pro_bar);
		myListView=(ListView)findViewById(R.id.lyglshow_list_lyglshow);
		// The id must arrive as the "id" extra; it is read here, before the thread starts, because
		// the runnable sends it as the "lyid" parameter.
		idString=this.getIntent().getExtras().getString("id");
		//读取内容
		myproBar.setVisibility(View.VISIBLE);
		Thread myThread=new Thread(myRunnable);
		myThread.start();
	}
	
	
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
	
	//==========================Thread String 获取留言回复信息=======================================
	Runnable myRunnable=new Runnable() {
		@Override
		public void run() {
			List<String> parameterNameList = new ArrayList<String>();
			parameterNameList.add("lyid");
			List<String> parameterList = new ArrayList<String>();
			parameterList.add(idString);
			
			String xmlString = commbase.GetWebServiceDate(
					"http://www.webservice.example/",
					"getliuyanhf",
					parameterNameList,
					parameterList,"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			Message myMessage = myHandler.obtainMessage();
			Bundle myBundle = new Bundle();
			myBundle.putString("xml",xmlString);
			myMessage.setData(myBundle);
			myHandler.sendMessage(myMessage);
		}
	};
	
	Handler  myHandler=new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String xmlString=msg.getData().getString("xml");
			// Hidden before the checks so it disappears on every outcome, success or failure.
			myproBar.setVisibility(View.GONE);
			if(xmlString.equals("error")){
				Toast.makeText(LYGLSHOW.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
			}else if(xmlString.equals("nodata")){
				Toast.makeText(LYGLSHOW.this, "暂无数据！", Toast.LENGTH_SHORT).show();
			}else{
				try {
					// The raw reply is shown unparsed; the list view and adapter fields are never
					// filled here.
					contextTextView.setText(xmlString);
				} catch (Exception e) {
					Toast.makeText(LYGLSHOW.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			}
			return false;
		}
	});
}
