/*
 * Searches users by name through a web service and sends a friend request to a chosen result over
 * the chat engine. A search or load-more click starts a thread running myRunnable, which passes
 * the raw reply to myHandler. The handler parses the reply on the UI thread, appends rows to list
 * and refreshes listAdapter. TITLE and TID are shared by the listeners, the worker and the
 * handler: a new search resets TID to "0", and each parsed batch leaves it at its last record's
 * TID for the next load-more request.
 */
package com.renvalix.talk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class AddFriend extends Activity{
	ProgressBar myproBar=null;
	EditText fnameEditText=null;
	Button chaxunButton=null;
	ListView myListView=null;
	Button buttonFooter=null;
	/**
	 * Rows for listAdapter, keyed friednsid, friednsname and friednsschool as bound in onCreate;
	 * only the UI thread changes it.
	 */
	ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	SimpleAdapter listAdapter=null;
	/**
	 * Paging value sent as the tid parameter; for example, a reply whose records carry TID 21, 22
	 * and 23 leaves "23" for the next load-more.
	 */
	String TID="0";
	String TITLE="";
	private ImageButton fhuiButton=null;
	int selectedPosition=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addfriend);
        myproBar=(ProgressBar)this.findViewById(R.id.addfriend_pro_bar);
        fnameEditText=(EditText)this.findViewById(R.id.addfriend_name);
        chaxunButton=(Button)this.findViewById(R.id.addfriend_cxbutton);
        chaxunButton.setOnClickListener(new chaxunlistener());
        myListView=(ListView)this.findViewById(R.id.addfriendlist);
        myListView.setOnCreateContextMenuListener(new listviewupordel());
        fhuiButton=(ImageButton)this.findViewById(R.id.addfriendfanhui);
        fhuiButton.setOnClickListener(new fanhuilistener());
        buttonFooter=new Button(this);
        buttonFooter.setText("加载更多数据");
        buttonFooter.setBackgroundColor(getResources().getColor(android.R.color.white));
        buttonFooter.setOnClickListener(new andmorlistener());
        myListView.addFooterView(buttonFooter);
        listAdapter=new SimpleAdapter(this, list, R.layout.addfriendlists, new String[]{"friednsid","friednsname","friednsschool"}, new int[]{R.id.friednsid,R.id.friednsname,R.id.friednsschool});
        myListView.setAdapter(listAdapter);
    }
    
	class chaxunlistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A new search restarts paging and empties the rows, so the results of two queries
			// never mix.
			TID="0";
			TITLE=fnameEditText.getText().toString();
		    list.clear();
		    listAdapter.notifyDataSetChanged();
		    myproBar.setVisibility(View.VISIBLE);
	        // Both triggers stay disabled until myHandler re-enables them, so only one request
	        // from this screen runs at a time.
	        chaxunButton.setEnabled(false);
	        buttonFooter.setEnabled(false);
	        Thread myThread = new Thread(myRunnable);
	        myThread.start();
		}  
    }
	
	class andmorlistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Keeps TITLE, TID and the current rows, so the next batch is appended below them.
			myproBar.setVisibility(View.VISIBLE);
	        chaxunButton.setEnabled(false);
	        buttonFooter.setEnabled(false);
	        Thread myThread = new Thread(myRunnable);
	        myThread.start();
		}  
    }
	
	Runnable myRunnable = new Runnable(){

		@Override
		public void run() {
			// Runs off the UI thread; names and values are paired by index, title with TITLE and
			// tid with TID.
			List<String>paramename=new ArrayList<String>();
			paramename.add("title");
			paramename.add("tid");
			List<String>paramevalue=new ArrayList<String>();
			paramevalue.add(TITLE);
			paramevalue.add(TID);
			String result=commbase.GetWebServiceDate(
					"http://www.campus-service.example/",
					"liaotianuser",
					paramename,paramevalue,
					"http://"+commbase.gongwenString+"/shouji/SJService.asmx");
			// The reply goes to the UI thread in a Bundle under "xml", since views can't be
			// touched from this thread.
			Message msg=myHandler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putString("xml", result);
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}
    	
    };
    
    /**
     * Created during field setup on the main thread, so it uses the main looper and handleMessage
     * can update views.
     */
    Handler myHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			String result=bundle.getString("xml");
			// Reset before the result is checked, so every outcome, failures included, makes the
			// screen usable again.
			myproBar.setVisibility(View.GONE);
			chaxunButton.setEnabled(true);
			buttonFooter.setEnabled(true);
			// "error" and "nodata" are sentinels; any other reply is parsed as XML with one child
			// element per user under the root.
			if (result.equals("error")) {
				Toast.makeText(AddFriend.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
			}else if(result.equals("nodata")){
				Toast.makeText(AddFriend.this, "未找到", Toast.LENGTH_SHORT).show();
			}else{
				try {
					Document doc=DocumentHelper.parseText(result);
					Element accountEle =doc.getRootElement();
					Iterator<Element> iteuser = accountEle.elementIterator();
					while (iteuser.hasNext()) {
						Element recordEle = iteuser.next();
						HashMap<String, String>map=new HashMap<String, String>();
						map.put("friednsid", recordEle.elementTextTrim("EMPID"));
						map.put("friednsname", recordEle.elementTextTrim("NAME")+" "+recordEle.elementTextTrim("SEX"));
						map.put("friednsschool", recordEle.elementTextTrim("SCHOOLNAME"));
						TID=recordEle.elementTextTrim("TID");
						list.add(map);
					}
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(AddFriend.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	});
	
	class fanhuilistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AddFriend.this.finish();
		}  
    }
	
	class listviewupordel implements View.OnCreateContextMenuListener{
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(1, 0, 0,"添加好友");
		}
    }
	
	@Override  
	public boolean onContextItemSelected(MenuItem menuItem) {
	    AdapterView.AdapterContextMenuInfo menuInfo=(AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
	    selectedPosition=menuInfo.position;
	    HashMap<String, String> map=list.get(selectedPosition);
	    String friendidString=map.get("friednsid");
	    // The request is sent only when the row's id differs from commbase.empid; the user's own
	    // entry just gets a toast.
	    if (!friendidString.equals(commbase.empid)) {
		    ChatApplication app=(ChatApplication) getApplication();
		    // A missing or disconnected engine returns false without sending anything.
		    if (app.getEngine()==null) {
			    Toast.makeText(AddFriend.this,  "服务器未连接", Toast.LENGTH_SHORT).show();
			    return false;
			}else if (!app.getEngine().connected()) {
				Toast.makeText(AddFriend.this,  "服务器未连接", Toast.LENGTH_SHORT).show();
				return false;
			}else{
				app.getEngine().getCustomizeOutter().send(friendidString, 62, (commbase.yhname+" 申请成为你的好友").getBytes());
				Toast.makeText(AddFriend.this,  "好友申请发送成功", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(AddFriend.this,  "不能添加自己为好友", Toast.LENGTH_SHORT).show();
		}
		return super.onContextItemSelected(menuItem);  
	}   
}
