/*
 * Covers the stock-in documents (purchase in, purchase return and opening stock) from the draft on
 * the device through sending, approval, settlement and undoing an approval. It also opens a
 * temporary in from a goods movement list. Each test first rebuilds two goods and a vendor with
 * identities restarted. Drafts are filled through addLine, which types into the goods box and
 * steps through BatchSelect when the draft asks for a batch, and through editFirstLine. After
 * sending, the tests check the stored rows with SQL, then approve and settle from the edit screen
 * opened from the list.
 */
package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchase-in, returns and opening stock: drafts on the device, sent, approved, settled, undone. */
@RunWith(RobolectricTestRunner.class)
public class StockInTest extends AppTestBase {
	/** Two goods (ids 1, 2) and a vendor (id 2), as another client of the account set would add
	 * them, on an account set without documents (the tests of this class share it). */
	private static void addGoodsAndVendor() throws Exception {
		// Restarting identities makes 可乐 goods 1 and 雪碧 goods 2. Multiple departments are switched
		// off, and the vendor takes id 2 beside vendor 1, which is kept.
		sql("truncate t_goods, t_docuin, t_goodsin, t_docuback, t_goodsback, t_docuin_pay restart identity;"
				+ " delete from t_vendor where c_vendor_id > 1; update t_system_para set c_multy_depart = 0;"
				+ " insert into t_goods (c_goods_name, c_barcode, c_in_price, c_retail_price) values"
				+ " ('可乐', '6901234567890', 2.5, 3.5), ('雪碧', '6909876543210', 2, 3);"
				+ " insert into t_vendor (c_vendor_id, c_vendor_no, c_vendor_name) values (2, 'V01', '饮料公司')");
	}

	/** A purchase-in of 20 可乐 at 2.5 from 饮料公司, approved: the batch a return draws on. */
	private static String addApprovedBatch() throws Exception {
		// max(c_docuin_id) attaches the line to the document just inserted; the new batch id is
		// returned.
		return sql("insert into t_docuin (c_docutype_id, c_shop_id, c_depart_id, c_user_id, c_vendor_id, c_approve) values (1, 1, 1, 1, 2, 1);"
				+ " insert into t_goodsin (c_docuin_id, c_goods_id, c_in_qty, c_in_price_of_tax) select max(c_docuin_id), 1, 20, 2.5 from t_docuin"
				+ " returning c_goodsin_id");
	}

	/** Types INPUT into the draft's goods box and takes the goods it finds with this quantity
	 * (through BatchSelect's first batch when the draft asks for one). */
	private static void addLine(Activity draft, String input, String qty) {
		search(draft, input);
		Activity form = next(draft);
		// Only drafts that take a batch, such as a return, open BatchSelect first; the quantity
		// form opens after the chosen batch is handed back.
		if (form instanceof BatchSelect) {
			tapRow(form, 0);
			returnResult(draft, form);
			form = next(draft);
		}
		type(form, R.id.editQty, qty);
		form.findViewById(R.id.btnOK).performClick();
		returnResult(draft, form);
	}

	/** Opens the draft's first line in its editor and saves it with this quantity. */
	private static void editFirstLine(Activity draft, String qty) {
		Activity line = next(tapRow(draft, 0));
		type(line, R.id.editQty, qty);
		click(line, R.id.btnOK);
		returnResult(draft, line);
	}

	/** Logs in, opens the tile's document list and presses 新建 there: the list. */
	private <T extends Activity> T pressNew(String tile) {
		T docus = openTile(login("01", "01"), tile);
		docus.findViewById(R.id.btnNewDocu).performClick();
		return docus;
	}

