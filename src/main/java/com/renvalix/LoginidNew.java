/*
 * Lets the user change the secondary login id, starting from commbase.loginid2. Submitting
 * unchanged text only shows a toast. Otherwise a background thread sends commbase.token and the
 * new id to "upnewloginid" on the host saved at login, and myHandler shows the raw reply on the
 * main thread. Only the exact success reply changes commbase.loginid2.
 */
package com.renvalix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;

import java.util.ArrayList;
import java.util.List;

public class LoginidNew extends Activity {
	EditText newidEditText = null;
	Button tijiaoButton = null;
	ProgressBar myproBar = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.loginidnew);
		myproBar = (ProgressBar) this.findViewById(R.id.newloginid_pro_bar);
		newidEditText = (EditText) this.findViewById(R.id.newloginid_edit_newid);
		tijiaoButton = (Button) this.findViewById(R.id.newloginid_button_ok);
		newidEditText.setText(commbase.loginid2);
		tijiaoButton.setOnClickListener(new tijiaolisener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}

	class tijiaolisener implements OnClickListener {
		@Override
		public void onClick(View v) {
			String newloginid = newidEditText.getText().toString();
			// Compared against commbase.loginid2, so after a successful change the new id counts
			// as unchanged.
			if (!newloginid.equals(commbase.loginid2)) {
				myproBar.setVisibility(View.VISIBLE);
				tijiaoButton.setEnabled(false);
				Thread myThread = new Thread(myRunnable);
				myThread.start();
			} else {
				Toast.makeText(LoginidNew.this, "无改变，请先修改", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 处理队列
	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			// The id sent also travels in the bundle, so the handler stores exactly what was sent
			// even if the field is edited while the call runs.
			String newloginid = newidEditText.getText().toString();
			List<String> paramnamelist = new ArrayList<String>();
			paramnamelist.add("token");
			paramnamelist.add("newid");
			List<String> paramvaluelist = new ArrayList<String>();
			paramvaluelist.add(commbase.token);
			paramvaluelist.add(newloginid);
			String tempStr = commbase
					.GetWebServiceDate("http://ns.example/",
							"upnewloginid", paramnamelist, paramvaluelist,
							"http://" + commbase.jiekouipString
									+ "/shouji/SJService.asmx");
			Message m = myHandler.obtainMessage();
			Bundle b = new Bundle();// 存放数据
			b.putString("str", tempStr);
			b.putString("newloginid", newloginid);
			m.setData(b);
			// 每个Message对象中，有一个what成员变量，用于区分不同的消息；
			myHandler.sendMessage(m);// 向Handler发送消息
		}
	};
	// 处理队列处理的方法
	Handler myHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String tempStr = msg.getData().getString("str");
			// The button is re-enabled and the reply toasted whatever the result, so error replies
			// are shown as received.
			myproBar.setVisibility(View.GONE);
			tijiaoButton.setEnabled(true);
			if (tempStr.equals("绑定成功")) {
				commbase.loginid2 = msg.getData().getString("newloginid");
			}
			Toast.makeText(LoginidNew.this, tempStr, Toast.LENGTH_SHORT).show();
			return false;
		}
	});
}
