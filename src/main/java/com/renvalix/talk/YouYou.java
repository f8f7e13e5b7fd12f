/*
 * Shows four buttons that each open another activity: add friend, add group, create group and the
 * DCLXX message list. A BadgeView on the message button shows how many haoyouxx rows exist for the
 * current user with state "0". The count is queried in onCreate and again in onRestart, so the
 * badge reflects the table each time the page comes back from being stopped. Pressing back twice
 * within two seconds ends the whole process.
 */
package com.renvalix.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.model.BadgeView;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class YouYou extends Activity {
	Button addfButton = null;
	Button addgButton = null;
	Button createButton = null;
	Button xxButton = null;
	BadgeView badge=null;
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youyou);
		
		 addfButton = (Button) findViewById(R.id.youyouaddf); 
		 addgButton = (Button) findViewById(R.id.youyoujoing); 
		 createButton = (Button) findViewById(R.id.youyouaddg);
		 
		 
		 // Selects rows where myid is commbase.empid and state is "0"; only the row count is used.
		 // For example, 3 rows give the badge text "3".
		 ArrayList<HashMap<String, String>> temp = commbase.msghHelper.gethaoyouxx("SELECT * FROM haoyouxx where myid=? and state=? order by state,id", new String[]{commbase.empid ,"0"});
		 
		 xxButton= (Button) findViewById(R.id.youyouxtxx);
		 badge=new BadgeView(this, xxButton);
		 
		 // show() is called only when at least one row matched; with zero rows onCreate never
		 // calls it.
		 if (temp.size()>0) {
			 badge.setText(temp.size()+"");
			 badge.show();
		}
		 
		 
		addfButton.setOnClickListener(new addflistener());
		createButton.setOnClickListener(new cglistener());
		addgButton.setOnClickListener(new addglistener());
		xxButton.setOnClickListener(new xxlistener());
	}
	
	@Override
	protected void onRestart() {
		// Re-queries on every restart so the badge count is refreshed after returning from another
		// activity.
		ArrayList<HashMap<String, String>> temp = commbase.msghHelper.gethaoyouxx("SELECT * FROM haoyouxx where myid=? and state=? order by state,id", new String[]{commbase.empid ,"0"});
		
		if(temp.size()> 0){
			badge.setText(temp.size()+ "");
			badge.show();
		}else{
			// Zero rows hide the badge, which matters when it was shown earlier.
			badge.setVisibility(View.GONE);
		}
		
		super.onRestart();
	}
	
	
	//监听回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Because exitTime starts at 0, the first press always shows the toast. A press at
			// time t followed by one at t+1500 ms exits; a second press at t+2500 ms shows the
			// toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else{
				finish();
				// System.exit ends the whole process, not just this activity.
				System.exit(0);
			}
			// Returning true consumes the back key in both branches, so the default back handling
			// never finishes the activity on the first press.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	

	class addflistener implements OnClickListener
	{
		public void onClick(View v) {
			Intent intent = new Intent();
		    intent.setClass(YouYou.this, AddFriend.class);
		    YouYou.this.startActivity(intent);
		}
		
	}
	class addglistener implements OnClickListener
	{
		public void onClick(View v) {
			Intent intent = new Intent();
		    intent.setClass(YouYou.this, AddGroup.class);
		    YouYou.this.startActivity(intent);	
		}
		
	}
	class cglistener implements OnClickListener
	{
		public void onClick(View v) {
			Intent intent = new Intent();
		    intent.setClass(YouYou.this, CreateGroup.class);
		    YouYou.this.startActivity(intent);
		}
		
	}
	class xxlistener implements OnClickListener
	{
		public void onClick(View v) {
			Intent intent = new Intent();
		    intent.setClass(YouYou.this, DCLXX.class);
		    YouYou.this.startActivity(intent);
		}	
	}
}
