/*
 * Provides an Android form for creating or editing one task record that is loaded from and saved
 * to a web service through commbase.GetWebServiceDate. onCreate sets up the widgets and starts a
 * background thread that loads the department's selectable people into myitemlist. When the
 * incoming id is non-empty, it also starts a second thread that loads the record and fills the
 * widgets. Each worker thread passes the service reply as a string under the key "xml" to a
 * Handler built as a field, so its callback runs on the main thread and can touch the UI. The save
 * listener validates the form and copies widget text into the String fields, which a third thread
 * then sends to the service.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.MyItem;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The date and people buttons double as display fields, and the literal text 点击设置 in them is
 * treated as "not set" by the date listeners, the people dialog and the save validation.
 */
public class PGGLEdit extends Activity {
	//定义界面组件对象
	EditText titleEditText=null;
	Button btimeEditText=null;
	Button etimeEditText=null;
	EditText contentEditText=null;
	Button peopleEditText=null;
	EditText gszpEditText=null;
	EditText wdpjEditText=null;
	Spinner stateSpinner=null;
	Button overtimeEditText=null;
	Button saveButton=null;
	
	ProgressBar myproBar=null;
	
	/**
	 * An empty id means a new record; it is still sent unchanged as the first save value.
	 */
	String idString="";
	String titleString="";
	String btimeString="";
	String etimeString="";
	String contentString="";
	String peopleString="";//选择了人员后返回的名字串
	String peopleidString="";//选择了人员后返回的ID串
	String gszpString="";
	String wdpjString="";
	String stateString="";
	String overtimeString="";
	String fujianString="";//辅助变量，用于保存修改前的附件文件名。
	/**
	 * Filled asynchronously by getpeopleHandler, each item holding a name as text and an ID as
	 * value; if the people dialog opens before that reply arrives, it lists nobody.
	 */
	List<MyItem> myitemlist=new ArrayList<MyItem>();
	
	/* 
     * 第一步
     * 初始化界面组件
     */
	private void chushijiemian(){
		// These lookups and the listener wiring below need setContentView to have run first, and
		// each cast must match the widget type in the pggledit layout.
		titleEditText=(EditText)findViewById(R.id.pggledit_edit_title);
		btimeEditText=(Button)findViewById(R.id.pggledit_button_btime);
		etimeEditText=(Button)findViewById(R.id.pggledit_button_etime);
		contentEditText=(EditText)findViewById(R.id.pggledit_edit_content);
		peopleEditText=(Button)findViewById(R.id.pggledit_button_people);
		gszpEditText=(EditText)findViewById(R.id.pggledit_edit_gszp);
		wdpjEditText=(EditText)findViewById(R.id.pggledit_edit_wdpj);
		stateSpinner=(Spinner)findViewById(R.id.pggledit_spinner_state);
		overtimeEditText=(Button)findViewById(R.id.pggledit_button_wcsj);
		saveButton=(Button)findViewById(R.id.pggledit_button_save);
		//进度条控件
		myproBar=(ProgressBar)findViewById(R.id.pggledit_pro_bar);
		
		
		
		//选择是否完成状态
		List<MyItem> stateList=new ArrayList<MyItem>();
		// Save sends the item's value, not its label, and getHandler relies on 已完成 sitting at
		// position 1 when it calls setSelection(1).
		MyItem myitem1=new MyItem("未完成","0");
		MyItem myitem2=new MyItem("已完成","1");
		stateList.add(myitem1);
		stateList.add(myitem2);
		ArrayAdapter<MyItem>  typeadapter=new ArrayAdapter<MyItem>(this,android.R.layout.simple_spinner_item,stateList);
		stateSpinner.setAdapter(typeadapter);
		
		
		//－－－－－定义监听器－－－－－－－－	
	    btimeEditText.setOnClickListener(new setbtimelistener()); 
	    etimeEditText.setOnClickListener(new setetimelistener()); 
	    overtimeEditText.setOnClickListener(new setovertimelistener()); 
	    saveButton.setOnClickListener(new savebuttonlistener());
	    peopleEditText.setOnClickListener(new setpeoplelistener());
	    
	    
		
	}
	
