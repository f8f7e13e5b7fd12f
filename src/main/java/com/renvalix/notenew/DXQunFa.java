/*
 * Activity screen for sending one SMS text to many numbers through a web service. Work happens in
 * a chain. On create, a background thread asks whether this login may send SMS. If it may, the
 * contact groups are fetched into the spinner, and each group selection loads that group's
 * contacts into the list. The user can also type numbers in, tick recipients and send the text.
 * Each network call runs on a new Thread and posts its reply string under "xml" to a Handler,
 * which updates views and re-enables the controls. State shared across these steps is the row
 * list, typevalue, and sendsjString/neirongString, which the UI thread writes before a worker
 * thread reads them.
 */
package com.renvalix.notenew;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DXQunFa extends Activity
{
	ProgressBar myproBar=null;
	EditText shoujiEditText=null;
	Button addButton=null;
	EditText nrEditText=null;
	Button senButton=null;
	
	Spinner sptype=null;
	/**
	 * Rebuilt by typeHandler on every group-list reply; it backs the spinner's ArrayAdapter.
	 */
	List<MyItem> pgtype=null;
	/**
	 * Value of the selected spinner item, sent by myRunnable as the "fenzhuid" parameter.
	 */
	String typevalue="";
	
	ListView myListView=null;
	/**
	 * One map per row, with keys dxqf_list_txt_name, dxqf_list_txt_tel and dxqf_check_fs (a
	 * Boolean tick). Every listener and myadapter read and write this list directly.
	 */
	ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
	SimpleAdapter listAdapter=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStackControlUtil.add(this);
		this.setContentView(R.layout.dxqunfa);
		myproBar=(ProgressBar) findViewById(R.id.dxqf_pro_bar);
		shoujiEditText=(EditText) findViewById(R.id.dxqf_edit_shouji);
		addButton=(Button) findViewById(R.id.dxqf_but_add);
		addButton.setOnClickListener(new addlxrlistener());
		nrEditText=(EditText) findViewById(R.id.dxqf_edit_neirong);
		senButton=(Button) findViewById(R.id.dxqf_but_send);
		senButton.setOnClickListener(new sendlistener());
		myListView=(ListView) findViewById(R.id.dxqf_list_dxqf);
		// Send stays disabled until a contact load or send reply handler re-enables it, so nothing
		// can be sent before the permission check and loads finish.
		senButton.setEnabled(false);
		
		sptype = (Spinner)findViewById(R.id.dxqf_spinner_type);
		// Starts the chain ifsendRunnable → ifsendHandler → typeRunnable → typeHandler → spinner
		// selection → myRunnable → myHandler.
		Thread typeThread=new Thread(ifsendRunnable);
		typeThread.start();
	}
	/**
	 * matches() needs the whole string to fit: exactly 11 digits with a leading 1. So
	 * "13800000000" passes, while "+8613800000000" or one with a trailing space fails.
	 */
	public boolean isCellphone(String inputText) { 
		Pattern p = Pattern.compile("1[0-9]{10}");
		Matcher m = p.matcher(inputText);
		return m.matches();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityStackControlUtil.remove(this);		
	}
	/**
	 * Written on the UI thread by sendlistener just before sendRunnable's thread starts. The
	 * worker only reads them.
	 */
	String sendsjString="",neirongString="";
	/**
	 * Builds parallel name and value lists whose order must line up, so index 0 pairs "dianhuas"
	 * with sendsjString, and so on.
	 */
	Runnable sendRunnable=new Runnable()
	{
		@Override
		public void run()
		{
			List<String> paraNames = new ArrayList<String>();
			paraNames.add("dianhuas");
			paraNames.add("loginid");
			paraNames.add("empid");
			paraNames.add("deptid");
			paraNames.add("neirong");
			List<String> paraValues = new ArrayList<String>();
			paraValues.add(sendsjString);
			paraValues.add(commbase.loginid);
			paraValues.add(commbase.empid);
			paraValues.add(commbase.deptid);
			paraValues.add(neirongString);
			String reString=commbase.GetWebServiceDate("http://www.notice-service.example/", "sendduanxin", paraNames,paraValues, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
			Message msg = sendHandler.obtainMessage();
			Bundle b=new Bundle();
			b.putString("xml", reString);
		    msg.setData(b);
		    sendHandler.sendMessage(msg);
		}
	};
	/**
	 * Runs on the main thread, because the Handler is created with the Activity. It hides the
	 * progress bar, re-enables the controls and shows the service reply verbatim as a toast.
	 */
	Handler sendHandler=new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			String xmlString = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);
			sptype.setEnabled(true);
			addButton.setEnabled(true);
			senButton.setEnabled(true);
			Toast.makeText(DXQunFa.this, xmlString, Toast.LENGTH_SHORT).show();
			return false;
		}
	});
	class sendlistener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Reset first, so numbers from a previous send are not appended again.
			sendsjString="";
			for (int i = 0; i < list.size(); i++)
			{
				if ((Boolean) list.get(i).get("dxqf_check_fs"))
				{
					// Each ticked row adds "tel-name," to the string. Two ticked rows
					// (13800000000, 手工录入) and (13900000000, A) give
					// "13800000000-手工录入,13900000000-A,", trailing comma included.
					sendsjString=sendsjString+list.get(i).get("dxqf_list_txt_tel").toString()+"-"+list.get(i).get("dxqf_list_txt_name").toString()+",";
				}
			}
			// An empty string means no row was ticked.
			if(sendsjString.equals(""))
			{
				Toast.makeText(DXQunFa.this, "最少需要一个手机号！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				neirongString=nrEditText.getText().toString();
				if(neirongString.equals(""))
				{
					Toast.makeText(DXQunFa.this, "短信内容不能为空！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Locks the controls so no second send or group change can start while the
					// request is running.
					myproBar.setVisibility(View.VISIBLE);
					sptype.setEnabled(false);
					addButton.setEnabled(false);
					senButton.setEnabled(false);
					Thread sendThread=new Thread(sendRunnable);
					sendThread.start();
				}
			}
		}
	}
	/**
	 * Row position comes from the checkbox tag set in myadapter.getView. The parse fails if the
	 * tag is missing.
	 */
	class szchecklistener implements OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
		{
			int pos = Integer.parseInt(buttonView.getTag().toString());
			HashMap<String, Object> map=list.get(pos);
			// Remove, put, remove and add at the same index keeps the row order and only changes
			// the tick flag.
			map.remove("dxqf_check_fs");
			map.put("dxqf_check_fs", isChecked);
			list.remove(pos);
			list.add(pos, map);
			// Setting a new adapter rebuilds every row from the list, so the views always mirror
			// the maps.
			myListView.setAdapter(new myadapter());
		}
	}
	class addlxrlistener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(isCellphone(shoujiEditText.getText().toString()))
			{
				for (int i = 0; i < list.size(); i++)
				{
					// Exact string comparison against every row, both loaded and typed in. A
					// number already present is rejected with a toast and not added.
					if(list.get(i).get("dxqf_list_txt_tel").toString().equals(shoujiEditText.getText().toString()))
					{
						Toast.makeText(DXQunFa.this, "重复的手机号！", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("dxqf_list_txt_name", "手工录入");
				map.put("dxqf_list_txt_tel", shoujiEditText.getText().toString());
				map.put("dxqf_check_fs", true);
				// Inserted at index 0, so typed numbers appear at the top already ticked. Loaded
				// contacts start unticked.
				list.add(0,map);
				myListView.setAdapter(new myadapter());
			}
			else
			{
				Toast.makeText(DXQunFa.this, "错误的手机号！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Reads the shared list directly. getItem returns the position, not the row map.
	 */
	class myadapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return list.size();
		}
		@Override
		public Object getItem(int position)
		{
			return position;
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on every call and convertView is ignored, so no listener or
			// tag carries over from a recycled row.
			convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.dxqunfa_list, null);
			TextView txtname=(TextView) convertView.findViewById(R.id.dxqf_list_txt_name);
			txtname.setText(list.get(position).get("dxqf_list_txt_name").toString());
			TextView telname=(TextView) convertView.findViewById(R.id.dxqf_list_txt_tel);
			telname.setText(list.get(position).get("dxqf_list_txt_tel").toString());
			CheckBox tempBox=(CheckBox) convertView.findViewById(R.id.dxqf_check_fs);
			// The checked state is set before the listener is attached below, so restoring it does
			// not fire szchecklistener and rebuild the adapter again.
			tempBox.setChecked((Boolean) list.get(position).get("dxqf_check_fs"));
			tempBox.setTag(position);
			tempBox.setOnCheckedChangeListener(new szchecklistener());
			return convertView;
		}
	}
		/**
		 * Handles the contact-load reply. list.size()==0 only decides which toast "nodata" shows
		 * ("no data" versus "no more data"). Parsing is the same in both branches.
		 */
		Handler myHandler=new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				String xmlString = msg.getData().getString("xml");
				myproBar.setVisibility(View.GONE);	
				addButton.setEnabled(true);
				sptype.setEnabled(true);
				senButton.setEnabled(true);
				if(list.size()==0)
				{
					// "error" and "nodata" are checked before any XML parsing.
					if(xmlString.equals("error"))
					{
						Toast.makeText(DXQunFa.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
					}
					else if (xmlString.equals("nodata"))
					{
						Toast.makeText(DXQunFa.this, "暂无数据！", Toast.LENGTH_SHORT).show();
						// If rows are showing, the adapter is notified; otherwise a new adapter is
						// set so the empty list is still drawn.
						if(myListView.getCount()>0)
						{
							((BaseAdapter) myListView.getAdapter()).notifyDataSetChanged();
						}
						else
						{
							myListView.setAdapter(new myadapter());
						}
					}
					else
					{
						try
						{
							// Each child of the root becomes one row, taken from its CONTACTNAME
							// and CONTACTTELE children. A parse exception shows a toast instead of
							// crashing.
							Document doc=DocumentHelper.parseText(xmlString);
							Element sElement=doc.getRootElement();
							Iterator <Element> it=sElement.elementIterator();
							while (it.hasNext())
							{
								Element recordEle=it.next();
								HashMap<String, Object> map=new HashMap<String, Object>();
								map.put("dxqf_list_txt_name", recordEle.elementTextTrim("CONTACTNAME"));
								map.put("dxqf_list_txt_tel", recordEle.elementTextTrim("CONTACTTELE"));
								map.put("dxqf_check_fs", false);
								list.add(map);
							}
							myListView.setAdapter(new myadapter());
						}
						catch (Exception e)
						{
							Toast.makeText(DXQunFa.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					if(xmlString.equals("error"))
					{
						Toast.makeText(DXQunFa.this, "读取超时，请稍后在试！", Toast.LENGTH_SHORT).show();
					}
					else if (xmlString.equals("nodata"))
					{
						Toast.makeText(DXQunFa.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						try
						{
							Document doc=DocumentHelper.parseText(xmlString);
							Element sElement=doc.getRootElement();
							Iterator <Element> it=sElement.elementIterator();
							while (it.hasNext())
							{
								Element recordEle=it.next();
								HashMap<String, Object> map=new HashMap<String, Object>();
								map.put("dxqf_list_txt_name", recordEle.elementTextTrim("CONTACTNAME"));
								map.put("dxqf_list_txt_tel", recordEle.elementTextTrim("CONTACTTELE"));
								map.put("dxqf_check_fs", false);
								list.add(map);
							}
							myListView.setAdapter(new myadapter());
						}
						catch (Exception e)
						{
							Toast.makeText(DXQunFa.this, "错误的数据，稍后再试！", Toast.LENGTH_SHORT).show();
						}						
					}
				}
				return false;
			}
		});	
		/**
		 * Loads the contacts of the group in typevalue for commbase.empid and posts the reply to
		 * myHandler.
		 */
		Runnable myRunnable=new Runnable()
		{
			@Override
			public void run()
			{
				List<String> paraNames = new ArrayList<String>();
				paraNames.add("empid");
				paraNames.add("fenzhuid");
				List<String> paraValues = new ArrayList<String>();
				paraValues.add(commbase.empid);
				paraValues.add(typevalue);
				String reString=commbase.GetWebServiceDate("http://www.notice-service.example/", "gettongxunlubytypeid", paraNames,paraValues, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
				Message msg = myHandler.obtainMessage();
				Bundle b=new Bundle();
				b.putString("xml", reString);
			    msg.setData(b);
			    myHandler.sendMessage(msg);
			}
		};
		/**
		 * Spinner also reports its initial selection after the adapter is set, which starts the
		 * first contact load.
		 */
		class xialagaibianlistener implements OnItemSelectedListener
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id)
			{
				typevalue=((MyItem)sptype.getSelectedItem()).getValue();
				// Clears rows, including typed and ticked ones, before the new group loads.
				list.clear();
				// Notifying keeps the list view from drawing rows that were just removed. The null
				// check covers a selection made before any adapter exists.
				if (myListView.getAdapter() != null) {
					((BaseAdapter) myListView.getAdapter()).notifyDataSetChanged();
				}
				myproBar.setVisibility(View.VISIBLE);
				sptype.setEnabled(false);
				addButton.setEnabled(false);
				senButton.setEnabled(false);
				Thread myThread=new Thread(myRunnable);
				myThread.start();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		}
		/**
		 * Fetches the contact groups for commbase.empid and posts the reply to typeHandler.
		 */
		Runnable typeRunnable=new Runnable()
		{
			@Override
			public void run()
			{
				List<String> paraNames = new ArrayList<String>();
				paraNames.add("empid");
				List<String> paraValues = new ArrayList<String>();
				paraValues.add(commbase.empid);
				String reString=commbase.GetWebServiceDate("http://www.notice-service.example/", "tongxunlutype", paraNames,paraValues, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
				Message msg = typeHandler.obtainMessage();
				Bundle b=new Bundle();
				b.putString("xml", reString);
			    msg.setData(b);
			    typeHandler.sendMessage(msg);
			}
		};
		Handler typeHandler=new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				String xmlString = msg.getData().getString("xml");
				// On "error", "nodata" or a parse failure this stays empty. The spinner then has
				// no items, so no selection event and no contact load follow.
				pgtype=new ArrayList<MyItem>();
				if(xmlString.equals("error") || xmlString.equals("nodata"))
				{
				}
				else
				{
					try
					{
						Document doc = DocumentHelper.parseText(xmlString);
						Element sElement = doc.getRootElement();
						Iterator<Element> it = sElement.elementIterator();
						while (it.hasNext())
						{
							Element pgele = it.next();
							// Label and value come from TYPENAME_NVARCHAR and ID_NVARCHAR.
							// getValue() of the selected item is what xialagaibianlistener reads.
							MyItem myitem=new MyItem(pgele.elementTextTrim("TYPENAME_NVARCHAR"), pgele.elementTextTrim("ID_NVARCHAR"));
							pgtype.add(myitem);
						}
					}
					catch (Exception e)
					{
					}
				}
				ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(DXQunFa.this,android.R.layout.simple_spinner_item, pgtype);
				sptype.setAdapter(typeadapter);
				// The listener is attached after the adapter, so selection events only arrive once
				// items exist.
				sptype.setOnItemSelectedListener(new xialagaibianlistener());
				return false;
			}
		});	
		/**
		 * First request of the chain: asks whether commbase.loginid may send SMS.
		 */
		Runnable ifsendRunnable=new Runnable()
		{
			@Override
			public void run()
			{
				List<String> paraNames = new ArrayList<String>();
				paraNames.add("loginid");
				List<String> paraValues = new ArrayList<String>();
				paraValues.add(commbase.loginid);
				String reString=commbase.GetWebServiceDate("http://www.notice-service.example/", "ifshendduanxin", paraNames,paraValues, "http://"+commbase.jiekouipString+"/shouji/SJService.asmx");
				Message msg = ifsendHandler.obtainMessage();
				Bundle b=new Bundle();
				b.putString("xml", reString);
			    msg.setData(b);
			    ifsendHandler.sendMessage(msg);
			}
		};
		Handler ifsendHandler=new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				String xmlString = msg.getData().getString("xml");
				// "nook": SMS sending is not enabled for this login
				if (xmlString.equals("nook"))
				{
					Toast.makeText(DXQunFa.this, "请先开通短信发送功能", Toast.LENGTH_SHORT).show();
					// Locks the screen's controls so no contact, group or send action can start.
					sptype.setEnabled(false);
					addButton.setEnabled(false);
					senButton.setEnabled(false);
				}
				else
				{
					// Any reply other than "nook", including "error", goes on to fetch the contact
					// groups.
					Thread typeThread=new Thread(typeRunnable);
					typeThread.start();
				}
				return false;
			}
		});	
}
