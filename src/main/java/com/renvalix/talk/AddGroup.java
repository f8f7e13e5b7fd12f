/*
 * Searches groups by name through a web service and sends a join request for a chosen group over
 * the chat engine. It reuses the friend-search layout, retitled and with a new hint, and follows
 * the same flow. A search or load-more click starts myRunnable on a new thread, and myHandler
 * receives the reply on the UI thread, parses it into list and refreshes listAdapter. TITLE and
 * TID carry the query and paging position between those steps: a new search resets TID to "0", and
 * each parsed batch sets it to the last record's TID.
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
import android.widget.TextView;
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

public class AddGroup extends Activity{
	ImageButton fhuiButton=null;
	ProgressBar myproBar=null;
	EditText gnameEditText=null;
	Button chaxunButton=null;
	ListView myListView=null;
	Button buttonFooter=null;
	/**
	 * Each row holds groupid, qunempid, groupname and groupqm; onCreate binds these four keys, in
	 * order, to four views of addgrouplists.
	 */
	ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	SimpleAdapter listAdapter=null;
	/**
	 * Sent as the tid parameter; for example, after a batch whose last record has TID 40, the next
	 * load-more sends "40".
	 */
	String TID="0";
	String TITLE="";
	int selectedPosition=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // The friend-search layout is shared, so its view ids keep their addfriend names here; the
        // title and hint are overwritten just below.
        setContentView(R.layout.addfriend);
        TextView bitiTextView=(TextView)this.findViewById(R.id.addfriendbiaoti);
        bitiTextView.setText("加入群组");
        myproBar=(ProgressBar)this.findViewById(R.id.addfriend_pro_bar);
        gnameEditText=(EditText)this.findViewById(R.id.addfriend_name);
        gnameEditText.setHint("群组名字");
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
        // Views are paired with the keys by index: groupid to friednsid, qunempid to qunempid,
        // groupname to friednsname, groupqm to friednsschool.
        listAdapter=new SimpleAdapter(this, list, R.layout.addgrouplists, new String[]{"groupid","qunempid","groupname","groupqm"}, new int[]{R.id.friednsid,R.id.qunempid,R.id.friednsname,R.id.friednsschool});
        myListView.setAdapter(listAdapter);
    }
    
	class chaxunlistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Starting over with TID "0" and an empty list keeps rows of an earlier query out of
			// the new result.
			TID="0";
			TITLE=gnameEditText.getText().toString();
		    list.clear();
		    listAdapter.notifyDataSetChanged();
		    myproBar.setVisibility(View.VISIBLE);
	        chaxunButton.setEnabled(false);
	        buttonFooter.setEnabled(false);
	        Thread myThread = new Thread(myRunnable);
	        myThread.start();
		}  
    }
	
	class andmorlistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Unlike a new search, keeps TITLE, TID and the rows, so the reply extends the list.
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
			// The group name goes under qunname rather than title; values match names by index.
			List<String>paramename=new ArrayList<String>();
			paramename.add("qunname");
			paramename.add("tid");
			List<String>paramevalue=new ArrayList<String>();
			paramevalue.add(TITLE);
			paramevalue.add(TID);
			String result=commbase.GetWebServiceDate(
					"http://www.campus-service.example/",
					"getqunlist",
					paramename,paramevalue,
					"http://"+commbase.gongwenString+"/shouji/SJService.asmx");
			Message msg=myHandler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putString("xml", result);
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}
    	
    };
    
    /**
     * Built at field setup on the main thread, so its callback runs on the main looper and may
     * touch views.
     */
    Handler myHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			String result=bundle.getString("xml");
			// Cleared before the reply is checked, so the buttons come back on every path,
			// including errors.
			myproBar.setVisibility(View.GONE);
			chaxunButton.setEnabled(true);
			buttonFooter.setEnabled(true);
			// "error" and "nodata" are sentinels; anything else is parsed as XML with one child
			// element per group under the root.
			if (result.equals("error")) {
				Toast.makeText(AddGroup.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
			}else if(result.equals("nodata")){
				Toast.makeText(AddGroup.this, "未找到", Toast.LENGTH_SHORT).show();
			}else{
				try {
					Document doc=DocumentHelper.parseText(result);
					Element accountEle =doc.getRootElement();
					Iterator<Element> iteuser = accountEle.elementIterator();
					while (iteuser.hasNext()) {
						Element recordEle = iteuser.next();
						HashMap<String, String>map=new HashMap<String, String>();
						map.put("groupid", recordEle.elementTextTrim("ID"));
						map.put("qunempid", recordEle.elementTextTrim("QUNEMPID"));
						map.put("groupname", recordEle.elementTextTrim("QUNNAME"));
						map.put("groupqm", recordEle.elementTextTrim("QUNQIANM"));
						TID=recordEle.elementTextTrim("TID");
						list.add(map);
					}
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					// Rows appended before a failure stay in list without an adapter refresh.
					Toast.makeText(AddGroup.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	});
	
	class fanhuilistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AddGroup.this.finish();
		}  
    }
	
	class listviewupordel implements View.OnCreateContextMenuListener{
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(1, 0, 0,"申请进群");
		}
    }
	
	@Override  
	public boolean onContextItemSelected(MenuItem menuItem) {
	    AdapterView.AdapterContextMenuInfo menuInfo=(AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
	    selectedPosition=menuInfo.position;
	    HashMap<String, String> map=list.get(selectedPosition);
	    String groupidString=map.get("groupid");
	    String groupempidString=map.get("qunempid");
	    String groupnameString=map.get("groupname");
	    // If qunempid equals commbase.empid, nothing is sent and only a toast is shown.
	    if (!groupempidString.equals(commbase.empid)) {
		    ChatApplication app=(ChatApplication) getApplication();
		    // Both a null engine and a disconnected one return false before anything is sent.
		    if (app.getEngine()==null) {
			    Toast.makeText(AddGroup.this, "服务器未连接", Toast.LENGTH_SHORT).show();
			    return false;
			}else if (!app.getEngine().connected()) {
				Toast.makeText(AddGroup.this, "服务器未连接", Toast.LENGTH_SHORT).show();
				return false;
			}else{
				// The request goes to the row's qunempid, not to the group, and carries the group
				// id encoded with the platform default charset.
				app.getEngine().getCustomizeOutter().send(groupempidString, 64,groupidString.getBytes());
				Toast.makeText(AddGroup.this,  "入群申请发送成功", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(AddGroup.this,  "已进入该群", Toast.LENGTH_SHORT).show();
		}
		return super.onContextItemSelected(menuItem);  
	}   
}