	@Test
	public void purchaseInIsSentApprovedAndSettled() throws Exception {
		addGoodsAndVendor();
		DocuIn docus = pressNew("采购入库");
		NewDocuIn draft = next(docus);
		draft.findViewById(R.id.btnSelectVendor).performClick();
		SelectVendor vendors = next(draft);
		// Row 1 is 饮料公司 (V01).
		tapRow(vendors, 1);
		returnResult(draft, vendors);
		assertEquals("V01 饮料公司", text(draft, R.id.txtVendorName));

		addLine(draft, "6901234567890", "1");
		// The line entered with 1 is saved again with 10, replacing its quantity rather than
		// adding a line.
		editFirstLine(draft, "10");
		assertEquals("10.00|3.50", shown(draft, "c_in_qty", "c_retail_price"));
		// The same barcode again is refused with a toast and opens no form.
		search(draft, "6901234567890");
		assertEquals("该条码已经输入! 货品号:1", toast());
		assertNull(shadowOf(draft).getNextStartedActivity());
		addLine(draft, "雪碧", "5");
		// Worked: 10 × 2.5 + 5 × 2 = 35.00 over 15 pieces.
		assertEquals("合计:  2行  总数量:15.00  总金额:35.00", text(draft, R.id.txtSum));

		// The sent draft is expected to get the next id, max + 1.
		String id = sql("select coalesce(max(c_docuin_id), 0) + 1 from t_docuin");
		assertEquals("发送完成! 在服务器上的单号:" + id, send(docus, draft));
		assertEquals(1, list(docus).getCount());
		assertEquals("V01 饮料公司|1|35.00", sql("select c_vendor_no_name, c_docutype_id, c_in_total_taxamt::numeric(9,2)"
				+ " from vw_docuin_full where c_docuin_id = " + id));
		assertEquals("1|10.000000|2.500000|1|1\n2|5.000000|2.000000|1|1",
				sql("select c_goods_id, c_in_qty, c_in_price_of_tax, c_shop_id1, c_depart_id1 from t_goodsin where c_docuin_id = " + id + " order by 1"));
		// Sending also writes the vendor and the purchase price back to goods 1.
		assertEquals("2|2.500000", sql("select c_vendor_id, c_in_price from t_goods where c_goods_id = 1"));

		tapRow(docus, 0);
		DocuInEdit edit = next(docus);
		search(edit, "6901234567890");
		assertEquals("该条码已经输入! 货品号:1", toast());
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertEquals("审批完成!", confirm(edit, R.id.btnApprove));
		assertEquals("设置结算成功!", confirm(edit, R.id.btnPay));
		// Once approved, the line editor is refused.
		edit.findViewById(R.id.btnEnter).performClick();
		assertEquals("此单据已经审批,不允许修改!", toast());
		assertEquals("1|1", sql("select c_approve, c_payed from t_docuin where c_docuin_id = " + id));
		// Settlement records 35.00 cash for vendor 2 with c_is_in 1, where the return below gets
		// 0.
		assertEquals("2|35.0000|1", sql("select c_vendor_id, c_cash_pay, c_is_in from t_docuin_pay where c_docu_id = " + id));
		assertEquals("10.000000|5.000000", sql("select string_agg(c_store_count::text, '|' order by c_goods_id) from vw_goods1"));
	}

	@Test
	public void returnDrawsOnAChosenBatchAndRefusesMoreThanItsStock() throws Exception {
		addGoodsAndVendor();
		String batch = addApprovedBatch();
		DocuBack docus = pressNew("采购退货");
		NewDocuBack draft = next(docus);
		// Searching goods id 1 lists its one approved batch of 20.
		search(draft, "1");
		BatchSelect batches = next(draft);
		assertEquals(1, list(batches).getCount());
		tapRow(batches, 0);
		returnResult(draft, batches);
		NewGoodsBack form = next(draft);
		// The form caps the quantity at the batch's 20; 21 is refused and the same form then takes
		// 4.
		assertEquals("输入退货数量 (不能超过 20.00)", text(form, R.id.textTitle));
		type(form, R.id.editQty, "21");
		form.findViewById(R.id.btnOK).performClick();
		assertEquals("数量太大!", toast());
		type(form, R.id.editQty, "4");
		form.findViewById(R.id.btnOK).performClick();
		returnResult(draft, form);

		String id = sql("select coalesce(max(c_docuback_id), 0) + 1 from t_docuback");
		assertEquals("发送完成! 在服务器上的单号:" + id, send(docus, draft));
		assertEquals(1, list(docus).getCount());
		// The return line keeps the batch id and takes its price 2.5.
		assertEquals(batch + "|1|4.000000|2.500000", sql("select c_goodsin_id, c_goods_id1, c_back_qty, c_back_price_of_tax from t_goodsback where c_docuback_id = " + id));
		tapRow(docus, 0);
		DocuBackEdit edit = next(docus);
		assertEquals("审批完成!", confirm(edit, R.id.btnApprove));
		assertEquals("设置结算成功!", confirm(edit, R.id.btnPay));
		// Settling records −4 × 2.5 = −10 cash, and the stock falls from 20 to 16.
		assertEquals("1|1|-10.0000|0", sql("select d.c_approve, c_payed, c_cash_pay, c_is_in from t_docuback d, t_docuin_pay"
				+ " where c_docuback_id = " + id + " and c_docu_id = c_docuback_id"));
		assertEquals("16.000000", sql("select c_store_count from vw_goods1 where c_goods_id = 1"));
	}

