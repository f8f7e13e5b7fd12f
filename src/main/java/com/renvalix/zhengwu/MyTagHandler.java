/*
 * Makes each image in the rendered HTML clickable. When an img tag closes, the image span sits on
 * the last character of the output. A ClickableSpan laid over that same character opens ShowPic
 * with the image's full URL.
 */
package com.renvalix.zhengwu;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * 新闻内容中的图片可点击，点击后在 ShowPic 中查看大图。
 */
public class MyTagHandler implements Html.TagHandler {
	Context context;

	public MyTagHandler(Context context) {
		this.context = context;
	}

	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (opening || !tag.equalsIgnoreCase("img")) {
			return;
		}
		int len = output.length();
		ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);
		if (images.length == 0) {
			return;
		}
		// If several image spans touch the last character, the last one returned is used. url()
		// resolves the source the same way MyImangGetter loaded it.
		final String path = MyImangGetter.url(images[images.length - 1].getSource());
		output.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, ShowPic.class);
				intent.putExtra("path", path);
				context.startActivity(intent);
			}
		}, len - 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