	//定义日期选择器监听器
	DatePickerDialog.OnDateSetListener onDateSetListener1=new DatePickerDialog.OnDateSetListener(){
        // Writes year-month-day without zero padding, so year y, month index 2, day 5 becomes
        // y-3-5; the click listeners split this text on "-" to reopen the picker, and save appends
        // a time to it.
        public void onDateSet(DatePicker datePicker,int year,int month,int dayOfMonth) {
        	//把选择的日期显示到按钮上
        	btimeEditText.setText(new StringBuilder().append(year).append("-").append(month+1).append("-").append(dayOfMonth).toString());
        	
        }
    };	
    /**
     * Same format as onDateSetListener1, written to the end-date button.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener2=new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker datePicker,int year,int month,int dayOfMonth) {
        	//把选择的日期显示到按钮上
        	etimeEditText.setText(new StringBuilder().append(year).append("-").append(month+1).append("-").append(dayOfMonth).toString());
        	
        }
    };	
    
    /**
     * Same format again, written to the completion-date button, whose text is only sent when the
     * state value is 1.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener3=new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker datePicker,int year,int month,int dayOfMonth) {
        	//把选择的日期显示到按钮上
        	overtimeEditText.setText(new StringBuilder().append(year).append("-").append(month+1).append("-").append(dayOfMonth).toString());
        	
        }
    };	
	
	//定义设置日期的按钮监听器
	class setbtimelistener implements View.OnClickListener{
		@Override
		public void onClick(View v) {		
			//注意这里获取当前的页面的时间，然后把给定的值放过去，之后就会自动切换到对应的日期
		    Bundle bundle=new Bundle();	    
			// Any text other than the placeholder is expected in the y-m-d form written by the
			// date listeners or getHandler, since it is split on "-" and each part parsed as an
			// int.
			if(btimeEditText.getText().toString().equals("点击设置")){
				//获取当前的年月日
				Calendar c=Calendar.getInstance();
				bundle.putInt("year", c.get(Calendar.YEAR));
				bundle.putInt("month", c.get(Calendar.MONTH));
				bundle.putInt("day", c.get(Calendar.DAY_OF_MONTH));
			}
			else{		
				// For button text y-3-5 the bundle gets year y, month 2 and day 5.
				bundle.putInt("year", Integer.parseInt(btimeEditText.getText().toString().split("-")[0]));
				bundle.putInt("month", Integer.parseInt(btimeEditText.getText().toString().split("-")[1])-1);//注意这里减一是因为日历控件比较奇葩，他的月份是从0-11的，所以实际上是要减一才是心中想要的月份
				bundle.putInt("day", Integer.parseInt(btimeEditText.getText().toString().split("-")[2]));
			}
			//注意这个值与下面OnCreateDialog方法中的case对应
		    showDialog(1,bundle);		      
		}		
	}
	
	/**
	 * Same as setbtimelistener but reads the end-date button and opens dialog 2.
	 */
	class setetimelistener implements View.OnClickListener{
		@Override
		public void onClick(View v) {		
			//注意这里获取当前的页面的时间，然后把给定的值放过去，之后就会自动切换到对应的日期
		    Bundle bundle=new Bundle();	    
			if(etimeEditText.getText().toString().equals("点击设置")){
				//获取当前的年月日
				Calendar c=Calendar.getInstance();
				bundle.putInt("year", c.get(Calendar.YEAR));
				bundle.putInt("month", c.get(Calendar.MONTH));
				bundle.putInt("day", c.get(Calendar.DAY_OF_MONTH));
			}
			else{		
				bundle.putInt("year", Integer.parseInt(etimeEditText.getText().toString().split("-")[0]));
				bundle.putInt("month", Integer.parseInt(etimeEditText.getText().toString().split("-")[1])-1);//注意这里减一是因为日历控件比较奇葩，他的月份是从0-11的，所以实际上是要减一才是心中想要的月份
				bundle.putInt("day", Integer.parseInt(etimeEditText.getText().toString().split("-")[2]));
			}
			//注意这个值与下面OnCreateDialog方法中的case对应
		    showDialog(2,bundle);		      
		}		
	}
	
