/*
 * Exercises the car (CLGL, CLGLEDIT), task (PGGL, PGGLEdit) and declaration (SBGL) screens,
 * signing in as different users to follow one item through several hands. commbase.qxlist is set
 * before a screen opens and decides what it offers: with "0" the new button is hidden and the type
 * spinner has a single entry, while "all" shows both. Forms are filled through pickDate and
 * pickTime, then saved, and the test waits for the form to finish before checking its toast and
 * the server. Several tests pick a spinner entry twice in a row to check which pick wins while a
 * load is running.
 */
package com.renvalix.zhengwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.model.commbase;
import com.renvalix.R;
import com.renvalix.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Office screens: cars, tasks, declarations. */
public class OfficeFlowTest extends StandInTest {

	/**
	 * month is given as 1 to 12 and lowered by 1 for DatePickerDialog's month index that starts at
	 * 0, so month 7 becomes 6.
	 */
	static void pickDate(android.app.Activity screen, int id, int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) dialog(screen, id, "year", year, "month", 0, "day", 1);
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Sets hour and minute on the time dialog with the given id, confirms it, and lets the main
	 * looper run.
	 */
	static void pickTime(android.app.Activity screen, int id, int hour, int minute) {
		TimePickerDialog d = (TimePickerDialog) dialog(screen, id, "hour", 0, "fen", 0);
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void carRequestsByStateEditDeleteAndReview() throws Exception {
		signIn("zhangsan");
		commbase.qxlist = "0"; // as Home leaves it: no adding, no reviewing
		ActivityController<CLGL> controller = Robolectric.buildActivity(CLGL.class).setup();
		CLGL mine = controller.get();
		// With qxlist "0" the new button is gone and the type spinner offers one entry only.
		assertEquals(View.GONE, mine.findViewById(R.id.clgl_but_newbut).getVisibility());
		assertEquals(1, ((Spinner) mine.findViewById(R.id.clgl_spinner_type)).getCount());
		ListView list = (ListView) mine.findViewById(R.id.clgl_list_clgl);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
		// A row's title joins applicant, car and time range, with the range on a second line.
		assertEquals("张三 申请使用 校车一号\n使用时间：2026-07-05 08:00:00到2026-07-05 10:00:00", row(list, 0, R.id.clgl_list_txt_title));
		controller.pause().stop().restart();
		assertInStep(list);
		controller.start().resume();
		waitUntil(() -> list.getCount() == 2);
		// Item 0 opens the editor for the row's id (CL04), and item 1 deletes it.
		mine.onContextItemSelected(menuItem(0, list, 0));
		assertEquals("CL04", shadowOf(mine).getNextStartedActivity().getStringExtra("id"));
		mine.onContextItemSelected(menuItem(1, list, 0));
		waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Position 0 is picked while position 1 is still loading, and the test expects the spinner
		// to stay at 1 with that filter's rows shown.
		select(mine, R.id.clgl_spinner_state, 1);
		select(mine, R.id.clgl_spinner_state, 0); // while the first pick loads
		waitUntil(() -> list.getCount() == 2 && row(list, 0, R.id.clgl_list_txt_down).equals("原因：教研活动"));
		assertEquals(1, ((Spinner) mine.findViewById(R.id.clgl_spinner_state)).getSelectedItemPosition());

		commbase.qxlist = "all"; // a user whose list grants reviewing
		CLGL review = Robolectric.setupActivity(CLGL.class);
		assertEquals(View.VISIBLE, review.findViewById(R.id.clgl_but_newbut).getVisibility());
		ListView pending = (ListView) review.findViewById(R.id.clgl_list_clgl);
		// A reviewer first sees their own items, and none of 张三's are pending, so the list only
		// gives the no-data toast.
		waitUntil(() -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast())); // nothing of 张三's is pending
		select(review, R.id.clgl_spinner_type, 1);
		waitUntil(() -> pending.getAdapter() != null && pending.getCount() == 3);
		// Item 2 opens a dialog whose first choice is 同意; the reviewed request leaves the pending
		// list (3 to 2) and shows for 1002 in state 1.
		review.onContextItemSelected(menuItem(2, pending, 0));
		AlertDialog agree = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(agree).clickOnItem(0); // 同意
		waitUntil(() -> "审核成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, pending.getCount());
		assertTrue(soap("getceliangxinxi", "empid", "1002", "deptid", "10", "type", "0", "state", "1", "tid", "0", "num", "6").contains("CL01"));
	}

	@Test
	public void carRequestIsCheckedInOrderAndRefusedWhenTheCarIsTaken() throws Exception {
		signIn("zhangsan");
		CLGLEDIT edit = Robolectric.buildActivity(CLGLEDIT.class, new Intent().putExtra("id", "")).setup().get();
		Spinner cars = (Spinner) edit.findViewById(R.id.clgledit_sp_type);
		// The car spinner loads asynchronously and must hold 3 entries before any pick.
		waitUntil(() -> cars.getCount() == 3);
		View save = edit.findViewById(R.id.clgledit_but_newbut);
		// Checks run in order: use date, return date, reason, car, then time order, then the
		// server's conflict check, and each is hit with only that field missing.
		save.performClick();
		assertEquals("用车日期不能为空", ShadowToast.getTextOfLatestToast());
		// Ids 1 and 2 set the use date and time, and ids 3 and 4 the return date and time.
		pickDate(edit, 1, 2026, 7, 3);
		pickTime(edit, 2, 14, 0);
		save.performClick();
		assertEquals("还车日期不能为空", ShadowToast.getTextOfLatestToast());
		pickDate(edit, 3, 2026, 7, 3);
		// A return time of 12:00 against a use time of 14:00 on the same day must be rejected
		// after the car is chosen.
		pickTime(edit, 4, 12, 0);
		save.performClick();
		assertEquals("用车原因不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.clgledit_edit_yy)).setText("听课");
		save.performClick();
		assertEquals("请选择一辆汽车", ShadowToast.getTextOfLatestToast());
		select(edit, R.id.clgledit_sp_type, 2); // 公务车, approved on 2026-07-03 8:00-18:00
		save.performClick();
		waitUntil(() -> "还车时间不能小于借车时间".equals(ShadowToast.getTextOfLatestToast()));
		pickTime(edit, 4, 17, 30);
		save.performClick();
		// Car 2 is already approved for that day, so the server refuses the request; car 1 then
		// succeeds.
		waitUntil(() -> "服务器错误，稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		select(edit, R.id.clgledit_sp_type, 1);
		save.performClick();
		waitUntil(edit::isFinishing);
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		// The stored request keeps the picked times, with the return time corrected to 17:30.
		assertTrue(soap("getceliangxinxi", "empid", "1001", "deptid", "10", "type", "0", "state", "0", "tid", "0", "num", "6")
				.contains("<APPLYBEGINTIME_DATE>2026-07-03 14:00:00</APPLYBEGINTIME_DATE><APPLYENDTIME_DATE>2026-07-03 17:30:00"));

		CLGLEDIT again = Robolectric.buildActivity(CLGLEDIT.class, new Intent().putExtra("id", "CL04")).setup().get();
		// Opening id CL04 loads its reason and selects its car asynchronously; saving changes only
		// the reason in the store.
		waitUntil(() -> ((EditText) again.findViewById(R.id.clgledit_edit_yy)).getText().toString().equals("接送专家"));
		assertEquals("校车一号", ((Spinner) again.findViewById(R.id.clgledit_sp_type)).getSelectedItem().toString());
		((EditText) again.findViewById(R.id.clgledit_edit_yy)).setText("接送评委");
		again.findViewById(R.id.clgledit_but_newbut).performClick();
		waitUntil(again::isFinishing);
		assertEquals("接送评委", standIn.store.first("celi", "ID_NVARCHAR", "CL04").get("APPLYREASON_NVARCHAR"));
	}

	@Test
	public void tasksReceivedArePublishedEvaluatedEditedAndDeleted() throws Exception {
		signIn("zhangsan");
		// PG03 is copied as PG06 with its own TID and title, so the received list shows three
		// tasks.
		Map<String, String> task = new HashMap<>(standIn.store.first("paigong", "ID_NVARCHAR", "PG03"));
		task.put("ID_NVARCHAR", "PG06");
		task.put("TID_INT", "6");
		task.put("TASKTITLE_NVARCHAR", "听课记录");
		standIn.store.table("paigong").add(task);
		ActivityController<PGGL> controller = Robolectric.buildActivity(PGGL.class).setup();
		PGGL screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.pggl_list_pggl);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 3);
		controller.pause().stop().restart();
		assertInStep(list);
		controller.start().resume();
		waitUntil(() -> list.getCount() == 3);
		// The order of the two tasks is not fixed, so the index of 统计学生体检表 is looked up instead of
		// assumed.
		int mine = row(list, 0, R.id.pggl_list_txt_titname).equals("统计学生体检表") ? 0 : 1;
		screen.onContextItemSelected(menuItem(0, list, mine)); // self-evaluate
		AlertDialog evaluate = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) evaluate.findViewById(R.id.digeditview)).setText("已完成一半");
		ok(evaluate);
		// Opening the other row's menu before the answer arrives must not move the evaluation
		// there; only the chosen row shows the text.
		screen.onContextItemSelected(menuItem(0, list, 1 - mine)); // the other row's menu, before the answer
		waitUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已完成一半", row(list, mine, R.id.pggl_list_txt_pj));
		assertEquals("", row(list, 1 - mine, R.id.pggl_list_txt_pj));

