/*
 * Exercises the master-data screens reached from Modules: goods categories, brands, units,
 * vendors, clients, employees and departments. Most tests add a row through an editor, check the
 * list and the database, then remove it with deleteRow and check the toast and the t_edit_log
 * rows. Deleting a category or unit that goods still use is refused. The Contacts provider serves
 * two fixed people under the contacts authority so that the phone-book imports have data to read.
 */
package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zalvilio.listadapter.DbAccessAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Categories, units, vendors, clients (with the contacts import), employees, departments. */
@RunWith(RobolectricTestRunner.class)
public class MasterDataTest extends AppTestBase {
	/** The row of LIST whose COLUMN reads TEXT (-1 when none). */
	private static int find(DbAccessAdapter list, String column, String text) {
		// Scans the rows in order and returns the first match, so when texts are duplicated only
		// the topmost row is found.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemTextByColumnNameInDb(i, column).equals(text))
				return i;
		return -1;
	}

	/** Opens the editor of ROW (of SCREEN's list), presses 删除, confirms, and hands the result back. */
	private static void deleteRow(Activity screen, int row) {
		// Screens whose first tap only selects a row need one extra tapRow before this helper, as
		// the category test does.
		tapRow(screen, row);
		Activity editor = next(screen);
		click(editor, R.id.btnDelete);
		answer(editor, null);
		// Returning the editor's result is what refreshes the list, so callers may check it right
		// after.
		returnResult(screen, editor);
	}

	@Test
	public void addsAndDeletesACategoryRefusedWhileGoodsUseIt() throws Exception {
		GoodsType types = openTile(login("01", "01"), "货品分类");
		for (String name : new String[] { "饮料", "零食" }) {
			click(types, R.id.btnAddGoodsType);
			NewGoodsType form = next(types);
			type(form, R.id.editGoodsTypeNo, name.equals("饮料") ? "01" : "02");
			type(form, R.id.editGoodsTypeName, name);
			click(form, R.id.btnOK);
			returnResult(types, form);
		}
		DbAccessAdapter list = rows(types);
		int drinks = find(list, "c_goodstype_name", "饮料");
		// A goods placed in 饮料 through the list's row id is what blocks deleting that category.
		sql("insert into t_goods (c_goods_name, c_goodstype_id) values ('汽水', " + list.getItemId(drinks) + ")");
		tapRow(types, drinks);		// the first tap selects the row
		deleteRow(types, drinks);
		assertEquals("该分类被货品资料使用，不能删除!", toast());

		int snacks = find(list, "c_goodstype_name", "零食");
		long id = list.getItemId(snacks);
		tapRow(types, snacks);
		deleteRow(types, snacks);
		assertEquals("删除成功!", toast());
		assertEquals(-1, find(list, "c_goodstype_name", "零食"));
		// The log keeps both the add and the delete of the category, ordered by log id.
		assertEquals("添加,删除", sql("select string_agg(c_type, ',' order by c_edit_log_id) from t_edit_log"
				+ " where c_table_name1 = '货品分类设置' and c_record_id = " + id));
	}

	@Test
	public void noSubCategoryIsAddedUnderADeletedLastCategory() throws Exception {
		GoodsType types = openTile(login("01", "01"), "货品分类");
		click(types, R.id.btnAddGoodsType);
		NewGoodsType form = next(types);
		type(form, R.id.editGoodsTypeNo, "99");
		type(form, R.id.editGoodsTypeName, "杂项");
		click(form, R.id.btnOK);
		returnResult(types, form);
		int last = rows(types).getCount() - 1;
		assertEquals("杂项", rows(types).getItemTextByColumnNameInDb(last, "c_goodstype_name"));
		deleteRow(types, last);		// the added row is the selected one
		assertEquals("删除成功!", toast());
		// With the selected main category deleted, adding a subcategory stops with a toast and
		// starts no form.
		click(types, R.id.btnAddGoodsType1);
		assertEquals("未选择主分类!", toast());
		assertNull(shadowOf(types).getNextStartedActivity());
	}