	/**
	 * Same as setbtimelistener but reads the completion-date button and opens dialog 3.
	 */
	class setovertimelistener implements View.OnClickListener{
		@Override
		public void onClick(View v) {		
			//注意这里获取当前的页面的时间，然后把给定的值放过去，之后就会自动切换到对应的日期
		    Bundle bundle=new Bundle();	    
			if(overtimeEditText.getText().toString().equals("点击设置")){
				//获取当前的年月日
				Calendar c=Calendar.getInstance();
				bundle.putInt("year", c.get(Calendar.YEAR));
				bundle.putInt("month", c.get(Calendar.MONTH));
				bundle.putInt("day", c.get(Calendar.DAY_OF_MONTH));
			}
			else{		
				bundle.putInt("year", Integer.parseInt(overtimeEditText.getText().toString().split("-")[0]));
				bundle.putInt("month", Integer.parseInt(overtimeEditText.getText().toString().split("-")[1])-1);//注意这里减一是因为日历控件比较奇葩，他的月份是从0-11的，所以实际上是要减一才是心中想要的月份
				bundle.putInt("day", Integer.parseInt(overtimeEditText.getText().toString().split("-")[2]));
			}
			//注意这个值与下面OnCreateDialog方法中的case对应
		    showDialog(3,bundle);		      
		}		
	}

	//覆盖父类的ONCreateDialog方法，用于产生日历dialog
    @Override
    protected Dialog onCreateDialog(int id,Bundle args) {    
		// args is the bundle passed to showDialog; getInt returns 0 for a key that was not put.
		int year=args.getInt("year");
		int month=args.getInt("month");
		int day=args.getInt("day");
		Dialog datepicker=null;
		// Each id pairs the listener for the button that opened it, matching the ids 1 to 3 used
		// by the click listeners; any other id returns null.
		switch(id){
        case 1:
                datepicker=new DatePickerDialog(this,onDateSetListener1,year,month,day);
                //注意最后这三个数字的意义，他代表默认显示的当前年，月，日。月份提示他的月份真是值减去一，比如显示0代表1月
                break;
        case 2:
        	    datepicker=new DatePickerDialog(this,onDateSetListener2,year,month,day);
                break;          
        case 3:
    	        datepicker=new DatePickerDialog(this,onDateSetListener3,year,month,day);
                break;          
        }
        return datepicker;
    }   
	
