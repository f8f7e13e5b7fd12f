/*
 * Shows a paged list of documents to circulate and lets the user pass one to a chosen recipient.
 * Each web service call runs on a background thread and hands its string result to a Handler,
 * which updates the list on the UI thread. There are three call pairs: myRunnable/myHandler load
 * list pages, getpeopleRunnable/getpeopleHandler load recipients once at start, and
 * cyRunnable/cyHandler circulate one document. tidString is the paging cursor and typevalue is the
 * filter, and both are sent with every page request. The context menu stores idString and
 * selectedPosition, which the circulate call and its handler then read.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.MyItem;
import com.model.commbase;
import com.renvalix.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CYGW extends Activity
{
	ListView myListView = null;
	ProgressBar myproBar = null;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter = null;
	/**
	 * Paging cursor: "999999999" asks for the first page, and each parsed record overwrites it
	 * with that record's TID, so the next request continues after the last row shown.
	 */
	String tidString = "999999999";
	Button buttonFooter = null;

	Spinner lytypeSpinner = null;
	List<MyItem> lytypelist = null;
	/**
	 * Filter sent as p_state: "0" lists documents not yet circulated, and any other value lists
	 * circulated ones and removes the circulate menu item.
	 */
	String typevalue = "0";
	String callback = "no";
	TextView title = null;

	/**
	 * Recipient choices filled by getpeopleHandler, with the end-circulation entry (value "2")
	 * always appended last.
	 */
	List<MyItem> myitemlist = new ArrayList<MyItem>();
	String idString = "";
	/**
	 * Set on long press and read by cyHandler to remove the circulated row.
	 */
	int selectedPosition = 0;
	/**
	 * Kept between dialogs, so the recipient dialog reopens with the previous choice preselected.
	 */
	int checkindex = 0;
	String jieshourenidString = "";

	public void functionKey(View view)
	{

		// Request code 1 opens the filter picker; its answer arrives in onActivityResult.
		Intent intent = new Intent(CYGW.this, CYGWRightActivity.class);
		startActivityForResult(intent, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == this.RESULT_OK)
		{
			// A new filter restarts the list from scratch: the cursor is reset, the rows are
			// cleared and the first page is fetched again.
			if (typevalue != data.getStringExtra("tztypestrs"))
			{
				typevalue = data.getStringExtra("tztypestrs");
				if (typevalue.equals("0"))
				{
					title.setText("未传阅公文");
				} else
				{
					title.setText("已传阅公文");
				}

				// An empty list makes myHandler take its first-page branch, which rebuilds the
				// adapter, and the reset cursor requests the first page.
				tidString = "999999999";
				list.clear();
				if (!typevalue.equals("0"))
				{
					// Circulated documents get an empty context menu, so the circulate action
					// cannot be chosen for them.
					myListView.setOnCreateContextMenuListener(new listviewnocz());
				} else
				{
					myListView.setOnCreateContextMenuListener(new listviewlongoncliclisterenr());
				}
				myproBar.setVisibility(View.VISIBLE);
				buttonFooter.setEnabled(false);
				Thread myThread = new Thread(myRunnable);
				myThread.start();
			}
		} else
		{
			callback = "yes";
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		selectedPosition = info.position;

		// Captured now because the dialog and the background call run later; cyRunnable sends it
		// as p_gwid.
		idString = list.get(selectedPosition).get("cygw_list_txt_id");
		switch (item.getItemId())
		{
		case 0:
			String[] multiChoiceItems = new String[myitemlist.size()];
			for (int i = 0; i < myitemlist.size(); i++)
			{
				multiChoiceItems[i] = myitemlist.get(i).getText();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(CYGW.this);
			builder.setTitle("选择接收人");
			// The click only records the index, and the send happens on the positive button.
			builder.setSingleChoiceItems(multiChoiceItems, checkindex, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					checkindex = which;
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// checkindex indexes myitemlist, whose last entry is the "end circulation"
					// item with value "2". Before the recipients have arrived there is nothing to
					// choose.
					if (myitemlist.isEmpty())
					{
						return;
					}
					// The end-circulation entry yields "2", which cyRunnable also sends as
					// p_lzstate "2"; any real recipient gives "1".
					jieshourenidString = myitemlist.get(checkindex).getValue();
					Thread cyThread = new Thread(cyRunnable);
					cyThread.start();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.cygw);
		// Recipients load in parallel with the first page, and until they arrive the dialog has no
		// choices and confirming does nothing.
		Thread getpeopleThread = new Thread(getpeopleRunnable);
		getpeopleThread.start();
		commbase.dcygw = "0";
		title = (TextView) findViewById(R.id.cygw_title);
		title.setText("未传阅公文");
		myproBar = (ProgressBar) findViewById(R.id.cygw_pro_bar);
		myListView = (ListView) findViewById(R.id.cygw_list_cygw);
		myListView.setOnItemClickListener(new viewlistonclicklistener());
		myListView.setOnCreateContextMenuListener(new listviewlongoncliclisterenr());

		// Footer that requests the next page; it stays disabled until a page has parsed
		// successfully.
		buttonFooter = new Button(this);
		buttonFooter.setText("加载更多数据");
		buttonFooter.setBackgroundColor(getResources().getColor(android.R.color.white));
		buttonFooter.setOnClickListener(new andmorlistener());
		myListView.addFooterView(buttonFooter);
		buttonFooter.setEnabled(false);
		Thread myThread = new Thread(myRunnable);
		myThread.start();
	}

	/**
	 * Disabling the footer until the handler re-enables it keeps two page requests from
	 * overlapping and reading the same cursor.
	 */
	class andmorlistener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			myproBar.setVisibility(View.VISIBLE);
			buttonFooter.setEnabled(false);
			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}
	}

	class listviewlongoncliclisterenr implements View.OnCreateContextMenuListener
	{
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
			menu.add(1, 0, 0, "传阅公文");
		}
	}

	class listviewnocz implements View.OnCreateContextMenuListener
	{
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{

		}
	}

	class viewlistonclicklistener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The id and title come from the clicked row's own views, not from the list.
			TextView idTextView = (TextView) view.findViewById(R.id.cygw_list_txt_id);
			TextView titTextView = (TextView) view.findViewById(R.id.cygw_list_txt_titname);

			Intent intent = new Intent();
			intent.setClass(CYGW.this, ShowWord.class);
			intent.putExtra("wordtype", "QSGW");
			intent.putExtra("wordid", idTextView.getText());
			intent.putExtra("gwname", titTextView.getText());
			startActivity(intent);
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}

	// Parses server XML without resolving external entities
	private Document parseXml(String xmlString) throws DocumentException
	{
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver()
		{
			public InputSource resolveEntity(String publicId, String systemId)
			{
				// Every external reference resolves to empty input, so a DOCTYPE pointing
				// elsewhere reads as empty text.
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new StringReader(xmlString));
	}

	Runnable myRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Names and values are parallel lists matched by index: p_tid gets the cursor,
			// p_pageSize gets 6, and p_title gets an empty string.
			List<String> propertys = new ArrayList<String>();
			propertys.add("p_tid");
			propertys.add("p_pageSize");// 每页数据
			propertys.add("p_empid");
			propertys.add("p_title");// 标题
			propertys.add("p_state");// 分类
			List<String> provalues = new ArrayList<String>();
			provalues.add(tidString);
			provalues.add("6");
			provalues.add(commbase.empid);
			provalues.add("");
			provalues.add(typevalue);
			String myStrings = "http://" + commbase.jiekouipString + "/shouji/SJService.asmx";
			// The result is either the sentinel "error", the sentinel "nodata", or an XML document
			// of records; myHandler checks for them in that order.
			String result = commbase.GetWebServiceDate("http://www.schoolservice.example/", "GetChuanyueList", propertys, provalues, myStrings);
			// Posting through myHandler moves the result back to the thread that created the
			// handler, so the views are touched there and not on this worker thread.
			Message message = myHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("xml", result);
			message.setData(bundle);
			myHandler.sendMessage(message);
		}
	};
	Handler myHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			String xmlString = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);
			// An empty list marks a first page, which builds a new adapter; otherwise the rows are
			// appended to the existing one.
			if (list.size() == 0)
			{
				if (xmlString.equals("error"))
				{
					Toast.makeText(CYGW.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				} else if (xmlString.equals("nodata"))
				{
					// After a filter change the old adapter still holds the cleared list, so
					// refreshing it empties the screen before "no data" is shown.
					if (myListView.getCount() > 0)
					{
						listAdapter.notifyDataSetChanged();
					}
					Toast.makeText(CYGW.this, "暂无数据！", Toast.LENGTH_SHORT).show();
				} else
				{
					try
					{
						Document document = parseXml(xmlString);
						Element rootElement = document.getRootElement();
						Iterator myIterator = rootElement.elementIterator();
						while (myIterator.hasNext())
						{
							Element recordEle = (Element) myIterator.next();
							// Overwritten per record, so after the loop it holds the last record's
							// TID, for example the sixth of a six-row page.
							tidString = recordEle.elementTextTrim("TID");
							HashMap<String, String> item = new HashMap<String, String>();
							item.put("cygw_list_txt_id", recordEle.elementTextTrim("ID"));
							item.put("cygw_list_txt_titname", recordEle.elementTextTrim("GNAME"));
							item.put("cygw_list_txt_countnum", "发布人:" + recordEle.elementTextTrim("ENAME") + " 发布时间：" + recordEle.elementTextTrim("FABUDATE"));
							list.add(item);
						}
						// The from-keys and to-ids pair by index, so each map key fills the view
						// with the matching id.
						listAdapter = new SimpleAdapter(CYGW.this, list, R.layout.cygw_list, new String[]
						{ "cygw_list_txt_id", "cygw_list_txt_titname", "cygw_list_txt_countnum" }, new int[]
						{ R.id.cygw_list_txt_id, R.id.cygw_list_txt_titname, R.id.cygw_list_txt_countnum });
						myListView.setAdapter(listAdapter);
						// On "error", "nodata" or a parse failure the footer stays disabled, so no
						// further page can be requested.
						buttonFooter.setEnabled(true);
					} catch (Exception e)
					{
						Toast.makeText(CYGW.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			} else
			{
				if (xmlString.equals("error"))
				{
					Toast.makeText(CYGW.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
				} else if (xmlString.equals("nodata"))
				{
					// The footer stays disabled here, ending paging until the filter changes.
					Toast.makeText(CYGW.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				} else
				{
					try
					{
						Document document = parseXml(xmlString);
						Element rootElement = document.getRootElement();
						Iterator myIterator = rootElement.elementIterator();
						while (myIterator.hasNext())
						{
							Element recordEle = (Element) myIterator.next();
							tidString = recordEle.elementTextTrim("TID");
							HashMap<String, String> item = new HashMap<String, String>();
							item.put("cygw_list_txt_id", recordEle.elementTextTrim("ID"));
							item.put("cygw_list_txt_titname", recordEle.elementTextTrim("GNAME"));
							item.put("cygw_list_txt_countnum", "发布人:" + recordEle.elementTextTrim("ENAME") + " 发布时间：" + recordEle.elementTextTrim("FABUDATE"));
							list.add(item);
						}
						// The adapter wraps the same list object, so appending to it and notifying
						// is enough.
						listAdapter.notifyDataSetChanged();
						buttonFooter.setEnabled(true);
					} catch (Exception e)
					{
						Toast.makeText(CYGW.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			return false;
		}
	});

	Runnable getpeopleRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			List<String> propertys = new ArrayList<String>();
			propertys.add("deptid");
			List<String> provalues = new ArrayList<String>();
			provalues.add(commbase.deptid);
			String serviceURL = "http://" + commbase.jiekouipString + "/shouji/SJService.asmx";
			String result = commbase.GetWebServiceDate("http://www.schoolservice.example/", "getpaigongpeople", propertys, provalues, serviceURL);
			Message msg = getpeopleHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("xml", result);
			msg.setData(bundle);
			getpeopleHandler.sendMessage(msg);
		}
	};
	Handler getpeopleHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			String xmlString = msg.getData().getString("xml");
			// On either sentinel, myitemlist stays empty and the recipient dialog offers nothing.
			if (xmlString.equals("error") || xmlString.equals("nodata"))
			{

			} else
			{
				try
				{
					Document document = parseXml(xmlString);
					Element rootElement = document.getRootElement();
					Iterator myIterator = rootElement.elementIterator();
					while (myIterator.hasNext())
					{
						Element recordEle = (Element) myIterator.next();
						MyItem item = new MyItem(recordEle.elementTextTrim("NAME"), recordEle.elementTextTrim("EMPID"));
						myitemlist.add(item);
					}
					myitemlist.add(new MyItem("传阅结束", "2"));
				} catch (Exception e)
				{
					Toast.makeText(CYGW.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
					// A malformed recipient list closes the whole screen.
					finish();
				}
			}
			return false;
		}
	});
	Runnable cyRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			List<String> propertys = new ArrayList<String>();
			propertys.add("p_empid");
			propertys.add("p_targetid");
			propertys.add("p_gwid");
			propertys.add("p_resulttext");
			propertys.add("p_lzstate");
			List<String> provalues = new ArrayList<String>();
			provalues.add(commbase.empid);
			provalues.add(jieshourenidString);
			provalues.add(idString);
			provalues.add("");
			provalues.add(jieshourenidString.equals("2") ? "2" : "1");
			String serviceURL = "http://" + commbase.jiekouipString + "/shouji/SJService.asmx";
			String result = commbase.GetWebServiceDate("http://www.schoolservice.example/", "ChuanyueGongwen", propertys, provalues, serviceURL);
			Message msg = cyHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("xml", result);
			msg.setData(bundle);
			cyHandler.sendMessage(msg);
		}
	};

	Handler cyHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			String xmlString = msg.getData().getString("xml");
			if (xmlString.equals("error"))
			{
				Toast.makeText(CYGW.this, "超时，请稍后再试！", Toast.LENGTH_SHORT).show();
			} else if (xmlString.equals("nook"))
			{
				Toast.makeText(CYGW.this, "传阅失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			} else
			{
				// Removes the row that was long-pressed, since the document has left this list.
				list.remove(selectedPosition);
				listAdapter.notifyDataSetChanged();
				Toast.makeText(CYGW.this, "传阅成功！", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});
}