	@Test
	public void aBrandEditedAcrossARebuiltScreenIsTheTappedOne() throws Exception {
		sql("insert into t_goodsmark (c_goodsmark_name) values ('甲牌'), ('乙牌')");
		// Built through a controller from the intent the 品  牌 tile starts, so the screen can be
		// recreated.
		ActivityController<BaseInfo> screen = Robolectric.buildActivity(BaseInfo.class, tapTile(login("01", "01"), "品  牌")).setup();
		idle();
		DbAccessAdapter list = rows(screen.get());
		String first = list.getItemTextByColumnNameInDb(0, "c_goodsmark_name");
		// Row ids are taken before the rebuild, so the check below goes by id rather than by row
		// position.
		long id = list.getItemId(1);
		Activity editor = next(tapRow(screen.get(), 1));
		screen.recreate();		// a rotation while the editor is open
		idle();
		type(editor, R.id.editInput, "丙牌");
		click(editor, R.id.btnOK);
		// The result goes to the rebuilt screen, which must still rename the row tapped before the
		// rebuild.
		returnResult(screen.get(), editor);
		// Each query prints one name on its own line, joined here with |: row 1's brand is renamed
		// and row 0's is untouched.
		assertEquals("丙牌|" + first, sql("select c_goodsmark_name from t_goodsmark where c_goodsmark_id = " + id + ";"
				+ "select c_goodsmark_name from t_goodsmark where c_goodsmark_id = " + list.getItemId(0)).replace("\n", "|"));
	}

	@Test
	public void addsAndDeletesAUnitRefusedWhileGoodsUseIt() throws Exception {
		BaseInfo units = openTile(login("01", "01"), "数量单位");
		click(units, R.id.btnAdd);
		answer(units, "箱");
		DbAccessAdapter list = rows(units);
		int box = find(list, "c_goodsunit_name", "箱");
		assertEquals("箱", sql("select c_goodsunit_name from t_goodsunit where c_goodsunit_id = " + list.getItemId(box)));

		// A goods using the unit 瓶 makes that unit undeletable, while 箱 stays free.
		sql("insert into t_goods (c_goods_name, c_goodsunit_id) select '啤酒', c_goodsunit_id from t_goodsunit where c_goodsunit_name = '瓶'");
		deleteRow(units, find(list, "c_goodsunit_name", "瓶"));
		assertEquals("被货品资料使用，不能删除!", toast());
		deleteRow(units, find(list, "c_goodsunit_name", "箱"));
		assertEquals("删除成功!", toast());
		assertEquals(-1, find(list, "c_goodsunit_name", "箱"));
		// The two log rows for 数量单位 are the add and the delete of 箱.
		assertEquals("0|2", sql("select count(*) from t_goodsunit where c_goodsunit_name = '箱';"
				+ "select count(*) from t_edit_log where c_table_name1 = '数量单位'").replace("\n", "|"));
	}

	@Test
	public void addsAndDeletesAVendorAndAClient() throws Exception {
		Modules modules = login("01", "01");
		Vendor vendors = openTile(modules, "供应商");
		click(vendors, R.id.btnAdd);
		Activity form = next(vendors);
		type(form, R.id.editNo, "0101");
		type(form, R.id.editName, "华联批发");
		type(form, R.id.editPhone, "13800000000");
		click(form, R.id.btnOK);
		returnResult(vendors, form);
		int row = find(rows(vendors), "c_vendor_name", "华联批发");
		long id = rows(vendors).getItemId(row);
		assertEquals("0101|13800000000", sql("select c_vendor_no, c_vendor_phone from t_vendor where c_vendor_name = '华联批发'"));
		deleteRow(vendors, row);
		assertEquals("删除成功!", toast());
		// The vendor row is gone and its log holds the add and then the delete.
		assertEquals("0|添加,删除", sql("select count(*) from t_vendor where c_vendor_name = '华联批发';"
				+ "select string_agg(c_type, ',' order by c_edit_log_id) from t_edit_log where c_table_name1 = '供应商资料'"
				+ " and c_record_id = " + id).replace("\n", "|"));

		Client clients = openTile(modules, "客  户");
		click(clients, R.id.btnAdd);
		form = next(clients);
		type(form, R.id.editNo, "0102");
		type(form, R.id.editName, "张三");
		// Ticking the own-price box stores c_use_own_price as 1, checked below.
		click(form, R.id.checkUseOwnPrice);
		click(form, R.id.btnOK);
		returnResult(clients, form);
		row = find(rows(clients), "c_client_name", "张三");
		id = rows(clients).getItemId(row);
		assertEquals("1", sql("select c_use_own_price from t_client where c_client_name = '张三'"));
		deleteRow(clients, row);
		assertEquals("删除成功!", toast());
		assertEquals("0|添加,删除", sql("select count(*) from t_client where c_client_name = '张三';"
				+ "select string_agg(c_type, ',' order by c_edit_log_id) from t_edit_log where c_table_name1 = '客户资料'"
				+ " and c_record_id = " + id).replace("\n", "|"));
	}

