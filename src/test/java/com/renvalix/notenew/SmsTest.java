package com.renvalix.notenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvalix.DuanXinMain;
import com.renvalix.R;
import com.renvalix.StandInTest;
import com.renvalix.student.JTZY;
import com.renvalix.zhengwu.ShowNews;

import com.model.commbase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** SMS tools and the address book. */
public class SmsTest extends StandInTest {

	/**
	 * Casts the found view to TextView, so it also reads Buttons and EditTexts; an id naming any
	 * other view type throws ClassCastException.
	 */
	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text as if the user had typed it; the id must name an EditText or the cast fails.
	 */
	static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void hubOpensTheToolsOfTheUsersType() {
		signIn("zhangsan");
		DuanXinMain hub = Robolectric.setupActivity(DuanXinMain.class);
		GridView grid = (GridView) hub.findViewById(R.id.home_gridview);
		// The order must match the grid's cell order, because cell i is clicked and its started
		// activity is compared with entry i; a staff user gets exactly these seven cells.
		Class<?>[] staff = { TongXunLu.class, DXQunFa.class, DXFenFa.class, DXJieShou.class, DXTiXin.class, PADuanXin.class, JTZY.class };
		assertEquals(staff.length, grid.getAdapter().getCount());
		for (int i = 0; i < staff.length; i++) {
			// Builds a fresh cell for position i (null convertView) and clicks its image button,
			// which runs the adapter's click handling for that position.
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.homelist_imagebutton).performClick();
			// getNextStartedActivity removes the intent it returns, so each iteration sees only
			// the activity started by its own click.
			assertEquals(staff[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
		// Signing in with a student account changes the hub to three cells, of which the second
		// opens XXTongZhi.
		signIn("xiaoming");
		DuanXinMain student = Robolectric.setupActivity(DuanXinMain.class);
		GridView three = (GridView) student.findViewById(R.id.home_gridview);
		assertEquals(3, three.getAdapter().getCount());
		three.getAdapter().getView(1, null, three).findViewById(R.id.homelist_imagebutton).performClick();
		assertEquals(XXTongZhi.class.getName(), shadowOf(student).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addressBookListsContactsByGroupAndDeletes() throws Exception {
		signIn("zhangsan");
		TongXunLu book = Robolectric.setupActivity(TongXunLu.class);
		ListView list = (ListView) book.findViewById(R.id.txl_list_txl);
		// The adapter is set only when the background load ends, so the check tests it for null
		// before counting rows.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
		assertEquals("李四", row(list, 0, R.id.txl_list_txt_name));
		// Choosing spinner position 1 reloads the list for another group, which also holds two
		// contacts.
		select(book, R.id.txl_spinner_type, 1);
		waitUntil(() -> list.getCount() == 2 && row(list, 0, R.id.txl_list_txt_name).equals("小明家长"));
		// Context item 2 on row 0 deletes that contact; the row count is checked only after the
		// success toast, since the delete goes to the server first.
		book.onContextItemSelected(menuItem(2, list, 0));
		waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getCount());
		assertTrue(!soap("gettongxunlubytypeid", "empid", "1001", "fenzhuid", "F2").contains("小明家长"));
	}

	@Test
	public void contactIsCheckedSavedAndShownInTheList() throws Exception {
		signIn("zhangsan");
		// Kept as a controller so the same screen can later go through pause and resume, and the
		// test can check that the list reloads.
		ActivityController<TongXunLu> controller = Robolectric.buildActivity(TongXunLu.class).setup();
		TongXunLu book = controller.get();
		ListView list = (ListView) book.findViewById(R.id.txl_list_txl);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
		book.findViewById(R.id.txl_but_newbut).performClick();
		// The edit screen is built from the intent the new button started, so it gets the same
		// extras the app passes.
		TongXunLuEdit add = Robolectric.buildActivity(TongXunLuEdit.class, shadowOf(book).getNextStartedActivity()).setup().get();
		// Save checks the name first and then the phone, and shows a toast for each empty field
		// before any server call.
		add.findViewById(R.id.txledit_but_savebut).performClick();
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.txledit_edit_name, "赵老师");
		add.findViewById(R.id.txledit_but_savebut).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.txledit_edit_tel, "13900000031");
		DatePickerDialog birthday = (DatePickerDialog) dialog(add, 1, "year", 1990, "month", 0, "day", 1);
		// DatePicker months are zero-based, so month 4 here shows as 5 in the field, and the field
		// has no zero padding: "1990-5-3".
		birthday.updateDate(1990, 4, 3);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1990-5-3", text(add, R.id.txledit_but_shenri));
		add.findViewById(R.id.txledit_but_savebut).performClick();
		// A successful save finishes the edit screen, so isFinishing marks the end of the save.
		waitUntil(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Takes the address book through stop and back to resumed; the return reloads the list, so
		// the new contact appears as the third row.
		controller.pause().stop().restart().start().resume();
		assertInStep(list);
		waitUntil(() -> list.getCount() == 3);
		assertEquals("赵老师", row(list, 2, R.id.txl_list_txt_name));

		book.onContextItemSelected(menuItem(1, list, 2)); // edit
		TongXunLuEdit edit = Robolectric.buildActivity(TongXunLuEdit.class, shadowOf(book).getNextStartedActivity()).setup().get();
		// The edit screen loads the contact in the background, so the test waits until the
		// birthday field is filled before reading the phone field.
		waitUntil(() -> text(edit, R.id.txledit_but_shenri).equals("1990-5-3"));
		assertEquals("13900000031", text(edit, R.id.txledit_edit_tel));
		type(edit, R.id.txledit_edit_tel, "13900000032");
		select(edit, R.id.txledit_sp_type, 1);
		edit.findViewById(R.id.txledit_but_savebut).performClick();
		waitUntil(edit::isFinishing);
		// Checks the raw response for the changed phone element, proving the edit was stored, not
		// just shown.
		assertTrue(soap("gettongxunlubytypeid", "empid", "1001", "fenzhuid", "F2").contains("<CONTACTTELE>13900000032</CONTACTTELE>"));

		// a contact that can't be read can't be saved over
		book.onContextItemSelected(menuItem(1, list, 2));
		// The service address is switched after the edit item is chosen but before the screen is
		// built, so the screen's initial load fails; the screen then shows an error and disables
		// save.
		commbase.jiekouipString = "127.0.0.1:1";
		TongXunLuEdit failed = Robolectric.buildActivity(TongXunLuEdit.class, shadowOf(book).getNextStartedActivity()).setup().get();
		waitUntil(() -> "错误的数据，稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!failed.findViewById(R.id.txledit_but_savebut).isEnabled());
	}

	@Test
	public void groupSmsGoesToCheckedContactsAndTypedNumbers() throws Exception {
		// For this user sending is not enabled, so the screen reports it and disables the add
		// button.
		signIn("lisi");
		DXQunFa refused = Robolectric.setupActivity(DXQunFa.class);
		waitUntil(() -> "请先开通短信发送功能".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!refused.findViewById(R.id.dxqf_but_add).isEnabled());

		signIn("zhangsan");
		DXQunFa screen = Robolectric.setupActivity(DXQunFa.class);
		ListView list = (ListView) screen.findViewById(R.id.dxqf_list_dxqf);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
		screen.findViewById(R.id.dxqf_but_send).performClick();
		assertEquals("最少需要一个手机号！", ShadowToast.getTextOfLatestToast());
		// A number too short to be a mobile number is refused by add.
		type(screen, R.id.dxqf_edit_shouji, "1390000");
		screen.findViewById(R.id.dxqf_but_add).performClick();
		assertEquals("错误的手机号！", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.dxqf_edit_shouji, "13900000099");
		screen.findViewById(R.id.dxqf_but_add).performClick();
		((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.dxqf_check_fs)).setChecked(true); // 王老师
		type(screen, R.id.dxqf_edit_neirong, "下午三点开会");
		screen.findViewById(R.id.dxqf_but_send).performClick();
		// One message goes to the typed number and one to the checked contact, so the toast
		// reports 2.
		waitUntil(() -> "发送成功2条".equals(ShadowToast.getTextOfLatestToast()));
		String sent = soap("getxiaoxi", "empid", "1001", "type", "1", "tid", "99999999", "num", "6", "jsorfs", "fs", "empname", "张三");
		// Splitting on the content yields one more piece than it has occurrences, so subtracting
		// one counts the sent messages holding it: 2 here.
		assertEquals(2, sent.split("下午三点开会").length - 1);
	}

	@Test
	public void distributionBuildsPairsLocallyAndSendsThemInOneCall() throws Exception {
		signIn("zhangsan");
		DXFenFa screen = Robolectric.setupActivity(DXFenFa.class);
		// Send is enabled only after the screen's startup check ends, so clicking earlier would
		// test nothing.
		waitUntil(() -> screen.findViewById(R.id.dxff_but_send).isEnabled());
		screen.findViewById(R.id.dxff_but_send).performClick();
		assertEquals("请先添加一条短信", ShadowToast.getTextOfLatestToast());
		// An eleven-digit number that starts with 2 is rejected as a wrong number.
		type(screen, R.id.dxff_edit_shouji, "23800000002");
		screen.findViewById(R.id.dxff_but_add).performClick();
		assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.dxff_edit_shouji, "13800000002");
		// With a valid phone, empty content is still refused.
		type(screen, R.id.dxff_edit_neirong, "");
		screen.findViewById(R.id.dxff_but_add).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.dxff_edit_neirong, "李老师：周五交计划");
		screen.findViewById(R.id.dxff_but_add).performClick();
		// Adding a second pair with the same phone is refused as a duplicate, so the list keeps
		// one pair per number and ends at 2 rows.
		type(screen, R.id.dxff_edit_neirong, "再一条");
		screen.findViewById(R.id.dxff_but_add).performClick();
		assertEquals("重复的手机号！", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.dxff_edit_shouji, "13900000011");
		type(screen, R.id.dxff_edit_neirong, "王老师：周六值班");
		screen.findViewById(R.id.dxff_but_add).performClick();
		ListView list = (ListView) screen.findViewById(R.id.dxff_list_dxff);
		assertEquals(2, list.getCount());
		// Both pairs are sent in one call, and the toast reports the count.
		screen.findViewById(R.id.dxff_but_send).performClick();
		waitUntil(() -> "发送成功2条".equals(ShadowToast.getTextOfLatestToast()));
		// the SMS to 李四's mobile is in his inbox
		assertTrue(soap("getxiaoxi", "empid", "1002", "type", "1", "tid", "99999999", "num", "6", "jsorfs", "js", "empname", "李四")
				.contains("李老师：周五交计划"));
	}

	@Test
	public void repliesPageSixAndRefresh() throws Exception {
		signIn("zhangsan");
		DXJieShou screen = Robolectric.setupActivity(DXJieShou.class);
		ListView list = (ListView) screen.findViewById(R.id.jsdx_list_jsdx);
		// Seven rows are a first page of six replies plus the footer row.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 7);
		assertEquals("13900000021", row(list, 0, R.id.dxjs_list_txt_tel));
		assertTrue(row(list, 0, R.id.dxjs_list_txt_neirong).startsWith("好的，收到通知7 "));
		// Loading more adds one reply, giving 8 rows.
		more(list);
		waitUntil(() -> list.getCount() == 8);
		standIn.store.table("smsreply").add(new java.util.HashMap<>(java.util.Map.of("ID", "8", "LOGINID", "zhangsan", "SHOUJIHAO",
				"13900000031", "FSCONTENT", "明白", "HFTIME", "2026-10-09 12:00:00")));
		// Refresh resets to the first page, back to 7 rows, with the newest reply on top.
		screen.findViewById(R.id.jsdx_but_newbut).performClick();
		assertInStep(list);
		waitUntil(() -> list.getCount() == 7 && row(list, 0, R.id.dxjs_list_txt_tel).equals("13900000031"));
	}

	@Test
	public void remindersAreListedAddedAndDeleted() throws Exception {
		signIn("zhangsan");
		DXTiXin screen = Robolectric.setupActivity(DXTiXin.class);
		ListView list = (ListView) screen.findViewById(R.id.dxtx_list_dxtx);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 1);
		// A row shows the calendar kind, month-day and phone.
		assertEquals("公历 9-10 13900000011", row(list, 0, R.id.dxtx_list_txt_tel));
		screen.findViewById(R.id.dxtx_but_add).performClick();
		// Add refuses to proceed until a date is set, before it checks other fields.
		assertEquals("请设置日期！", ShadowToast.getTextOfLatestToast());
		select(screen, R.id.dxtx_spinner_type, 1); // 农历
		DatePickerDialog date = (DatePickerDialog) dialog(screen, 1, "year", 2026, "month", 0, "day", 1);
		// Zero-based month 7 is shown as 8, giving "8-15" in the new row.
		date.updateDate(2026, 7, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		type(screen, R.id.dxtx_edit_neirong, "中秋快乐");
		// A short number is rejected even when the date and content are set.
		type(screen, R.id.dxtx_edit_shouji, "139000");
		screen.findViewById(R.id.dxtx_but_add).performClick();
		assertEquals("错误的手机号！", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.dxtx_edit_shouji, "13900000021");
		screen.findViewById(R.id.dxtx_but_add).performClick();
		waitUntil(() -> list.getCount() == 2);
		assertEquals("农历 8-15 13900000021", row(list, 1, R.id.dxtx_list_txt_tel));
		// On this screen context item 1 deletes.
		screen.onContextItemSelected(menuItem(1, list, 0));
		waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getCount());
	}

