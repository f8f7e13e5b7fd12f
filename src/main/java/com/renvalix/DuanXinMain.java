/*
 * Shows a grid of image buttons, one for each short-message feature code that the current user
 * type is allowed to see. onCreate fills qxList through getqxlist and then hands it to MyAdapter,
 * which builds one button per entry. Each button keeps its code as its view tag, swaps a pressed
 * background on touch, and shares one click listener class that maps the tag to the activity to
 * start. qxList must be filled before the adapter is attached, because the adapter reads its size
 * and entries directly.
 */
package com.renvalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.notenew.DXFenFa;
import com.renvalix.notenew.DXJieShou;
import com.renvalix.notenew.DXQunFa;
import com.renvalix.notenew.DXTiXin;
import com.renvalix.notenew.PADuanXin;
import com.renvalix.notenew.TongXunLu;
import com.renvalix.notenew.XXTongZhi;
import com.renvalix.student.JTZY;

import java.util.ArrayList;
import java.util.List;

public class DuanXinMain extends Activity {

	ProgressBar myproBar = null;
	GridView myGridView = null;
	/**
	 * Ordered feature codes shown in the grid; its order is the order of the buttons, and each
	 * entry becomes both the button's drawable choice and its tag.
	 */
	List<String> qxList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the shared stack helper; onDestroy removes it again so the
		// two calls stay paired over the activity's life.
		ActivityStackControlUtil.add(this);
		this.setContentView(R.layout.home);

		myproBar = (ProgressBar) this.findViewById(R.id.home_pro_bar);
		myGridView = (GridView) this.findViewById(R.id.home_gridview);
		// Must run before setAdapter, since getCount returns qxList.size() and an unfilled list
		// would show an empty grid.
		getqxlist();
		myGridView.setAdapter(new MyAdapter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}

	/**
	 * Appends codes to qxList according to commbase.type, which must be non-null because equals is
	 * called on it. For example type "1" yields seven codes, type "0" yields four, and type "2" or
	 * any other value yields the same three codes.
	 */
	public void getqxlist() {
		// 按用户类型决定显示哪些短信功能
		if (commbase.type.equals("1")) {
			qxList.add("DXTXN");
			qxList.add("DXQUNFA");
			qxList.add("DXFENFA");
			qxList.add("DXJIESHOU");
			qxList.add("DXZNTX");
			qxList.add("DXPINGAN");
			qxList.add("DXJTZY");
		} else if (commbase.type.equals("0")) {
			qxList.add("DXTXN");
			qxList.add("DXQUNFA");
			qxList.add("DXFENFA");
			qxList.add("DXJIESHOU");
		} else if (commbase.type.equals("2")) {
			qxList.add("DXPINGAN");
			qxList.add("DXXXTZ");
			qxList.add("DXJTZY");
		} else {
			qxList.add("DXPINGAN");
			qxList.add("DXXXTZ");
			qxList.add("DXJTZY");
		}
	}