	//选择参加人员
	class setpeoplelistener implements  View.OnClickListener{
		@Override
		public void onClick(View v){		
			//生成一个多选列表
			final String[] multiChoiceItems = new String[myitemlist.size()];
			final boolean[] defaultSelectedStatus = new boolean[myitemlist.size()];	
			//将人员名字放到数组中，已选人员默认勾选
			for(int i=0;i<myitemlist.size();i++){
				multiChoiceItems[i] =myitemlist.get(i).getText();
				// peopleidString is a comma-joined list of IDs, so a person starts checked when
				// their ID is one of its items.
				if((","+peopleidString+",").indexOf(","+myitemlist.get(i).getValue()+",")<0){
					// Wrapping both sides in commas avoids partial matches: for peopleidString
					// 3,12 the searched text is ,3,12, which contains ,12, but not ,1, or ,2,.
					defaultSelectedStatus[i] =false;
				}
				else{
					defaultSelectedStatus[i] =true;
				}
			}
			//生成对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(PGGLEdit.this);
			//设置对话框的标题
			builder.setTitle("自我评价");
			//设置给对话框添加多选列表
			builder.setMultiChoiceItems(multiChoiceItems, defaultSelectedStatus,new DialogInterface.OnMultiChoiceClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which,boolean isChecked) {
					// The builder holds this same array, so these updates are what the positive
					// button reads; closing the dialog any other way leaves peopleidString and the
					// button text unchanged.
					defaultSelectedStatus[which] = isChecked;					
				}
			});
			//为对话框添加确定按钮
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Both strings are rebuilt in list order with a comma after each checked item,
					// then the trailing comma is cut, so checked IDs 3 and 12 give 3,12, and then
					// 3,12.
					peopleidString="";
					peopleString="";
					for(int i=0;i<defaultSelectedStatus.length;i++){
						if(defaultSelectedStatus[i]){
							peopleidString=peopleidString+myitemlist.get(i).getValue()+",";
							peopleString=peopleString+myitemlist.get(i).getText()+",";
						}
					}
					// Each checked item appends to both strings, so they are empty or non-empty
					// together and one test decides both trims.
					if(!peopleString.equals("")){
						peopleString=peopleString.substring(0,peopleString.length()-1);
						peopleidString=peopleidString.substring(0,peopleidString.length()-1);
						peopleEditText.setText(peopleString);//注意这里ID号没有显示出来
					}
					else{
						// The placeholder leaves peopleidString empty, which the save listener
						// rejects.
						peopleEditText.setText("点击设置");
					}
				};
			  }
			);//注意在这里没有定义对话框的取消按钮
			//生成一个对话框
			builder.show(); 
		}
	}
	
	
	//编辑页面加载成功
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//################两个黄金动作######################
	    //第一：把当前的活动窗口添加到管理器中
	    ActivityStackControlUtil.add(this);
		//第二：去掉系统默认头部
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
	 	/* 修改当前的view的布局 */
        PGGLEdit.this.setContentView(R.layout.pggledit);
        
        //调用方法初始化界面各组件 
  		chushijiemian();
  		
  		// The gszp field is display-only here, but its text is still copied into gszpString on
  		// save.
  		gszpEditText.setEnabled(false);
  		
  		//获得上个页面传来的数据id
  		idString=this.getIntent().getExtras().getString("id");
  		
  		//生成一个子线程，按用户部门获取该部门的所有人员，供选择人员时显示列表
  		Thread getpeopleThread=new Thread(getpeopleRunnable);
  		// Runs for both new and existing records, in parallel with getRunnable; the two replies
  		// can arrive in either order since they update different state.
  		getpeopleThread.start();
  		
  		
  		// In add mode the evaluation, state and completion widgets are hidden, so save sends the
  		// spinner's default value from position 0 and an empty completion time.
  		if(idString.equals("")){
  			//如果该字符串为空说明这是一个新的添加的所以隐藏一些不该显示的控件
  			((TextView)findViewById(R.id.pggledit_text0)).setVisibility(View.GONE);
  			((TextView)findViewById(R.id.pggledit_text1)).setVisibility(View.GONE);
  			((TextView)findViewById(R.id.pggledit_text2)).setVisibility(View.GONE);
  			((TextView)findViewById(R.id.pggledit_text3)).setVisibility(View.GONE);
  			wdpjEditText.setVisibility(View.GONE);
  			stateSpinner.setVisibility(View.GONE);
  			overtimeEditText.setVisibility(View.GONE);
  			gszpEditText.setVisibility(View.GONE);
  			
  			
  		}
  		else{//如果是一个修改那么就要获取显示好相应的数据以便编辑操作
  			// Save stays disabled until getHandler runs, so the form cannot be submitted before
  			// the record's fields, including fujianString, are filled in.
  			myproBar.setVisibility(View.VISIBLE);
  			saveButton.setEnabled(false);
  			//生成子线程来获取数据
  			Thread geThread=new Thread(getRunnable);
  			geThread.start();
  			
  		}
  		
	}
	
	//子线程获取本部门可选人员列表
    Runnable getpeopleRunnable=new Runnable(){
		@Override
		public void run() {
			List<String> keyList=new ArrayList<String>();
			keyList.add("deptid");
			List<String> valueList=new ArrayList<String>();
			valueList.add(commbase.deptid);
			// Keys and values are passed as parallel lists in matching order; the reply is either
			// a marker string tested by the handler or XML with one child element per person.
			String xmlString=commbase.GetWebServiceDate("http://service.example/", "getpaigongpeople", keyList, valueList, "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
     	    Message  message=getpeopleHandler.obtainMessage();
    	    Bundle bundle=new Bundle();
    	    bundle.putString("xml", xmlString);
    	    message.setData(bundle);
    	    getpeopleHandler.sendMessage(message);
		}
    };	
	
	
    Handler getpeopleHandler=new Handler(new  Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg){
			String xmlString=msg.getData().getString("xml");
			// Both markers leave myitemlist empty without any message, so the people dialog later
			// opens with no choices.
			if(xmlString.equals("error")||xmlString.equals("nodata")){
				
			}
			else{//正常情况开始解析数据
				try{
					Document document = DocumentHelper.parseText(xmlString);
					Element root = document.getRootElement();
					for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {
						Element element = it.next();
						// Each child of the root becomes one MyItem, with NAME as the shown text
						// and EMPID as the value matched against peopleidString.
						MyItem myItem=new MyItem(element.elementTextTrim("NAME"),element.elementTextTrim("EMPID"));
						myitemlist.add(myItem); 														
					}					
				}
				catch (Exception e){
				    // A parse failure closes the whole form, even in edit mode.
				    Toast.makeText(PGGLEdit.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
				    PGGLEdit.this.finish();
				}
			}
			// Returning false lets Handler fall through to its own handleMessage, which does
			// nothing because Handler is not subclassed here.
			return false;
		}	
	});
    
    //生成一个子线程，获取指定id的申请信息
    Runnable getRunnable=new Runnable(){
		@Override
		public void run() {
			List<String> keyList=new ArrayList<String>();
			keyList.add("id");
			List<String> valueList=new ArrayList<String>();
			valueList.add(idString);
			String xmlString=commbase.GetWebServiceDate("http://service.example/", "getpaigongbyid", keyList, valueList, "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
     	    Message  message=getHandler.obtainMessage();
    	    Bundle bundle=new Bundle();
    	    bundle.putString("xml", xmlString);
    	    message.setData(bundle);
    	    getHandler.sendMessage(message);
		}
    };	
	//主线程开始处理接收到的数据
    Handler getHandler=new Handler(new  Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg){
			String xmlString=msg.getData().getString("xml");
			// The progress bar and save button are restored before the reply is checked, and the
			// failure branches then finish the activity.
			myproBar.setVisibility(View.GONE);
			saveButton.setEnabled(true);
			
			if(xmlString.equals("error")){
				Toast.makeText(PGGLEdit.this, "连接超时，请稍后重试", Toast.LENGTH_SHORT).show();
				PGGLEdit.this.finish();
			}
			else if(xmlString.equals("nodata")){
				Toast.makeText(PGGLEdit.this, "请确认该条记录是否被删除", Toast.LENGTH_SHORT).show();
				PGGLEdit.this.finish();
			}
			else{//正常情况开始解析数据
				try{
				Document document = DocumentHelper.parseText(xmlString);
				Element root = document.getRootElement();
				// Every child writes into the same widgets, so with several children the last
				// one's values remain.
				for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {
					Element element = it.next();
					titleEditText.setText(element.elementTextTrim("TASKTITLE_NVARCHAR"));
					// Only the text before the first space is kept, leaving the y-m-d part that
					// the date listeners can split on "-".
					btimeEditText.setText(element.elementTextTrim("TASKBEGINTIME_DATETIME").split(" ")[0]);
					etimeEditText.setText(element.elementTextTrim("TASKENDTIME_DATETIME").split(" ")[0]);
					contentEditText.setText(element.elementTextTrim("TASKCONTENT_NVARCHAR"));
					// Any other state value leaves the spinner at position 0.
					if(element.elementTextTrim("TASKSTATE_INT").equals("1")){
						//工作已完成
						stateSpinner.setSelection(1);
					}
					peopleEditText.setText(element.elementTextTrim("RECEIVEEMPNAME_NVARCHAR"));
					// This must be set together with the button text, because save validates
					// peopleidString rather than the visible names, and the people dialog uses it
					// to pre-check items.
					peopleidString=element.elementTextTrim("RECEIVEEMPID_NVARCHAR");
					
					gszpEditText.setText(element.elementTextTrim("RECEIVEEVALUATE"));
					wdpjEditText.setText(element.elementTextTrim("TASKEVALUATECONTENT_NVARCHAR"));
					// An empty FINISHDATE becomes the placeholder, so the completion listener
					// opens on today instead of parsing an empty string.
					if(element.elementTextTrim("FINISHDATE").equals("")){
						overtimeEditText.setText("点击设置");
					}
					else{
						overtimeEditText.setText(element.elementTextTrim("FINISHDATE"));
					}
					// Not shown anywhere; it is kept so that save sends the existing attachment
					// name back.
					fujianString=element.elementTextTrim("TASKANNEX_NVARCHAR");
				}				
				}
				catch (Exception e){
				    Toast.makeText(PGGLEdit.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
				    PGGLEdit.this.finish();
				}
			}
			return false;
		}	
	});
    
    
    //定义好保存按钮的监听器
    class savebuttonlistener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Checks run in the order title, begin date, end date, content, people, completion
			// time; the first failure shows a toast, focuses that widget and stops, leaving any
			// fields already copied set.
			titleString=titleEditText.getText().toString();
			//检查数据格式规范性
			if(titleString.equals("")){
				
				titleEditText.requestFocus();
				Toast.makeText(PGGLEdit.this, "标题不能为空", Toast.LENGTH_SHORT).show();
			}
			else{//处理开始时间
				   if(btimeEditText.getText().toString().equals("点击设置")){
					   Toast.makeText(PGGLEdit.this, "请设置开始时间", Toast.LENGTH_SHORT).show();
					   btimeEditText.requestFocus();
				   }
				   else{
					   // The begin date is widened to the start of its day and the end date to its
					   // last second, so y-3-5 becomes y-3-5 00:00:00 and y-3-6 becomes y-3-6
					   // 23:59:59.
					   btimeString=btimeEditText.getText().toString()+" 00:00:00";
				       if(etimeEditText.getText().toString().equals("点击设置")){
				    	    Toast.makeText(PGGLEdit.this, "请设置结束时间", Toast.LENGTH_SHORT).show();
				    	    etimeEditText.requestFocus();
				       }
				       else{
				    	   etimeString=etimeEditText.getText().toString()+" 23:59:59";
				    	   contentString=contentEditText.getText().toString();
				    	   if(contentString.equals("")){
				    		   Toast.makeText(PGGLEdit.this, "请设置任务内容", Toast.LENGTH_SHORT).show();
				    		   contentEditText.requestFocus();
				    	   }
				    	   else{
				    		   //检测参加人员是不是有
				    		   peopleString=peopleEditText.getText().toString();
				    		   // The ID string is tested because the button shows names or the
				    		   // placeholder.
				    		   if(peopleidString.equals("")){
				    			   Toast.makeText(PGGLEdit.this, "请设置任务人员", Toast.LENGTH_SHORT).show();
				    			   peopleEditText.requestFocus();
				    		   }
				    		   else{
				    			   gszpString=gszpEditText.getText().toString();
				    			   wdpjString=wdpjEditText.getText().toString();
				    			   // The cast holds because every spinner item is a MyItem added
				    			   // in chushijiemian.
				    			   stateString=((MyItem)stateSpinner.getSelectedItem()).getValue();
				    			   overtimeString=overtimeEditText.getText().toString();
				    			   // A completion time is required only for state 1; any other
				    			   // state sends an empty completion time even if a date was
				    			   // picked.
				    			   if(stateString.equals("1")){
				    				   //如果是已完成状态，那么就检查下完成时间是否有设置
				    				   if(overtimeString.equals("点击设置")){
				    					   Toast.makeText(PGGLEdit.this, "请设置完成时间", Toast.LENGTH_SHORT).show();
				    					   overtimeEditText.requestFocus();
				    					   // This return is needed because the check sits inside
				    					   // the innermost branch; without it the save thread
				    					   // would still start.
				    					   return;
				    				   }
				    			   }
				    			   else{
				    				   overtimeString="";
				    			   }

			    				   // Disabling save before the thread starts stops a second tap
			    				   // from launching a second save.
			    				   saveButton.setEnabled(false);
			    				   myproBar.setVisibility(View.VISIBLE);
				    			   Thread saveThread=new Thread(saveRunnable);  
				    			   saveThread.start();
				    		   }
				    	   }
				       }
				   }
			 }		
		}  	
    }
    //生成线程执行保存数据
    Runnable saveRunnable=new Runnable(){
    	@Override
    	public void run(){
    		// Keys and values are added in matching order, 15 of each, so adding a field means
    		// adding to both lists at the same position; the values are read here on the worker
    		// thread from fields written on the main thread.
    		List<String> keyList=new ArrayList<String>();
    		keyList.add("id");
    		keyList.add("btime");
    		keyList.add("etime");
    		keyList.add("title");
    		keyList.add("content");
    		keyList.add("cdeptid");
    		keyList.add("cempid");
    		keyList.add("cempname");
    		keyList.add("state");
    		keyList.add("gszp");
    		keyList.add("wdpj");
    		keyList.add("rempid");
    		keyList.add("rempname");
    		keyList.add("wctime");
    		keyList.add("fujian");
    		List<String> valueList=new ArrayList<String>();
    		valueList.add(idString);
    		valueList.add(btimeString);
    		valueList.add(etimeString);
    		valueList.add(titleString);
    		valueList.add(contentString);
    		// The creator department, ID and name come from static fields of commbase rather than
    		// from the form.
    		valueList.add(commbase.deptid);
    		valueList.add(commbase.empid);
    		valueList.add(commbase.yhname);
    		valueList.add(stateString);
    		valueList.add(gszpString);
    		valueList.add(wdpjString);
    		valueList.add(peopleidString);
    		valueList.add(peopleString);
    		valueList.add(overtimeString);
    		valueList.add(fujianString);
    		String xmlString=commbase.GetWebServiceDate("http://service.example/", "addordeitpaigong", keyList, valueList, "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
    		Message  message=saveHandler.obtainMessage();
    		Bundle bundle=new Bundle();
    		bundle.putString("xml", xmlString);
    		message.setData(bundle);
    		saveHandler.sendMessage(message);
    	}
    };
    
    Handler saveHandler=new Handler(new  Handler.Callback() {
    	@Override
    	public boolean handleMessage(Message msg){
    		String xmlString=msg.getData().getString("xml");
    		// Only "ok" and "nook" close the form; any other reply re-enables save so the user can
    		// retry with the same field values.
    		if(xmlString.equals("ok")){
    			Toast.makeText(PGGLEdit.this, "保存成功", Toast.LENGTH_SHORT).show();
    			PGGLEdit.this.finish();
    		}
    		else if(xmlString.equals("nook")){
    			Toast.makeText(PGGLEdit.this, "保存失败", Toast.LENGTH_SHORT).show();
    			PGGLEdit.this.finish();
    		}
    		else{
    			Toast.makeText(PGGLEdit.this, "连接超时请重试", Toast.LENGTH_SHORT).show();
    			//允许用户重试保存
    			saveButton.setEnabled(true);
    			myproBar.setVisibility(View.GONE);
    		}
    		return false;
    	}	
    });
	
	
	//删除当前的窗口
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with ActivityStackControlUtil.add in onCreate so the manager drops this activity
		// once it is destroyed.
		ActivityStackControlUtil.remove(this);
	}
}
