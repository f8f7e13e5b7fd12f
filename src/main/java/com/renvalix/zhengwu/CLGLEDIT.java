/*
 * Runs a form for creating or editing a car-use request. onCreate starts jzRunnable on a
 * background thread, which fetches the department's car list and, when the "id" extra is
 * non-empty, that request's record, both through commbase.GetWebServiceDate. jzHandler then fills
 * the spinner and fields on the main thread, or closes the screen on an "error" or "nodata" reply.
 * Four buttons open date and time pickers whose callbacks write into the shared string fields.
 * Save validates those strings, myRunnable submits them, and myHandler reports the reply, with the
 * save button disabled while either thread runs.
 */
package com.renvalix.zhengwu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TimePicker;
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

public class CLGLEDIT extends Activity {
	ImageButton saveButton = null;
	ProgressBar myproBar = null;

	Spinner carSpinner = null;
	Button bdateButton = null;
	Button btimeButton = null;
	Button edateButton = null;
	Button etimeButton = null;
	EditText yyEditText = null;

	/**
	 * Form values shared by the picker callbacks, the loader, the save check and the submit
	 * thread; an empty string means not yet set, which the save listener rejects.
	 */
	String idString = "";
	String caridString = "";
	String bdateString = "";
	String btimeString = "";
	String edateString = "";
	String etimeString = "";
	String yyString = "";

	/**
	 * Backing list for the car spinner; index 0 is always a placeholder whose value is empty, so
	 * the spinner position equals the list index.
	 */
	List<MyItem> mycarlist = new ArrayList<MyItem>();

