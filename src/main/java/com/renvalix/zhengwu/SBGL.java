/*
 * Shows a paged list of declarations fetched from a web service and lets the user filter, open,
 * delete or review them. Each request runs on a new thread that calls commbase.GetWebServiceDate
 * and posts the raw reply string, under the Bundle key "xml", to a matching Handler. That Handler
 * runs on the main thread, parses the XML with dom4j and updates the shared list behind the
 * SimpleAdapter. Fields such as nownum, typevalue, statevalue, idString, selectedPosition,
 * iftongyi, xylcr and xyshr carry request state between the UI callbacks and the worker runnables.
 * chushihua must run before any reply arrives, because every Handler touches the views it looks
 * up.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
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

public class SBGL extends Activity {
	ImageButton addnewButton = null;
	ProgressBar myproBar = null;//进度条

	Spinner sbtypeSpinner = null;
	Spinner sbstateSpinner = null;
	/**
	 * Entries for the two filter spinners; the value of the selected MyItem is what is sent to the
	 * service, not its label.
	 */
	List<MyItem> typelist = null;
	List<MyItem> statelist = null;

	ListView myListView = null;
	Button buttonFooter = null;// 底部加载更多使用的

	String typevalue = "";
	String statevalue = "";
	/**
	 * Paging cursor sent as _tid: "0" asks for the first page, and after each reply it holds the
	 * TID of the last record received, so "load more" continues from there.
	 */
	String nownum = "0";

	/**
	 * Rows behind the SimpleAdapter; each map's keys must match the from-array built in myHandler,
	 * and onContextItemSelected indexes it by list position.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter = null;

	/**
	 * People offered in the review dialog's second spinner, filled from NAME/EMPID pairs by
	 * getpeopleHandler; it may still be empty when a dialog opens.
	 */
	List<MyItem> myitemlist = new ArrayList<MyItem>();

	/**
	 * idString and selectedPosition are set from the long-pressed row and read later by the delete
	 * and review runnables and their Handlers.
	 */
	String idString = "";
	int selectedPosition = 0;
	/**
	 * Review verdict sent as p_type: "1" when the true radio is checked, "2" when the false radio
	 * is checked.
	 */
	String iftongyi = "1";
	/**
	 * xylcr starts as the row's REMARK and is replaced by the step chosen on approval; xyshr is
	 * the value of the chosen person.
	 */
	String xylcr = "";
	String xyshr = "";

	/**
	 * Looks up the views and fills both spinners before attaching their listeners, so typevalue
	 * and statevalue already hold the first entries' values ("1" and "1").
	 */
	private void chushihua() {

		commbase.dssb="0";
		myproBar = (ProgressBar) findViewById(R.id.sbgl_pro_bar);
		// 申报类型
		sbtypeSpinner = (Spinner) findViewById(R.id.sbgl_spinner_type);
		typelist = new ArrayList<MyItem>();

		MyItem myitem1 = new MyItem("我的申报", "1");
		typelist.add(myitem1);
		// The review type "2" is offered only when qxlist contains "SHSBSJ" as a substring or
		// equals "all"; otherwise the type spinner has a single entry and typevalue stays "1".
		if (commbase.qxlist.indexOf("SHSBSJ") >= 0
				|| commbase.qxlist.equals("all")) {
			MyItem myitem2 = new MyItem("审核申报", "2");
			typelist.add(myitem2);
		}
		ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(this,
				android.R.layout.simple_spinner_item, typelist);
		sbtypeSpinner.setAdapter(typeadapter);
		typevalue = ((MyItem) sbtypeSpinner.getSelectedItem()).getValue();
		sbtypeSpinner.setSelection(0, false);
		sbtypeSpinner.setOnItemSelectedListener(new xialagaibianlistener());

		// 申报状态
		sbstateSpinner = (Spinner) findViewById(R.id.sbgl_spinner_state);
		statelist = new ArrayList<MyItem>();

		// State values are "1" pending, "3" passed and "4" not passed; a row whose STATEOF is "4"
		// later preselects the reject radio in the review dialog.
		MyItem myitem3 = new MyItem("待审核", "1");
		MyItem myitem4 = new MyItem("已通过", "3");
		MyItem myitem5 = new MyItem("未通过", "4");
		statelist.add(myitem3);
		statelist.add(myitem4);
		statelist.add(myitem5);

		ArrayAdapter<MyItem> stateadapter = new ArrayAdapter<MyItem>(this,
				android.R.layout.simple_spinner_item, statelist);
		sbstateSpinner.setAdapter(stateadapter);

		statevalue = ((MyItem) sbstateSpinner.getSelectedItem()).getValue();
		sbstateSpinner.setSelection(0, false);
		sbstateSpinner.setOnItemSelectedListener(new xialagaibianlistener());
		// listview的设置
		myListView = (ListView) findViewById(R.id.sbgl_list_sbgl);
		myListView.setOnItemClickListener(new viewlistonclicklistener());
		myListView.setOnCreateContextMenuListener(new listviewupordel());
		// The footer is added here, before myHandler first calls setAdapter, which older Android
		// versions require.
		buttonFooter = new Button(this);
		buttonFooter.setText("加载更多数据");
		buttonFooter.setOnClickListener(new andmorlistener());
		myListView.addFooterView(buttonFooter);
		// 加号按钮
		addnewButton = (ImageButton) findViewById(R.id.sbgl_but_newbut);
		addnewButton.setOnClickListener(new addlistener());
	}

	/**
	 * Reads the id and title from the tapped row's TextViews rather than from list, and opens
	 * ShowWord with wordtype "SBGL".
	 */
	class viewlistonclicklistener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView idTextView = (TextView) view
					.findViewById(R.id.sbgl_list_txt_id);
			TextView titTextView = (TextView) view
					.findViewById(R.id.sbgl_list_txt_titname);
			Intent intent = new Intent();
			intent.setClass(SBGL.this, ShowWord.class);
			intent.putExtra("wordtype", "SBGL");
			intent.putExtra("wordid", idTextView.getText());
			intent.putExtra("gwname", titTextView.getText());
			startActivity(intent);
		}

	}

	/**
	 * Runs on a worker thread and asks for 5 records after nownum for the current type and state;
	 * for example, if the last record of the first page had TID "37", the next "load more" sends
	 * _tid "37".
	 */
	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			List<String> propertyArray = new ArrayList<String>();
			propertyArray.add("p_empId");
			propertyArray.add("p_count");
			propertyArray.add("_tid");
			propertyArray.add("_tttttt");
			propertyArray.add("_state");

			List<String> valueArray = new ArrayList<String>();
			valueArray.add(commbase.empid);
			valueArray.add("5");
			valueArray.add(nownum);
			valueArray.add(typevalue);
			valueArray.add(statevalue);

			// The Handler treats the replies "error" and "nodata" as sentinels and parses anything
			// else as XML.
			String result = commbase.GetWebServiceDate(
					"http://service.example/", "GetShenBaoByEmpId",
					propertyArray, valueArray, "http://"
							+ commbase.jiekouipString + "/shouji/SJService.asmx");
			Message message = myHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("xml", result);
			message.setData(bundle);
			myHandler.sendMessage(message);
		}
	};
	/**
	 * Runs on the main thread, so it may touch views; it re-enables the controls first so that
	 * every outcome, including a failure, unlocks the screen.
	 */
	Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);
			buttonFooter.setEnabled(true);
			sbtypeSpinner.setEnabled(true);
			sbstateSpinner.setEnabled(true);
			Element root;
			// An empty list means a fresh load after a filter change or at startup, so a new
			// adapter is built; a non-empty list means a "load more", and rows are appended to the
			// existing adapter.
			if (list.size() == 0) {
				if (xmlString.equals("error")) {
					Toast.makeText(SBGL.this, "读取超时，请稍后在试！",
							Toast.LENGTH_SHORT).show();
				} else if (xmlString.equals("nodata")) {
					Toast.makeText(SBGL.this, "暂无数据！", Toast.LENGTH_SHORT)
							.show();
					// getCount is non-zero only after an adapter has been set, so this guard never
					// notifies while listAdapter is still null; notifying here clears rows that
					// are still displayed from the previous filter.
					if (myListView.getCount() > 0) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					try {
						Document doc = DocumentHelper.parseText(xmlString);
						root = doc.getRootElement();
						Iterator<Element> allSons = root.elementIterator();
						while (allSons.hasNext()) {
							Element recordEle = allSons.next();
							HashMap<String, String> map = new HashMap<String, String>();
							// Overwritten for every record, so after the loop nownum holds the
							// last record's TID for the next page request.
							nownum = recordEle.elementTextTrim("TID");
							map.put("sbgl_list_txt_id",
									recordEle.elementTextTrim("ID"));
							map.put("sbgl_list_txt_shstate",
									recordEle.elementTextTrim("STATEOF"));
							map.put("sbgl_list_txt_lcrrw",
									recordEle.elementTextTrim("REMARK"));
							// XM is used untrimmed, followed by REMARK in brackets; for example XM
							// "A" and REMARK "领导审批" give "A[领导审批]".
							map.put("sbgl_list_txt_xm", recordEle.elementText("XM")+"["+recordEle.elementTextTrim("REMARK")+"]");
							map.put("sbgl_list_txt_titname",
									recordEle.elementTextTrim("TITLE"));
							map.put("sbgl_list_txt_down",
									"申报单位:" + recordEle.elementTextTrim("DEPTNAME")
											+ " 申报人："
											+ recordEle.elementTextTrim("EMPNAME")
											+ "\n申报日期："
											+ recordEle.elementTextTrim("SBDATE"));
							list.add(map);
						}
						// A new adapter is bound to the same list object, and each key is mapped
						// to the row TextView at the same index.
						listAdapter = new SimpleAdapter(SBGL.this,list, // 数据源
								R.layout.sbgl_list, // 显示布局
								new String[] { "sbgl_list_txt_id",
										"sbgl_list_txt_shstate",
										"sbgl_list_txt_lcrrw",
										"sbgl_list_txt_xm",
										"sbgl_list_txt_titname",
										"sbgl_list_txt_down" }, // 数据字段集
								new int[] { R.id.sbgl_list_txt_id,
										R.id.sbgl_list_txt_shstate,
										R.id.sbgl_list_txt_lcrrw,
										R.id.sbgl_list_txt_xm,
										R.id.sbgl_list_txt_titname,
										R.id.sbgl_list_txt_down }); // 显示控件集
						myListView.setAdapter(listAdapter);
					} catch (Exception e) {
						Toast.makeText(SBGL.this, "错误的数据，稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// In this branch "nodata" only means there are no further pages, so the rows
				// already shown are kept.
				if (xmlString.equals("error")) {
					Toast.makeText(SBGL.this, "读取超时，请稍后在试！",
							Toast.LENGTH_SHORT).show();
				} else if (xmlString.equals("nodata")) {
					Toast.makeText(SBGL.this, "没有更多数据了！", Toast.LENGTH_SHORT)
							.show();
				} else {

					try {
						Document doc;
						doc = DocumentHelper.parseText(xmlString);
						root = doc.getRootElement();
						Iterator<Element> allSons = root.elementIterator();
						while (allSons.hasNext()) {
							Element recordEle = allSons.next();
							HashMap<String, String> map = new HashMap<String, String>();
							nownum = recordEle.elementTextTrim("TID");
							map.put("sbgl_list_txt_id",
									recordEle.elementTextTrim("ID"));
							map.put("sbgl_list_txt_shstate",
									recordEle.elementTextTrim("STATEOF"));
							map.put("sbgl_list_txt_lcrrw",
									recordEle.elementTextTrim("REMARK"));
							map.put("sbgl_list_txt_xm", recordEle.elementText("XM")+"["+recordEle.elementTextTrim("REMARK")+"]");
							map.put("sbgl_list_txt_titname",
									recordEle.elementTextTrim("TITLE"));
							map.put("sbgl_list_txt_down",
									"申报单位:" + recordEle.elementTextTrim("DEPTNAME")
											+ " 申报人："
											+ recordEle.elementTextTrim("EMPNAME")
											+ "\n申报日期："
											+ recordEle.elementTextTrim("SBDATE"));
							list.add(map);
						}
						// Reusing the adapter is possible because a non-empty list means a
						// previous fresh load already created it.
						listAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Toast.makeText(SBGL.this, "错误的数据，稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Returning false also lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * Shared by both spinners: any selection resets the cursor, rereads both filters, clears the
	 * rows and reloads from the first page.
	 */
	class xialagaibianlistener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			nownum = "0";
			typevalue = ((MyItem) sbtypeSpinner.getSelectedItem()).getValue();
			statevalue = ((MyItem) sbstateSpinner.getSelectedItem()).getValue();
			// Notifying right after clear removes the old rows from the screen while the new
			// request is still running.
			list.clear();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			// Type "2" switches the long-press menu to the single review item; any other type
			// shows the delete item.
			if (typevalue.equals("2")) {
				myListView
						.setOnCreateContextMenuListener(new listviewlongoncliclisterenr());
			} else {
				myListView.setOnCreateContextMenuListener(new listviewupordel());
			}
			// The spinners and the footer stay disabled until myHandler replies, so the filters
			// and nownum cannot change during a request.
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			sbtypeSpinner.setEnabled(false);
			sbstateSpinner.setEnabled(false);
			Thread myThread = new Thread(myRunnable);
			myThread.start();

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

	}

	/**
	 * Performs the same reload as the spinner listener, except that the spinners stay enabled and
	 * the adapter is not notified before the request.
	 */
	class looklistener implements OnClickListener {
		@Override
		public void onClick(View v) {
			nownum = "0";
			typevalue = ((MyItem) sbtypeSpinner.getSelectedItem()).getValue();
			statevalue = ((MyItem) sbstateSpinner.getSelectedItem()).getValue();
			list.clear();
			if (typevalue.equals("2")) {
				myListView
						.setOnCreateContextMenuListener(new listviewlongoncliclisterenr());
			} else {
				myListView.setOnCreateContextMenuListener(new listviewupordel());
			}
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}

	}

	/**
	 * Leaves nownum untouched, so the request continues after the last record already loaded.
	 */
	class andmorlistener implements OnClickListener {

		@Override
		public void onClick(View v) {
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			sbtypeSpinner.setEnabled(false);
			sbstateSpinner.setEnabled(false);
			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}
	}

	class addlistener implements OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Sends the idString captured from the long-pressed row when the delete item was chosen.
	 */
	Runnable delRunnable = new Runnable() {
		@Override
		public void run() {
			List<String> propertyArray = new ArrayList<String>();
			propertyArray.add("p_id");
			List<String> valueArray = new ArrayList<String>();
			valueArray.add(idString);

			String result = commbase.GetWebServiceDate(
					"http://service.example/", "DelShenBaoById", propertyArray,
					valueArray, "http://" + commbase.jiekouipString
							+ "/shouji/SJService.asmx");
			Message message = delHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("xml", result);
			message.setData(bundle);
			delHandler.sendMessage(message);
		}
	};
	Handler delHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);
			buttonFooter.setEnabled(true);

			// Only the exact reply "OK" counts as success; the row at selectedPosition is then
			// removed, so that position must still point at the row that was deleted.
			if (xmlString.equals("OK")) {
				list.remove(selectedPosition);
				listAdapter.notifyDataSetChanged();
				Toast.makeText(SBGL.this, "删除成功！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(SBGL.this, "删除失败！", Toast.LENGTH_SHORT)
						.show();
			}
			return false;
		}
	});

	/**
	 * Item id 1 leads to the delete branch of onContextItemSelected.
	 */
	class listviewupordel implements OnCreateContextMenuListener {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			menu.add(2, 1, 1, "删除");
		}
	}

	/**
	 * Item id 0 leads to the review dialog in onContextItemSelected.
	 */
	class listviewlongoncliclisterenr implements OnCreateContextMenuListener {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			menu.add(1, 0, 0, "审核");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu position is used directly as an index into list, and the row's id, state and
		// REMARK are captured before branching.
		selectedPosition = ((AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo()).position;
		HashMap<String, String> map = list.get(selectedPosition);
		idString = map.get("sbgl_list_txt_id");
		String iftongguoString=map.get("sbgl_list_txt_shstate");
		xylcr=map.get("sbgl_list_txt_lcrrw");
		if (item.getItemId() == 1) {
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			Thread delThread = new Thread(delRunnable);
			delThread.start();
		} else {
			List<MyItem> rwlist = new ArrayList<MyItem>();
			// A row whose current step is "正式报送" is offered only "报送终结", and its people spinner is
			// hidden further down; any other row is offered the five steps.
			if(xylcr.equals("正式报送"))
			{
				rwlist.add(new MyItem("报送终结", "报送终结"));
			}
			else
			{
				rwlist.add(new MyItem("文档审核", "文档审核"));
				rwlist.add(new MyItem("领导审批", "领导审批"));
				rwlist.add(new MyItem("加盖公章", "加盖公章"));
				rwlist.add(new MyItem("打印发文", "打印发文"));
				rwlist.add(new MyItem("正式报送", "正式报送"));
				
			}
			
			ArrayAdapter<MyItem> stateadapter = new ArrayAdapter<MyItem>(this,
					android.R.layout.simple_spinner_item, rwlist);
			// Wraps myitemlist directly, so the dialog shows whatever people getpeopleHandler has
			// added by the time it opens.
			ArrayAdapter<MyItem> shradapter = new ArrayAdapter<MyItem>(this,
					android.R.layout.simple_spinner_item, myitemlist);
			AlertDialog.Builder builder = new Builder(this);
			builder.setTitle("申报审核");
			final LinearLayout numaddForm = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.dialogradiogroup, null);
			Spinner digSpinner = (Spinner) numaddForm
					.findViewById(R.id.digspinner);
			digSpinner.setAdapter(stateadapter);
			
			Spinner shrSpinner = (Spinner) numaddForm
					.findViewById(R.id.digspinnerlcr);
			shrSpinner.setAdapter(shradapter);
			if(xylcr.equals("正式报送"))
			{
				shrSpinner.setVisibility(View.GONE);
				TextView xylcrTextView=(TextView) numaddForm.findViewById(R.id.digxylcrtext);
						xylcrTextView.setVisibility(View.GONE);
			}
			// STATEOF "4" preselects the false radio (iftongyi "2"); any other state preselects
			// the true radio (iftongyi "1").
			if(iftongguoString.equals("4"))
			{
				RadioButton radfalseButton = (RadioButton) numaddForm
						.findViewById(R.id.digradioFfalse);
				radfalseButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							iftongyi = "2";
						} else {
							iftongyi = "1";
						}
					}
				});
				// The listener is attached before setChecked, so a check that changes the button's
				// state also writes iftongyi; the else branch covers this button being unchecked.
				radfalseButton.setChecked(true);
			}
			else
			{
				RadioButton radfalseButton = (RadioButton) numaddForm
						.findViewById(R.id.digradiotrue);
				radfalseButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							iftongyi = "1";
						} else {
							iftongyi = "2";
						}
					}
				});
				radfalseButton.setChecked(true);
				
			}
			builder.setView(numaddForm);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On approval the chosen step and person replace xylcr and xyshr; on rejection
					// xylcr keeps the row's REMARK and xyshr keeps its earlier value.
					if (iftongyi.equals("1")) {
					Spinner digSpinner = (Spinner) numaddForm
							.findViewById(R.id.digspinner);
					xylcr = ((MyItem) digSpinner.getSelectedItem()).getValue();
					Spinner shrSpinner = (Spinner) numaddForm
							.findViewById(R.id.digspinnerlcr);
					// An empty people list leaves no reviewer to name.
					xyshr = shrSpinner.getSelectedItem() == null ? "" : ((MyItem) shrSpinner.getSelectedItem()).getValue();
					
					}
					// The review request starts without showing the progress bar, but shHandler
					// still hides it and re-enables the footer.
					Thread pjThread = new Thread(shRunnable);
						pjThread.start();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Sends the row id, the verdict, the chosen person, an empty p_yj and the chosen or current
	 * step.
	 */
	Runnable shRunnable = new Runnable() {
		@Override
		public void run() {
			List<String> propertyArray = new ArrayList<String>();

			propertyArray.add("p_id");
			propertyArray.add("p_type");
			propertyArray.add("p_spr");
			propertyArray.add("p_yj");
			propertyArray.add("p_rw");

			List<String> valueArray = new ArrayList<String>();
			valueArray.add(idString);
			valueArray.add(iftongyi);
			valueArray.add(xyshr);
			valueArray.add("");
			valueArray.add(xylcr);

			String result = commbase.GetWebServiceDate(
					"http://service.example/", "ShenBaoShenPi", propertyArray,
					valueArray, "http://" + commbase.jiekouipString
							+ "/shouji/SJService.asmx");
			Message message = shHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("xml", result);
			message.setData(bundle);
			shHandler.sendMessage(message);
		}
	};
	Handler shHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);
			buttonFooter.setEnabled(true);

			// On success, an approved row is removed; a rejected row gets its state set to "4" and
			// is put back at the same index, so it stays listed with the new state.
			if (xmlString.equals("OK")) {
				if (iftongyi.equals("1")) {
					list.remove(selectedPosition);
				} else {
					HashMap<String, String> map = list.get(selectedPosition);
					map.remove("sbgl_list_txt_shstate");
					map.put("sbgl_list_txt_shstate", "4");
					list.remove(selectedPosition);
					list.add(selectedPosition, map);
				}
				listAdapter.notifyDataSetChanged();
				Toast.makeText(SBGL.this, "审核成功！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(SBGL.this, "审核失败！", Toast.LENGTH_SHORT)
						.show();
			}
			return false;
		}
	});

	/**
	 * Asks for the people of commbase.deptid; it is started once in onCreate.
	 */
	Runnable getpeopleRunnable = new Runnable() {
		@Override
		public void run() {
			List<String> propertyArray = new ArrayList<String>();

			propertyArray.add("deptid");

			List<String> valueArray = new ArrayList<String>();
			valueArray.add(commbase.deptid);

			String result = commbase.GetWebServiceDate(
					"http://service.example/", "getpaigongpeople", propertyArray,
					valueArray, "http://" + commbase.jiekouipString
							+ "/shouji/SJService.asmx");
			Message message = getpeopleHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("xml", result);
			message.setData(bundle);
			getpeopleHandler.sendMessage(message);
		}
	};
	Handler getpeopleHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Element root;
			String xmlString = msg.getData().getString("xml");
			// Replies "error" and "nodata" leave myitemlist empty without any message, and parsed
			// people are appended without clearing the list first.
			if (!xmlString.equals("error") && !xmlString.equals("nodata")) {
				try {
					Document doc = DocumentHelper.parseText(xmlString);
					root = doc.getRootElement();
					Iterator<Element> allSons = root.elementIterator();
					while (allSons.hasNext()) {
						Element recordEle = allSons.next();
						MyItem myItem = new MyItem(
								recordEle.elementTextTrim("NAME"),
								recordEle.elementTextTrim("EMPID"));
						myitemlist.add(myItem);
					}
				} catch (Exception e) {
					Toast.makeText(SBGL.this, "错误的数据，稍后再试！",
							Toast.LENGTH_SHORT).show();

					// A reply that cannot be parsed closes the whole screen rather than leaving it
					// without reviewers.
					finish();
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity in the shared stack; onDestroy removes it again.
		ActivityStackControlUtil.add(this);
		// requestWindowFeature must come before setContentView, and setContentView before
		// chushihua, whose findViewById calls need the inflated layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sbgl);

		Thread getpeopleThread = new Thread(getpeopleRunnable);
		getpeopleThread.start();

		// The views are set up before the first page request starts, because myHandler uses
		// myproBar, buttonFooter and both spinners.
		chushihua();
		myproBar.setVisibility(View.VISIBLE);
		buttonFooter.setEnabled(false);
		sbtypeSpinner.setEnabled(false);
		sbstateSpinner.setEnabled(false);
		Thread myThread = new Thread(myRunnable);
		myThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}

}
