/*
 * Covers notices, notes, the edit log, feedback and price-tag printing by driving their screens
 * through Robolectric and checking both the lists and the tables via sql(). row() finds a list
 * position by exact cell text, and the local tapRow overload taps it, so tests address rows by
 * content rather than index. Several tests create a second user with SQL, then log out and back in
 * as that user to see what they get. The feedback test also writes to the cloud database with psql
 * and advances the main looper's clock so a poll runs.
 */
package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvilio.listadapter.DbAccessAdapter;
import com.zalvilio.listadapter.FeedbackItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Notices, the notebook, the edit log, feedback to the vendor and price tags. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends AppTestBase {
	/** The position of the first row of SCREEN's list that has a cell TEXT. */
	private static int row(Activity screen, String text) {
		// Compares raw item text, not formatted text, across every column; the first row with the
		// text in any cell wins.
		DbAccessAdapter adapter = rows(screen);
		for (int r = 0; r < adapter.getCount(); r++)
			for (int c = 0; c < adapter.GetColumnCount(); c++)
				if (text.equals(adapter.getItemText(r, c)))
					return r;
		throw new AssertionError("no row " + text);
	}

	/**
	 * Looks up the row by text, then taps that position through the base class's tapRow.
	 */
	private static void tapRow(Activity screen, String text) {
		tapRow(screen, row(screen, text));
	}

	/**
	 * A notice is published to a new department for 3 days and made valid. The next login by that
	 * department's user then opens the notice screen first, with the sound flag set.
	 */
	@Test
	public void aNoticePublishedToADepartmentShowsAtTheNextLoginOfItsUser() throws Exception {
		sql("insert into t_depart (c_depart_name) values ('门店');"
				+ "insert into t_emp (c_emp_no, c_emp_name, c_password, c_usergroup_id, c_depart_id)"
				+ " select '05', '张三', '05', 1, c_depart_id from t_depart where c_depart_name = '门店'");
		Modules modules = login("01", "01");
		Notify notify = openTile(modules, "通知发布");
		notify.findViewById(R.id.btnNewNotify).performClick();
		NewNotify form = next(notify);
		form.findViewById(R.id.btnSelectDepartTo).performClick();
		SelectDepartTo departs = next(form);
		// Only checks that the all-departments row exists; row() throws otherwise.
		row(departs, "全部部门");
		tapRow(departs, "门店");
		returnResult(form, departs);
		type(form, R.id.editDayQty, "3");
		type(form, R.id.editContent, "明天盘点");
		form.findViewById(R.id.btnOK).performClick();
		returnResult(notify, form);

		tapRow(notify, "门店");
		NotifyEdit edit = next(notify);
		confirm(edit, R.id.btnValid);
		assertEquals("生效完成!", toast());
		returnResult(notify, edit);
		// The view row must be valid and carry the chosen department and the day count.
		assertEquals("1", sql("select count(*) from vw_notify where c_valid = 1 and c_depart3_name = '门店' and c_date_qty = 3"));
		logout(modules);

		ShowNotify shown = next(login("05", "05"));
		assertEquals("明天盘点", text(shown, R.id.editContent));
		assertTrue(shown.getIntent().getBooleanExtra("play_sound", false));
	}

	/**
	 * The seeded notice targets department id 1, listed as 本部. Saving sets the new content and day
	 * count but leaves c_valid at 0. Column index 3 of the list shows the day count.
	 */
	@Test
	public void anEditedNoticeIsSaved() throws Exception {
		sql("insert into t_notify (c_user_id, c_depart2_id, c_depart3_id, c_notify_content, c_date_qty) values (1, 1, 1, '周五开会', 1)");
		Notify notify = openTile(login("01", "01"), "通知发布");
		tapRow(notify, "本部");
		NotifyEdit edit = next(notify);
		assertEquals("周五开会", text(edit, R.id.editContent));
		type(edit, R.id.editDayQty, "2");
		type(edit, R.id.editContent, "周六开会");
		edit.findViewById(R.id.btnOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		returnResult(notify, edit);
		assertEquals("周六开会|2|0", sql("select c_notify_content, c_date_qty, c_valid from t_notify where c_depart3_id = 1"));
		assertEquals("2", rows(notify).getItemText(row(notify, "本部"), 3));
	}

	/**
	 * User 01 creates a note and locks it. User 06 then opens it on a read-only screen whose
	 * content box has no key listener and takes no focus. A long press by user 06 is refused, and
	 * the note stays locked and owned by user id 1.
	 */
	@Test
	public void aLockedNoteIsReadOnlyForAnotherUser() throws Exception {
		sql("insert into t_emp (c_emp_no, c_emp_name, c_password, c_usergroup_id) values ('06', '李四', '06', 1)");
		Modules modules = login("01", "01");
		Note note = openTile(modules, "记 事 本");
		note.findViewById(R.id.btnNewNote).performClick();
		NewNote form = next(note);
		type(form, R.id.editTitle, "进货清单");
		type(form, R.id.editContent, "大米十袋");
		form.findViewById(R.id.btnOK).performClick();
		returnResult(note, form);

		tapRow(note, "进货清单");
		NoteEdit edit = next(note);
		confirm(edit, R.id.btnLock);
		returnResult(note, edit);
		// Column index 4 of the note list holds the lock flag.
		assertEquals("1", rows(note).getItemText(row(note, "进货清单"), 4));
		logout(modules);

		note = openTile(login("06", "06"), "记 事 本");
		tapRow(note, "进货清单");
		ShowNote shown = next(note);
		EditText content = (EditText) shown.findViewById(R.id.editContent);
		assertEquals("大米十袋", content.getText().toString());
		assertNull(content.getKeyListener());
		assertFalse(content.isFocusable());
		longPressRow(note, row(note, "进货清单"));
		assertEquals("非填写用户不能撤销只读!", toast());
		assertEquals("1|1", sql("select c_lock, c_user_id from t_note"));
	}

	/**
	 * The group gets the notebook submodule enabled but without edit, so its user's lock press on
	 * their own note is refused and c_lock stays 0. The tile name is spaced and the submodule name
	 * is not.
	 */
	@Test
	public void anOwnerWithoutTheEditRightCannotSetHisNoteReadOnly() throws Exception {
		sql("insert into t_usergroup (c_usergroup_name) values ('收银员');"
				+ "insert into t_emp (c_emp_no, c_emp_name, c_password, c_usergroup_id)"
				+ " select '07', '王五', '07', c_usergroup_id from t_usergroup where c_usergroup_name = '收银员';"
				+ "insert into t_subpopedom (c_usergroup_id, c_submodule_id, c_enable, c_edit)"
				+ " select c_usergroup_id, c_submodule_id, 1, 0 from t_usergroup, t_submodule"
				+ " where c_usergroup_name = '收银员' and c_submodule_name = '记事本';"
				+ "insert into t_note (c_user_id, c_title, c_note_content) select c_emp_id, '交班', '零钱' from t_emp where c_emp_no = '07'");
		Note note = openTile(login("07", "07"), "记 事 本");
		tapRow(note, "交班");
		click(next(note), R.id.btnLock);
		assertEquals("没有修改权限!", toast());
		assertEquals("0", sql("select c_lock from t_note where c_title = '交班'"));
	}

	/**
	 * A price change made from the goods' operate form is written to the edit log. The log is
	 * reached from the goods row's menu, the entry is found by column name, and its values are
	 * shown with six decimals.
	 */
	@Test
	public void aGoodsPriceChangeIsListedInItsEditLogWithOldAndNewValues() throws Exception {
		sql("insert into t_goods (c_goods_name, c_batch_price) values ('矿泉水', 2)");
		Goods goods = openTile(login("01", "01"), "货品资料");
		tapRow(goods, "矿泉水");
		GoodsOperate operate = next(goods);
		operate.findViewById(R.id.btnModiSalePrice).performClick();
		// answer() supplies 2.5 to the dialog the price button opens.
		answer(operate, "2.5");
		EditLog log = goodsMenu(goods, row(goods, "矿泉水"), R.id.btnGoEditLog);
		tapRow(log, "c_batch_price");
		EditLogDetail detail = next(log);
		assertEquals("货品资料|c_batch_price|2.000000|2.500000|系统管理员", text(detail, R.id.textTableName) + "|"
				+ text(detail, R.id.textColumnName) + "|" + text(detail, R.id.textOldValue) + "|"
				+ text(detail, R.id.textNewValue) + "|" + text(detail, R.id.textUserName));
	}

	/**
	 * The media-info provider counts each sound the player prepares. The first ten seconds of
	 * looper time let a poll run before any feedback exists. A second commit within 30 seconds is
	 * refused, leaving one item. A reply written to the cloud for this device's station key
	 * arrives at the next poll as a second item and adds exactly one sound.
	 */
	@Test
	public void feedbackIsSubmittedOnceIn30SecondsAndAReplyArrivesWithABeep() throws Exception {
		int[] sounds = { 0 };
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds[0]++;
			return new ShadowMediaPlayer.MediaInfo();
		});
		Modules modules = login("01", "01");
		modules.findViewById(R.id.btnFeedback).performClick();
		Feedback feedback = next(modules);
		ListView list = (ListView) feedback.findViewById(R.id.listView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));	// a poll before any feedback
		type(feedback, R.id.editText, "能加会员卡吗?");
		feedback.findViewById(R.id.btnCommit).performClick();
		type(feedback, R.id.editText, "请尽快回复");
		feedback.findViewById(R.id.btnCommit).performClick();
		assertEquals("30秒之内不能连续提交!", toast());
		assertEquals(1, list.getCount());

		// The station file's bytes are the key that identifies this device in the cloud database.
		String key = new String(Files.readAllBytes(new File(DEVICE_DIR, "station").toPath()));
		psql("phbms_cloud", "insert into t_feedback (c_station_id, c_text) select c_station_id, '下个版本就有'"
				+ " from t_station where c_station_key = '" + key + "'");
		int before = sounds[0];
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(2, list.getCount());
		assertEquals("能加会员卡吗?|下个版本就有", ((FeedbackItem) list.getItemAtPosition(0)).m_strText
				+ "|" + ((FeedbackItem) list.getItemAtPosition(1)).m_strText);
		assertEquals(before + 1, sounds[0]);
	}

	/**
	 * Four goods are searched into the tag list, one is deleted through its edit form, and the
	 * three left are sent to a new station. Each print row copies the retail and batch prices and
	 * leaves the time fields null, shown as empty cells. Reopening the tile still counts three
	 * rows.
	 */
	@Test
	public void threePriceTagsAreSentToAStationAsGoodsPrintRows() throws Exception {
		sql("insert into t_goods (c_goods_name, c_retail_price, c_batch_price) values ('牙刷', 5, 4), ('牙膏', 12, 10), ('毛巾', 15, 13), ('肥皂', 3, 2.5);"
				+ "insert into t_station (c_station_name) values ('前台')");
		Modules modules = login("01", "01");
		GoodsPrint print = openTile(modules, "牌价打印");
		for (String name : new String[] { "牙刷", "牙膏", "毛巾", "肥皂" })
			search(print, name);
		assertEquals("4行", text(print, R.id.txtSum));
		tapRow(print, "毛巾");
		GoodsPrintEdit edit = next(print);
		assertTrue(text(edit, R.id.textGoodsName).endsWith(" 毛巾"));
		edit.findViewById(R.id.btnDelete).performClick();
		returnResult(print, edit);
		assertEquals("3行", text(print, R.id.txtSum));

		print.findViewById(R.id.btnSend).performClick();
		DialogItemSelect stations = next(print);
		tapRow(stations, "前台");
		returnResult(print, stations);
		assertEquals("发送完成! ", toast());
		assertEquals("牙刷|5.000000|4.000000||\n牙膏|12.000000|10.000000||\n肥皂|3.000000|2.500000||",
				sql("select g.c_goods_name, p.c_retail_price, p.c_batch_price, p.c_disc_time_start, p.c_member_time_end"
						+ " from t_goods_print p join t_goods g using (c_goods_id) join t_station s using (c_station_id)"
						+ " where s.c_station_name = '前台' order by p.c_goods_print_id"));
		assertEquals("3行", text(openTile(modules, "牌价打印"), R.id.txtSum));
	}
}
