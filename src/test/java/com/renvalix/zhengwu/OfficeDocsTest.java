/*
 * Exercises the office document screens: the circulation list CYGW with its filter picker
 * CYGWRightActivity, the signing list QSGW with its password dialog, messages (LYGL, LYGLSHOW,
 * LYGLEDIT) and the schedule (RCAP, EditRCAP). Each test signs in, opens a screen and waits for
 * its list, whose adapter is null until the first load finishes. It then acts through context
 * items chosen by index and through the latest AlertDialog. Results are checked in toasts and list
 * counts, and on the server side through soap queries. A filter picker is connected by hand: the
 * intent started for a result is built into the picker, the picker's button handler is called, and
 * its result is fed back with receiveResult.
 */
package com.renvalix.zhengwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.model.commbase;
import com.renvalix.R;
import com.renvalix.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Office screens: documents to circulate and to sign, messages, schedule. */
public class OfficeDocsTest extends StandInTest {

	@Test
	public void circulateDocumentsListFilterOpenAndPassOn() throws Exception {
		signIn("zhangsan");
		// dcygw is set to "7" before the screen opens; the assert right after setup shows that
		// opening CYGW resets it to "0".
		commbase.dcygw = "7";
		ActivityController<CYGW> controller = Robolectric.buildActivity(CYGW.class).setup();
		CYGW screen = controller.get();
		assertEquals("0", commbase.dcygw);
		ListView list = (ListView) screen.findViewById(R.id.cygw_list_cygw);
		// The first page holds 7 rows, and more() loads an eighth.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 7);
		assertEquals("关于做好防汛工作的通知", row(list, 0, R.id.cygw_list_txt_titname));
		more(list);
		waitUntil(() -> list.getCount() == 8);

		// Context item 0 opens a dialog listing people, with 传阅结束 as its fifth item; the item at
		// position 1 is picked and confirmed.
		screen.onContextItemSelected(menuItem(0, list, 0));
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("传阅结束", choose.getListView().getAdapter().getItem(4).toString());
		shadowOf(choose.getListView()).performItemClick(1); // 李四
		ok(choose);
		waitUntil(() -> "传阅成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful pass-on the document leaves this list, so 8 rows become 7.
		assertEquals(7, list.getCount());
		// Receiver 1002 now finds GW07 among its documents in state 0.
		assertTrue(soap("GetChuanyueList", "p_tid", "999999999", "p_pageSize", "6", "p_empid", "1002", "p_title", "", "p_state", "0")
				.contains("<ID>GW07</ID>"));

		screen.findViewById(R.id.cygw_newadd).performClick();
		// getNextStartedActivityForResult removes the intent, so it is kept to feed the result
		// back later.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		CYGWRightActivity picker = Robolectric.buildActivity(CYGWRightActivity.class, pick).setup().get();
		picker.two(null);
		// The result is not delivered by itself between separately built activities, so the
		// picker's code and intent are handed to the list screen with receiveResult.
		shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitUntil(() -> list.getCount() == 3);
		// Choice two switches the title to 已传阅公文 and reloads the list with 3 rows.
		assertEquals("已传阅公文", ((TextView) screen.findViewById(R.id.cygw_title)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent doc = shadowOf(screen).getNextStartedActivity();
		// A tap opens the document viewer with wordtype QSGW and the row's wordid.
		assertEquals("QSGW", doc.getStringExtra("wordtype"));
		assertEquals("GW08", doc.getStringExtra("wordid"));
		// In this mode a long press builds a context menu with no items.
		ContextMenuBuilder done = new ContextMenuBuilder(screen);
		list.createContextMenu(done);
		assertEquals(0, done.size());

		screen.findViewById(R.id.cygw_newadd).performClick(); // back to 未传阅: a long press offers 传阅公文 again
		Intent back = shadowOf(screen).getNextStartedActivityForResult().intent;
		CYGWRightActivity again = Robolectric.buildActivity(CYGWRightActivity.class, back).setup().get();
		again.one(null);
		shadowOf(screen).receiveResult(back, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		waitUntil(() -> list.getCount() == 7);
		ContextMenuBuilder todo = new ContextMenuBuilder(screen);
		list.createContextMenu(todo);
		assertEquals("传阅公文", todo.getItem(0).getTitle().toString());

		commbase.deptid = "99"; // nobody to pass a document on to
		CYGW alone = Robolectric.setupActivity(CYGW.class);
		ListView rows = (ListView) alone.findViewById(R.id.cygw_list_cygw);
		waitUntil(() -> rows.getAdapter() != null && rows.getCount() == 7);
		// With deptid 99, confirming the dialog without picking anyone must leave all 7 rows.
		alone.onContextItemSelected(menuItem(0, rows, 0));
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(7, rows.getCount());
	}

	@Test
	public void signingAsksForThePasswordThenOpensTheDocument() throws Exception {
		signIn("zhangsan");
		QSGW screen = Robolectric.setupActivity(QSGW.class);
		ListView list = (ListView) screen.findViewById(R.id.qsgw_list_qsgw);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 7);
		// A tap asks for the password first; a wrong one gives its toast at once and opens
		// nothing.
		shadowOf(list).performItemClick(0);
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) password.findViewById(R.id.digeditview)).setText("654321");
		ok(password);
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		shadowOf(list).performItemClick(0);
		password = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) password.findViewById(R.id.digeditview)).setText("123456");
		ok(password);
		// A one-element array lets the lambda keep the intent it polled, since
		// getNextStartedActivity removes it and a second call would return a different one.
		Intent[] doc = new Intent[1];
		waitUntil(() -> (doc[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals("GW07", doc[0].getStringExtra("wordid"));
		assertEquals("关于做好防汛工作的通知", doc[0].getStringExtra("gwname"));
		// The signed document leaves the list, so 7 rows become 6.
		assertEquals(6, list.getCount());

		// Filter position 1 shows 3 rows, including the document just signed.
		select(screen, R.id.qsgw_spinner_type, 1);
		waitUntil(() -> list.getCount() == 3);
		assertEquals("关于表彰优秀教师的决定", row(list, 0, R.id.qsgw_list_txt_titname));
		assertEquals("关于做好防汛工作的通知", row(list, 1, R.id.qsgw_list_txt_titname));
	}

	@Test
	public void spareFilterPickerReturnsItsChoice() {
		// The picker needs no sign-in: choice two returns RESULT_OK with ReturnParameters "1" and
		// finishes.
		QsgwRightActivity picker = Robolectric.setupActivity(QsgwRightActivity.class);
		picker.two(null);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("1", shadowOf(picker).getResultIntent().getStringExtra("ReturnParameters"));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void messagesAreReadRepliedDeletedAndWritten() throws Exception {
		signIn("zhangsan");
		ActivityController<LYGL> controller = Robolectric.buildActivity(LYGL.class).setup();
		LYGL screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.lygl_list_lygl);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 7);
		// The list is checked while the screen is stopped, and again after it resumes and reloads.
		controller.pause().stop().restart(); // back from another screen
		assertInStep(list);
		controller.start().resume();
		waitUntil(() -> list.getCount() == 7);
		assertEquals("请确认下周的值班安排", row(list, 0, R.id.lygl_list_txt_titname));

		// Context items by index: 1 replies through a text dialog, 3 opens the message view, and 2
		// deletes.
		screen.onContextItemSelected(menuItem(1, list, 0)); // reply
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) reply.findViewById(R.id.digeditview)).setText("好的，我来安排");
		ok(reply);
		waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		screen.onContextItemSelected(menuItem(3, list, 0)); // view
		Intent show = shadowOf(screen).getNextStartedActivity();
		LYGLSHOW shown = Robolectric.buildActivity(LYGLSHOW.class, show).setup().get();
		TextView text = (TextView) shown.findViewById(R.id.lyglshow_text_show);
		waitUntil(() -> text.getText().toString().contains("回复 张三"));
		// The view starts with the original message line and, once loaded, also holds the reply.
		assertTrue(text.getText().toString().startsWith("李四 2026-05-07 09:00:00：请确认下周的值班安排"));