	/**
	 * Adapter over qxList: positions map one-to-one to list entries, and getItem and getItemId
	 * both return the position itself rather than the code string.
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

			LayoutInflater mLayoutInflater = LayoutInflater
					.from(getApplicationContext());
			// A new homelist row is inflated on every call and convertView is not reused, so each
			// returned view gets its listeners attached fresh.
			View view = mLayoutInflater.inflate(R.layout.homelist, null);
			ImageButton myimageButton1 = (ImageButton) view
					.findViewById(R.id.homelist_imagebutton);

			// The code at this position picks one branch below; a code matching none of them
			// leaves the button with no tag and no listeners.
			String qxnameString = qxList.get(position);
			// Every branch follows the same pattern: set the tag to the code, clear padding, set
			// the normal drawable, swap to the matching "down" drawable while pressed, and attach
			// the shared click listener. For example with type "1", position 4 is "DXZNTX", so the
			// button shows zn, shows zndown while pressed, and a click opens DXTiXin.
			if (qxnameString.equals("DXTXN")) {
				myimageButton1.setTag("DXTXN");
				myimageButton1.setAdjustViewBounds(true);// 设置bounds
				myimageButton1.setPadding(0, 0, 0, 0);
				myimageButton1.getBackground().setAlpha(0);
				myimageButton1.setBackgroundResource(R.drawable.tx);
				// ACTION_DOWN shows the pressed image; both ACTION_UP and ACTION_CANCEL restore
				// the normal one, so a drag that leaves the button does not leave it stuck in the
				// pressed look.
				myimageButton1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.txdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.tx);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.tx);
						}
						// Returning false leaves the touch unconsumed, so the button's own touch
						// handling still runs and still delivers the click to butoncliclistener.
						return false;
					}
				});
				// A new listener instance per button; all instances behave alike because onClick
				// decides only from the view's tag.
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("DXQUNFA")) {
				myimageButton1.setTag("DXQUNFA");
				myimageButton1.setAdjustViewBounds(true);// 设置bounds
				myimageButton1.setPadding(0, 0, 0, 0);
				myimageButton1.getBackground().setAlpha(0);
				myimageButton1.setBackgroundResource(R.drawable.qf);
				myimageButton1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.qfdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.qf);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.qf);
						}
						return false;
					}
				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("DXFENFA")) {
				myimageButton1.setTag("DXFENFA");
				myimageButton1.setAdjustViewBounds(true);// 设置bounds
				myimageButton1.setPadding(0, 0, 0, 0);
				myimageButton1.getBackground().setAlpha(0);
				myimageButton1.setBackgroundResource(R.drawable.ff);
				myimageButton1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.ffdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.ff);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.ff);
						}
						return false;
					}
				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("DXJIESHOU")) {
				myimageButton1.setTag("DXJIESHOU");
				myimageButton1.setAdjustViewBounds(true);// 设置bounds
				myimageButton1.setPadding(0, 0, 0, 0);
				myimageButton1.getBackground().setAlpha(0);
				myimageButton1.setBackgroundResource(R.drawable.js);
				myimageButton1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.jsdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.js);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.js);
						}
						return false;
					}
				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("DXZNTX")) {
				myimageButton1.setTag("DXZNTX");
				myimageButton1.setAdjustViewBounds(true);// 设置bounds
				myimageButton1.setPadding(0, 0, 0, 0);
				myimageButton1.getBackground().setAlpha(0);
				myimageButton1.setBackgroundResource(R.drawable.zn);
				myimageButton1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.zndown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.zn);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.zn);
						}
						return false;
					}
				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("DXPINGAN")) {
				myimageButton1.setTag("DXPINGAN");
				myimageButton1.setAdjustViewBounds(true);// 设置bounds
				myimageButton1.setPadding(0, 0, 0, 0);
				myimageButton1.getBackground().setAlpha(0);
				myimageButton1.setBackgroundResource(R.drawable.padx);
				myimageButton1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.padxdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.padx);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.padx);
						}
						return false;
					}
				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("DXXXTZ")) {
				myimageButton1.setTag("DXXXTZ");
				myimageButton1.setAdjustViewBounds(true);// 设置bounds
				myimageButton1.setPadding(0, 0, 0, 0);
				myimageButton1.getBackground().setAlpha(0);
				myimageButton1.setBackgroundResource(R.drawable.xxtz);
				myimageButton1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.xxtzdown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.xxtz);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.xxtz);
						}
						return false;
					}
				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			} else if (qxnameString.equals("DXJTZY")) {
				myimageButton1.setTag("DXJTZY");
				myimageButton1.setAdjustViewBounds(true);// 设置bounds
				myimageButton1.setPadding(0, 0, 0, 0);
				myimageButton1.getBackground().setAlpha(0);
				myimageButton1.setBackgroundResource(R.drawable.jtzy);
				myimageButton1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.jtzydown);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.jtzy);
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.jtzy);
						}
						return false;
					}
				});
				myimageButton1.setOnClickListener(new butoncliclistener());
			}

			// The row is returned even when no branch matched, in which case the button keeps
			// whatever the layout gave it.
			return view;
		}

	}

	/**
	 * Maps a clicked button's tag to the activity class to launch; the tags it checks are exactly
	 * the codes that getqxlist can add.
	 */
	class butoncliclistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is always one of the codes set in getView, because this listener is attached
			// only in branches that also set the tag; a tag matching no branch starts nothing.
			if (v.getTag().equals("DXTXN")) {
				Intent intent = new Intent();
				intent.setClass(DuanXinMain.this, TongXunLu.class);
				startActivity(intent);
			} else if (v.getTag().equals("DXQUNFA")) {
				Intent intent = new Intent();
				intent.setClass(DuanXinMain.this, DXQunFa.class);
				startActivity(intent);
			} else if (v.getTag().equals("DXFENFA")) {
				Intent intent = new Intent();
				intent.setClass(DuanXinMain.this, DXFenFa.class);
				startActivity(intent);
			} else if (v.getTag().equals("DXJIESHOU")) {
				Intent intent = new Intent();
				intent.setClass(DuanXinMain.this, DXJieShou.class);
				startActivity(intent);
			} else if (v.getTag().equals("DXZNTX")) {
				Intent intent = new Intent();
				intent.setClass(DuanXinMain.this, DXTiXin.class);
				startActivity(intent);
			} else if (v.getTag().equals("DXPINGAN")) {
				Intent intent = new Intent();
				intent.setClass(DuanXinMain.this, PADuanXin.class);
				startActivity(intent);
			} else if (v.getTag().equals("DXXXTZ")) {
				Intent intent = new Intent();
				intent.setClass(DuanXinMain.this, XXTongZhi.class);
				startActivity(intent);
			} else if (v.getTag().equals("DXJTZY")) {
				// "DXJTZY" is the only code whose target lives outside the notenew package,
				// opening JTZY from the student package.
				Intent intent = new Intent();
				intent.setClass(DuanXinMain.this, JTZY.class);
				startActivity(intent);
			}

		}
	}

}