		select(screen, R.id.pggl_spinner_type, 1);
		waitUntil(() -> list.getCount() == 3);
		// Item 2 deletes row 1 while the state filter changes, and the list must settle at 2 rows.
		screen.onContextItemSelected(menuItem(2, list, 1)); // delete 准备公开课课件
		select(screen, R.id.pggl_spinner_state, 1); // while the delete runs
		waitUntil(() -> list.getCount() == 2);
		assertEquals("整理实验室器材", row(list, 0, R.id.pggl_list_txt_titname));
		Map<String, String> namesake = new HashMap<>(standIn.store.first("users", "EMPID", "1001"));
		namesake.put("EMPID", "100"); // an id inside 李四's 1002
		namesake.put("NAME", "张老师");
		namesake.put("LOGINID", "zhang");
		standIn.store.table("users").add(namesake);
		screen.onContextItemSelected(menuItem(1, list, 0)); // edit 整理实验室器材
		PGGLEdit edit = Robolectric.buildActivity(PGGLEdit.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		waitUntil(() -> ((EditText) edit.findViewById(R.id.pggledit_edit_title)).getText().toString().equals("整理实验室器材"));
		assertEquals("2026-08-01", ((TextView) edit.findViewById(R.id.pggledit_button_btime)).getText().toString());
		edit.findViewById(R.id.pggledit_button_people).performClick();
		ListView people = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Ticks are matched on exact ids, so the added user 100 must stay unticked even though its
		// id is contained in 1002.
		for (int i = 0; i < people.getCount(); i++) { // only 李四 is ticked
			people.getAdapter().getView(i, null, people); // ticks the row as it is drawn
			assertEquals(people.getItemAtPosition(i).toString(), people.getItemAtPosition(i).toString().equals("李四"), people.isItemChecked(i));
		}
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((EditText) edit.findViewById(R.id.pggledit_edit_wdpj)).setText("完成得好");
		// State position 1 is stored as TASKSTATE_INT "1", and the finish date is stored unpadded
		// (8 and 9, not 08 and 09).
		select(edit, R.id.pggledit_spinner_state, 1);
		pickDate(edit, 3, 2026, 8, 9);
		edit.findViewById(R.id.pggledit_button_save).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", standIn.store.first("paigong", "ID_NVARCHAR", "PG01").get("TASKSTATE_INT"));
		assertEquals("2026-8-9", standIn.store.first("paigong", "ID_NVARCHAR", "PG01").get("FINISHDATE"));
	}

