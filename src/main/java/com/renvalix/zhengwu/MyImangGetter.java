/*
 * Html calls getDrawable once per image and gets back an empty 1x1 LevelListDrawable straight
 * away. A thread then downloads the picture, and the main-thread handler adds it as level 1, sizes
 * it and reapplies the TextView's text so the layout picks up the new bounds. url is shared with
 * MyTagHandler, so both resolve sources the same way.
 */
package com.renvalix.zhengwu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.model.commbase;

import java.io.InputStream;
import java.net.URL;

/**
 * 新闻内容中的图片：先返回空白占位，在线程中下载图片后再刷新 TextView。
 */
public class MyImangGetter implements Html.ImageGetter {
	Context context;
	TextView textView;
	Handler handler = new Handler(Looper.getMainLooper());

	public MyImangGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	// 相对地址按服务器地址补全
	static String url(String source) {
		return source.startsWith("http") ? source : "http://" + commbase.jiekouipString + "/" + source.replaceFirst("^/", "");
	}

	public Drawable getDrawable(final String source) {
		final LevelListDrawable drawable = new LevelListDrawable();
		drawable.setBounds(0, 0, 1, 1);
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url(source)).openStream();
					final Bitmap bm = BitmapFactory.decodeStream(in);
					in.close();
					// Data that cannot be decoded leaves the blank placeholder in place.
					if (bm == null) {
						return;
					}
					handler.post(new Runnable() {
						public void run() {
							// 宽度最多 200，高度按比例
							int w = Math.min(bm.getWidth(), 200);
							// Integer scaling: a 300x200 image becomes 200x133, while narrower
							// images keep their own size.
							int h = bm.getHeight() * w / bm.getWidth();
							drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), bm));
							drawable.setBounds(0, 0, w, h);
							drawable.setLevel(1);
							// Setting the same text again makes the view measure the span again.
							textView.setText(textView.getText());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return drawable;
	}
}
