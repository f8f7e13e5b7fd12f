/*
 * A small rounded red text label laid over the top-right corner of a target view. The constructor
 * attaches it next to the target: straight into the parent when that is a FrameLayout, otherwise
 * by wrapping the target in a new FrameLayout that takes its place.
 */
package com.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在某个控件右上角的红色数字标记。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		GradientDrawable background = new GradientDrawable();
		// The corner radius and padding are raw pixels, not density-scaled.
		background.setCornerRadius(20);
		background.setColor(Color.parseColor("#D32F2F"));
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		setPadding(10, 2, 10, 2);
		// Starts hidden until show is called.
		setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		ViewGroup parent = (ViewGroup) target.getParent();
		// A FrameLayout parent can already stack views, so the badge is added beside the target
		// there.
		if (parent instanceof FrameLayout) {
			parent.addView(this, lp);
		} else {
			// 把目标控件放进一个 FrameLayout，标记叠在它上面
			int index = parent.indexOfChild(target);
			// The target's old layout params are given to the wrapper so it takes the same space.
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(context);
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(this, lp);
			// Inserted at the target's old index so the sibling order stays the same.
			parent.addView(frame, index, targetParams);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