	@Test
	public void newTaskReachesEachReceiver() throws Exception {
		signIn("zhangsan");
		PGGLEdit edit = Robolectric.buildActivity(PGGLEdit.class, new Intent().putExtra("id", "")).setup().get();
		// A new task (empty id) hides the self-evaluation field.
		assertEquals(View.GONE, edit.findViewById(R.id.pggledit_edit_wdpj).getVisibility());
		((EditText) edit.findViewById(R.id.pggledit_edit_title)).setText("校运会裁判");
		((EditText) edit.findViewById(R.id.pggledit_edit_content)).setText("周六上午到操场");
		pickDate(edit, 1, 2026, 10, 1);
		pickDate(edit, 2, 2026, 10, 2);
		// The people list loads asynchronously, so the button is clicked again until the latest
		// dialog holds 4 entries.
		waitUntil(() -> {
			edit.findViewById(R.id.pggledit_button_people).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 4;
		});
		AlertDialog people = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(people.getListView()).performItemClick(1); // 李四
		shadowOf(people.getListView()).performItemClick(2); // 小明
		ok(people);
		edit.findViewById(R.id.pggledit_button_save).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Each picked receiver must find the task in its own list over SOAP.
		for (String receiver : new String[] { "1002", "2001" }) {
			assertTrue(soap("Getpaigongxx", "empid", receiver, "peopletype", "0", "taskstate", "0", "tid", "0", "nums", "5").contains("校运会裁判"));
		}
	}

