/*
 * Shows a paged list of records from the SJService web service, filtered by the type chosen in a
 * spinner, and lets the user view, reply to or delete a record from a long-press menu. Every
 * request follows the same path: a UI event shows the progress bar, disables the footer and new
 * buttons, and starts a thread running a Runnable; that thread calls commbase.GetWebServiceDate
 * and posts the raw result string to a paired Handler, which updates views on the main thread and
 * re-enables the controls. The fields idString, deletype, pjtextString, typevalue and nownum are
 * written on the main thread before a worker starts, and that worker then reads them.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.MyItem;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class LYGL extends Activity {

	ListView myListView=null;
	ProgressBar myproBar=null;
	/**
	 * Backing rows for the SimpleAdapter; each map's keys match the adapter's from-array. It is
	 * changed only on the main thread, by handlers and listeners, and an empty list tells
	 * myHandler that a fresh first page is loading.
	 */
	ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	SimpleAdapter listAdapter=null;
	/**
	 * Paging cursor sent as "tid". The value 999999999 requests the first page; after each page it
	 * holds the TID of the last record parsed, so the next request continues from there.
	 */
	String nownum="999999999";
	Button buttonFooter=null;
	Spinner lytypeSpinner=null;
	List<MyItem> lytypelist=null;
	/**
	 * Spinner value, "1" or "2"; it is sent as "type" and also decides which context menu the list
	 * gets.
	 */
	String 	typevalue="";
	ImageButton newButton=null;
	String idString="";
	String pjtextString="";
	int selectedPosition=0;
	/**
	 * Set to "1" for menu item 0 or "2" for menu item 2, and sent to the delete call as "type".
	 */
	String deletype="";
	/**
	 * Runs on a worker thread; the name and value lists pair up by index, so both must keep the
	 * same order. It asks for 6 records per page.
	 */
	Runnable myRunnable = new Runnable() {
		public void run() {
			List<String> namelist = new ArrayList<String>();
			namelist.add("empid");
			namelist.add("type");
			namelist.add("num");
			namelist.add("tid");
			List<String> valuelist = new ArrayList<String>();
			valuelist.add(commbase.empid);
			valuelist.add(typevalue);
			valuelist.add("6");
			valuelist.add(nownum);
			String result = commbase.GetWebServiceDate(
					"http://www.webservice.example/", "getmyliuyan", namelist,
					valuelist, "http://" + commbase.jiekouipString
							+ "/shouji/SJService.asmx");
			Message message = myHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("xml", result);
			message.setData(bundle);
			myHandler.sendMessage(message);

		}
	};

	/**
	 * Built while the Activity is constructed, so it delivers on the main thread, where touching
	 * views is allowed.
	 */
	Handler myHandler = new Handler(new Handler.Callback() {


		public boolean handleMessage(Message msg) {
			String xml = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);
			buttonFooter.setEnabled(true);
			newButton.setEnabled(true);
			// Every listener that starts a fresh load clears the list first, so size 0 means this
			// response is page one and the adapter must be built rather than just refreshed.
			if (list.size() == 0) {
				// "error" and "nodata" are status strings from GetWebServiceDate, not XML; any
				// other value is parsed as a document whose root children are records.
				if (xml.equals("error")) {
					Toast.makeText(LYGL.this, "读取超时，请稍后在试！",
							Toast.LENGTH_SHORT).show();
				} else if (xml.equals("nodata")) {
					// The list was already cleared, so this refresh removes stale rows left on
					// screen from the previous type.
					if (myListView.getCount() > 0) {
						listAdapter.notifyDataSetChanged();
					}
					Toast.makeText(LYGL.this, "暂无数据！",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						Document myDocument = DocumentHelper.parseText(xml);
						Element rootElement = myDocument.getRootElement();
						Iterator<Element> iterator = rootElement
								.elementIterator();
						while (iterator.hasNext()) {
							Element recordEle = iterator.next();

							// Overwritten for every record, so the last record's TID becomes the
							// cursor for the next page.
							nownum = recordEle.elementTextTrim("TID");
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("lygl_list_txt_id",
									recordEle.elementTextTrim("ID"));
							hashMap.put("lygl_list_txt_titname",
									recordEle.elementTextTrim("CONTEXT"));
							hashMap.put("lygl_list_txt_countnum", "发布人:"
									+ recordEle.elementTextTrim("FBR")
									+ " 发布时间："
									+ recordEle.elementTextTrim("FABUDATE"));
							list.add(hashMap);
						}
						// A new adapter is set on page one; later pages only append to the same
						// list and call notifyDataSetChanged.
						listAdapter = new SimpleAdapter(
								LYGL.this, list,
								R.layout.lygl_list,
								new String[] { "lygl_list_txt_id",
										"lygl_list_txt_titname",
										"lygl_list_txt_countnum" },
								new int[] { R.id.lygl_list_txt_id,
										R.id.lygl_list_txt_titname,
										R.id.lygl_list_txt_countnum });
						myListView.setAdapter(listAdapter);
					} catch (Exception e) {

						// Malformed XML or a parse failure lands here; rows added before the
						// failure remain in the list.
						Toast.makeText(LYGL.this, "错误的数据，稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Same handling as page one, except that "nodata" now means the end of the list
				// has been reached.
				if (xml.equals("error")) {
					Toast.makeText(LYGL.this, "读取超时，请稍后在试！",
							Toast.LENGTH_SHORT).show();
				} else if (xml.equals("nodata")) {
					Toast.makeText(LYGL.this, "没有更多数据了！",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						Document myDocument = DocumentHelper.parseText(xml);
						Element rootElement = myDocument.getRootElement();
						Iterator<Element> iterator = rootElement
								.elementIterator();
						while (iterator.hasNext()) {
							Element recordEle = iterator.next();

							nownum = recordEle.elementTextTrim("TID");
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("lygl_list_txt_id",
									recordEle.elementTextTrim("ID"));
							hashMap.put("lygl_list_txt_titname",
									recordEle.elementTextTrim("CONTEXT"));
							hashMap.put("lygl_list_txt_countnum", "发布人:"
									+ recordEle.elementTextTrim("FBR")
									+ " 发布时间："
									+ recordEle.elementTextTrim("FABUDATE"));
							list.add(hashMap);
						}
						listAdapter.notifyDataSetChanged();
					} catch (Exception e) {

						Toast.makeText(LYGL.this, "错误的数据，稍后再试！",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
			// Returning false passes the message on to the Handler's own handleMessage, which does
			// nothing here.
			return false;
		}
	});

	/**
	 * Must run after setContentView because it looks up views by id.
	 */
	private void chushihua() {
		commbase.dyly="0";
		lytypeSpinner = (Spinner) findViewById(R.id.lygl_spinner_type);
		lytypelist = new ArrayList();
		MyItem myitem1 = new MyItem("发布的留言", "1");
		MyItem myitem2 = new MyItem("接收的留言", "2");
		// Item "2" is added first, so the spinner starts on value "2", and onCreate's menu choice
		// depends on that.
		lytypelist.add(myitem2);
		lytypelist.add(myitem1);
		ArrayAdapter<MyItem> typeadapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, lytypelist);

		lytypeSpinner.setAdapter(typeadapter);
		typevalue = ((MyItem) lytypeSpinner.getSelectedItem()).getValue();
		lytypeSpinner.setSelection(0, false);
		lytypeSpinner
				.setOnItemSelectedListener(new xialagaibianlistener());
		newButton = (ImageButton) findViewById(R.id.lygl_but_newbut);
		newButton.setOnClickListener(new addnewlistener());
		newButton.setAdjustViewBounds(true);
		newButton.setPadding(0, 0, 0, 0);
		newButton.getBackground().setAlpha(0);
		newButton.setBackgroundResource(R.drawable.addnew);
		// Swaps the pressed and normal drawables; returning false lets the click still reach
		// addnewlistener.
		newButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.addnewdown);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.addnew);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.addnew);
				}
				return false;
			}
		});
		myproBar = (ProgressBar) findViewById(R.id.lygl_pro_bar);
		myListView = (ListView) findViewById(R.id.lygl_list_lygl);
		buttonFooter = new Button(this);
		buttonFooter.setText("加载更多数据");
		buttonFooter.setBackgroundColor(getResources().getColor(android.R.color.white));
		buttonFooter.setOnClickListener(new andmorlistener());
		// Added before any adapter is set, which older ListView versions require. The footer sits
		// after all rows, so row positions match list indexes.
		myListView.addFooterView(buttonFooter);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		 AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)
		 item.getMenuInfo();
		  // Kept in a field because delHandler removes this row later, after the delete call
		  // returns.
		  selectedPosition= info.position;
		    idString=list.get(selectedPosition).get("lygl_list_txt_id");
		    deletype="";
		// Menu ids come from the two context menu listeners: 0 and 2 delete with types "1" and
		// "2", 1 replies and 3 views.
		if(item.getItemId() == 0){
			deletype="1";
		    myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			newButton.setEnabled(false);
			Thread delThread = new Thread(delRunnable);
			delThread.start();
		}else if(item.getItemId() == 2){
			deletype="2";
		    myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			newButton.setEnabled(false);
			Thread delThread = new Thread(delRunnable);
			delThread.start();
		}else if(item.getItemId() == 1){//回复留言
	    		// No request is made until the positive button is pressed; cancelling just closes
	    		// the dialog.
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setTitle("留言回复");
	    		builder.setIcon(R.drawable.ic_tab_artists_grey);
	    		final LinearLayout numaddForm = (LinearLayout) getLayoutInflater()
	   				 .inflate(R.layout.dialogeidtview, null);
	    		builder.setView(numaddForm);
	    		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	    			public void onClick(DialogInterface dialog, int which) {
	    				EditText edit=(EditText)numaddForm.findViewById(R.id.digeditview);
	    	    		// Read before the thread starts so hfRunnable sends the text that was
	    	    		// entered.
	    	    		pjtextString=edit.getText().toString();
	    	    		myproBar.setVisibility(View.VISIBLE);
	    		      	buttonFooter.setEnabled(false);
	    		      	newButton.setEnabled(false);
	    		      	Thread pjThread = new Thread(hfRunnable);
	    		      	pjThread.start();
	    			}
	    		});

	    		builder.setNegativeButton("取消",null);
	    		builder.show();
	    }else if(item.getItemId() == 3){//查看
	    		// Opens the detail screen for the pressed row's ID; returning here triggers
	    		// onRestart, which reloads.
	    		Intent intent=new Intent();
	    		intent.putExtra("id", idString);
	    			intent.setClass(this, LYGLSHOW.class);
				startActivity(intent);
	    }
		    return super.onContextItemSelected(item);
	}

	/**
	 * Sends the row id, employee id and deletype to delliuyan on a worker thread.
	 */
	Runnable delRunnable = new Runnable() {
		public void run() {
			List<String> namelist = new ArrayList<String>();
			namelist.add("id");
			namelist.add("empid");
			namelist.add("type");
			List<String> valuelist = new ArrayList<String>();
			valuelist.add(idString);
			valuelist.add(commbase.empid);
			valuelist.add(deletype);
			String result = commbase.GetWebServiceDate(
					"http://www.webservice.example/", "delliuyan", namelist,
					valuelist, "http://" + commbase.jiekouipString
							+ "/shouji/SJService.asmx");
			Message message = delHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("xml", result);
			message.setData(bundle);
			delHandler.sendMessage(message);

		}
	};
	Handler delHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			String xml = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);
			buttonFooter.setEnabled(true);
			newButton.setEnabled(true);
			 // Only "OK" removes the row; any other result, including "error", is reported as a
			 // failed delete and the list is left unchanged.
			 if(xml.equals("OK")){
				 list.remove(selectedPosition);
				 listAdapter.notifyDataSetChanged();
				 Toast.makeText(LYGL.this, "删除成功！",
							Toast.LENGTH_SHORT).show();
			 }else{
				 Toast.makeText(LYGL.this, "删除失败！",
							Toast.LENGTH_SHORT).show();
			 }
			return false;
		}
	});


	  /**
	   * Posts the reply text for the selected record to addliuyanhf, with the current employee as
	   * sender.
	   */
	  Runnable hfRunnable = new Runnable() {
			public void run() {
				List<String> namelist = new ArrayList<String>();
				namelist.add("lyid");
				namelist.add("lycontext");
				namelist.add("froempid");
				List<String> valuelist = new ArrayList<String>();
				valuelist.add(idString);
				valuelist.add(pjtextString);
				valuelist.add(commbase.empid);
				String result = commbase.GetWebServiceDate(
						"http://www.webservice.example/", "addliuyanhf", namelist,
						valuelist, "http://" + commbase.jiekouipString
								+ "/shouji/SJService.asmx");
				Message message = hfHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("xml", result);
				message.setData(bundle);
				hfHandler.sendMessage(message);

			}
		};
		
		Handler hfHandler = new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {
				String xml = msg.getData().getString("xml");
				myproBar.setVisibility(View.GONE);
		      	buttonFooter.setEnabled(true);
		      	newButton.setEnabled(true);
				// "OK" and "NOOK" are the service's answers; any other string is treated as a
				// connection timeout.
				if (xml.equals("OK")) {
					Toast.makeText(LYGL.this, "回复成功",
							Toast.LENGTH_SHORT).show();
				} else if(xml.equals("NOOK")) {
					Toast.makeText(LYGL.this, "回复失败，请稍后重试",
							Toast.LENGTH_SHORT).show();

				}else{
					Toast.makeText(LYGL.this, "连接超时，请稍后重试",
						Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
	/**
	 * Menu used when typevalue is not "1": view (id 3), reply (id 1) and delete (id 2, which sends
	 * deletype "2").
	 */
	class listviewupordel implements View.OnCreateContextMenuListener{

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(1, 3, 0, "查看留言");
			menu.add(2, 1, 1, "回复留言");
			menu.add(2, 2, 2, "删除留言");

		}

	}
	/**
	 * Menu used when typevalue is "1": delete (id 0, which sends deletype "1") and view; the order
	 * argument puts view first.
	 */
	class listviewlongoncliclisterenr implements View.OnCreateContextMenuListener{

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(1, 0, 1, "删除留言");
			menu.add(1, 3, 0, "查看留言");

		}
		
	}
	/**
	 * Opens the edit screen with an empty id; the reload happens in onRestart when the user comes
	 * back.
	 */
	class addnewlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(LYGL.this, LYGLEDIT.class);
			intent.putExtra("id", "");
			startActivity(intent);
		}
		
	}
	/**
	 * Resets paging the same way as the spinner listener: cursor back to the start, list cleared,
	 * context menu swapped to match the type, then page one is fetched.
	 */
	class looklistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			nownum = "999999999";
			typevalue = ((MyItem) lytypeSpinner.getSelectedItem())
					.getValue();
			list.clear();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			if (typevalue.equals("1")) {
				myListView
						.setOnCreateContextMenuListener(new listviewlongoncliclisterenr());
			} else {
				myListView
						.setOnCreateContextMenuListener(new listviewupordel());
			}
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			newButton.setEnabled(false);
			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}
		
	}
	/**
	 * Leaves nownum and list unchanged, so the response is handled as a follow-on page and
	 * appended.
	 */
	class andmorlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			newButton.setEnabled(false);
			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}
		
	}
	class xialagaibianlistener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			nownum = "999999999";
			typevalue = ((MyItem) lytypeSpinner.getSelectedItem())
					.getValue();
			// Clearing before the thread starts is what makes myHandler treat the response as page
			// one.
			list.clear();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			// The menu must follow the type, because each menu's delete item sends a different
			// deletype.
			if (typevalue.equals("1")) {
				myListView
						.setOnCreateContextMenuListener(new listviewlongoncliclisterenr());
			} else {
				myListView
						.setOnCreateContextMenuListener(new listviewupordel());
			}
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			newButton.setEnabled(false);
			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		// Must come before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lygl);
		chushihua();
		// Matches the initial spinner value "2".
		myListView.setOnCreateContextMenuListener(new listviewupordel());
		myproBar.setVisibility(View.VISIBLE);
		buttonFooter.setEnabled(false);
		newButton.setEnabled(false);
		Thread myThread = new Thread(myRunnable);
		myThread.start();

	}

	/**
	 * Runs when the user returns from the view or edit screens, so page one is fetched again with
	 * the current spinner type to pick up changes.
	 */
	@Override
	protected void onRestart() {
		nownum = "999999999";
		typevalue = ((MyItem) lytypeSpinner.getSelectedItem())
				.getValue();
		list.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		if (typevalue.equals("1")) {
			myListView
					.setOnCreateContextMenuListener(new listviewlongoncliclisterenr());
		} else {
			myListView
					.setOnCreateContextMenuListener(new listviewupordel());
		}
		myproBar.setVisibility(View.VISIBLE);
		buttonFooter.setEnabled(false);
		newButton.setEnabled(false);
		Thread myThread = new Thread(myRunnable);
		myThread.start();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate so ActivityStackControlUtil stops holding this Activity.
		ActivityStackControlUtil.remove(this);
	}
}
