/*
 * Edits one contact record: name, mobile, landline, company, company phone, email, fax, birthday
 * and a relation type chosen from a spinner. onCreate reads an "id" and a MyItem type list from
 * the intent extras; a non-empty id starts myRunnable on a worker thread, and myHandler then fills
 * the fields from the returned XML. The save button checks that name and mobile are filled in,
 * copies every field into the shared String fields, and runs saveRunnable, whose reply goes to
 * saveHandler. The birthday is held as the button's text in year-month-day form, with the
 * placeholder "请设置生日" meaning no birthday is set.
 */
package com.renvalix.notenew;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
 * The worker threads only read or write the String fields; every widget update happens in the
 * handlers, which deliver on the main thread that created this activity.
 */
public class TongXunLuEdit extends Activity {
	ImageButton saveButton = null;
	ProgressBar myproBar = null;
	EditText lxrEditText = null;
	EditText telEditText = null;
	EditText zuojiEditText = null;
	EditText gsEditText = null;
	EditText gstelEditText = null;
	EditText emailEditText = null;
	EditText chuanzhenEditText = null;
	Button shenriButton = null;
	/**
	 * Empty means a new contact, so nothing is loaded; the value is still sent as the "id"
	 * parameter on save.
	 */
	String idString = "";
	String lxrString = "";
	String telString = "";
	String zuojiString = "";
	String gsString = "";
	String gstelString = "";
	String emailString = "";
	String chuanzhenString = "";
	String shenriString = "";
	Spinner sptype = null;
	List<MyItem> typelist = null;
	String typevalue = "";
	// 创建一个监听器来监听用户调整日期的操作
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is 0-based, so index 2 with day 5 produces "year-3-5", with no zero
			// padding; setbdatelisterenr later splits this text on "-".
			shenriString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			shenriButton.setText(shenriString);
		}
	};

	// 由监听者来回调showDialog方法得到一个datePickerDialog实例
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The bundle is built by setbdatelisterenr and passed through showDialog; the month in it
		// is 0-based, as DatePickerDialog expects, and the dialog id is not checked.
		int year = args.getInt("year");
		int month = args.getInt("month");
		int day = args.getInt("day");
		return new DatePickerDialog(this, onDateSetListener, year, month, day);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tongxunluedit);
		// 保存按钮
		saveButton = (ImageButton) findViewById(R.id.txledit_but_savebut);
		saveButton.setAdjustViewBounds(true);
		saveButton.setPadding(0, 0, 0, 0);
		saveButton.getBackground().setAlpha(0);
		saveButton.setBackgroundResource(R.drawable.bc);
		// Swaps the drawable to give a pressed look; returning false lets the click listener below
		// still fire.
		saveButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.bcdown);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.bc);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.bc);
				}
				return false;
			}
		});
		saveButton.setOnClickListener(new savelisterenr());
		myproBar = (ProgressBar) findViewById(R.id.txledit_pro_bar);
		lxrEditText = (EditText) findViewById(R.id.txledit_edit_name);
		telEditText = (EditText) findViewById(R.id.txledit_edit_tel);
		zuojiEditText = (EditText) findViewById(R.id.txledit_edit_zuoji);
		gsEditText = (EditText) findViewById(R.id.txledit_edit_gongshi);
		gstelEditText = (EditText) findViewById(R.id.txledit_edit_gstel);
		emailEditText = (EditText) findViewById(R.id.txledit_edit_email);
		chuanzhenEditText = (EditText) findViewById(R.id.txledit_edit_chuanzhen);
		shenriButton = (Button) findViewById(R.id.txledit_but_shenri);
		shenriButton.setOnClickListener(new setbdatelisterenr());
		sptype = (Spinner) findViewById(R.id.txledit_sp_type);
		// The extras must hold "id", an empty string for a new contact, and "type", a serializable
		// List of MyItem that backs the spinner.
		Bundle bundle = this.getIntent().getExtras();
		idString = bundle.getString("id");
		typelist = (List<MyItem>) bundle.getSerializable("type");
		ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(this,
				android.R.layout.simple_spinner_item, typelist);
		sptype.setAdapter(typeadapter);
		// Only an existing contact is fetched; a new one starts with the blank layout fields.
		if (!idString.equals("")) {
			Thread getThread = new Thread(myRunnable);
			getThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}

	/* 设置生日监听器 */
	class setbdatelisterenr implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();
			// The placeholder means no birthday, so the picker opens on today's date.
			if (shenriButton.getText().toString().equals("请设置生日")) {
				Calendar calendar = Calendar.getInstance();
				// 初始化年月日
				args.putInt("year", calendar.get(Calendar.YEAR));
				args.putInt("month", calendar.get(Calendar.MONTH));
				args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				// Parses the "year-month-day" button text back; the month has 1 subtracted, so
				// "…-3-5" opens the picker at month index 2, day 5.
				args.putInt("year", Integer.parseInt(shenriButton.getText()
						.toString().split("-")[0]));
				args.putInt("month", Integer.parseInt(shenriButton.getText()
						.toString().split("-")[1]) - 1);
				args.putInt("day", Integer.parseInt(shenriButton.getText()
						.toString().split("-")[2]));
			}
			showDialog(1, args);
		}
	}

	// 保存按钮
	class savelisterenr implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			lxrString = lxrEditText.getText().toString();
			telString = telEditText.getText().toString();
			zuojiString = zuojiEditText.getText().toString();
			gsString = gsEditText.getText().toString();
			gstelString = gstelEditText.getText().toString();
			emailString = emailEditText.getText().toString();
			chuanzhenString = chuanzhenEditText.getText().toString();
			// The placeholder is turned into an empty string, so it is never sent as a birthday.
			if (shenriButton.getText().toString().equals("请设置生日")) {
				shenriString = "";
			} else {
				shenriString = shenriButton.getText().toString();
			}
			typevalue = ((MyItem) sptype.getSelectedItem()).getValue();
			// The name is checked before the mobile number; both checks return before the button
			// is disabled, so a rejected save leaves the screen usable.
			if (lxrString.equals("")) {
				Toast.makeText(TongXunLuEdit.this, "联系人不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (telString.equals("")) {
				Toast.makeText(TongXunLuEdit.this, "手机号码不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The button stays disabled until saveHandler runs, so a second save can't start while
			// one is running.
			saveButton.setEnabled(false);
			myproBar.setVisibility(View.VISIBLE);
			Thread saveThread = new Thread(saveRunnable);
			saveThread.start();
		}
	}

	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			List<String> perlist = new ArrayList<String>();
			perlist.add("id");
			List<String> valuelist = new ArrayList<String>();
			valuelist.add(idString);
			// The call blocks on this worker thread; the raw response goes to the main thread
			// under the key "xml".
			String response = commbase.GetWebServiceDate(
					"http://www.service.example/", "gettongxulubyid", perlist,
					valuelist, "http://" + commbase.jiekouipString
							+ "/shouji/SJService.asmx");
			Message message = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("xml", response);
			message.setData(b);
			myHandler.sendMessage(message);
		}
	};
	/**
	 * Parses the reply and fills the form; each child of the root element overwrites the fields,
	 * so with several records the last one wins, and with none the fields keep their current
	 * values.
	 */
	Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String xmlString = msg.getData().getString("xml");
			// Loading re-enables the save button and hides the progress bar, whatever the reply
			// turns out to be.
			myproBar.setVisibility(View.GONE);
			saveButton.setEnabled(true);
			Document doc;
			try {
				doc = DocumentHelper.parseText(xmlString);
				Element root = doc.getRootElement();
				Iterator<Element> it = root.elementIterator();
				while (it.hasNext()) {
					Element recordEle = it.next();
					lxrString = recordEle.elementTextTrim("CONTACTNAME");
					telString = recordEle.elementTextTrim("CONTACTTELE");
					zuojiString = recordEle.elementTextTrim("CONTACTFAMTELE");
					gsString = recordEle.elementTextTrim("CONTACTCOMPANY");
					gstelString = recordEle.elementTextTrim("CONTACTCOMPANYTELE");
					emailString = recordEle.elementTextTrim("CONTACTEMAIL");
					chuanzhenString = recordEle.elementTextTrim("CONTACTFAX");
					shenriString = recordEle.elementTextTrim("CONTACTBIRTHDAY");
					typevalue = recordEle.elementTextTrim("CONTACTRELATION");
				}
				lxrEditText.setText(lxrString);
				telEditText.setText(telString);
				zuojiEditText.setText(zuojiString);
				gsEditText.setText(gsString);
				gstelEditText.setText(gstelString);
				emailEditText.setText(emailString);
				chuanzhenEditText.setText(chuanzhenString);
				if (shenriString.equals("")) {
					shenriButton.setText("请设置生日");
				} else {
					shenriButton.setText(shenriString);
				}
				// Selects the first type whose value matches the stored relation; if none matches,
				// the spinner keeps its default selection.
				for (int i = 0; i < typelist.size(); i++) {
					if (typelist.get(i).getValue().equals(typevalue)) {
						sptype.setSelection(i, true);
						break;
					}
				}
			} catch (Exception ex) {
				// After any parse failure the button stays disabled, so this contact can't be
				// saved from this screen.
				saveButton.setEnabled(false);
				Toast.makeText(TongXunLuEdit.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});
	Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			// Names and values are paired by position: the nth name goes with the nth value. Email
			// goes with "youxiang", company phone with "gongshidianhua", and the spinner value
			// with "fenzhuid".
			List<String> perlist = new ArrayList<String>();
			perlist.add("name");
			perlist.add("tel");
			perlist.add("zuoji");
			perlist.add("gongshi");
			perlist.add("youxiang");
			perlist.add("gongshidianhua");
			perlist.add("chuanzhen");
			perlist.add("shenri");
			perlist.add("fenzhuid");
			perlist.add("empid");
			perlist.add("id");
			List<String> valuelist = new ArrayList<String>();
			valuelist.add(lxrString);
			valuelist.add(telString);
			valuelist.add(zuojiString);
			valuelist.add(gsString);
			valuelist.add(emailString);
			valuelist.add(gstelString);
			valuelist.add(chuanzhenString);
			valuelist.add(shenriString);
			valuelist.add(typevalue);
			// The employee id comes from commbase and is not taken from the form.
			valuelist.add(commbase.empid);
			valuelist.add(idString);
			String response = commbase.GetWebServiceDate(
					"http://www.service.example/", "addtongxunlu", perlist, valuelist,
					"http://" + commbase.jiekouipString
							+ "/shouji/SJService.asmx");
			Message message = saveHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("xml", response);
			message.setData(b);
			saveHandler.sendMessage(message);
		}
	};
	Handler saveHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String s = msg.getData().getString("xml");
			saveButton.setEnabled(true);
			myproBar.setVisibility(View.GONE);
			// Only "ok" closes the screen; "nook" reports a failed save and keeps the form open
			// for another try, and any other reply is shown as a server error.
			if (s.equals("nook")) {
				Toast.makeText(TongXunLuEdit.this, "保存失败", Toast.LENGTH_SHORT)
						.show();
			} else if (s.equals("ok")) {
				Toast.makeText(TongXunLuEdit.this, "保存成功", Toast.LENGTH_SHORT)
						.show();
				TongXunLuEdit.this.finish();
			} else {
				Toast.makeText(TongXunLuEdit.this, "服务器错误，稍后再试",
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});

}