	@Test
	public void declarationsAreOpenedDeletedAndReviewedStepByStep() throws Exception {
		signIn("lisi");
		commbase.qxlist = "0";
		SBGL mine = Robolectric.setupActivity(SBGL.class);
		// With qxlist "0", 1002 sees only its own three declarations; a tap opens the viewer with
		// wordtype SBGL.
		assertEquals(1, ((Spinner) mine.findViewById(R.id.sbgl_spinner_type)).getCount());
		ListView list = (ListView) mine.findViewById(R.id.sbgl_list_sbgl);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 3);
		assertEquals("课题[文档审核]", row(list, 0, R.id.sbgl_list_txt_xm));
		shadowOf(list).performItemClick(0);
		Intent doc = shadowOf(mine).getNextStartedActivity();
		assertEquals("SBGL", doc.getStringExtra("wordtype"));
		assertEquals("SB01", doc.getStringExtra("wordid"));
		// Item 1 deletes row 1, leaving 2.
		mine.onContextItemSelected(menuItem(1, list, 1));
		waitUntil(() -> list.getCount() == 2);

		signIn("zhangsan");
		commbase.qxlist = "all";
		SBGL review = Robolectric.setupActivity(SBGL.class);
		ListView todo = (ListView) review.findViewById(R.id.sbgl_list_sbgl);
		waitUntil(() -> todo.getAdapter() != null && todo.getCount() == 2); // 张三's own SB03
		select(review, R.id.sbgl_spinner_type, 1);
		select(review, R.id.sbgl_spinner_type, 0); // while the first pick loads
		waitUntil(() -> todo.getCount() == 2 && row(todo, 0, R.id.sbgl_list_txt_titname).equals("关于申报市级课题的报告")); // SB01 waits for 张三 (SB02 is gone)
		// The second pick, made during the first load, is expected not to apply, so the spinner
		// stays at 1.
		assertEquals(1, ((Spinner) review.findViewById(R.id.sbgl_spinner_type)).getSelectedItemPosition());
		review.onContextItemSelected(menuItem(0, todo, 0)); // SB01
		AlertDialog step = ShadowAlertDialog.getLatestAlertDialog();
		// In the step dialog, the next step and the next reviewer are picked, and they are stored
		// as REMARK and SPR.
		select(step, R.id.digspinner, 1); // 领导审批
		select(step, R.id.digspinnerlcr, 1); // 李四
		ok(step);
		waitUntil(() -> "审核成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("领导审批", standIn.store.first("shenbao", "ID", "SB01").get("REMARK"));
		assertEquals("1002", standIn.store.first("shenbao", "ID", "SB01").get("SPR"));

		signIn("lisi");
		SBGL next = Robolectric.setupActivity(SBGL.class);
		ListView mineToReview = (ListView) next.findViewById(R.id.sbgl_list_sbgl);
		waitUntil(() -> mineToReview.getAdapter() != null && mineToReview.getCount() == 2);
		select(next, R.id.sbgl_spinner_type, 1);
		waitUntil(() -> mineToReview.getAdapter() != null && mineToReview.getCount() == 3);
		next.onContextItemSelected(menuItem(0, mineToReview, 1)); // 关于举办读书节的请示
		AlertDialog refuse = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.RadioButton) refuse.findViewById(R.id.digradioFfalse)).setChecked(true);
		ok(refuse);
		waitUntil(() -> "审核成功！".equals(ShadowToast.getTextOfLatestToast()) && "4".equals(standIn.store.first("shenbao", "ID", "SB03").get("STATEOF")));

		// the last step, with no people to name: the review still goes through
		Map<String, String> last = new HashMap<>(standIn.store.first("shenbao", "ID", "SB01"));
		// SB09 is a copy of SB01 at the step 正式报送, waiting for 1002.
		last.put("ID", "SB09");
		last.put("TID", "9");
		last.put("REMARK", "正式报送");
		last.put("SPR", "1002");
		standIn.store.table("shenbao").add(last);
		// With deptid 99 there are no people to name in the dialog.
		commbase.deptid = "99";
		SBGL alone = Robolectric.setupActivity(SBGL.class);
		ListView rows = (ListView) alone.findViewById(R.id.sbgl_list_sbgl);
		// The wait lasts until the type spinner is enabled, so the pick below is not made during
		// the first load.
		waitUntil(() -> rows.getAdapter() != null && alone.findViewById(R.id.sbgl_spinner_type).isEnabled());
		select(alone, R.id.sbgl_spinner_type, 1);
		waitUntil(() -> rows.getCount() == 3);
		// The order of the rows is not fixed, so the SB09 row is located by its text.
		int at = row(rows, 0, R.id.sbgl_list_txt_xm).startsWith("课题[正式报送]") ? 0 : 1;
		alone.onContextItemSelected(menuItem(0, rows, at));
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// Confirming without naming anyone must still set SB09's STATEOF to "3".
		waitUntil(() -> "3".equals(standIn.store.first("shenbao", "ID", "SB09").get("STATEOF")));
	}
}
