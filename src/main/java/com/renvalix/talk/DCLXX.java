/*
 * Shows the current user's pending rows from the haoyouxx table, filtered by a spinner type code
 * ("0", "1" or "2") matching the codes CustomizeHandlerImpl writes. A long press offers agree and
 * delete: agree sends a query through the engine and marks the row processed, while delete removes
 * the row from the database and the list. The list field backs the adapter, so changing the type
 * refills it in place and then refreshes the view.
 */
package com.renvalix.talk;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.model.InformationTypes;
import com.model.MyItem;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能: 待处理信息
 * 
 * 
 *
 */

public class DCLXX extends Activity {
	
	ImageButton fhuiButton=null;
	
	Spinner typeSpinner=null;//消息类型
	 
	ListView myListView = null;  
	/**
	 * The adapter keeps this reference, so later reloads must clear and refill it rather than
	 * assign a new list.
	 */
	ArrayList<HashMap<String, String>> list =new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter=null;
	List<MyItem> typeList=new ArrayList<MyItem>();
	
	String typeString="";
	int selectedPosition=0;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
       
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dclxx);
        
        fhuiButton=(ImageButton)findViewById(R.id.dclxxfanhui);
        fhuiButton.setOnClickListener(new fanhuilistener());
        //将可选内容与ArrayAdapter连接起来
        typeSpinner=(Spinner)findViewById(R.id.dclxx_spinner_type);
        typeList.add(new MyItem("好友申请","0"));
        typeList.add(new MyItem("入群申请","1"));   
          typeList.add(new MyItem("进群邀请","2"));
        
        
        ArrayAdapter<MyItem> typeadapter=new ArrayAdapter<MyItem>(
        		DCLXX.this,android.R.layout.simple_spinner_item,typeList);
        //将adapter 添加到spinner中
        typeSpinner.setAdapter(typeadapter);
        // Reads the first item's value before the selection listener is attached, so the first
        // load uses type "0".
        typeString=((MyItem)typeSpinner.getSelectedItem()).getValue();
        //设置默认值
        typeSpinner.setSelection(0, false);
        typeSpinner.setOnItemSelectedListener(new xialagaibianlistener());
      // Ordering by state and then id groups rows by their state and keeps arrival order within
      // each group.
      list= commbase.msghHelper.gethaoyouxx("SELECT * FROM haoyouxx where myid=? and type=? order by state,id", 
		    		new String[]{commbase.empid,typeString});
        myListView = (ListView)findViewById(R.id.dclxx_list_dclxx);  
      
        myListView.setOnCreateContextMenuListener(new listviewupordel());
        // Each row map key is bound to the view id in the same position of the second array.
        listAdapter = new SimpleAdapter(DCLXX.this,  
               list,  
               R.layout.dclxx_list,  
               new String[] {"id","myid","infomsg","friendid","qunid","state","type"},  
               new int[] {R.id.dclxxid,R.id.dclxxmyid,R.id.dclxxinfo,R.id.dclxxfid,R.id.dclxxqid,R.id.dclxxstate, R.id.dclxxtype});  
        myListView.setAdapter(listAdapter);        
    }
    
    class fanhuilistener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			DCLXX.this.finish();
		}
    	
    }
  
    class listviewupordel implements OnCreateContextMenuListener{
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			menu.add(1,0,0,"同意");
			menu.add(1,1,1,"删除");
		}

	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	   // The pressed row's position indexes list directly, since the adapter shows list in order.
	   AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	   
	    //每次只拿选择的那一条
	    selectedPosition= info.position;
	    
	    HashMap<String, String> map = list.get(selectedPosition);
	    
	    if(item.getItemId()==0){
	    	//同意
	    	
	    	if(map.get("state").equals("未处理")){
	    		ChatApplication app=(ChatApplication)getApplication();
	    		// A missing engine and a dropped connection both show a toast and return false
	    		// without changing the row.
	    		if(app.getEngine()==null){
	    			Toast.makeText(DCLXX.this, "服务器未连接", Toast.LENGTH_SHORT).show();
	    			return false;
	    			
	    		}
	    		if(!app.getEngine().connected()){
	    			Toast.makeText(DCLXX.this, "服务器未连接", Toast.LENGTH_SHORT).show();
	    			return false;
	    			
	    		}
	    		if(map.get("type").equals("0")){
	    		String friendidString=map.get("friendid");
	    		// For a friend request, a first reply byte of 0 queues the friend id in
	    		// app.addfidlist; the row is marked processed either way.
	    		byte[] b=app.getEngine().getCustomizeOutter().query(InformationTypes.AddFriend, 
	    				friendidString.getBytes());
	    		if(b[0]==0){
	    			app.addfidlist.add(friendidString);
	    		}
	    		commbase.msghHelper.updatexx(map.get("id"));
	    		map.put("state","已处理");
	    		listAdapter.notifyDataSetChanged();
	    	 
	    				
	    		}else if(map.get("type").equals("1")){
	    		// The payload packs two ids in parentheses: applicant u1 for group g1 gives
	    		// "(u1)(g1)"; the reply is not inspected.
	    		String xx="("+map.get("friendid")+")"+"("+map.get("qunid")+")";
	    		app.getEngine().getCustomizeOutter().query(InformationTypes.JoinGroup, 
	    				xx.getBytes());

					map.put("state", "已处理");
					commbase.msghHelper.updatexx(map.get("id"));
		    		listAdapter.notifyDataSetChanged();
		    		
	    		}else if(map.get("type").equals("2")){
	    			// An accepted invitation sends the user's own myid in place of the applicant.
	    			String xx="("+map.get("myid")+")"+"("+map.get("qunid")+")";
		    		app.getEngine().getCustomizeOutter().query(InformationTypes.JoinGroup, 
		    				xx.getBytes());

						commbase.msghHelper.updatexx(map.get("id"));
						map.put("state", "已处理");
			    		listAdapter.notifyDataSetChanged();
		    	 
	    		}
	    	}
	    }else if(item.getItemId()==1){
	    	//删除
	    	commbase.msghHelper.deletexx(map.get("id"));
	    	// Deletion ignores the row's state and removes it from both the database and the
	    	// displayed list.
	    	list.remove(selectedPosition);
			
			listAdapter.notifyDataSetChanged();	    	
	    	
	    }
	    
		return super.onContextItemSelected(item);
	}

	
    class xialagaibianlistener implements OnItemSelectedListener{	
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Reloads rows for the newly chosen type into the same list the adapter holds.
			DCLXX.this.list.clear();
			typeString=((MyItem)typeSpinner.getSelectedItem()).getValue();
			ArrayList<HashMap<String ,String>> temp=commbase.msghHelper.gethaoyouxx("SELECT * FROM haoyouxx where myid=? and type=? order by state,id",
					new String[]{commbase.empid,typeString});
			for(int i=0;i<temp.size();i++){			
				DCLXX.this.list.add(temp.get(i));
			}
			
			DCLXX.this.listAdapter.notifyDataSetChanged();
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
			
		}
    	
    }
}