	/** The phone's contacts (the contacts provider's contacts and their data rows). */
	public static class Contacts extends ContentProvider {
		/**
		 * Two people; 王五 has an empty address.
		 */
		static final String[][] PEOPLE = { { "李四", "13911112222", "北京路1号" }, { "王五", "13933334444", "" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor.addRow needs exactly as many values as the projection has columns, so
			// the contact list must ask for one column and each data query for three.
			MatrixCursor cursor = new MatrixCursor(projection);
			// A URI with one path segment lists the contacts, one row each holding i+1, so ids run
			// from 1.
			if (uri.getPathSegments().size() == 1)
				for (int i = 0; i < PEOPLE.length; i++)
					cursor.addRow(new Object[] { i + 1 });
			else {
				// Otherwise the second path segment is that 1-based id; for example, id 2 picks
				// 王五.
				String[] person = PEOPLE[Integer.parseInt(uri.getPathSegments().get(1)) - 1];
				// One data row each for name, phone and postal address, marked with the contacts
				// data MIME types.
				cursor.addRow(new Object[] { "vnd.android.cursor.item/name", person[0], person[0] });
				cursor.addRow(new Object[] { "vnd.android.cursor.item/phone_v2", person[1], "2" });
				cursor.addRow(new Object[] { "vnd.android.cursor.item/postal-address_v2", person[2], "1" });
			}
			return cursor;
		}

		/**
		 * Only query serves data; the other operations return nothing and change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Ticks every contact of the import screen and presses 添加. */
	private static void importAll(Activity book) {
		for (int i = 0; i < rows(book).getCount(); i++)
			tapRow(book, i);
		click(book, R.id.btnAdd);
	}

	@Test
	public void importsContactsAsVendorsAndClientsSkippingDuplicates() throws Exception {
		// Registers Contacts under the contacts authority so that the import screens' queries
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		// 王五 already exists as a vendor numbered 0005, so only 李四 should be added.
		sql("insert into t_vendor (c_vendor_no, c_vendor_name) values ('0005', '王五')");
		Modules modules = login("01", "01");
		Vendor vendors = openTile(modules, "供应商");
		click(vendors, R.id.btnAddFromPhoneBook);
		PhoneBook book = next(vendors);
		importAll(book);
		assertEquals("添加了1个供应商.", toast());
		returnResult(vendors, book);
		// 李四 gets the number 0006, after the existing 0005, with his name also stored as the
		// contact person and his address taken from the data rows.
		assertEquals("0006|李四|13911112222|李四|北京路1号", sql("select c_vendor_no, c_vendor_name, c_vendor_phone, c_vendor_linkman, c_vendor_addr"
				+ " from t_vendor where c_vendor_name = '李四'"));
		assertTrue(find(rows(vendors), "c_vendor_name", "李四") >= 0);

		click(vendors, R.id.btnAddFromPhoneBook);
		book = next(vendors);
		importAll(book);
		// Both people now exist as vendors, so the second import adds none.
		assertEquals("未添加任何供应商资料,所选的供应商已经存在!", toast());

		Client clients = openTile(modules, "客  户");
		click(clients, R.id.btnAddFromPhoneBook);
		BatchAddClient batch = next(clients);
		importAll(batch);
		// Clients are checked apart from vendors, so both people are added as clients.
		assertEquals("添加了2个客户.", toast());
		returnResult(clients, batch);
		// Rows with an id above 2 are the imported clients, numbered 0002 and 0003.
		assertEquals("0002|李四,0003|王五", sql("select string_agg(c_client_no || '|' || c_client_name, ',' order by c_client_no)"
				+ " from t_client where c_client_id > 2"));
		assertEquals(2, rows(clients).getCount());
	}

	@Test
	public void addsAnEmployeeWithADuty() throws Exception {
		Modules modules = login("01", "01");
		sql("insert into t_duty (c_duty_name) values ('店长')");
		// The employee screen opens from its own button on Modules, not from a tile.
		Employee employees = openFromModuleButton(modules, R.id.btnEmployee);
		click(employees, R.id.btnAdd);
		NewEmployee form = next(employees);
		type(form, R.id.editNo, "07");
		type(form, R.id.editName, "赵六");
		click(form, R.id.btnModiDuty);
		DialogItemSelect picker = next(form);
		tapRow(picker, find(rows(picker), "c_duty_name", "店长"));
		returnResult(form, picker);
		click(form, R.id.btnOK);
		returnResult(employees, form);
		DbAccessAdapter list = rows(employees);
		int row = find(list, "c_emp_name", "赵六");
		assertEquals("07|店长", list.getItemTextByColumnNameInDb(row, "c_emp_no") + "|" + list.getItemTextByColumnNameInDb(row, "c_duty_name"));
		deleteRow(employees, row);
		assertEquals("删除成功!", toast());
		assertEquals("0", sql("select count(*) from t_emp where c_emp_name = '赵六'"));
	}

	@Test
	public void addsADepartmentFromTheDepartmentPicker() throws Exception {
		DocuDraw draws = openTile(login("01", "01"), "领 用 单");
		click(draws, R.id.btnOneDepart1);
		SelectDepart departs = next(draws);
		// Text typed in the picker's search box becomes the new department's name.
		type(departs, R.id.editText, "厨房");
		click(departs, R.id.btnAdd);
		NewDepart form = next(departs);
		assertEquals("厨房", text(form, R.id.editName));
		type(form, R.id.editNo, "02");
		click(form, R.id.btnOK);
		returnResult(departs, form);
		int row = find(rows(departs), "c_depart_name", "厨房");
		tapRow(departs, row);
		// Tapping the department returns its number and name joined by a space under client_name,
		// and its id under depart_id.
		assertEquals("02 厨房", shadowOf(departs).getResultIntent().getStringExtra("client_name"));
		assertEquals(sql("select c_depart_id from t_depart where c_depart_name = '厨房'"),
				Integer.toString(shadowOf(departs).getResultIntent().getIntExtra("depart_id", 0)));
		assertEquals("添加", sql("select c_type from t_edit_log where c_table_name1 = '部门'"));
	}

	@Test
	public void editNumberDialogReturnsTheNumberOrADelete() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogEditNumber.class)
				.putExtra("title", "修改数量").putExtra("label", "数量:").putExtra("old_text", "2");
		DialogEditNumber dialog = start(intent);
		type(dialog, R.id.editInput, "5");
		click(dialog, R.id.btnOK);
		assertEquals("5", shadowOf(dialog).getResultIntent().getStringExtra("input_text"));
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

		// The same intent starts a second, fresh dialog.
		dialog = start(intent);
		click(dialog, R.id.btnDelete);
		answer(dialog, null);
		// A confirmed delete ends the dialog with REQUEST_CODE_DELETE_RECORD as the result code
		// instead of RESULT_OK.
		assertEquals(DialogEditNumber.REQUEST_CODE_DELETE_RECORD, shadowOf(dialog).getResultCode());
	}
}
