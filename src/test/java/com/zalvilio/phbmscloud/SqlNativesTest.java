/*
 * Checks the generic record and list natives after a login. Records are inserted and updated by
 * table and key column, and a refused update returns 0 with its message. A DbAccessAdapter is
 * filled from a view with filter, order and record count, then has single rows appended and
 * refreshed. Finally a stored procedure's columns are mapped by name.
 */
package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;
import com.zalvilio.listadapter.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The generic natives every screen rests on, called as the screens call them after a login. */
@RunWith(RobolectricTestRunner.class)
public class SqlNativesTest extends AppTestBase {
	/**
	 * One centred column of width 80 per name, the name passed as both of the first two arguments.
	 */
	private static ArrayList<ColumnProperty> columns(String... names) {
		ArrayList<ColumnProperty> list = new ArrayList<ColumnProperty>();
		for (String name : names)
			list.add(new ColumnProperty(name, name, 80, Gravity.CENTER, 0));
		return list;
	}

	@Test
	public void aWriteTheServerRefusesGives0AndItsMessage() throws Exception {
		login("01", "01");
		LoginInfo info = MainActivity.m_dbAccess.m_loginInfo;
		int id = m_main.sqlNewRcd(info, "通知单", "t_notify", "c_notify_id", "c_user_id,c_depart2_id,c_depart3_id,c_notify_content,c_date_qty",
				" values (1,1,0,'盘点''通知',3)", "");
		assertTrue(id > 0);
		// An unknown column makes the update fail: it returns 0 and leaves an error text naming
		// the column in the login info.
		assertEquals(0, m_main.sqlUpdate(info, "通知单", "t_notify", "c_notify_id", "c_no_such_column = 1", id));
		assertTrue(info.mErrMsg.contains("c_no_such_column"));
	}

	@Test
	public void viewAdaptersHonourTopAndRecordCountAndProceduresMapColumnsByName() throws Exception {
		login("01", "01");
		sql("delete from t_notify; insert into t_notify (c_notify_content, c_time) values ('一', '2026-1-1'), ('二', '2026-1-2'), ('三', '2026-1-3')");
		DbAccessAdapter adapter = new DbAccessAdapter(m_main);
		adapter.setProperties("通知单", "vw_notify", "t_notify", "c_notify_id",
				"c_notify_id in (select top 2 c_notify_id from t_notify order by c_time desc)", "c_time",
				columns("c_notify_content", "c_time", "c_depart2_name"), 1, false, false);
		assertEquals(1, MainActivity.m_dbAccess.queryDataForAdapter(adapter));
		assertEquals(1, adapter.getCount());
		assertEquals("二|2026-01-02 00:00:00|", adapter.getItemText(0, 0) + "|" + adapter.getItemText(0, 1) + "|" + adapter.getItemText(0, 2));

		int first = Integer.parseInt(sql("select min(c_notify_id) from t_notify"));
		// Appends the record with this id as row 1.
		assertEquals(1, MainActivity.m_dbAccess.queryNewRcdForAdapter(adapter, first));
		assertEquals("一", adapter.getItemText(1, 0));
		sql("update t_notify set c_notify_content = '改' where c_notify_id = " + first);
		// Re-reads row 1, so the change made behind the adapter shows.
		assertEquals(1, MainActivity.m_dbAccess.requeryOneRcdForAdapter(adapter, 1));
		assertEquals("改", adapter.getItemText(1, 0));

		adapter.setProperties("获取权限", "", "", "enable", "p_get_module_popedom 1,0,'销售','销售单'", "",
				columns("export", "docu_limit", "no_such_column", "enable"), 0, false, true);
		assertEquals(1, MainActivity.m_dbAccess.queryDataForAdapter(adapter));
		assertEquals("1|0||1", adapter.getItemText(0, 0) + "|" + adapter.getItemText(0, 1) + "|" + adapter.getItemText(0, 2) + "|" + adapter.getItemText(0, 3));
		assertEquals(1, adapter.getItemId(0));
	}
}