	@Test
	public void phoneMessagesInAndOutPageAndDelete() throws Exception {
		signIn("zhangsan");
		PADuanXin screen = Robolectric.setupActivity(PADuanXin.class);
		ListView list = (ListView) screen.findViewById(R.id.padx_list_padx);
		// Six messages plus the footer row.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 7);
		assertEquals("明天第7节课调到下午", row(list, 0, R.id.padx_list_txt_title));
		assertEquals("李四 2026-10-07 08:00:00", row(list, 0, R.id.padx_list_txt_down));
		more(list);
		waitUntil(() -> list.getCount() == 8);
		// Deleting a row after loading more leaves 7 rows.
		screen.onContextItemSelected(menuItem(1, list, 0));
		waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, list.getCount());
		select(screen, R.id.padx_spinner_type, 1);
		waitUntil(() -> list.getCount() == 2 && row(list, 0, R.id.padx_list_txt_title).equals("收到"));
	}

	@Test
	public void noticeMessagesOpenTheirTextAndDelete() throws Exception {
		signIn("xiaoming");
		XXTongZhi screen = Robolectric.setupActivity(XXTongZhi.class);
		ListView list = (ListView) screen.findViewById(R.id.xxtz_list_xxtz);
		// Row 0 is the newest notice; loading more brings the seventh notice in at position 6.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 7); // a page of 6 and the footer
		assertEquals("还书通知", row(list, 0, R.id.xxtz_list_txt_title));
		more(list);
		waitUntil(() -> list.getCount() == 8);
		assertEquals("作业通知", row(list, 6, R.id.xxtz_list_txt_title));
		// Clicking row 0 starts ShowNews with the screen name in "type" and the message text in
		// "id".
		shadowOf(list).performItemClick(0);
		Intent show = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowNews.class.getName(), show.getComponent().getClassName());
		assertEquals("XXTongZhi", show.getStringExtra("type"));
		assertEquals("借阅的图书请于周五前归还。", show.getStringExtra("id"));
		screen.onContextItemSelected(menuItem(1, list, 0));
		waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, list.getCount());
		select(screen, R.id.xxtz_spinner_type, 1);
		waitUntil(() -> list.getCount() == 2 && row(list, 0, R.id.xxtz_list_txt_title).equals("请假"));
	}
}
