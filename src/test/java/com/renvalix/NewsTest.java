/*
 * Exercises notices, the three news feeds, announcements, rules, and the picture and document
 * viewers. Each test signs in, builds screens with Robolectric from intents made by open, and
 * waits for the screens' background loads. It then asserts on list rows, text views, toasts and
 * the next started intent. The feed tests rely on each list's last item being a "more" row that
 * loads the next page or shows a toast when there is none. They also rely on a second tap being
 * ignored while a page is still loading.
 */
package com.renvalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.model.commbase;
import com.renvalix.tongzhi.ShowTongZhi;
import com.renvalix.tongzhi.TongZhi_bakup;
import com.renvalix.tongzhi.TongzhiTypeRightActivity;
import com.renvalix.zhengwu.GSGG;
import com.renvalix.zhengwu.GZZD;
import com.renvalix.zhengwu.ShowNews;
import com.renvalix.zhengwu.ShowPic;
import com.renvalix.zhengwu.ShowWord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Notices, news, announcements, rules and the viewers. */
public class NewsTest extends StandInTest {

	/**
	 * extras come as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException on
	 * the missing value.
	 */
	static Intent open(Class<?> screen, String... extras) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void noticeDetailShowsTheBodyOrSaysWhatIsWrong() throws Exception {
		signIn("zhangsan");
		// A known id fills the body, an unknown id shows the not-found text, and an unreachable
		// server closes the screen with a timeout toast.
		ShowTongZhi shown = Robolectric.buildActivity(ShowTongZhi.class, open(ShowTongZhi.class, "type", "TONGZHI", "id", "TZ003")).setup().get();
		waitUntil(() -> text(shown, R.id.showtongzhi_txt_context).contains("教师例会通知"));
		ShowTongZhi missing = Robolectric.buildActivity(ShowTongZhi.class, open(ShowTongZhi.class, "type", "TONGZHI", "id", "TZ999")).setup().get();
		waitUntil(() -> text(missing, R.id.showtongzhi_txt_context).equals("数据未找到，请确定该条新闻是否已被删除!"));
		// Pointing the interface address at a closed port makes the load fail.
		commbase.jiekouipString = "127.0.0.1:1";
		ShowTongZhi failed = Robolectric.buildActivity(ShowTongZhi.class, open(ShowTongZhi.class, "type", "TONGZHI", "id", "TZ003")).setup().get();
		waitUntil(failed::isFinishing);
		assertEquals("读取超时，请稍后在试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsImageLoadsAndOpensInThePictureViewer() throws Exception {
		signIn("zhangsan");
		ShowNews news = Robolectric.buildActivity(ShowNews.class, open(ShowNews.class, "type", "NEWSONE", "id", "N001")).setup().get();
		TextView body = (TextView) news.findViewById(R.id.shownews_txt_context);
		waitUntil(() -> body.getText().toString().contains("全市教育工作会议召开"));
		Spanned text = (Spanned) body.getText();
		ImageSpan image = text.getSpans(0, text.length(), ImageSpan.class)[0];
		// The image starts as a 1x1 placeholder and reaches 200 wide once MyImangGetter has
		// downloaded and scaled it; 133 is the height after integer scaling.
		waitUntil(() -> image.getDrawable().getBounds().width() == 200);
		assertEquals(133, image.getDrawable().getBounds().height());
		// The ClickableSpan comes from MyTagHandler and must carry the absolute URL that
		// MyImangGetter.url builds.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(body);
		Intent picture = shadowOf(news).getNextStartedActivity();
		String path = "http://" + standIn.address() + "/images/news1.png";
		assertEquals(path, picture.getStringExtra("path"));
		ShowPic pic = Robolectric.buildActivity(ShowPic.class, picture).setup().get();
		// ShowPic shows the picture by loading that URL in its WebView.
		assertEquals(path, shadowOf((WebView) pic.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void typePickerSwitchesTheTypedNewsList() throws Exception {
		signIn("zhangsan");
		ActivityController<TongZhi_bakup> controller = Robolectric.buildActivity(TongZhi_bakup.class).setup();
		TongZhi_bakup screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.tongzhi_listView);
		// The list has 4 items before any type is picked.
		waitUntil(() -> list.getCount() == 4);
		assertEquals("中小学教师培训计划公布", row(list, 0, R.id.news_list_txt_title));

		screen.findViewById(R.id.tongzhilist_shuaxin).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		TongzhiTypeRightActivity picker = Robolectric.buildActivity(TongzhiTypeRightActivity.class, pick).setup().get();
		// two picks the second type, which the list screen receives as its activity result.
		picker.two(null);
		// Paused before the result and resumed after it, since results arrive before onResume; the
		// list then reloads for the new type with 3 items.
		controller.pause();
		shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		controller.resume();
		waitUntil(() -> list.getCount() == 3);
		assertEquals("通知--学校新闻", text(screen, R.id.tongzhilist_title));
		assertEquals("校园艺术节圆满落幕", row(list, 0, R.id.news_list_txt_title));
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		// The clicked row's feed type and id go to the detail screen as extras.
		assertEquals("NEWSTWO", detail.getStringExtra("type"));
		assertEquals("N005", detail.getStringExtra("id"));
	}

	@Test
	public void newsHubListsTheThreeFeedsNewestFirst() throws Exception {
		signIn("zhangsan");
		XinWen hub = Robolectric.setupActivity(XinWen.class);
		GridView grid = (GridView) hub.findViewById(R.id.home_gridview);
		Class<?>[] feeds = { NewsOne.class, NewsTwo.class, NewsSan.class };
		for (int i = 0; i < 3; i++) {
			// Each of the three grid buttons opens its feed, in grid order.
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.homelist_imagebutton).performClick();
			assertEquals(feeds[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
		// For each feed: the title, the newest first row, and the detail type and id.
		String[][] expected = { { "教育新闻", "中小学教师培训计划公布", "NEWSONE", "N003" }, { "校园新闻", "校园艺术节圆满落幕", "NEWSTWO", "N005" },
				{ "班级新闻", "班级图书角建成", "NEWSSAN", "N007" } };
		for (int i = 0; i < 3; i++) {
			Activity feed = Robolectric.setupActivity((Class<? extends Activity>) feeds[i]);
			ListView list = (ListView) feed.findViewById(R.id.news_listview);
			// More than one item means there is at least one row above the "more" item.
			waitUntil(() -> list.getAdapter() != null && list.getCount() > 1);
			assertEquals(expected[i][0], text(feed, R.id.news_title));
			assertEquals(expected[i][1], row(list, 0, R.id.news_list_txt_title));
			// The last item is the "more" row; with no further page it shows a toast.
			list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
			waitUntil(() -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
			// Reset so the next feed's wait cannot pass on this feed's toast.
			ShadowToast.reset();
			shadowOf(list).performItemClick(0);
			Intent detail = shadowOf(feed).getNextStartedActivity();
			assertEquals(expected[i][2], detail.getStringExtra("type"));
			assertEquals(expected[i][3], detail.getStringExtra("id"));
		}
	}

	@Test
	public void moreTappedTwiceLoadsTheNextPageOnce() throws Exception {
		signIn("zhangsan");
		// Twelve extra rows in the server's news table fill the first page and leave a second
		// page.
		for (int i = 100; i < 112; i++) {
			standIn.store.table("news").add(new java.util.HashMap<>(java.util.Map.of("ID", "N" + i, "TID", "" + i, "KIND", "INDEX",
					"DEPTID", "10", "EMPID", "1001", "TITLE", "新闻" + i, "FABUTIME", "2026-04-01", "CONTENT", "")));
		}
		NewsOne feed = Robolectric.setupActivity(NewsOne.class);
		ListView list = (ListView) feed.findViewById(R.id.news_listview);
		// 12 items: a full first page plus the "more" row at position 11.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 12);
		android.view.View footer = list.getAdapter().getView(11, null, list);
		tap(footer);
		// The second tap lands before the first page of results has arrived.
		tap(footer);
		waitUntil(() -> list.getCount() == 16);
		// The sleep and idle give any second load time to arrive before the count is checked
		// again.
		Thread.sleep(500);
		idle();
		assertEquals(16, list.getCount());
		// The page added four items, and row 14 comes from the existing news, after the added
		// rows.
		assertEquals("全市教育工作会议召开", row(list, 14, R.id.news_list_txt_title));
	}

	@Test
	public void newsDetailShowsTheBodyOrTheGivenText() throws Exception {
		signIn("zhangsan");
		ShowNews school = Robolectric.buildActivity(ShowNews.class, open(ShowNews.class, "type", "NEWSTWO", "id", "N004")).setup().get();
		// The same id under another feed type is not found, so lookups are made per feed.
		waitUntil(() -> text(school, R.id.shownews_txt_context).contains("我校举行春季运动会"));
		ShowNews wrongFeed = Robolectric.buildActivity(ShowNews.class, open(ShowNews.class, "type", "NEWSSAN", "id", "N004")).setup().get();
		waitUntil(() -> text(wrongFeed, R.id.shownews_txt_context).startsWith("数据未找到"));
		// XXTongZhi shows the id extra itself as the body under a fixed title. The assertions need
		// no wait, so no server call is involved.
		ShowNews message = Robolectric.buildActivity(ShowNews.class, open(ShowNews.class, "type", "XXTongZhi", "id", "明天上午开会")).setup().get();
		assertEquals("通知详情", text(message, R.id.shownew_txt_title));
		assertEquals("明天上午开会", text(message, R.id.shownews_txt_context));
	}

	@Test
	public void documentGoesToTheViewerOrShowsItsTextAndIsSaved() throws Exception {
		signIn("zhangsan");
		// Creates the storage root and marks it mounted so ShowWord can write its files.
		new File("/mnt/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShowWord viewer = Robolectric.buildActivity(ShowWord.class, open(ShowWord.class, "wordtype", "GSGG", "wordid", "3", "gwname", "[未读]办公用品领取办法")).setup().get();
		// The announcement is saved as a .doc under schooltemp, named by gwname, and handed to an
		// external viewer, after which the screen finishes.
		waitUntil(viewer::isFinishing);
		Intent wps = shadowOf(viewer).getNextStartedActivity();
		assertEquals("cn.wps.moffice_eng", wps.getComponent().getPackageName());
		File temp = new File("/mnt/sdcard/schooltemp/[未读]办公用品领取办法.doc");
		assertEquals(temp.getPath(), wps.getData().getPath());
		byte[] doc = Files.readAllBytes(temp.toPath());
		assertEquals((byte) 0xD0, doc[0]); // a Word 97 (OLE2) file

		// From here, starting an activity that nothing resolves throws, as when no viewer is
		// installed, and ShowWord shows the document's text instead.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		ShowWord text = Robolectric.buildActivity(ShowWord.class, open(ShowWord.class, "wordtype", "GZZD", "wordid", "Z07", "gwname", "财务报销制度")).setup().get();
		waitUntil(() -> text(text, R.id.showword_contents).contains("财务报销制度：第一条"));
		// The save button copies the document into ptschool under its name.
		text.findViewById(R.id.showword_but_newbut).performClick();
		assertEquals("保存成功,路径为[sd根目录/ptschool/]财务报销制度.doc", ShadowToast.getTextOfLatestToast());
		assertTrue(new File("/mnt/sdcard/ptschool/财务报销制度.doc").length() > 0);

		// An unknown id ends in the timeout toast.
		ShowWord missing = Robolectric.buildActivity(ShowWord.class, open(ShowWord.class, "wordtype", "GZZD", "wordid", "nope", "gwname", "x")).setup().get();
		waitUntil(() -> "读取超时，请稍后在试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void announcementsPageFiveWithReadStateAndClearTheBadge() throws Exception {
		signIn("zhangsan");
		// A badge count of 5 is cleared to "0" as soon as the screen opens.
		commbase.dygg = "5";
		GSGG screen = Robolectric.setupActivity(GSGG.class);
		assertEquals("0", commbase.dygg);
		ListView list = (ListView) screen.findViewById(R.id.gsgg_list_gsgg);
		// Pages hold five rows: 5 rows plus "more" make 6 items, and the second page adds 2 rows
		// for 8.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 6);
		assertEquals("[未读]校车路线调整", row(list, 0, R.id.gsgg_list_txt_titname));
		android.view.View more = list.getAdapter().getView(5, null, list);
		tap(more);
		tap(more); // before the page has come
		waitUntil(() -> list.getCount() == 8);
		Thread.sleep(500);
		idle();
		assertEquals(8, list.getCount());
		// Each row starts with its read state and shows the publisher.
		assertEquals("[已读]教职工体检通知", row(list, 5, R.id.gsgg_list_txt_titname));
		assertTrue(row(list, 5, R.id.gsgg_list_txt_countnum).startsWith("发布人:校长办公室"));
		shadowOf(list).performItemClick(0);
		Intent doc = shadowOf(screen).getNextStartedActivity();
		assertEquals("GSGG", doc.getStringExtra("wordtype"));
		assertEquals("7", doc.getStringExtra("wordid"));
		// The clicked row's title, read prefix included, becomes gwname.
		assertEquals("[未读]校车路线调整", doc.getStringExtra("gwname"));
	}

	@Test
	public void rulesFollowTheTypeChosenFromTheServer() throws Exception {
		signIn("zhangsan");
		GZZD screen = Robolectric.setupActivity(GZZD.class);
		Spinner types = (Spinner) screen.findViewById(R.id.gzzd_spinner_type);
		ListView list = (ListView) screen.findViewById(R.id.gzzd_list_gzzd);
		// The server supplies 3 types, and the first page of rules is 6 items, the last being
		// "more".
		waitUntil(() -> types.getCount() == 3 && list.getAdapter() != null && list.getCount() == 6);
		assertEquals("后勤制度", types.getItemAtPosition(2).toString());
		list.getAdapter().getView(5, null, list).performClick();
		waitUntil(() -> list.getCount() == 9);
		// Choosing the third type reloads the list with only that type's rules, 3 items.
		select(screen, R.id.gzzd_spinner_type, 2);
		waitUntil(() -> list.getCount() == 3);
		assertEquals("财务报销制度", row(list, 0, R.id.gzzd_list_txt_titname));
		// Item 1 opens its rule as a GZZD document with its own id.
		shadowOf(list).performItemClick(1);
		Intent doc = shadowOf(screen).getNextStartedActivity();
		assertEquals("GZZD", doc.getStringExtra("wordtype"));
		assertEquals("Z08", doc.getStringExtra("wordid"));
	}
}
