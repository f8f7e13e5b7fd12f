/*
 * Shows the page or image at the path extra in a WebView. Zoom is on and caching is off.
 * Wide-viewport overview mode fits the content to the screen width when it loads.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.model.ActivityStackControlUtil;
import com.renvalix.R;

public class ShowPic extends Activity {
	String pathString="";
	ProgressBar myproBar=null;
	WebView myweb=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.showpic);
		Bundle myBundle=this.getIntent().getExtras();
		// The path extra must be present; it goes unchanged to loadUrl.
		pathString=myBundle.getString("path");
		
		myproBar=(ProgressBar)this.findViewById(R.id.showzhaopian_pro_bar);
		myweb=(WebView)findViewById(R.id.webView1);
		WebSettings settings = myweb.getSettings();
		settings.setSupportMultipleWindows(false);
		settings.setSupportZoom(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE );
		settings.setUseWideViewPort(true);//布满屏幕
		settings.setLoadWithOverviewMode(true);
		myweb.loadUrl(pathString);
	}
}
