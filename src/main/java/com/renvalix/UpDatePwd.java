/*
 * Lets the user set a new password by typing it twice. The button listener checks the input,
 * disables itself and starts myRunnable on a thread. That runnable sends token, empid and the new
 * password to the uppwd service. myHandler then shows the reply on the main thread and, on
 * success, updates the saved password state.
 */
package com.renvalix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;

import java.util.ArrayList;
import java.util.List;

public class UpDatePwd extends Activity {

	EditText newpwdEditText=null;
	EditText newpwdEditText2=null;
	Button xiugaiButton=null;
	ProgressBar myproBar=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.updatepwd);
		myproBar=(ProgressBar)findViewById(R.id.updatepwd_pro_bar);
		newpwdEditText=(EditText)findViewById(R.id.updatepwd_edit_newpwd);
		newpwdEditText2=(EditText)findViewById(R.id.updatepwd_edit_newpwd1);
		xiugaiButton=(Button)findViewById(R.id.updatepwd_button_ok);
		xiugaiButton.setOnClickListener(new xiugaibuttonlistenter());
	}
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
	class xiugaibuttonlistenter implements View.OnClickListener
	{
		
		public void onClick(View v) {
			String newpwd=newpwdEditText.getText().toString();
			String newpwd2=newpwdEditText2.getText().toString();
			// Proceeds only when the first field is non-empty and both fields match exactly.
			// Otherwise a toast is shown and nothing is sent.
			if(newpwd!=null&&newpwd.length()>0&&newpwd.equals(newpwd2))
			{
				// The button stays disabled until myHandler runs, so the user can't submit twice
				// while a request is pending.
				xiugaiButton.setEnabled(false);
				myproBar.setVisibility(View.VISIBLE);
				Thread myThread=new Thread(myRunnable);
				myThread.start();
			}else{
				Toast.makeText(UpDatePwd.this, "密码为空或不相等", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	//提交新密码
	Runnable myRunnable=new Runnable() {
		
		// Parameter names and values pair by position, so list1 and list2 must be kept in the same
		// order.
		public void run() {
			String   newpwdString=newpwdEditText.getText().toString();
			List<String > list1=new ArrayList<String>();
			list1.add("token");
			list1.add("empid");
			list1.add("newmima");
			List<String> list2=new ArrayList<String>();
			list2.add(commbase.token);
			list2.add(commbase.empid);
			list2.add(newpwdString);
			String str=commbase.GetWebServiceDate("http://www.webservice.example/", "uppwd", list1, list2,"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			Message msg=myHandler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putString("str", str);
			// The password that was sent travels with the reply, so the handler stores exactly
			// what the server received.
			bundle.putString("mima", newpwdString);
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}
	};
	//显示
	Handler myHandler=new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			myproBar.setVisibility(View.GONE);
			xiugaiButton.setEnabled(true);
			String str =msg.getData().getString("str");
			// Success is recognised only by an exact match with this reply text. Any other string
			// is treated as failure and just shown as a toast.
			if(str.equals("修改成功！"))
			{
				commbase.pwdstring=msg.getData().getString("mima");
				// The stored login password is overwritten only when the "savepwd" flag in the
				// "pz" preferences is true. This keeps a remembered password in step with the new
				// one.
				if (getSharedPreferences("pz", MODE_PRIVATE).getBoolean("savepwd", false)) {
					getSharedPreferences("pz", MODE_PRIVATE).edit().putString("loginpwd", commbase.pwdstring).commit();
				}
			}
			Toast.makeText(UpDatePwd.this, str, Toast.LENGTH_SHORT).show();
			return false;
		}
	});
}
