/*
 * Shows the full HTML body of one notice. onCreate reads the "type" and "id" extras. Only when the
 * type is "TONGZHI" does it show the progress bar and start a background thread that calls the
 * "shownews" web service method with those two values. The thread puts the result string into a
 * Bundle under "xml" and posts it to a Handler on the main thread. The Handler hides the progress
 * bar and then, based on the result, finishes the activity, shows a not-found message, or renders
 * the HTML with MyImangGetter and MyTagHandler.
 */
package com.renvalix.tongzhi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.R;
import com.renvalix.zhengwu.MyImangGetter;
import com.renvalix.zhengwu.MyTagHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShowTongZhi extends Activity{
	ProgressBar myproBar = null;
	TextView myTextView = null;
	TextView titleTextView = null;
	String typeString = "";
	/**
	 * Both strings are filled from the intent extras in onCreate before the thread starts, so
	 * run() sees the values from the caller.
	 */
	String idString = "";

	//定义开启线程用于访问服务器
		Runnable myRunnable = new Runnable() {
			// Runs on a worker thread, so it touches no views and hands its result to myHandler
			// instead.
			public void run() {
				List<String> paramList = new ArrayList<String>();
				paramList.add("type");
				paramList.add("id");
				List<String> valueList = new ArrayList<String>();
				valueList.add(typeString);
				valueList.add(idString);
				
				//调用接口返回字符串
				String result = commbase.GetWebServiceDate("http://www.schoolplatform.example/", "shownews", paramList, valueList, "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
				Message msgMessage = myHandler.obtainMessage();
				Bundle myBundle = new Bundle();
				myBundle.putString("xml", result);
				msgMessage.setData(myBundle);
				myHandler.sendMessage(msgMessage);
			}
		};
		
		//定义消息队列用于更新UI
		Handler myHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				String xmlStr = msg.getData().getString("xml");
				myproBar.setVisibility(View.GONE);
				//如果访问超时 退出
				if(xmlStr.equals("error")){
					Toast.makeText(ShowTongZhi.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
					ShowTongZhi.this.finish();
				}else if(xmlStr.equals("nodata")){
					myTextView.setText("数据未找到，请确定该条新闻是否已被删除!");
				}else{//访问正常
					Spanned spanned = Html.fromHtml(xmlStr, new MyImangGetter(ShowTongZhi.this,myTextView), new MyTagHandler(ShowTongZhi.this));
					myTextView.setText(spanned); 
					// LinkMovementMethod replaces the scrolling method set in onCreate and extends
					// ScrollingMovementMethod, so links become clickable and scrolling still
					// works.
					myTextView.setMovementMethod(LinkMovementMethod.getInstance());
				}
				// Returning false lets the Handler also run its own handleMessage, which this
				// anonymous Handler does not override.
				return false;
			}
		});
		
		final ImageGetter imageGetter = new ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				Bitmap bm = null;
				try {
					HttpClient httpClient = new DefaultHttpClient();
					// 客户端使用GET方法执行请求
					HttpGet httpGet = new HttpGet(source);
					HttpResponse response = httpClient.execute(httpGet);
					InputStream is = response.getEntity().getContent();
					bm = BitmapFactory.decodeStream(is);
					drawable = new BitmapDrawable(bm);
				} catch (Exception e) {
					return null;
				}
				try {
					if(bm.getWidth() > 200){
						drawable.setBounds(0, 0, 200, bm.getHeight()/(bm.getWidth()/200));
					}else{
						drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
					}
					return drawable;
				} catch (Exception e) {
				}
				return null;
			}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showtongzhi);	
		
		titleTextView = (TextView)findViewById(R.id.showtongzhi_txt_title);
		myproBar = (ProgressBar)findViewById(R.id.showtongzhi_pro_bar);
		myTextView = (TextView)findViewById(R.id.showtongzhi_txt_context);
		// Lets the body scroll before any content arrives; the handler swaps in a link-aware
		// method later.
		myTextView.setMovementMethod(ScrollingMovementMethod.getInstance());  
		
		// Expects both "type" and "id" extras, as TongZhi supplies with type "TONGZHI" and the
		// row's id.
		Bundle bn = this.getIntent().getExtras();
		typeString = bn.getString("type");
		idString = bn.getString("id");
		
		// Any other type leaves the body empty and sends no request.
		if(typeString.equals("TONGZHI")){
			myproBar.setVisibility(View.VISIBLE);
			Thread myThread = new Thread(myRunnable);  
	        myThread.start();  
		}
		
		
	}
	 @Override
	 protected void onDestroy() {
	  super.onDestroy();
	  ActivityStackControlUtil.remove(this);
	 }
}
