/*
 * Shows one item in a scrollable TextView, chosen by the type and id extras. For type XXTongZhi
 * the id extra itself is shown as the text and no request is made. For any other type, myRunnable
 * calls shownews with type and id on a worker thread. myHandler then renders the returned HTML
 * through Html.fromHtml with MyImangGetter and MyTagHandler. A timeout closes the screen, while
 * "nodata" shows a not-found message instead of the content.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShowNews extends Activity {
	ProgressBar myproBar=null;
	TextView myTextView=null;
	TextView titleTextView=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shownews);
		titleTextView=(TextView)findViewById(R.id.shownew_txt_title);
		myproBar=(ProgressBar)findViewById(R.id.shownews_pro_bar);
		myTextView=(TextView)findViewById(R.id.shownews_txt_context);
		// Lets plain text scroll inside the view; once HTML is rendered it is replaced by
		// LinkMovementMethod so links can be tapped.
		myTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		Bundle myBundle=this.getIntent().getExtras();
		// The extras and both strings must be present, since equals is called on typeString
		// directly below.
		typeString=myBundle.getString("type");
		idString=myBundle.getString("id");
		if(typeString.equals("XXTongZhi")){//学校通知本地显示
			titleTextView.setText("通知详情");
			myTextView.setText(idString);
		}else if(typeString.equals("RIZHI")){//日志
			titleTextView.setText("日志");
			myproBar.setVisibility(View.VISIBLE);
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}else{
			myproBar.setVisibility(View.VISIBLE);
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}
	}
	/**
	 * Set in onCreate before the worker thread starts, so myRunnable reads the values from the
	 * intent.
	 */
	String typeString="";
	String idString="";
	Runnable myRunnable=new Runnable(){

		@Override
		public void run() {
			List<String> parameterList=new ArrayList<String>();
			parameterList.add("type");
			parameterList.add("id");
			
			List<String> valuesList=new ArrayList<String>();
			valuesList.add(typeString);
			valuesList.add(idString);
			
			String result=commbase.GetWebServiceDate("http://www.schoolservice.example/", "shownews", parameterList, valuesList, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			
			Message myMessage=myHandler.obtainMessage();
			Bundle myBundle=new Bundle();
			
			myBundle.putString("xml", result);
			myMessage.setData(myBundle);
			myHandler.sendMessage(myMessage);
		}};
	/**
	 * Built during activity construction, so its callback runs on the main thread and may update
	 * views.
	 */
	Handler myHandler=new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			String xmlString=msg.getData().getString("xml");
			
			myproBar.setVisibility(View.GONE);
			if(xmlString.equals("error")){
				Toast.makeText(ShowNews.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				// On timeout the toast is shown and finish() closes the screen.
				finish();
			}else if(xmlString.equals("nodata")){
				myTextView.setText("数据未找到，请确定该条新闻是否已被删除!");
			}else{
				// Image sources are resolved by MyImangGetter, and tags Html does not handle go to
				// MyTagHandler.
				Spanned span = Html.fromHtml(xmlString, new MyImangGetter(ShowNews.this, myTextView),new MyTagHandler(ShowNews.this));
				myTextView.setText(span); 
				myTextView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			return false;
		}});
	/**
	 * Downloads an image with a blocking HTTP GET and sets its bounds to at most 200 pixels wide;
	 * any failure in download or decoding returns null.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {  
		 
        @Override  
        public Drawable getDrawable(String source) {  
            Drawable drawable = null;  
            try {  
                HttpClient client = new DefaultHttpClient();  
                HttpGet get = new HttpGet(source);  
                HttpResponse response = client.execute(get);  
                HttpEntity entity = response.getEntity();  
                InputStream is = entity.getContent();  
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                drawable = new BitmapDrawable(bitmap);  
                // Integer division of the width by 200 gives the shrink factor: a 500x300 bitmap
                // gives 500/200=2 and bounds 200x150; a 450x300 bitmap also gives factor 2, so its
                // height is 150 too.
                if(bitmap.getWidth()>200){
	                drawable.setBounds(0, 0, 200, bitmap.getHeight()/(bitmap.getWidth()/200));  
                }else{
    	            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());  
                }
            } catch (Exception e) {  
                return null;  
            }	
            try{
            	return drawable;
            }catch (Exception e) {
				return null;
			}
        }  
    }; 
    protected void onDestroy() {
    	super.onDestroy();
    	ActivityStackControlUtil.remove(this);
    }
}
