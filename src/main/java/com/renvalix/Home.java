/*
 * Shows a grid of image tiles, with message-count badges, for the user held in commbase's empid
 * and deptid. onCreate shows a progress bar and starts a background thread that asks a web
 * service, through commbase.GetWebServiceDate, for the current counts. The reply comes back as a
 * Message to myHandler on the main thread. The handler stores the counts in commbase's static
 * fields, fills qxList from commbase.type with getqxlist, and installs MyAdapter, whose getView
 * turns each key in qxList into a tile with its own normal and pressed image and, for some keys, a
 * badge. Taps go to butoncliclistener, which opens the activity whose key matches the tile's tag.
 */
package com.renvalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.BadgeView;
import com.model.commbase;
import com.renvalix.student.CJCX;
import com.renvalix.student.JTZY;
import com.renvalix.zhengwu.CLGL;
import com.renvalix.zhengwu.CYGW;
import com.renvalix.zhengwu.GSGG;
import com.renvalix.zhengwu.GZZD;
import com.renvalix.zhengwu.LYGL;
import com.renvalix.zhengwu.PGGL;
import com.renvalix.zhengwu.QSGW;
import com.renvalix.zhengwu.RCAP;
import com.renvalix.zhengwu.SBGL;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with ActivityStackControlUtil for its lifetime. It keeps the grid, the progress
 * bar and the tile keys as instance state shared by the result handler and the adapter.
 */
public class Home extends Activity {

	ProgressBar myproBar = null; // 进度条
	/**
	 * Grid with one tile per entry of qxList; its adapter is replaced, not updated, whenever the
	 * tiles must be rebuilt.
	 */
	GridView myGridView = null;
	/**
	 * Tile keys in display order. getqxlist refills it, and MyAdapter reads both its size and its
	 * entries, so it must be filled before setAdapter or the grid shows nothing.
	 */
	List<String> qxList = new ArrayList<String>();

	/**
	 * Inflates the layout, shows the progress bar and starts the fetch thread; the grid stays
	 * empty until myHandler receives that thread's reply.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);// 加入Activity入栈
		setContentView(R.layout.home);

		myproBar = (ProgressBar) findViewById(R.id.home_pro_bar);
		myGridView = (GridView) findViewById(R.id.home_gridview);
		// Stays visible until handleMessage hides it when the reply arrives.
		myproBar.setVisibility(View.VISIBLE);
		// The web-service call runs off the main thread. myRunnable and myHandler are instance
		// fields set up when the activity is constructed, so both exist before this thread starts.
		Thread myThread = new Thread(myRunnable);
		myThread.start();

	}

	/**
	 * Pairs with the add in onCreate, so the stack holds this activity only while it exists.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);// 退出时将activity移出
	}

	/**
	 * Rebuilds the tiles when the activity returns to the front. getqxlist is not called here, so
	 * the tile set is whatever the last handler run produced, and the badges use whatever the
	 * commbase count fields hold now.
	 */
	@Override
	protected void onRestart() {
		myGridView.setAdapter(new MyAdapter());
		super.onRestart();
	}

	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
	 * always show the hint, since the current time is far above 2000 ms.
	 */
	private long exitTime = 0;

	/**
	 * Consumes back-key presses by returning true, so the default back handling never runs for
	 * them; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bl = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// 判断两秒内是否按了两次返回键，是则退出程序，否则给出提示
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				// Example: a press at time 10000 with exitTime 0 gives 10000 > 2000, so the hint
				// shows and exitTime becomes 10000. A second press at 11500 gives 1500 and ends
				// the process, while one at 12500 gives 2500 and shows the hint again.
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				// System.exit stops the whole process, not only this activity, so any other
				// activities on the stack end with it.
				System.exit(0);
			}
			bl = true;
		} else
			bl = super.onKeyDown(keyCode, event);
		return bl;
	}

	/**
	 * Runs on the background thread started in onCreate. It performs the blocking web-service
	 * request and hands the raw reply to myHandler, because views may only be touched on the main
	 * thread.
	 */
	Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			// Sent under the key "str" and checked by the handler against "error". It is fixed at
			// "0" here, so the handler always takes its main branch and stores "0" in
			// commbase.qxlist.
			String str = "0";

