/*
 * Collects a group number, name and description, checks that the first two are non-empty and that
 * the engine is connected, then sends them as JSON in a CreateGroup query. The query blocks
 * waiting for a reply, so it runs on a background thread, and the reply is handled back on the UI
 * thread. A first byte of 0 means the group was created and its number is added to the
 * application's addqidList; any other value is reported as the number already existing.
 */
package com.renvalix.talk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.CreateGroupContract;
import com.model.InformationTypes;
import com.renvalix.R;

public class CreateGroup extends Activity {
	// 群编号
	EditText bianhaoEditText = null;
	// 群名称
	EditText nameEditText = null;
	// 群说明
	EditText smEditText = null;
	// 保存按钮
	Button saveButton = null;
	// 返回按钮
	private ImageButton fhuiButton = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.creategroup);
		
		this.bianhaoEditText = (EditText) this.findViewById(R.id.cgroupid);
		this.nameEditText = (EditText) this.findViewById(R.id.cgroupname);
		this.smEditText = (EditText) this.findViewById(R.id.cgroupsm);
		this.saveButton = (Button) this.findViewById(R.id.cgroupbutton);
		this.saveButton.setOnClickListener(new savelistener());
		this.fhuiButton = (ImageButton) this.findViewById(R.id.creategroupfanhui);
		this.fhuiButton.setOnClickListener(new fanhuilistener());
	}	
	class fanhuilistener implements View.OnClickListener{
		
		public void onClick(View v) {
			CreateGroup.this.finish();
		}
	}
	
	class savelistener implements View.OnClickListener{
		
		public void onClick(View v) {
			
			// Values are trimmed, so whitespace-only input counts as empty; the description may
			// stay empty.
			String idString=CreateGroup.this.bianhaoEditText.getText().toString().trim();
			String nameString=CreateGroup.this.nameEditText.getText().toString().trim();
			String smString=CreateGroup.this.smEditText.getText().toString().trim();
			if(idString.equals("")){
				Toast.makeText(CreateGroup.this, "编号不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			if(nameString.equals("")){
				Toast.makeText(CreateGroup.this, "名称不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			CreateGroupContract dd=new CreateGroupContract(idString,nameString,smString);
			Gson gson=new Gson();
			final String info=gson.toJson(dd);    

			final ChatApplication app = (ChatApplication) CreateGroup.this.getApplication();
			if (app.getEngine() == null) {
				Toast.makeText(CreateGroup.this, "服务器未连接",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!app.getEngine().connected()) {
				Toast.makeText(CreateGroup.this, "服务器未连接",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The query waits for the server's answer, so it runs on its own thread.
			final String qid=idString;
			new Thread(new Runnable() {
				public void run() {
					byte[] reply=null;
					try {
						// info.getBytes() uses the platform default charset; an exception leaves
						// reply null, which the UI thread treats as no answer.
						reply=app.getEngine().getCustomizeOutter().query(InformationTypes.CreateGroup, info.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
					final byte[] b=reply;
					runOnUiThread(new Runnable() {
						public void run() {
							// No answer: the server is taken as not connected.
							if(b==null||b.length==0){
								Toast.makeText(CreateGroup.this, "服务器未连接", Toast.LENGTH_SHORT).show();
								return;
							}
							// Only the first byte is read: a reply of {0} shows success, and {1}
							// or any other value shows the already-exists message.
							int reString=b[0];
							if(reString==0){
								// addqidList is changed here on the UI thread, inside the
								// runOnUiThread callback.
								app.addqidList.add(qid);
								Toast.makeText(CreateGroup.this, "创建成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(CreateGroup.this, "创建失败，编号已存在", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
	}
}
