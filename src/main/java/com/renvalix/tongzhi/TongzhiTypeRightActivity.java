/*
 * Shows a category picker. Each button handler puts a category string under "tztypestrs" in a
 * result Intent, sets RESULT_OK and finishes, and the caller reads that value in onActivityResult.
 * A touch that no child view consumes closes the screen without setting a result, so the caller
 * gets no category.
 */
package com.renvalix.tongzhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.renvalix.R;

public class TongzhiTypeRightActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongzhimain_top_right);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	      finish();
	      return false;
	}
	
	public void one(View view){
		Intent tzintent =new Intent(this, TongZhi.class);  
		tzintent.putExtra("tztypestrs", "教育新闻");
		this.setResult(RESULT_OK,tzintent); 
		finish();
    }
	
	public void two(View view){
		Intent tzintent =new Intent(this, TongZhi.class);  
		tzintent.putExtra("tztypestrs", "学校新闻");
		this.setResult(RESULT_OK,tzintent);
		finish();
    }
	
	public void three(View view){
		Intent tzintent =new Intent(this, TongZhi.class);  
		tzintent.putExtra("tztypestrs", "班级新闻");
		this.setResult(RESULT_OK,tzintent);
        finish();
    }
	
	public void all(View view){
		Intent tzintent =new Intent(this, TongZhi.class);  
		// This value takes the caller's default request branch.
		tzintent.putExtra("tztypestrs", "全部");
		this.setResult(RESULT_OK,tzintent);
        finish();
    }
}