			// Parameter names and values are paired by position, so empid must stay matched with
			// commbase.empid and deptid with commbase.deptid.
			List<String> xxparameters = new ArrayList<String>();
			xxparameters.add("empid");
			xxparameters.add("deptid");
			List<String> xxvalues = new ArrayList<String>();
			xxvalues.add(commbase.empid);
			xxvalues.add(commbase.deptid);
			// handleMessage treats the reply as either the word "error" or a "|"-separated list of
			// six counts. The endpoint host comes from commbase.jiekouipString.
			String xxstr = commbase.GetWebServiceDate("http://www.schoolservice.example/",
					"gettixing", xxparameters, xxvalues, "http://"
							+ commbase.jiekouipString + "/shouji/SJService.asmx");

			// obtainMessage takes a pooled Message already targeted at myHandler. The Bundle keys
			// "str" and "xxstr" must match the ones handleMessage reads.
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("str", str);
			b.putString("xxstr", xxstr);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}

	};

	/**
	 * Built on the main thread together with the activity, so this callback runs on the main
	 * looper and may touch views. Returning false passes the message on to Handler.handleMessage,
	 * which does nothing by default.
	 */
	Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Hidden before any check, so the bar disappears even when no tiles are built.
			myproBar.setVisibility(View.GONE);
			String strString = msg.getData().getString("str");
			String[] countlist;
			if (!strString.equals("error")) {
				commbase.qxlist = msg.getData().getString("str");

				// 处理新消息
				strString = msg.getData().getString("xxstr");
				// A failed count request sets all six counters to "0". That suppresses every
				// badge, because getView draws a badge only for a count other than "0".
				if (strString.equals("error")) {
					commbase.dqgw = "0";
					commbase.dcygw = "0";
					commbase.dsgw = "0";
					commbase.dyly = "0";
					commbase.dygg = "0";
					commbase.dssb = "0";
				} else { // 把返回的各项消息数依次存入对应的变量
					// The pipe is escaped because split takes a regular expression. Positions are
					// fixed: 0 dqgw, 1 dcygw, 2 dsgw, 3 dyly, 4 dygg, 5 dssb. For a reply
					// "3|0|1|2|0|5", QSGW gets badge 3, CYGW none, LYGL 2, GSGG none and SBGL 5. A
					// reply with fewer than six fields makes this indexing throw
					// ArrayIndexOutOfBoundsException.
					countlist = strString.split("\\|");
					commbase.dqgw = countlist[0];
					commbase.dcygw = countlist[1];
					commbase.dsgw = countlist[2];
					commbase.dyly = countlist[3];
					commbase.dygg = countlist[4];
					commbase.dssb = countlist[5];
				}

				// getqxlist must run before the adapter is set, because MyAdapter reads its count
				// and keys from qxList when the grid lays out.
				getqxlist();
				// A new adapter is created each time rather than notifying the old one, so the
				// grid rebuilds every tile.
				myGridView.setAdapter(new MyAdapter());
			}
			return false;
		}
	});

	/**
	 * Rebuilds qxList from commbase.type, which must not be null. Types "0" and "1" get nine
	 * office tiles in a fixed order; every other type, including "2", gets only CJCX. Clearing
	 * first keeps repeated calls from duplicating keys.
	 */
	public void getqxlist() {
		qxList.clear();
		if (commbase.type.equals("1") || commbase.type.equals("0")) {
			qxList.add("GSGG");
			qxList.add("PGGL");
			qxList.add("GZZD");
			qxList.add("RCAP");
			qxList.add("SBGL");
			qxList.add("LYGL");
			qxList.add("QSGW");
			qxList.add("CYGW");
			qxList.add("CLGL");
		} else if (commbase.type.equals("2")) {
			qxList.add("CJCX");
		} else {
			qxList.add("CJCX");
		}

	}

	/**
	 * Maps each qxList key to one tile. getItem and getItemId both return the position itself, so
	 * the grid uses positions as identities.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qxList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a fresh homelist layout is inflated on each call, so
			// every tile starts from the layout's own state.
			View myView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.homelist, null);

			ImageButton myimageButton1 = (ImageButton) myView
					.findViewById(R.id.homelist_imagebutton);
			// Each key selects one branch below. That branch sets the button's tag to the same
			// key, sets its normal and pressed images, and attaches the click listener. A key that
			// matches no branch leaves the plain inflated layout with no tag and no listener.
			String qxnameString = qxList.get(position);
			if (qxnameString.equals("GSGG")) {
				myimageButton1.setTag("GSGG");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.gs);

				// Swaps to the pressed image on ACTION_DOWN and back on ACTION_UP or
				// ACTION_CANCEL, so a cancelled gesture does not leave the pressed image showing.
				// Returning false leaves the event unconsumed, so the click listener still fires.
				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.gsdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.gs);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.gs);
						}
						return false;
					}

				});
				// Each tile gets its own listener instance; the listener tells tiles apart only by
				// the tag set above.
				myimageButton1.setOnClickListener(new butoncliclistener());
				// GSGG shows the count from reply position 4 (dygg). The badge appears only when
				// that text is not exactly "0".
				if (!commbase.dygg.equals("0")) {
					BadgeView badge = new BadgeView(Home.this, myimageButton1);
					badge.setText(commbase.dygg);
					badge.show();
				}

			} else if (qxnameString.equals("PGGL")) {
				myimageButton1.setTag("PGGL");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.pg);

				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.pgdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.pg);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.pg);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());

			} else if (qxnameString.equals("GZZD")) {
				myimageButton1.setTag("GZZD");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.gz);

				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.gzdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.gz);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.gz);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());

			} else if (qxnameString.equals("RCAP")) {
				myimageButton1.setTag("RCAP");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.rc);

				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.rcdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.rc);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.rc);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());

			} else if (qxnameString.equals("SBGL")) {
				myimageButton1.setTag("SBGL");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.sb);

				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.sbdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.sb);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.sb);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());
				// SBGL's badge uses reply position 5 (dssb), under the same not-"0" rule.
				if (!commbase.dssb.equals("0")) {
					BadgeView badge = new BadgeView(Home.this, myimageButton1);
					badge.setText(commbase.dssb);
					badge.show();
				}
			} else if (qxnameString.equals("LYGL")) {
				myimageButton1.setTag("LYGL");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.ly);

				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.lydown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.ly);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.ly);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());
				// LYGL's badge uses reply position 3 (dyly).
				if (!commbase.dyly.equals("0")) {
					BadgeView badge = new BadgeView(Home.this, myimageButton1);
					badge.setText(commbase.dyly);
					badge.show();
				}

			} else if (qxnameString.equals("QSGW")) {
				myimageButton1.setTag("QSGW");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.qs);

				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.qsdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.qs);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.qs);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());
				// QSGW's badge uses reply position 0 (dqgw).
				if (!commbase.dqgw.equals("0")) {
					BadgeView badge = new BadgeView(Home.this, myimageButton1);
					badge.setText(commbase.dqgw);
					badge.show();
				}
			} else if (qxnameString.equals("CYGW")) {
				myimageButton1.setTag("CYGW");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.cy);

				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.cydown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.cy);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.cy);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());
				// CYGW's badge uses reply position 1 (dcygw).
				if (!commbase.dcygw.equals("0")) {
					BadgeView badge = new BadgeView(Home.this, myimageButton1);
					badge.setText(commbase.dcygw);
					badge.show();
				}

			} else if (qxnameString.equals("JTZY")) {
				myimageButton1.setTag("JTZY");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.jtzy);

				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.jtzydown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.jtzy);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.jtzy);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("CLGL")) {
				myimageButton1.setTag("CLGL");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.clgl);
				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.clgldown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.clgl);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.clgl);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());

			} else if (qxnameString.equals("CJCX")) {
				myimageButton1.setTag("CJCX");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.cjcx);
				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.cjcxdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.cjcx);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.cjcx);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("SZDA")) {
				myimageButton1.setTag("SZDA");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.sz);

				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.szdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.sz);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.sz);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("DZTS")) {
				myimageButton1.setTag("DZTS");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.dzts);

				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.dztsdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.dzts);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.dzts);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("DZQK")) {
				myimageButton1.setTag("DZQK");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.dzqk);
				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.dzqkdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.dzqk);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.dzqk);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("JXZY")) {
				myimageButton1.setTag("JXZY");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.jxzy);
				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.jxzydown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.jxzy);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.jxzy);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("YKT")) {
				myimageButton1.setTag("YKT");
				myimageButton1.setAdjustViewBounds(true); // 设置ImageView的边界为按照View的边来设置大小
				myimageButton1.setPadding(0, 0, 0, 0); // 去掉边距
				myimageButton1.getBackground().setAlpha(0); // 设置背景透明
				myimageButton1.setBackgroundResource(R.drawable.jzkt);
				myimageButton1.setOnTouchListener(new Button.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundResource(R.drawable.jzktdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setBackgroundResource(R.drawable.jzkt);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundResource(R.drawable.jzkt);
						}
						return false;
					}

				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			}

			return myView;
		}
	}

	/**
	 * Compares the tapped view's tag with each key in turn, so the tag must be the exact string
	 * set in getView. Each branch that starts a screen uses an explicit Intent, and Home stays on
	 * the stack beneath the new activity.
	 */
	class butoncliclistener implements View.OnClickListener {
		public void onClick(View myview) {
			if (myview.getTag().equals("GSGG")) {
				Intent newIntent = new Intent();
				newIntent.setClass(Home.this, GSGG.class);
				Home.this.startActivity(newIntent);

			} else if (myview.getTag().equals("PGGL")) {
				Intent newIntent = new Intent();
				newIntent.setClass(Home.this, PGGL.class);
				Home.this.startActivity(newIntent);
			} else if (myview.getTag().equals("GZZD")) {
				Intent newIntent = new Intent();
				newIntent.setClass(Home.this, GZZD.class);
				Home.this.startActivity(newIntent);
			} else if (myview.getTag().equals("RCAP")) {
				Intent newIntent = new Intent();
				newIntent.setClass(Home.this, RCAP.class);
				Home.this.startActivity(newIntent);
			} else if (myview.getTag().equals("SBGL")) {
				Intent newIntent = new Intent();
				newIntent.setClass(Home.this, SBGL.class);
				Home.this.startActivity(newIntent);
			} else if (myview.getTag().equals("LYGL")) {
				Intent newIntent = new Intent();
				newIntent.setClass(Home.this, LYGL.class);
				Home.this.startActivity(newIntent);
			} else if (myview.getTag().equals("QSGW")) {
				Intent newIntent = new Intent();
				newIntent.setClass(Home.this, QSGW.class);
				Home.this.startActivity(newIntent);
			} else if (myview.getTag().equals("CYGW")) {
				Intent newIntent = new Intent();
				newIntent.setClass(Home.this, CYGW.class);
				Home.this.startActivity(newIntent);
			} else if (myview.getTag().equals("JTZY")) {
				Intent newIntent = new Intent();
				newIntent.setClass(Home.this, JTZY.class);
				Home.this.startActivity(newIntent);
			} else if (myview.getTag().equals("CLGL")) {
				Intent newIntent = new Intent();
				newIntent.setClass(Home.this, CLGL.class);
				Home.this.startActivity(newIntent);
			} else if (myview.getTag().equals("CJCX")) {
				Intent newIntent = new Intent();
				newIntent.setClass(Home.this, CJCX.class);
				Home.this.startActivity(newIntent);
			} else if (myview.getTag().equals("SZDA")) {
			} else if (myview.getTag().equals("DZTS")) {
			} else if (myview.getTag().equals("DZQK")) {
			} else if (myview.getTag().equals("JXZY")) {
			} else if (myview.getTag().equals("JZKT")) {
			} else if (myview.getTag().equals("YKT")) {
			}
		}
	}

}
