/*
 * Lets the user pick a date and a time, type some content, and submit them with the session ids
 * held in commbase to the web service method addrcap. When the "id" extra is non-empty, it first
 * loads that record through getRCAPbyid to prefill the form. Each network call runs on a new
 * worker thread and posts the raw response string in a Bundle to a Handler, which re-enables the
 * controls and then parses or reports the response on the UI thread. The two picker listeners
 * store their choices in datestring and timeString, and save joins these into datetimeString
 * before sending.
 */
package com.renvalix.zhengwu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class EditRCAP extends Activity {
	
	Button setdateButton=null;
	Button settimeButton=null;
	EditText myconntenEditText=null;
	ProgressBar myproBar=null;
	Button saveButton=null;
	
	/**
	 * Comes from the "id" extra: an empty string means a new entry, and any other value means that
	 * record is loaded and edited. It is also the first addrcap parameter, so adding and editing
	 * go through the same service method.
	 */
	String idString="";
	/**
	 * Built by the save listener as "year-M-d H:m:00" with no zero padding, for example month 3,
	 * day 5, 9:07 gives "…-3-5 9:7:00".
	 */
	String datetimeString="";
	String datestring="";
	String timeString="";
	String neirongString="";
	String telString="";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加到堆栈
		ActivityStackControlUtil.add(EditRCAP.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editrcap);
		//获取ID
		setdateButton=(Button)findViewById(R.id.editrcap_button_setdate);	
		setdateButton.setOnClickListener(new setdatelisterenr());
		settimeButton=(Button)findViewById(R.id.editrcap_button_settime);
		settimeButton.setOnClickListener(new settimelisterenr());
		myconntenEditText=(EditText)findViewById(R.id.editrcap_text_connten);
		myproBar=(ProgressBar)findViewById(R.id.editrcap_pro_bar);
		saveButton=(Button)findViewById(R.id.editrcap_button_save);
		saveButton.setOnClickListener(new savebuttonlistener());
		// The caller must always put an "id" extra in the intent; the empty-string check below
		// selects add mode.
		idString=this.getIntent().getExtras().getString("id");
		
		if(!idString.equals("")){
			//进度条显示，按钮暂不可用
			myproBar.setVisibility(View.VISIBLE);
			myconntenEditText.setEnabled(false);
			saveButton.setEnabled(false);
			setdateButton.setEnabled(false);
			settimeButton.setEnabled(false);
			Thread xiuThread=new Thread(getoneRunnable);
			xiuThread.start();
		}
		
	}
	//保存信息
	class savebuttonlistener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// 判断日期
			if(datestring.equals("")){
				Toast.makeText(EditRCAP.this, "请设置日期", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// 判断时间
			if(timeString.equals("")){
				Toast.makeText(EditRCAP.this, "请设置时间", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//合计日期时间
			datetimeString=datestring+" "+timeString;
			//判断内容
			neirongString=myconntenEditText.getText().toString();
			if(neirongString.equals("")){
				Toast.makeText(EditRCAP.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			//进度条显示，按钮暂不可用
			myproBar.setVisibility(View.VISIBLE);
			myconntenEditText.setEnabled(false);
			saveButton.setEnabled(false);
			setdateButton.setEnabled(false);
			settimeButton.setEnabled(false);
			
			Thread myThread=new Thread(myRunnable);
			myThread.start();
		}
		
	}
	//获取要修改的数据
	Runnable getoneRunnable=new Runnable() {

		@Override
		public void run() {
			// parName and parValue are parallel lists, so each value must be added in the same
			// position as its name.
			List<String> parName=new ArrayList<String>();
			String namespace="http://www.service.example/";
			String methodName="getRCAPbyid";
			// 参数设置
			parName.add("id");

			List<String> parValue=new ArrayList<String>();
			parValue.add(idString);

			//接口名称
			String serviceURL="http://"+commbase.jiekouipString+"/shouji/SJService.asmx";
			// 调用方法
			String oneString=commbase.GetWebServiceDate(namespace,methodName,parName,parValue,serviceURL);

			// The message is sent from the worker thread but handled on the thread that created
			// getoneHandler, which is the UI thread, so touching views there is allowed.
			Message myMessage=getoneHandler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putString("xml", oneString);
			myMessage.setData(bundle);
			//传送数据到线程
			getoneHandler.sendMessage(myMessage);
		}
		
	};
	//修改数据请求发过来的信息处理
	Handler getoneHandler=new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msgoneMessage) {
			String xmlString=msgoneMessage.getData().getString("xml");
			//进度条隐藏，按钮可用
			myproBar.setVisibility(View.GONE);
			myconntenEditText.setEnabled(true);
			saveButton.setEnabled(true);
			setdateButton.setEnabled(true);
			settimeButton.setEnabled(true);
			// "error" and "nodata" are handled as status markers rather than XML; with either one
			// the edit cannot go on, so the activity closes itself.
			if(xmlString.equals("error")){
				Toast.makeText(EditRCAP.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				//修改时 读取超时 自动关闭修改窗口
				finish();
			}else if(xmlString.equals("nodata")){
				Toast.makeText(EditRCAP.this, "请确认数据没有被删除！", Toast.LENGTH_SHORT).show();
				//修改时 没有获取到数据 自动关闭修改窗口
				finish();
			}else{
				try {
					//字符穿解析成xml
					Document xmlmessDocument=DocumentHelper.parseText(xmlString);
					//获取根节点
					Element xmlRoot=xmlmessDocument.getRootElement();
					// Each child element overwrites the same fields, so if there are several, the
					// last one wins.
					Iterator<Element> it =xmlRoot.elementIterator();
					while(it.hasNext()){
						
						Element xmlele=it.next();
						datetimeString=xmlele.elementTextTrim("IMPLEMENTTIME_DATETIME");
						neirongString=xmlele.elementTextTrim("CONTENT_NVARCHAR");
						telString=xmlele.elementTextTrim("TEL");
						myconntenEditText.setText(neirongString);
						// The service time carries seconds, which are dropped. For example
						// "…-03-05 09:07:30" becomes datestring "…-3-5" and timeString "9:7:00",
						// the same shape the pickers write, so the button listeners can split them
						// back into parts.
						SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date mydateDate=sdf.parse(datetimeString); 
						Calendar c = Calendar.getInstance();
						c.setTime(mydateDate);
						datestring=c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH);
						timeString=c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+":00";
						
						setdateButton.setText(datestring);
						settimeButton.setText(timeString);
					}
				} catch (Exception e) {
					Toast.makeText(EditRCAP.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					//解析数据错误 自动关闭修改窗口
					finish();
				}
			}

			// Returning false lets the Handler's own handleMessage run as well; it is not
			// overridden here.
			return false;
		}
	});
	//添加和修改的信息发送
	Runnable myRunnable=new Runnable() {

		@Override
		public void run() {	
			// 添加类型
			List<String> parName=new ArrayList<String>();
			String namespace = "http://www.service.example/";
			String methodName = "addrcap";
			// 参数设置
			parName.add("id");
			parName.add("loginid");
			parName.add("empid");
			parName.add("deptid");
			parName.add("username");
			parName.add("fsdatetime");
			parName.add("neirong");
			
			List<String> parValue=new ArrayList<String>();
			// An empty idString asks the service to add a record and a non-empty one asks it to
			// update, which is why myHandler accepts either success text.
			parValue.add(idString);
			parValue.add(commbase.loginid);
			parValue.add(commbase.empid);
			parValue.add(commbase.deptid);
			parValue.add(commbase.yhname);
			parValue.add(datetimeString);
			parValue.add(neirongString);
			
			//接口名称
			String serviceURL="http://"+commbase.jiekouipString+"/shouji/SJService.asmx";
			// 调用方法
			String result = commbase.GetWebServiceDate(namespace, methodName,parName,parValue,serviceURL);

			Message myMessage=myHandler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putString("xml", result);
			myMessage.setData(bundle);
			myHandler.sendMessage(myMessage);
		}
	};

	//信息发送过来的处理
	Handler myHandler=new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msgMessage) {
			// The service reply is shown to the user word for word as the toast text.
			String resultString=msgMessage.getData().getString("xml");
			//进度条隐藏，按钮可用
			myproBar.setVisibility(View.GONE);
			myconntenEditText.setEnabled(true);
			saveButton.setEnabled(true);
			setdateButton.setEnabled(true);
			settimeButton.setEnabled(true);
			Toast.makeText(EditRCAP.this, resultString, Toast.LENGTH_SHORT).show();
			// Only the two success replies close the screen; any other reply, "error" included,
			// leaves the form filled in and enabled so the user can retry.
			if(resultString.equals("添加成功")||resultString.equals("修改成功")){
				finish();
			}
			return false;
		}
	});
	
	class setdatelisterenr implements OnClickListener{

		@SuppressLint("NewApi")
		public void onClick(View v) {
			Bundle bundle=new Bundle();

			// While the button still shows its placeholder label, the dialog opens on today's
			// date. Otherwise the "year-M-d" text written by onDateSet or by the load handler is
			// split apart, and 1 is subtracted from the month because Calendar and DatePicker
			// count months from zero: "3" becomes 2.
			if(setdateButton.getText().toString().equals("点击设置日期")){
				Calendar c = Calendar.getInstance();	
				bundle.putInt("year",c.get(Calendar.YEAR));
				bundle.putInt("month",c.get(Calendar.MONTH));
				bundle.putInt("day",c.get(Calendar.DAY_OF_MONTH));		
			}else{
				String dateText=setdateButton.getText().toString();
				int yearint=Integer.parseInt(dateText.split("-")[0]);
				int monthint=Integer.parseInt(dateText.split("-")[1])-1;
				int dayint=Integer.parseInt(dateText.split("-")[2]);
				bundle.putInt("year",yearint);
				bundle.putInt("month",monthint);
				bundle.putInt("day",dayint);
			}
			
			// Dialog id 1 is routed to the date branch of onCreateDialog, with the bundle carrying
			// its start values.
			showDialog(1,bundle);
		}
		
	}
	class settimelisterenr implements OnClickListener{

		@SuppressLint("NewApi")
		public void onClick(View v) {
			Bundle bundle=new Bundle();
			// Works like the date button: with the placeholder label it starts at the current hour
			// and minute, and otherwise it parses the "H:m:00" text and ignores the seconds part.
			if(settimeButton.getText().toString().equals("点击设置时间")){
				Calendar c = Calendar.getInstance();
				bundle.putInt("hour",c.get(Calendar.HOUR_OF_DAY));   
				bundle.putInt("fen",c.get(Calendar.MINUTE));
			}else{
				String timeText=settimeButton.getText().toString();
				int hourint=Integer.parseInt(timeText.split(":")[0]);
				int fenint=Integer.parseInt(timeText.split(":")[1]);
				bundle.putInt("hour",hourint);
				bundle.putInt("fen",fenint);
			}
			showDialog(2,bundle);
		}
		
	}
	// 创建日期和时间对话框
	protected Dialog onCreateDialog(int id,Bundle bundle) {
		DatePickerDialog myDatePickerDialog=null;
		switch(id){
		case 1:
			int yearint=bundle.getInt("year");
			int monthint=bundle.getInt("month");
			int dayint=bundle.getInt("day");
			myDatePickerDialog=new DatePickerDialog(this,onDateSetListener, yearint, monthint,dayint);
			break;
		case 2:
			TimePickerDialog myTimePickerDialog=null;
			int hourint=bundle.getInt("hour");
			int fenint=bundle.getInt("fen");
			myTimePickerDialog=new TimePickerDialog(this, onTimeSetListener, hourint, fenint, true);
			return myTimePickerDialog;
		}
		
		return myDatePickerDialog;
	}
	//关闭时从堆栈中移除
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate so that the shared stack does not keep a destroyed
		// activity.
		ActivityStackControlUtil.remove(EditRCAP.this);
	}
	
	OnDateSetListener onDateSetListener = new OnDateSetListener() {  
        public void onDateSet(DatePicker view, int year, int monthOfYear,  
                int dayOfMonth) {  
        	//保存所选日期并显示在按钮上
            datestring=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
            setdateButton.setText(datestring);         
        }  
    };
    
    OnTimeSetListener onTimeSetListener=new OnTimeSetListener() {
		
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			//保存所选时间并显示在按钮上
            timeString=hourOfDay+":"+minute+":00"; 
            settimeButton.setText(timeString);
		}
	};
}