	@Test
	public void openingStockIsSentAndApproved() throws Exception {
		addGoodsAndVendor();
		DocuInit docus = pressNew("期初库存");
		NewDocuInit draft = next(docus);
		addLine(draft, "6909876543210", "3");
		// 雪碧 is entered by barcode with 3, then resaved with 30; its retail price 3.00 shows.
		editFirstLine(draft, "30");
		assertEquals("30.00|3.00", shown(draft, "c_in_qty", "c_retail_price"));
		String id = sql("select coalesce(max(c_docuin_id), 0) + 1 from t_docuin");
		assertEquals("发送完成! 在服务器上的单号:" + id, send(docus, draft));
		assertEquals(1, list(docus).getCount());
		tapRow(docus, 0);
		DocuInitEdit edit = next(docus);
		assertEquals("审批完成!", confirm(edit, R.id.btnApprove));
		// Opening stock is stored as document type 19.
		assertEquals("19|1|2|30.000000", sql("select c_docutype_id, c_approve, c_goods_id, c_in_qty from t_docuin join t_goodsin using (c_docuin_id)"));
		assertEquals("30.000000", sql("select c_store_count from vw_goods1 where c_goods_id = 2"));
	}

	@Test
	public void itsCreatorUndoesAnApproval() throws Exception {
		addGoodsAndVendor();
		addApprovedBatch();
		DocuIn docus = openTile(login("01", "01"), "采购入库");
		// Long-pressing row 0 opens the operations screen, whose unapprove choice is handed back
		// to the list.
		DocuOperate operate = next(longPressRow(docus, 0));
		operate.findViewById(R.id.btnUnapprove).performClick();
		returnResult(docus, operate);
		answer(docus, null);
		assertEquals("撤销完成!", toast());
		assertEquals("0", sql("select c_approve from t_docuin"));
	}

	@Test
	public void aTemporaryInOpensFromAGoodsMovementsAndIsApproved() throws Exception {
		addGoodsAndVendor();
		// A temporary in (type 11) of 7 可乐 at 2.5, not approved.
		sql("insert into t_docuin (c_docutype_id, c_shop_id, c_depart_id, c_user_id, c_vendor_id) values (11, 1, 1, 1, 2);"
				+ " insert into t_goodsin (c_docuin_id, c_goods_id, c_in_qty, c_in_price_of_tax) values (1, 1, 7, 2.5)");
		StoreReport report = openTile(login("01", "01"), "库存统计");
		SimpleReport moves = next(tapRow(report, 0));	// 可乐's 货品进出明细
		DocuInTempEdit edit = next(tapRow(moves, 0));	// its only line, the 临时入库单
		// 7 × 2.5 = 17.50.
		assertEquals("合计:  1行  总数量:7.00  总金额:17.50", text(edit, R.id.txtSum));
		assertEquals("审批完成!", confirm(edit, R.id.btnApprove));
		assertEquals("1|1", sql("select c_approve, c_approveuser_id from t_docuin"));
	}

	@Test
	public void aChainHeadquartersMakesNoPurchaseIn() throws Exception {
		// With several departments and the user's department marked as headquarters, 新建 in 采购入库 is
		// refused and opens no draft.
		sql("update t_system_para set c_multy_depart = 1; update t_depart set c_is_header = 1");
		DocuIn docus = pressNew("采购入库");
		assertEquals("连锁总部不允许采购入库!", toast());
		assertNull(shadowOf(docus).getNextStartedActivity());
	}
}
