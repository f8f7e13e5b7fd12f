/*
 * Shows a translucent filter picker over CYGW and returns the chosen state in the "tztypestrs"
 * extra.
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

public class CYGWRightActivity extends Activity
{
	private LinearLayout layout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cygw_top_right);
		layout = (LinearLayout) findViewById(R.id.cygw_layout_bk);
		// Alpha 0x26 of 0xFF gives a roughly 15% opaque dark tint.
		layout.setBackgroundColor(Color.parseColor("#26222222"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		layout.setVisibility(View.GONE);
		this.finish();
		return false;
	}

	/**
	 * Returns "0", the not-yet-circulated filter.
	 */
	public void one(View view)
	{
		layout.setVisibility(View.GONE);
		Intent returnIntent = new Intent(this, CYGW.class);
		returnIntent.putExtra("tztypestrs", "0");
		this.setResult(RESULT_OK, returnIntent);
		this.finish();
	}

	/**
	 * Returns "1", which CYGW treats as the circulated filter.
	 */
	public void two(View view)
	{
		layout.setVisibility(View.GONE);
		Intent returnIntent = new Intent(this, CYGW.class);
		returnIntent.putExtra("tztypestrs", "1");
		this.setResult(RESULT_OK, returnIntent);
		this.finish();
	}
}