		screen.onContextItemSelected(menuItem(2, list, 0)); // delete
		waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, list.getCount());

		screen.findViewById(R.id.lygl_but_newbut).performClick();
		LYGLEDIT edit = Robolectric.buildActivity(LYGLEDIT.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.lygledit_but_newbut).performClick();
		// Checks run in order: empty content first, then a missing receiver.
		assertEquals("留言内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.lygledit_edit_contxt)).setText("周五交教案");
		edit.findViewById(R.id.lygledit_but_newbut).performClick();
		assertEquals("请设置接收人！", ShadowToast.getTextOfLatestToast());
		// The people list loads asynchronously, so the button is clicked again until the latest
		// dialog holds 4 entries, and that dialog is the one used.
		waitUntil(() -> {
			edit.findViewById(R.id.lygledit_button_szpeople).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 4;
		});
		AlertDialog people = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(people.getListView()).performItemClick(1); // 李四
		ok(people);
		// The chosen name replaces the receiver button's text.
		assertEquals("李四", ((TextView) edit.findViewById(R.id.lygledit_button_szpeople)).getText().toString());
		edit.findViewById(R.id.lygledit_but_newbut).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("留言成功！", ShadowToast.getTextOfLatestToast());
		// Receiver 1002 finds the new message over SOAP.
		assertTrue(soap("getmyliuyan", "empid", "1002", "type", "2", "num", "6", "tid", "999999999").contains("周五交教案"));
	}

	@Test
	public void scheduleListsAddsEditsAndDeletes() throws Exception {
		signIn("zhangsan");
		ActivityController<RCAP> controller = Robolectric.buildActivity(RCAP.class).setup();
		RCAP screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.rcap_list_rcap);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 7);
		assertEquals("校本培训", row(list, 0, R.id.rcap_list_txt_countnum));
		more(list);
		waitUntil(() -> list.getCount() == 8);

		screen.findViewById(R.id.rcap_but_newbut).performClick();
		EditRCAP add = Robolectric.buildActivity(EditRCAP.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.editrcap_button_save).performClick();
		assertEquals("请设置日期", ShadowToast.getTextOfLatestToast());
		// DatePickerDialog months start at 0, so month index 11 shows as 12 in the date text
		// below.
		DatePickerDialog date = (DatePickerDialog) dialog(add, 1, "year", 2026, "month", 0, "day", 1);
		date.updateDate(2026, 11, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The time 9:05 is listed as "09:05:00", while the edit screen shows it unpadded as
		// "9:5:00".
		TimePickerDialog time = (TimePickerDialog) dialog(add, 2, "hour", 8, "fen", 0);
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2026-12-20", ((TextView) add.findViewById(R.id.editrcap_button_setdate)).getText().toString());
		((EditText) add.findViewById(R.id.editrcap_text_connten)).setText("期末复习动员");
		add.findViewById(R.id.editrcap_button_save).performClick();
		waitUntil(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().restart(); // back from the edit screen
		assertInStep(list);
		controller.start().resume();
		// The reload after returning shows a first page of 7 again, dropping the row that more()
		// loaded, with the new entry on top.
		waitUntil(() -> list.getCount() == 7 && row(list, 0, R.id.rcap_list_txt_countnum).equals("期末复习动员"));
		assertEquals("时间:2026-12-20 09:05:00", row(list, 0, R.id.rcap_list_txt_down));

		screen.onContextItemSelected(menuItem(0, list, 0)); // edit
		EditRCAP edit = Robolectric.buildActivity(EditRCAP.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		waitUntil(() -> ((TextView) edit.findViewById(R.id.editrcap_button_settime)).getText().toString().equals("9:5:00"));
		((EditText) edit.findViewById(R.id.editrcap_text_connten)).setText("期末复习动员大会");
		edit.findViewById(R.id.editrcap_button_save).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		screen.onContextItemSelected(menuItem(1, list, 0)); // delete
		// After the delete the list has 6 rows, and the deleted entry is gone from the server
		// while older ones remain.
		waitUntil(() -> list.getCount() == 6);
		assertTrue(soap("GetRCAP", "empid", "1001", "datetime", "", "nums", "6").contains("校本培训"));
		assertTrue(!soap("GetRCAP", "empid", "1001", "datetime", "", "nums", "9").contains("期末复习动员"));
	}
}
