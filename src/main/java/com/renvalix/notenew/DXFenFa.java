/*
 * Builds a list of phone number and text pairs in memory and submits them all in one web service
 * call. On start both buttons are disabled, and a background thread asks the service whether this
 * login may send. The handler enables the buttons and attaches the adapter only when the reply is
 * not "nook", so adding and sending can never reach a null adapter. The add listener validates
 * each entry and puts it at the top of list. The context menu removes one entry or all of them.
 * The send listener flattens list into sendvalueString and starts myRunnable, and the reply is
 * shown as a toast.
 */
package com.renvalix.notenew;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DXFenFa extends Activity {

	ProgressBar myproBar = null;
	EditText shoujiEditText = null;
	EditText nrEditText = null;
	Button addButton = null;
	ListView myListView = null;
	/**
	 * Each row uses the same keys that the SimpleAdapter binds to its two text views, so a row
	 * added here appears on screen without any conversion.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter = null;
	Button senButton = null;
	/**
	 * Written on the UI thread before the send thread starts, then only read by myRunnable.
	 */
	String sendvalueString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.dxfenfa);

		myproBar = (ProgressBar) findViewById(R.id.dxff_pro_bar);
		shoujiEditText = (EditText) findViewById(R.id.dxff_edit_shouji);
		nrEditText = (EditText) findViewById(R.id.dxff_edit_neirong);
		addButton = (Button) findViewById(R.id.dxff_but_add);
		addButton.setOnClickListener(new addliserner());
		senButton = (Button) findViewById(R.id.dxff_but_send);
		senButton.setOnClickListener(new sendliserner());
		myListView = (ListView) findViewById(R.id.dxff_list_dxff);
		myListView.setOnCreateContextMenuListener(new listviewupordel());

		// Both buttons stay disabled until ifsendHandler sees an allowed reply.
		addButton.setEnabled(false);
		senButton.setEnabled(false);
		Thread typeThread = new Thread(ifsendRunnable);
		typeThread.start();
	}

	/**
	 * Runs on a worker thread because it makes a network call; the reply travels back to the UI
	 * thread in a Bundle under "xml".
	 */
	Runnable ifsendRunnable = new Runnable() {

		@Override
		public void run() {
			List<String> parameters = new ArrayList<String>();
			parameters.add("loginid");
			List<String> values = new ArrayList<String>();
			values.add(commbase.loginid);

			// The parameter list and the value list are filled in matching order. The endpoint
			// host comes from commbase.jiekouipString.
			String string = commbase.GetWebServiceDate("http://www.webservice.example/",
					"ifshendduanxin", parameters, values,
					"http://" + commbase.jiekouipString
							+ "/shouji/SJService.asmx");
			Message m = ifsendHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("xml", string);
			m.setData(b);
			ifsendHandler.sendMessage(m);
		}
	};

	/**
	 * The Handler is built while the activity is being created on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler ifsendHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);

			// On "nook" the buttons stay disabled and listAdapter stays null, which keeps the add
			// and send paths unreachable.
			if (xmlString.equals("nook")) {
				Toast.makeText(DXFenFa.this, "请先开通短信发送功能",
						Toast.LENGTH_SHORT).show();
			} else {
				addButton.setEnabled(true);
				senButton.setEnabled(true);
				listAdapter = new SimpleAdapter(DXFenFa.this, list,
						R.layout.dxfenfa_list, new String[] {
								"dxff_list_txt_tel", "dxff_list_txt_neirong" },
						new int[] { R.id.dxff_list_txt_tel,
								R.id.dxff_list_txt_neirong });
				myListView.setAdapter(listAdapter);
			}
			return false;
		}
	});

	Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			List<String> parameters = new ArrayList<String>();
			parameters.add("dxstr");
			parameters.add("loginid");
			parameters.add("empid");
			parameters.add("deptid");
			List<String> values = new ArrayList<String>();
			values.add(sendvalueString);
			values.add(commbase.loginid);
			values.add(commbase.empid);
			values.add(commbase.deptid);

			String string = commbase.GetWebServiceDate("http://www.webservice.example/",
					"sendduanxinfenfa", parameters, values,
					"http://" + commbase.jiekouipString
							+ "/shouji/SJService.asmx");
			Message m = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("xml", string);
			m.setData(b);
			myHandler.sendMessage(m);
		}
	};

	/**
	 * Re-enables both buttons whatever the outcome. "error" gets a fixed toast, and any other
	 * reply text is shown as it stands.
	 */
	Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);
			addButton.setEnabled(true);
			senButton.setEnabled(true);

			if (xmlString.equals("error")) {
				Toast.makeText(DXFenFa.this, "超时，稍后再试", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(DXFenFa.this, xmlString, Toast.LENGTH_SHORT)
						.show();
			}
			return false;
		}
	});

	class listviewupordel implements View.OnCreateContextMenuListener {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Item ids 1 and 2 are the values onContextItemSelected switches on.
			menu.add(1, 1, 1, "删除");
			menu.add(1, 2, 2, "删除全部");
		}
	}

	class addliserner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String temptel = shoujiEditText.getText().toString();
			String tempnr = nrEditText.getText().toString();
			if (!isCellphone(temptel)) {
				Toast.makeText(DXFenFa.this, "手机号错误", Toast.LENGTH_SHORT).show();
			} else {
				if (!tempnr.equals("")) {
					// Linear scan; a number already in the list is rejected, even if its text
					// differs.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).get("dxff_list_txt_tel").toString()
								.equals(temptel)) {
							Toast.makeText(DXFenFa.this, "重复的手机号！",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("dxff_list_txt_tel", temptel);
					map.put("dxff_list_txt_neirong", tempnr);
					// Inserting at index 0 keeps the newest entry on top, and list indexes still
					// equal ListView positions.
					list.add(0, map);
					listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(DXFenFa.this, "内容不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	class sendliserner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Cleared first so entries from an earlier send are not repeated.
			sendvalueString = "";
			// 每条短信格式：手机号###内容#@#
			for (int i = 0; i < list.size(); i++) {
				// Each entry becomes tel###text#@#, in list order (newest first). For example,
				// rows (12345678901, "a") then (19876543210, "b") give
				// "12345678901###a#@#19876543210###b#@#".
				sendvalueString += (list.get(i).get("dxff_list_txt_tel")
						.toString()
						+ "###"
						+ list.get(i).get("dxff_list_txt_neirong").toString() + "#@#");
			}

			// The string is empty only when list has no rows.
			if (sendvalueString.equals("")) {
				Toast.makeText(DXFenFa.this, "请先添加一条短信", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Disabling both buttons keeps a second send from starting until myHandler
				// re-enables them.
				myproBar.setVisibility(View.VISIBLE);
				addButton.setEnabled(false);
				senButton.setEnabled(false);
				Thread sendThread = new Thread(myRunnable);
				sendThread.start();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenu.ContextMenuInfo contextMenuInfo = item.getMenuInfo();
		// The cast holds because the menu is registered on a ListView, and with no header views
		// the position equals the list index.
		int index = ((AdapterView.AdapterContextMenuInfo) contextMenuInfo).position;
		if (item.getItemId() == 1) {
			list.remove(index);
			listAdapter.notifyDataSetChanged();
		} else if (item.getItemId() == 2) {
			list.clear();
			listAdapter.notifyDataSetChanged();
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * matches() requires the whole string to fit: a 1 followed by exactly ten digits, 11
	 * characters in all. So "12345678901" passes, while "1234567890" and "+12345678901" fail.
	 */
	public boolean isCellphone(String str) {
		Pattern pattern = null;
		Matcher matcher = null;
		pattern = Pattern
				.compile("1[0-9]{10}");
		matcher = pattern.matcher(str);
		return matcher.matches();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate so ActivityStackControlUtil does not keep a destroyed
		// activity.
		ActivityStackControlUtil.remove(this);
	}

}
