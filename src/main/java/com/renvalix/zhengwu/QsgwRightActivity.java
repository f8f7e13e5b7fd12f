/*
 * Shows a partly transparent panel with two choices and returns the choice to the activity that
 * started it for a result. one and two send RESULT_OK with ReturnParameters "0" or "1", while
 * touching elsewhere closes the panel without setting a result.
 */
package com.renvalix.zhengwu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.renvalix.R;

public class QsgwRightActivity extends Activity {
	private LinearLayout layout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qsgw_top_right);
		layout = (LinearLayout) findViewById(R.id.qsgw_layout_bk);
		layout.setBackgroundColor(Color.parseColor("#78222222"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// There is no setResult call here, so the caller receives the default cancelled result.
		layout.setVisibility(View.GONE);
		finish();
		return false;
	}

	/**
	 * Public with a View parameter so it can serve as a layout click handler.
	 */
	public void one(View v) {
		layout.setVisibility(View.GONE);
		// CYGW is only named here; setResult hands the extra back to the caller rather than
		// starting CYGW.
		Intent it = new Intent(QsgwRightActivity.this, CYGW.class);
		it.putExtra("ReturnParameters", "0");
		setResult(RESULT_OK, it);
		finish();
	}

	public void two(View v) {
		layout.setVisibility(View.GONE);
		Intent it = new Intent(QsgwRightActivity.this, CYGW.class);
		it.putExtra("ReturnParameters", "1");
		setResult(RESULT_OK, it);
		finish();
	}
}
