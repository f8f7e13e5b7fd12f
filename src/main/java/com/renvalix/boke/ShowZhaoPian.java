/*
 * Shows one photo looked up by id. onCreate reads the "id" extra and starts a worker thread that
 * calls the getzhaopianbyid web method. The worker hands the returned string to myHandler, which
 * hides the progress bar. It then shows a toast for the "nodata" or "error" results, or decodes
 * the string as base64 into the image view.
 */
package com.renvalix.boke;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.List;

public class ShowZhaoPian extends Activity {
	
	
	String idString = "";
	ProgressBar myproBar=null;
	ImageView myImageView=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showzhaopian);
		// Requires the launching intent to carry an "id" extra; ZhaoPianZhu passes the tapped
		// photo's tag here.
		idString = this.getIntent().getExtras().getString("id");
		myproBar = (ProgressBar) findViewById(R.id.showzhaopian_pro_bar);
		myImageView = (ImageView) findViewById(R.id.showzhaopian_img);
		Thread myThread = new Thread(myRunnable);
		myThread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
	
	/**
	 * Runs off the main thread because the web call blocks; it only reads idString and returns the
	 * raw result under the "xml" key.
	 */
	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			List<String> names = new ArrayList<String>();
			names.add("id");
			List<String> values = new ArrayList<String>();
			values.add(idString);
			
			String xmlString = commbase.GetWebServiceDate("http://www.webservice.example/",
					"getzhaopianbyid", names, values, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			Message msg = myHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("xml", xmlString);
            msg.setData(b);
            myHandler.sendMessage(msg);
		}
	};

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * update views.
	 */
	Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);
			if (xmlString.equals("nodata")) {
				Toast.makeText(ShowZhaoPian.this, "照片未找到！",
						Toast.LENGTH_SHORT).show();
			} else if (xmlString.equals("error")) {
				Toast.makeText(ShowZhaoPian.this, "读取超时！", Toast.LENGTH_SHORT)
						.show();
			}else {
				// Any result other than the two sentinel strings is treated as base64 image data.
				myImageView.setImageBitmap(commbase.base64ToBitmap(xmlString));
			}
			return false;
		}
	});

}
