/*
 * Lets the user write a message and pick its recipients, then submits it to a SOAP-style web
 * service. On creation a background thread fetches the department's staff through
 * commbase.GetWebServiceDate and hands the XML to a Handler, which fills myitemlist with name/id
 * pairs. The recipient button builds a multi-choice dialog from that list and stores the chosen
 * names and ids as comma-joined strings. The submit button checks both fields, locks the controls
 * and starts a second thread. That thread posts the service's reply to another Handler, which
 * closes the screen on "ok" or unlocks the controls otherwise.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.MyItem;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class LYGLEDIT extends Activity {

	Button peopleButton =null;
	EditText conEditText =null;
	ImageButton addButton =null;
	ProgressBar myproBar =null;
	/**
	 * Filled only by getpeopleHandler; the index of each item is also its row in the recipient
	 * dialog.
	 */
	List<MyItem> myitemlist=new ArrayList<MyItem>();
	String peopleString="";//接收人
	/**
	 * Comma-joined employee ids with no trailing comma, e.g. "5,8"; empty means no recipient is
	 * chosen, which blocks submission.
	 */
	String peopleidString="";//id
	String contextString="";//内容
	
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		//去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.lygledit);
		
		//获取人员信息
		Thread getpeopleThread = new Thread(getpeopleRunnable);
		getpeopleThread.start();
		
		
		peopleButton=(Button)findViewById(R.id.lygledit_button_szpeople);
		conEditText = (EditText)findViewById(R.id.lygledit_edit_contxt);
		addButton = (ImageButton)findViewById(R.id.lygledit_but_newbut);
		addButton.setOnClickListener(new addlistener());
		addButton.setAdjustViewBounds(true);
		addButton.setPadding(0, 0, 0, 0);
		addButton.getBackground().setAlpha(0);
		addButton.setBackgroundResource(R.drawable.fb);
		// Swaps the pressed and normal images by touch phase; returning false leaves the event
		// unconsumed, so the click listener still fires.
		addButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.fbdown);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.drawable.fb);
				}else if(event .getAction()==MotionEvent.ACTION_CANCEL){
					v.setBackgroundResource(R.drawable.fb);
				}
				return false;
			}
		});
		myproBar = (ProgressBar)findViewById(R.id.lygledit_pro_bar);
		peopleButton.setOnClickListener(new setpeoplelistener());
	}
	
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
	/**
	 * Runs off the main thread because the web call blocks; the result travels back only through
	 * the message Bundle under the key "xml".
	 */
	Runnable getpeopleRunnable=new Runnable(){
		@Override
		public void run() {
			List<String> parameterNameList = new ArrayList<String>();
			parameterNameList.add("deptid");
			List<String> parameterList = new ArrayList<String>();
			parameterList.add(commbase.deptid);
			String xmlString = commbase.GetWebServiceDate(
					"http://www.webservice.example/",
					"getpaigongpeople",
					parameterNameList,
					parameterList,"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			Message myMessage = getpeopleHandler.obtainMessage();
			Bundle myBundle = new Bundle();
			myBundle.putString("xml",xmlString);
			myMessage.setData(myBundle);
			getpeopleHandler.sendMessage(myMessage);
		}
		
	};
	
	/**
	 * Created while the activity is constructed, so this callback runs on the main thread, where
	 * updating the views and the list is allowed.
	 */
	Handler getpeopleHandler=new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String xmlstringString=msg.getData().getString("xml");
			// On "error" or "nodata" nothing is added, so the recipient dialog later opens with no
			// choices.
			if((xmlstringString.equals("error"))||(xmlstringString.equals("nodata"))){
				
			}else{
				try {
					Document doc = DocumentHelper.parseText(xmlstringString); // 将字符串转为XML
					Element rootElt = doc.getRootElement(); // 获取根节点
					Iterator<?> allsons = rootElt.elementIterator(); // 遍历根节点
					while (allsons.hasNext()) {
						Element	recordEle = (Element) allsons.next();

						// Each child element of the root becomes one item: NAME as the shown text,
						// EMPID as the value.
						MyItem myItem=new MyItem(recordEle.elementTextTrim("NAME"),recordEle.elementTextTrim("EMPID"));
						myitemlist.add(myItem);
					}
				} catch (Exception e) {
					Toast.makeText(LYGLEDIT.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					// Any parse failure closes the screen, since recipients could not be chosen
					// without the list.
					finish();
				}
			}
			return false;
		}
	});
	class setpeoplelistener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Rebuilt on every click, so the dialog shows whatever myitemlist holds at that
			// moment.
			String[] multiChoiceItems =new String[myitemlist.size()];
			final boolean[] defaultSelectedStatus = new boolean[myitemlist.size()];
			for(int h=0;h<myitemlist.size();h++){
				multiChoiceItems[h]=myitemlist.get(h).getText();
				//按完整id比对，避免部分匹配
				if((","+peopleidString+",").indexOf(","+myitemlist.get(h).getValue()+",")<0){
					defaultSelectedStatus[h]=false;
				}else{
					defaultSelectedStatus[h]=true;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(LYGLEDIT.this);
			builder.setTitle("选择接收人");
			builder.setMultiChoiceItems(multiChoiceItems, defaultSelectedStatus,
			        new DialogInterface.OnMultiChoiceClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			    	// The confirm handler reads this same array, so the ticks must be recorded
			    	// here as they change.
			    	defaultSelectedStatus[which] = isChecked;
			    }
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	// Both strings are rebuilt from scratch so that unticked people drop out.
			    	peopleidString="";
			    	peopleString="";
			    	for(int i=0;i<defaultSelectedStatus.length;i++){
			    		if(defaultSelectedStatus[i]==true){
			    			peopleidString=peopleidString+myitemlist.get(i).getValue()+",";
			    			peopleString=peopleString+myitemlist.get(i).getText()+",";
			    		}
			    	}
			    	// Drops the trailing comma left by the loop: ids 5 and 8 build "5,8," and
			    	// become "5,8"; with nothing ticked the button text is reset instead.
			    	if(!peopleString.equals("")){
			    		peopleString=peopleString.substring(0, peopleString.length()-1);
				    	peopleidString=peopleidString.substring(0, peopleidString.length()-1);
				    	peopleButton.setText(peopleString);
			    	}else{
			    		peopleButton.setText("点击设置接收人员");
			    	}
			    }
			});
			builder.show();
		}
	}
	//添加项目
	class addlistener implements OnClickListener{
		@Override
		public void onClick(View v) {
			//获取UI
			contextString=conEditText.getText().toString();
			//比对
			if(contextString.equals("")){
				Toast.makeText(LYGLEDIT.this, "留言内容不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}else if(peopleidString.equals("")){
				Toast.makeText(LYGLEDIT.this, "请设置接收人！", Toast.LENGTH_SHORT).show();
				return;
			}else{
				// Locking the buttons during the request stops a second submission or a recipient
				// change while contextString and peopleidString are being sent.
				peopleButton.setEnabled(false);
				addButton.setEnabled(false);
				myproBar.setVisibility(View.VISIBLE);
				Thread myThread =new Thread(myRunnable);
				myThread.start();
			}
		}
	}
	
	
	/**
	 * Reads contextString and peopleidString from the activity fields, set just before this thread
	 * was started.
	 */
	Runnable myRunnable=new Runnable() {
		@Override
		public void run() {
			List<String> parameterNameList = new ArrayList<String>();
			parameterNameList.add("empid");
			parameterNameList.add("context");
			parameterNameList.add("jieshouren");
			List<String> parameterList = new ArrayList<String>();
			parameterList.add(commbase.empid);
			parameterList.add(contextString);
			parameterList.add(peopleidString);
			String xmlString = commbase.GetWebServiceDate(
					"http://www.webservice.example/",
					"addliuyan",
					parameterNameList,
					parameterList,"http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			Message myMessage = myHandler.obtainMessage();
			Bundle myBundle = new Bundle();
			myBundle.putString("xml",xmlString);
			myMessage.setData(myBundle);
			myHandler.sendMessage(myMessage);
		}
	};
	
	Handler myHandler=new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String xmlstringString=msg.getData().getString("xml");
			// The reply is compared as a plain string: "ok" ends the screen, "error" is reported
			// as a timeout and anything else as a failure.
			if(xmlstringString.equals("ok")){
				Toast.makeText(LYGLEDIT.this, "留言成功！", Toast.LENGTH_SHORT).show();
				LYGLEDIT.this.finish();
			}else if(xmlstringString.equals("error")){
				Toast.makeText(LYGLEDIT.this, "连接超时，请重试！", Toast.LENGTH_SHORT).show();
				peopleButton.setEnabled(true);
				addButton.setEnabled(true);
				myproBar.setVisibility(View.GONE);
			}else{
				Toast.makeText(LYGLEDIT.this, "留言失败，请重试！", Toast.LENGTH_SHORT).show();
				peopleButton.setEnabled(true);
				addButton.setEnabled(true);
				myproBar.setVisibility(View.GONE);
			}
			return false;
		}
	});
}
