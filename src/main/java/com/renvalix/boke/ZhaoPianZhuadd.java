/*
 * Submits a name and an open flag to the addzhaopianzhu web method. The save click checks the
 * name, sets ifopen to "1" or "0" from the checkbox, disables the save button and starts a worker
 * thread that sends zhuname, empid, ifopen and id. myHandler re-enables the button. On "ok" it
 * finishes the activity; "nook" or any other reply only shows a toast and leaves the form for
 * another try.
 */
package com.renvalix.boke;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.List;

public class ZhaoPianZhuadd extends Activity {

	ProgressBar myproBar = null;
	ImageButton saveButton = null;
	CheckBox simCheckBox = null;
	/**
	 * Set from the checkbox on each valid click, before the worker thread starts and reads it.
	 */
	String ifopen = "";
	EditText nameEditText = null;
	String nameString = "";
	/**
	 * Never assigned in this class, so the id parameter is always sent as an empty string.
	 */
	String idString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhaopianzhuadd);
		myproBar = (ProgressBar) findViewById(R.id.addxc_pro_bar);
		simCheckBox = (CheckBox) findViewById(R.id.addxc_check_sm);
		nameEditText = (EditText) findViewById(R.id.addxc_txt_name);
		saveButton = (ImageButton) findViewById(R.id.addxc_but_savebut);
		saveButton.setOnClickListener(new addlistener());

		saveButton.setAdjustViewBounds(true);
		saveButton.setPadding(0, 0, 0, 0);
		saveButton.getBackground().setAlpha(0);
		saveButton.setBackgroundResource(R.drawable.bc);
		// Pressed and unpressed drawable swap; returning false lets the click listener run.
		saveButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.bcdown);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.bc);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.bc);
				}
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}

	class addlistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			nameString = nameEditText.getText().toString();
			// An empty name stops here with a toast and no request; whitespace-only text is not
			// empty and passes.
			if (nameString.equals("")) {
				Toast.makeText(ZhaoPianZhuadd.this, "名称不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				if (simCheckBox.isChecked()) {
					ifopen = "1";
				} else {
					ifopen = "0";
				}
				myproBar.setVisibility(View.VISIBLE);
				// Stays disabled until myHandler runs, so repeated taps cannot start a second
				// request.
				saveButton.setEnabled(false);
				Thread myThread = new Thread(myRunnable);
				myThread.start();
			}
		}
	}

	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			List<String> names = new ArrayList<String>();
			names.add("zhuname");
			names.add("empid");
			names.add("ifopen");
			names.add("id");
			List<String> values = new ArrayList<String>();
			values.add(nameString);
			// Uses commbase.empid directly, not the sonempid that ZhaoPian may query with.
			values.add(commbase.empid);
			values.add(ifopen);
			values.add(idString);

			String xmlString = commbase.GetWebServiceDate(
					"http://www.webservice.example/", "addzhaopianzhu", names, values,
					"http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			// The reply goes under "str", the key read back in handleMessage.
			b.putString("str", xmlString);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
	};

	Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String str = msg.getData().getString("str");
			myproBar.setVisibility(View.GONE);
			saveButton.setEnabled(true);
			  // Only "ok" closes the screen; when it was started from ZhaoPian, that activity's
			  // onRestart then reloads its grid.
			  if (str.equals("ok")) {
				 Toast.makeText(ZhaoPianZhuadd.this, "保存成功",Toast.LENGTH_SHORT).show();
				 finish(); 
			} else if (str.equals("nook")) {
				Toast.makeText(ZhaoPianZhuadd.this, "保存失败", Toast.LENGTH_SHORT)
					.show();
			} else {
				Toast.makeText(ZhaoPianZhuadd.this, "服务器超时，请稍后再试",
					Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});
}
