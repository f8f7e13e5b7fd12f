/*
 * Screen tests for the blog hub, diary entries, photo albums, homework and the score query, each
 * run against StandInTest's StandIn. Each screen is built from the intent the previous screen
 * started, so the extras are passed between screens as the app passes them. After a save, the list
 * screen is paused, stopped and restarted through its ActivityController. assertInStep is checked
 * before start and resume reload the rows, which shows the list view was told of every change to
 * its adapter. NATIVE graphics mode gives real bitmaps, so picture sizes can be checked.
 */
package com.renvalix.boke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvalix.BoKeMain;
import com.renvalix.R;
import com.renvalix.StandInTest;
import com.renvalix.student.CJCX;
import com.renvalix.student.JTZY;
import com.renvalix.student.JTZYEDIT;
import com.renvalix.zhengwu.ShowNews;
import com.renvalix.zhengwu.ShowWord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import com.model.commbase;

import java.io.File;

/** Blog, photos, homework and scores. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlogTest extends StandInTest {

	/**
	 * Sets the field's text directly, as typing would leave it.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** A camera picture handed back to the screen, as after choosing "拍照". */
	static void takePhoto(Activity screen, int button) {
		screen.findViewById(button).performClick();
		// Item 1 of the chooser dialog that the button opens is the camera choice, and the intent
		// it starts must be IMAGE_CAPTURE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A 60 by 40 blue bitmap comes back in the data extra. Its width of 60 is what the diary
		// test later waits to see in the entry's image.
		Bitmap shot = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.BLUE);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
	}

	static String tileName(GridView grid, int i) {
		// Builds the tile afresh from the adapter and reads its zhaolist_txt label.
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.zhaolist_txt)).getText().toString();
	}

	@Test
	public void hubOpensDiaryAndAlbumsForMeOrMyChild() {
		signIn("zhangsan");
		BoKeMain hub = Robolectric.setupActivity(BoKeMain.class);
		GridView grid = (GridView) hub.findViewById(R.id.home_gridview);
		// A teacher's hub has six tiles, with the diary at 4 and the albums at 5; a parent's hub
		// has four, with the diary at 2.
		assertEquals(6, grid.getAdapter().getCount());
		grid.getAdapter().getView(4, null, grid).findViewById(R.id.homelist_imagebutton).performClick();
		assertEquals(RiZhi.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		grid.getAdapter().getView(5, null, grid).findViewById(R.id.homelist_imagebutton).performClick();
		assertEquals(ZhaoPian.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		signIn("wangma");
		BoKeMain parent = Robolectric.setupActivity(BoKeMain.class);
		GridView four = (GridView) parent.findViewById(R.id.home_gridview);
		assertEquals(4, four.getAdapter().getCount());
		four.getAdapter().getView(2, null, four).findViewById(R.id.homelist_imagebutton).performClick();
		assertEquals(RiZhi.class.getName(), shadowOf(parent).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void diaryListsMineOrTheChildsPublicEntriesAndOpensOne() throws Exception {
		signIn("zhangsan");
		RiZhi mine = Robolectric.setupActivity(RiZhi.class);
		ListView list = (ListView) mine.findViewById(R.id.rz_list_rz);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 4);
		assertEquals("公开课反思", row(list, 0, R.id.rz_list_txt_titname));
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals("RIZHI", open.getStringExtra("type"));
		// ShowNews is built from the intent RiZhi started, so it loads the entry that the intent's
		// extras name.
		ShowNews shown = Robolectric.buildActivity(ShowNews.class, open).setup().get();
		waitUntil(() -> ((TextView) shown.findViewById(R.id.shownews_txt_context)).getText().toString().contains("公开课反思：今天很充实。"));
		assertEquals("日志", ((TextView) shown.findViewById(R.id.shownew_txt_title)).getText().toString());

		signIn("wangma");
		RiZhi child = Robolectric.setupActivity(RiZhi.class);
		ListView childs = (ListView) child.findViewById(R.id.rz_list_rz);
		// For the parent, the child's entries are listed and the add button is gone.
		waitUntil(() -> childs.getAdapter() != null && childs.getCount() == 3);
		assertEquals("春游", row(childs, 0, R.id.rz_list_txt_titname));
		assertEquals(View.GONE, child.findViewById(R.id.rz_but_addbut).getVisibility());
	}

	@Test
	public void newDiaryEntryWithAPhotoAppearsAndOpensWithItsText() throws Exception {
		signIn("zhangsan");
		ActivityController<RiZhi> controller = Robolectric.buildActivity(RiZhi.class).setup();
		RiZhi list = controller.get();
		ListView rows = (ListView) list.findViewById(R.id.rz_list_rz);
		waitUntil(() -> rows.getAdapter() != null && rows.getCount() == 4);
		list.findViewById(R.id.rz_but_addbut).performClick();
		RiZhiEdit edit = Robolectric.buildActivity(RiZhiEdit.class, shadowOf(list).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.rzfb_but_newbut).performClick();
		// With both fields empty, only the title toast shows; the content toast appears only once
		// the title is filled.
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.rzfb_exit_title, "秋游记");
		edit.findViewById(R.id.rzfb_but_newbut).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.rzfb_exit_con, "去了植物园。");
		takePhoto(edit, R.id.rzfb_img_add);
		edit.findViewById(R.id.rzfb_but_newbut).performClick();
		// The screen finishing is the sign that the save has ended.
		waitUntil(edit::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// assertInStep runs at the restart point, before start and resume reload the rows.
		controller.pause().stop().restart();
		assertInStep(rows);
		controller.start().resume();
		waitUntil(() -> rows.getCount() == 5 && row(rows, 0, R.id.rz_list_txt_titname).equals("秋游记"));
		shadowOf(rows).performItemClick(0);
		ShowNews shown = Robolectric.buildActivity(ShowNews.class, shadowOf(list).getNextStartedActivity()).setup().get();
		TextView body = (TextView) shown.findViewById(R.id.shownews_txt_context);
		waitUntil(() -> body.getText().toString().contains("去了植物园。"));
		android.text.Spanned text = (android.text.Spanned) body.getText();
		// The body's first ImageSpan holds the photo. The wait allows its drawable to be set
		// later, ending when the bounds are 60 wide, the width of the bitmap takePhoto returned.
		android.text.style.ImageSpan picture = text.getSpans(0, text.length(), android.text.style.ImageSpan.class)[0];
		waitUntil(() -> picture.getDrawable().getBounds().width() == 60);
	}

	@Test
	public void albumsNewAlbumAndItsPhotos() throws Exception {
		signIn("zhangsan");
		ActivityController<ZhaoPian> controller = Robolectric.buildActivity(ZhaoPian.class).setup();
		ZhaoPian albums = controller.get();
		GridView grid = (GridView) albums.findViewById(R.id.zhaopian_gridview);
		// zhangsan starts with one album, 校园风景.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("校园风景", tileName(grid, 0));
		albums.findViewById(R.id.zhaopian_but_addbut).performClick();
		ZhaoPianZhuadd add = Robolectric.buildActivity(ZhaoPianZhuadd.class, shadowOf(albums).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.addxc_but_savebut).performClick();
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.addxc_txt_name, "教研活动");
		add.findViewById(R.id.addxc_but_savebut).performClick();
		waitUntil(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().restart();
		assertInStep(grid);
		controller.start().resume();
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		// The new album is added after the existing one, at tile 1.
		assertEquals("教研活动", tileName(grid, 1));

		signIn("wangma"); // the child's public albums only
		ZhaoPian childs = Robolectric.setupActivity(ZhaoPian.class);
		GridView childGrid = (GridView) childs.findViewById(R.id.zhaopian_gridview);
		waitUntil(() -> childGrid.getAdapter() != null && childGrid.getAdapter().getCount() == 1);
		assertEquals("运动会", tileName(childGrid, 0));
	}

	@Test
	public void albumPhotosOneFullSizeAndANewOne() throws Exception {
		signIn("zhangsan");
		ZhaoPian albums = Robolectric.setupActivity(ZhaoPian.class);
		GridView grid = (GridView) albums.findViewById(R.id.zhaopian_gridview);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.zhaolist_img).performClick();
		ActivityController<ZhaoPianZhu> controller = Robolectric.buildActivity(ZhaoPianZhu.class, shadowOf(albums).getNextStartedActivity()).setup();
		ZhaoPianZhu photos = controller.get();
		// the albums screen ran first and faded its own 新增; the same picture here is still drawn
		assertNotEquals(0, photos.findViewById(R.id.zhaopian_but_addbut).getBackground().getAlpha());
		GridView pics = (GridView) photos.findViewById(R.id.zhaopian_gridview);
		waitUntil(() -> pics.getAdapter() != null && pics.getAdapter().getCount() == 1);
		assertEquals("相片列表", ((TextView) photos.findViewById(R.id.zhaopian_title)).getText().toString());
		pics.getAdapter().getView(0, null, pics).findViewById(R.id.zhaolist_img).performClick();
		ShowZhaoPian full = Robolectric.buildActivity(ShowZhaoPian.class, shadowOf(photos).getNextStartedActivity()).setup().get();
		ImageView image = (ImageView) full.findViewById(R.id.showzhaopian_img);
		waitUntil(() -> image.getDrawable() != null);
		// The full-size image's intrinsic width must be 90.
		assertEquals(90, image.getDrawable().getIntrinsicWidth());

		photos.findViewById(R.id.zhaopian_but_addbut).performClick();
		PicAdd add = Robolectric.buildActivity(PicAdd.class, shadowOf(photos).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.picadd_but_savebut).performClick();
		// With neither a picture nor a name, the picture toast comes first.
		assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
		takePhoto(add, R.id.picadd_img_add);
		type(add, R.id.picadd_txt_name, "操场");
		add.findViewById(R.id.picadd_but_savebut).performClick();
		waitUntil(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().restart();
		assertInStep(pics);
		controller.start().resume();
		waitUntil(() -> pics.getAdapter().getCount() == 2);
		assertEquals("操场", tileName(pics, 1));
	}

	@Test
	public void homeworkByDateAndSubjectOpensItsDocument() throws Exception {
		signIn("xiaoming");
		try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) { // the subjects have not arrived yet
			// The SOAP address points at a socket that accepts connections but never answers, so
			// the subject list cannot load. While that request is pending, the screen is cycled
			// from pause back to resume and a date is confirmed.
			commbase.jiekouipString = "127.0.0.1:" + silent.getLocalPort();
			ActivityController<JTZY> early = Robolectric.buildActivity(JTZY.class).setup();
			early.pause().stop().restart().start().resume();
			((DatePickerDialog) dialog(early.get(), 1, "year", 2026, "month", 0, "day", 1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// After the socket closes, the pending request ends in the read timeout toast, and the
		// real address is then put back.
		waitUntil(() -> "读取超时，请稍后在试！".equals(ShadowToast.getTextOfLatestToast()));
		commbase.jiekouipString = standIn.address();
		JTZY screen = Robolectric.setupActivity(JTZY.class);
		ListView list = (ListView) screen.findViewById(R.id.jtzy_list_jtzy);
		waitUntil(() -> ((android.widget.Spinner) screen.findViewById(R.id.jtzy_spinner_type)).getCount() == 4);
		// The dialog is built through onCreateDialog(id, args) with a start date. updateDate then
		// sets 2026, month index 8 (September, since DatePicker counts January as 0) and day 1
		// before OK is pressed.
		DatePickerDialog date = (DatePickerDialog) dialog(screen, 1, "year", 2026, "month", 0, "day", 1);
		date.updateDate(2026, 8, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle lets the date listener's posted work run before the wait on the list begins.
		idle();
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
		select(screen, R.id.jtzy_spinner_type, 2); // 数学
		waitUntil(() -> list.getCount() == 1 && row(list, 0, R.id.jtzy_list_txt_context).equals("练习册第五页"));
		shadowOf(list).performItemClick(0);
		Intent doc = shadowOf(screen).getNextStartedActivity();
		assertEquals("JTZY", doc.getStringExtra("wordtype"));
		assertEquals("ZY02", doc.getStringExtra("wordid"));
		assertEquals("练习册第五页", doc.getStringExtra("gwname"));
	}

	@Test
	public void newHomeworkReachesTheClassAndShowsItsText() throws Exception {
		signIn("zhangsan");
		JTZYEDIT edit = Robolectric.setupActivity(JTZYEDIT.class);
		// The grade spinner fills first; choosing grade 0 then loads four subjects into the
		// subject spinner.
		waitUntil(() -> ((android.widget.Spinner) edit.findViewById(R.id.jtzyedit_spin_nianji)).getCount() == 2);
		select(edit, R.id.jtzyedit_spin_nianji, 0); // 初一
		waitUntil(() -> ((android.widget.Spinner) edit.findViewById(R.id.jtzyedit_spin_kemu)).getCount() == 4);
		edit.findViewById(R.id.jtzyedit_but_savebut).performClick();
		// With no class picked, saving is refused before the title and content are checked.
		assertEquals("班级不能为空", ShadowToast.getTextOfLatestToast());
		select(edit, R.id.jtzyedit_spin_banji, 1); // 初一(1)班
		select(edit, R.id.jtzyedit_spin_kemu, 3); // 英语
		type(edit, R.id.jtzyedit_edit_title, "英语单词听写");
		edit.findViewById(R.id.jtzyedit_but_savebut).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.jtzyedit_edit_context, "第三单元单词。");
		edit.findViewById(R.id.jtzyedit_but_savebut).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		signIn("xiaoming");
		JTZY today = Robolectric.setupActivity(JTZY.class); // opens on today's date
		ListView list = (ListView) today.findViewById(R.id.jtzy_list_jtzy);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 1);
		// The subject cell's text carries two trailing spaces.
		assertEquals("英语  ", row(list, 0, R.id.jtzy_list_txt_kemu));
		shadowOf(list).performItemClick(0);
		// ShowWord gets a mounted external storage with /mnt/sdcard present. With
		// checkActivities(true), starting an activity that nothing resolves throws
		// ActivityNotFoundException.
		new File("/mnt/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShowWord word = Robolectric.buildActivity(ShowWord.class, shadowOf(today).getNextStartedActivity()).setup().get();
		waitUntil(() -> ((TextView) word.findViewById(R.id.showword_contents)).getText().toString().contains("第三单元单词。"));
	}

	@Test
	public void scoresOfTheStudentOrTheParentsChild() throws Exception {
		// Adds a third score row for 2001 with an empty GRADERANK. Row 2 therefore shows nothing
		// after 年级排名, while row 1 reads 未排名.
		standIn.store.table("chengji").add(new java.util.HashMap<>(java.util.Map.of("EMPID", "2001", "EXAM", "月考", "TIME", "2026-05-20",
				"SUBJECT", "英语", "SCORE", "80", "CLASSRANK", "9", "GRADERANK", ""))); // not ranked yet
		// The same three rows must show for the student and for the parent, whose session points
		// at the child 2001 through sonempid.
		for (String who : new String[] { "xiaoming", "wangma" }) {
			signIn(who);
			CJCX scores = Robolectric.setupActivity(CJCX.class);
			ListView list = (ListView) scores.findViewById(R.id.cjcx_list_cjcx);
			waitUntil(() -> list.getAdapter() != null && list.getCount() == 3);
			assertEquals("成绩：80 班级排名：9 年级排名：", row(list, 2, R.id.cjcx_list_txt_cjpm));
			assertEquals("科目：数学 考试名称：期中考试", row(list, 1, R.id.cjcx_list_txt_kmname));
			assertEquals("成绩：88 班级排名：7 年级排名：未排名", row(list, 1, R.id.cjcx_list_txt_cjpm));
		}
	}
}