	/**
	 ** 日期设置回调方法
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
			// The picker's month is zero-based, hence the +1, and no part is zero-padded;
			// setbdatelisterenr later splits this text on "-" and subtracts 1 to get the picker's
			// month back.
			bdateString = String.valueOf(year) + "-" + (monthOfYear + 1) + "" + "-" + dayOfMonth;
			bdateButton.setText(bdateString);// 更新显示的日期文本
		}
	};

	/**
	 ** 时间设置回调方法
	 */
	TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
			// The minute is not padded, so hour 9 and minute 5 give "9:5:00"; setbtimelisterenr
			// splits on ":" and reads only the first two parts, so this form parses back.
			btimeString = String.valueOf(hourOfDay) + ":" + minute + ":00";
			btimeButton.setText(btimeString);// 更新显示的时间文本
		}
	};

	/**
	 ** 日期设置回调方法
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
			edateString = String.valueOf(year) + "-" + (monthOfYear + 1) + "" + "-" + dayOfMonth;
			edateButton.setText(edateString);// 更新显示的日期文本
		}
	};

	/**
	 ** 时间设置回调方法
	 */
	TimePickerDialog.OnTimeSetListener onTimeSetListener1 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
			etimeString = String.valueOf(hourOfDay) + ":" + minute + ":00";
			etimeButton.setText(etimeString);// 更新显示的时间文本
		}
	};

	/**
	 ** 创建一组Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Ids 1 to 4 match the showDialog calls of the four button listeners, and args must carry
		// the keys those listeners put; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 1:
			int year = args.getInt("year");
			int month = args.getInt("month");
			int day = args.getInt("day");
			dialog = new DatePickerDialog(this, onDateSetListener, year, month, day);
			break;
		case 2:
			int hour = args.getInt("hour");
			int fen = args.getInt("fen");
			// The final true selects a 24-hour picker, matching the hour-of-day values stored by
			// the time listeners.
			dialog = new TimePickerDialog(this, onTimeSetListener, hour, fen, true);
			break;
		case 3:
			int year1 = args.getInt("year");
			int month1 = args.getInt("month");
			int day1 = args.getInt("day");
			dialog = new DatePickerDialog(this, onDateSetListener1, year1, month1, day1);
			break;
		case 4:
			int hour1 = args.getInt("hour");
			int fen1 = args.getInt("fen");
			dialog = new TimePickerDialog(this, onTimeSetListener1, hour1, fen1, true);
			break;
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so ActivityStackControlUtil tracks this screen
		// only while it exists.
		ActivityStackControlUtil.add(CLGLEDIT.this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不需要标题

		setContentView(R.layout.clgledit);

		saveButton = (ImageButton) findViewById(R.id.clgledit_but_newbut);
		saveButton.setAdjustViewBounds(true);
		saveButton.setPadding(0, 0, 0, 0);

		// Hides the default background before the pressed and normal drawables are swapped in by
		// the touch listener below.
		saveButton.getBackground().setAlpha(0);
		saveButton.setBackgroundResource(R.drawable.bc);
		saveButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.bcdown);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.bc);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.bc);
				}
				// Returning false leaves the touch unconsumed, so the click listener set next
				// still fires.
				return false;
			}
		});

		saveButton.setOnClickListener(new savebuttonlistener());

		myproBar = (ProgressBar) findViewById(R.id.clgledit_pro_bar);
		carSpinner = (Spinner) findViewById(R.id.clgledit_sp_type);

		bdateButton = (Button) findViewById(R.id.clgledit_button_bdate);
		bdateButton.setOnClickListener(new setbdatelisterenr());

		btimeButton = (Button) findViewById(R.id.clgledit_button_btime);
		btimeButton.setOnClickListener(new setbtimelisterenr());

		edateButton = (Button) findViewById(R.id.clgledit_button_edate);
		edateButton.setOnClickListener(new setedatelisterenr());

		etimeButton = (Button) findViewById(R.id.clgledit_button_etime);
		etimeButton.setOnClickListener(new setetimelisterenr());

		yyEditText = (EditText) findViewById(R.id.clgledit_edit_yy);

		Bundle myBundle = this.getIntent().getExtras();
		// An empty id means a new request; otherwise the loader also fetches that record and the
		// submit sends the id back.
		idString = myBundle.getString("id");

		// Save stays disabled until jzHandler has run, so it cannot be pressed before the spinner
		// has items.
		saveButton.setEnabled(false);
		myproBar.setVisibility(View.VISIBLE);

		// Network calls run off the main thread; results come back only through jzHandler.
		Thread jzThread = new Thread(jzRunnable);
		jzThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(CLGLEDIT.this);
	}

	Runnable jzRunnable = new Runnable() {// 加载车辆列表及申请数据
		@Override
		public void run() {
			List<String> parameters1 = new ArrayList<String>();
			parameters1.add("deptid");
			List<String> values1 = new ArrayList<String>();
			values1.add(commbase.deptid);
			String carstr = commbase.GetWebServiceDate("http://www.service.example/", "getallcars", parameters1, values1,
					"http://" + commbase.jiekouipString + "/shouji/SJService.asmx");

			String shujuString = "";

			// The record lookup happens only when editing; for a new request shujuString stays
			// empty and jzHandler skips the edit branch.
			if (!idString.equals("")) {
				List<String> parameters = new ArrayList<String>();
				parameters.add("id");
				List<String> values = new ArrayList<String>();
				values.add(idString);
				shujuString = commbase.GetWebServiceDate("http://www.service.example/", "getcelixinxibyid", parameters,
						values, "http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
			}

			// jzHandler is built during field initialisation on the main thread, so its callback
			// can touch views.
			Message message = jzHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("carxml", carstr);
			bundle.putString("shuju", shujuString);
			message.setData(bundle);
			jzHandler.sendMessage(message);
		}
	};

	Handler jzHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("carxml");
			String shujuString = msg.getData().getString("shuju");
			Document doc = null;
			// The progress bar is hidden and save re-enabled before the reply is checked, so this
			// happens on every outcome.
			myproBar.setVisibility(View.GONE);
			saveButton.setEnabled(true);
			// "error" and "nodata" are sentinel replies; anything else is treated as XML and
			// parsed below.
			if (xmlString.equals("error")) {
				Toast.makeText(CLGLEDIT.this, "连接超时，请稍后重试", Toast.LENGTH_SHORT).show();
				CLGLEDIT.this.finish();
			} else if (xmlString.equals("nodata")) {
				Toast.makeText(CLGLEDIT.this, "还没有车辆可以借出！", Toast.LENGTH_SHORT).show();
				CLGLEDIT.this.finish();
			} else {
				try {
					// 编辑借车申请
					if (!idString.equals("")) {
						if (shujuString.equals("error")) {
							Toast.makeText(CLGLEDIT.this, "连接超时，请稍后重试", Toast.LENGTH_SHORT).show();
							CLGLEDIT.this.finish();
						} else if (shujuString.equals("nodata")) {
							Toast.makeText(CLGLEDIT.this, "数据错误，请稍后再试！", Toast.LENGTH_SHORT).show();
							CLGLEDIT.this.finish();
						} else {
							doc = DocumentHelper.parseText(shujuString);
							Element root = doc.getRootElement();
							Iterator allSons = root.elementIterator();
							// Each child of the root overwrites the fields, so when several
							// records arrive the last one is shown.
							while (allSons.hasNext()) {
								Element recordEle = (Element) allSons.next();
								yyString = recordEle.elementTextTrim("APPLYREASON_NVARCHAR");
								yyEditText.setText(yyString);

								// The timestamp is split on runs of spaces: token 0 becomes the
								// date text and token 1 the time text. A value with no space
								// throws, which the catch below turns into an error toast and
								// finish.
								bdateString = recordEle.elementTextTrim("BDATETIME").split(" +")[0];
								btimeString = recordEle.elementTextTrim("BDATETIME").split(" +")[1];
								edateString = recordEle.elementTextTrim("EDATETIME").split(" +")[0];
								etimeString = recordEle.elementTextTrim("EDATETIME").split(" +")[1];

								bdateButton.setText(bdateString);
								btimeButton.setText(btimeString);
								edateButton.setText(edateString);
								etimeButton.setText(etimeString);
								// Remembered so the car loop below can preselect this car in the
								// spinner.
								caridString = recordEle.elementTextTrim("CARID_NVARCHAR");
							}
						}
					}

					doc = DocumentHelper.parseText(xmlString);
					Element root = doc.getRootElement();
					Iterator allSons = root.elementIterator();
					// Stays 0, the placeholder, unless a car's ID equals caridString; with the
					// placeholder and cars A and B where B matches, the size is 3, so the index is
					// 2.
					int numtemp = 0;
					// The empty value marks "no car chosen"; the save listener refuses it.
					mycarlist.add(new MyItem("请选择一辆汽车", ""));
					while (allSons.hasNext()) {
						Element recordEle = (Element) allSons.next();
						mycarlist
								.add(new MyItem(recordEle.elementTextTrim("CARNAME"), recordEle.elementTextTrim("ID")));
						if (recordEle.elementTextTrim("ID").equals(caridString)) {
							numtemp = mycarlist.size() - 1;
						}
					}
					ArrayAdapter<MyItem> stateadapter = new ArrayAdapter<MyItem>(CLGLEDIT.this,
							android.R.layout.simple_spinner_item, mycarlist);
					carSpinner.setAdapter(stateadapter);
					// For a new request caridString is empty, so this normally selects the
					// placeholder.
					carSpinner.setSelection(numtemp, true);
				} catch (Exception e) {
					Toast.makeText(CLGLEDIT.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					CLGLEDIT.this.finish();
				}
			}
			return false;
		}
	});

	class savebuttonlistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// Checks run in order and only the first missing field is reported; any exception
				// in the chain is swallowed, leaving the screen as it was.
				if (bdateString.equals("")) {
					Toast.makeText(CLGLEDIT.this, "用车日期不能为空", Toast.LENGTH_SHORT).show();
				} else if (btimeString.equals("")) {
					Toast.makeText(CLGLEDIT.this, "用车时间不能为空", Toast.LENGTH_SHORT).show();
				} else if (edateString.equals("")) {
					Toast.makeText(CLGLEDIT.this, "还车日期不能为空", Toast.LENGTH_SHORT).show();
				} else if (etimeString.equals("")) {
					Toast.makeText(CLGLEDIT.this, "还车时间不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The reason is read from the text box at save time, while dates and times
					// come from the picker callbacks or the loaded record.
					yyString = yyEditText.getText().toString();
					if (yyString.equals("")) {
						Toast.makeText(CLGLEDIT.this, "用车原因不能为空", Toast.LENGTH_SHORT).show();
					} else {
						MyItem myItem1 = (MyItem) carSpinner.getSelectedItem();
						caridString = myItem1.getValue();
						// An empty value means the placeholder is still selected.
						if (caridString.equals("")) {
							Toast.makeText(CLGLEDIT.this, "请选择一辆汽车", Toast.LENGTH_SHORT).show();
						} else {
							// Save is disabled here and re-enabled only in myHandler, which blocks
							// a second submission while one is in flight.
							saveButton.setEnabled(false);
							myproBar.setVisibility(View.VISIBLE);

							Thread myThread = new Thread(myRunnable);
							myThread.start();
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	Runnable myRunnable = new Runnable() {// 提交借车申请
		@Override
		public void run() {
			List<String> parameters1 = new ArrayList<String>();
			parameters1.add("deptid");
			parameters1.add("uname");
			parameters1.add("btime");
			parameters1.add("etime");
			parameters1.add("carid");
			parameters1.add("yy");
			parameters1.add("deptname");
			parameters1.add("empid");
			parameters1.add("id");
			List<String> values1 = new ArrayList<String>();
			values1.add(commbase.deptid);
			values1.add(commbase.yhname);
			// Date and time are joined with one space, the same shape that jzHandler splits when
			// loading a record.
			values1.add(bdateString + " " + btimeString);
			values1.add(edateString + " " + etimeString);
			values1.add(caridString);
			values1.add(yyString);
			values1.add(commbase.deptname);
			values1.add(commbase.empid);
			// An empty id is sent for a new request; a non-empty one names the request being
			// edited.
			values1.add(idString);
			String str = commbase.GetWebServiceDate("http://www.service.example/", "addcelixinxi", parameters1, values1,
					"http://" + commbase.jiekouipString + "/shouji/SJService.asmx");

			Message message = myHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("xml", str);
			message.setData(bundle);
			myHandler.sendMessage(message);
		}
	};

	Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");

			// Re-enabled on every reply so the user can correct the form and retry.
			saveButton.setEnabled(true);
			myproBar.setVisibility(View.GONE);

			// Only an "ok" reply closes the screen; the other branches show a toast and keep the
			// entered values.
			if (xmlString.equals("errdate")) {
				Toast.makeText(CLGLEDIT.this, "还车时间不能小于借车时间", Toast.LENGTH_SHORT).show();
			} else if (xmlString.equals("error")) {
				Toast.makeText(CLGLEDIT.this, "超时，请重试", Toast.LENGTH_SHORT).show();
			} else if (xmlString.equals("ok")) {
				Toast.makeText(CLGLEDIT.this, "申请成功", Toast.LENGTH_SHORT).show();
				CLGLEDIT.this.finish();
			} else {
				// Any unrecognised reply falls here, and the form stays open.
				Toast.makeText(CLGLEDIT.this, "服务器错误，稍后再试", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});

	class setbdatelisterenr implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			// While the button still shows its unset label, the picker opens at the current date.
			// Otherwise the "year-month-day" text set by the picker or the loader is parsed, and
			// the month is made zero-based again for DatePickerDialog.
			if (bdateButton.getText().toString().equals("设置用车日期")) {
				final Calendar c = Calendar.getInstance();
				b.putInt("year", c.get(Calendar.YEAR));
				b.putInt("month", c.get(Calendar.MONTH));
				b.putInt("day", c.get(Calendar.DAY_OF_MONTH));
			} else {
				b.putInt("year", Integer.parseInt(bdateButton.getText().toString().split("-")[0]));
				b.putInt("month", Integer.parseInt(bdateButton.getText().toString().split("-")[1]) - 1);
				b.putInt("day", Integer.parseInt(bdateButton.getText().toString().split("-")[2]));
			}
			showDialog(1, b);
		}
	}

	class setbtimelisterenr implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			// The unset label seeds the current time; otherwise the hour and minute are parsed
			// from "h:m:s" text and the seconds are ignored.
			if (btimeButton.getText().toString().equals("设置用车时间")) {
				final Calendar c = Calendar.getInstance();
				b.putInt("hour", c.get(Calendar.HOUR_OF_DAY));
				b.putInt("fen", c.get(Calendar.MINUTE));
			} else {
				b.putInt("hour", Integer.parseInt(btimeButton.getText().toString().split(":")[0]));
				b.putInt("fen", Integer.parseInt(btimeButton.getText().toString().split(":")[1]));
			}
			showDialog(2, b);
		}
	}

	class setedatelisterenr implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			// Same seeding as the start date, but for the return date, and it opens dialog 3,
			// which writes edateString.
			if (edateButton.getText().toString().equals("设置还车日期")) {
				final Calendar c = Calendar.getInstance();
				b.putInt("year", c.get(Calendar.YEAR));
				b.putInt("month", c.get(Calendar.MONTH));
				b.putInt("day", c.get(Calendar.DAY_OF_MONTH));
			} else {
				b.putInt("year", Integer.parseInt(edateButton.getText().toString().split("-")[0]));
				b.putInt("month", Integer.parseInt(edateButton.getText().toString().split("-")[1]) - 1);
				b.putInt("day", Integer.parseInt(edateButton.getText().toString().split("-")[2]));
			}
			showDialog(3, b);
		}
	}

	class setetimelisterenr implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			// Same seeding as the start time, but for the return time, and it opens dialog 4,
			// which writes etimeString.
			if (etimeButton.getText().toString().equals("设置还车时间")) {
				final Calendar c = Calendar.getInstance();
				b.putInt("hour", c.get(Calendar.HOUR_OF_DAY));
				b.putInt("fen", c.get(Calendar.MINUTE));
			} else {
				b.putInt("hour", Integer.parseInt(etimeButton.getText().toString().split(":")[0]));
				b.putInt("fen", Integer.parseInt(etimeButton.getText().toString().split(":")[1]));
			}
			showDialog(4, b);
		}
	}

}
