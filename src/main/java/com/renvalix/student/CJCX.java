/*
 * Fetches score records for one student from a web service on a background thread and shows them
 * in a list. onCreate picks the student id, shows the progress bar and starts myRunnable. The
 * runnable sends the id as its single empid parameter and posts the reply string in a Bundle to
 * myHandler, which runs on the main thread, hides the progress bar and fills the list. The reply
 * is "error", "nodata", or records separated by '@' whose fields are separated by '|'.
 */
package com.renvalix.student;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CJCX extends Activity {
	ProgressBar myproBar = null;
	ListView myListView = null;
	
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter = null;
	
	/**
	 * Set in onCreate before the thread starts; the runnable reads it from the worker thread.
	 */
	String empidString="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无title
		setContentView(R.layout.cjcx);
		myproBar = (ProgressBar) findViewById(R.id.cjcx_pro_bar);
		myListView = (ListView) findViewById(R.id.cjcx_list_cjcx);
		//判断家长子女是不是空
		if (!commbase.sonempid.equals("")) {
			// A non-empty sonempid takes priority, otherwise the user's own empid is queried.
			empidString=commbase.sonempid;
		}else{
			empidString=commbase.empid;
		}
		myproBar.setVisibility(View.VISIBLE);
		// The network call runs off the main thread; views are touched only through myHandler.
		Thread myThread = new Thread(myRunnable);// 创建子线程
		myThread.start();// 启动子线程
	}

	Runnable myRunnable = new Runnable() {
		public void run() {
			List<String> dataNameList = new ArrayList<String>();
			dataNameList.add("empid");
			List<String> dataList = new ArrayList<String>();
			dataList.add(empidString);
			String xml = commbase.GetWebServiceDate("http://www.school-platform.example/","getchegnji", dataNameList, dataList,
					"http://" + commbase.jiekouipString+ "/shouji/SJService.asmx");
			Message m = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("xml", xml);
			m.setData(b);
			myHandler.sendMessage(m);// 把结果发回主线程
		}
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs on the main looper and
	 * may update views.
	 */
	Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Bundle b = msg.getData();
			String returndata = b.getString("xml");

			myproBar.setVisibility(View.GONE);
			
			// returndata must be non-null here; on "error" only a toast is shown and the list is
			// left unchanged.
			if (returndata.equals("error")) {
				Toast.makeText(CJCX.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
			} else {
				if(returndata.equals("nodata")){
					Toast.makeText(CJCX.this, "未找到成绩数据！", Toast.LENGTH_SHORT).show();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cjcx_list_txt_kmname", "科目：语文  考试名称：综合测试");
					map.put("cjcx_list_txt_cjpm", "成绩：85  班级排名：12  年级排名：未排名");
					map.put("cjcx_list_txt_kstime", "考试时间：2013-10-28");
					list.add(map);
					
					listAdapter = new SimpleAdapter(CJCX.this, list,
							R.layout.cjcx_list, new String[] {
									"cjcx_list_txt_kmname",
									"cjcx_list_txt_cjpm","cjcx_list_txt_kstime" },
							new int[] { R.id.cjcx_list_txt_kmname, 
									R.id.cjcx_list_txt_cjpm,R.id.cjcx_list_txt_kstime});

					myListView.setAdapter(listAdapter);
				}else{
				// Example: "A|T|M|90|3|5@B|T|M|80|4|" gives two records; the -1 limit keeps the
				// trailing empty field, so the second still has six fields with an empty grade
				// rank, while a record with fewer than six fields is skipped.
				String[] kslistStrings = returndata.split("\\@");
				for(int i=0;i< kslistStrings.length;i++){
					String[] cjxqlist = kslistStrings[i].split("\\|", -1);
					if (cjxqlist.length < 6) {
						continue;
					}
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cjcx_list_txt_kmname", "科目："+cjxqlist[2]+" 考试名称："+cjxqlist[0]);
					map.put("cjcx_list_txt_cjpm", "成绩："+cjxqlist[3]+" 班级排名："+cjxqlist[4]+" 年级排名："+cjxqlist[5]);
					map.put("cjcx_list_txt_kstime", "考试时间："+cjxqlist[1]);
					// Rows are appended to the list field, which is never cleared.
					list.add(map);
				}
				listAdapter = new SimpleAdapter(CJCX.this, list,
						R.layout.cjcx_list, new String[] {
								"cjcx_list_txt_kmname",
								"cjcx_list_txt_cjpm","cjcx_list_txt_kstime" },
						new int[] { R.id.cjcx_list_txt_kmname, 
								R.id.cjcx_list_txt_cjpm,R.id.cjcx_list_txt_kstime });

				myListView.setAdapter(listAdapter);
				}
			}
			// Returning false lets the Handler's own handleMessage run as well, which has no
			// override here.
			return false;
		}
	});
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate.
		ActivityStackControlUtil.remove(this);
	}

}
