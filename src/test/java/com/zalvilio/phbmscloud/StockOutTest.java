/*
 * Robolectric tests that drive the draw, loss and transfer screens through the AppTestBase
 * helpers, then read the server tables back with sql to check the documents, lines and stock that
 * result. Every test starts from the @Before state: goods 1 with one approved batch of 10 at 2.5
 * in department 1. The expected quantities, amounts, ids and server document numbers all follow
 * from that seed.
 */
package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Draw to a department, loss, transfer out and its acceptance by the receiving department. */
@RunWith(RobolectricTestRunner.class)
public class StockOutTest extends AppTestBase {
	/** Goods 1 可乐 with one purchase-in batch of 10 in department 1, put in by another client. */
	@Before
	public void addStock() throws Exception {
		// Restarting identities makes each new document and batch number start at 1, which the
		// asserted "单号:1" and c_goodsin_id 1 depend on; the deletes keep only the first two
		// employees and department 1.
		sql("truncate t_goods, t_docuin, t_goodsin, t_docuout, t_goodsout, t_docudraw, t_goodsdraw restart identity;"
				+ " delete from t_emp where c_emp_id > 2; delete from t_depart where c_depart_id > 1;"
				+ " insert into t_goods (c_goods_name, c_barcode, c_in_price, c_retail_price) values ('可乐', '6901234567890', 2.5, 3.5);"
				+ " insert into t_docuin (c_shop_id, c_depart_id, c_user_id, c_approve) values (1, 1, 1, 1);"
				+ " insert into t_goodsin (c_docuin_id, c_goods_id, c_in_qty, c_in_price_of_tax) values (1, 1, 10, 2.5)");
	}

	private static void addLine(Activity screen, String qty, String memo) {
		// Goods id "1" is the seeded 可乐.
		addLine(screen, "1", qty, memo);
	}

	/** Looks up this goods id in SCREEN, takes its first batch and enters this quantity and memo. */
	private static void addLine(Activity screen, String goodsId, String qty, String memo) {
		search(screen, goodsId);
		// Row 0 picks the first batch of the goods found, which is the seeded batch of 10 for
		// goods 1.
		returnResult(screen, tapRow(next(screen), 0));
		Activity form = next(screen);
		type(form, R.id.editQty, qty);
		type(form, R.id.editMemo, memo);
		click(form, R.id.btnOK);
		// Quantity and memo must be typed before btnOK, and the form's result must be handed back
		// to the screen, or no line is added.
		returnResult(screen, form);
	}

	/** Picks row ROW of SelectDepart as DRAFT's receiving department. */
	private static void chooseDepart1(Activity draft, int row) {
		click(draft, R.id.btnSelectDepart1);
		SelectDepart departs = next(draft);
		tapRow(departs, row);
		returnResult(draft, departs);
	}

	private static String storeOf(int departId) throws Exception {
		// The ::int cast yields "8" rather than a decimal, and the query gives "" when the
		// department has no stock row, as for department 2 before an acceptance.
		return sql("select c_store_qty::int from vw_goods_store where c_goods_id = 1 and c_depart_id = " + departId);
	}

	@Test
	public void drawToANewDepartmentIsSentAndApproved() throws Exception {
		DocuDraw docus = openTile(login("01", "01"), "领 用 单");
		NewDocuDraw draft = next(click(docus, R.id.btnNewDocu));
		click(draft, R.id.btnSelectDepart1);
		SelectDepart departs = next(draft);
		type(departs, R.id.editText, "厨房");
		click(departs, R.id.btnAdd);
		NewDepart form = next(departs);
		type(form, R.id.editNo, "02");
		click(form, R.id.btnOK);
		returnResult(departs, form);
		// The filter is cleared so the list shows every department again; row 1 is the new 02 厨房,
		// since row 0 is 01 本部.
		type(departs, R.id.editText, "");
		tapRow(departs, 1);
		returnResult(draft, departs);
		assertEquals("02 厨房", text(draft, R.id.txtDepart1Name));

		addLine(draft, "11", "");
		// 11 is more than the batch's 10, so the line is refused; the sum below still shows a
		// single line.
		assertEquals("数量太大!", toast());
		addLine(draft, "2", "");
		// 2 × 2.5 in price = 5.00.
		assertEquals("合计:  1行  总数量:2.00  总金额:5.00", text(draft, R.id.txtSum));
		assertEquals("发送完成! 在服务器上的单号:1", send(docus, draft));
		assertEquals(1, list(docus).getCount());

		tapRow(docus, 0);
		DocuDrawEdit edit = next(docus);
		assertEquals("审批完成!", confirm(edit, R.id.btnApprove));
		assertEquals("5|1|1|2|1", sql("select c_docutype_id, c_shop_id, c_depart_id, c_depart1_id, c_approve from t_docuout"));
		// Approval takes 10 − 2 = 8 from department 1, and nothing is added to the receiving
		// department 2.
		assertEquals("1|1|2.000000|1", sql("select c_goodsin_id, c_goods_id1, c_out_qty, c_depart_id1 from t_goodsout"));
		assertEquals("8", storeOf(1));
		assertEquals("", storeOf(2));
	}

	@Test
	public void lossWithAMemoIsSentAddedToAndApproved() throws Exception {
		DocuLost docus = openTile(login("01", "01"), "报 损 单");
		NewDocuLost draft = next(click(docus, R.id.btnNewDocu));
		addLine(draft, "1", "破损");
		assertEquals("发送完成! 在服务器上的单号:1", send(docus, draft));

		tapRow(docus, 0);
		DocuLostEdit edit = next(docus);
		addLine(edit, "3", "过期");
		// The sent line plus the added one: 1 + 3 = 4, and 4 × 2.5 = 10.00.
		assertEquals("合计:  2行  总数量:4.00  总金额:10.00", text(edit, R.id.txtSum));
		assertEquals("审批完成!", confirm(edit, R.id.btnApprove));
		assertEquals("6|1|1|1", sql("select c_docutype_id, c_shop_id, c_depart_id, c_approve from t_docudraw"));
		assertEquals("1.000000|破损\n3.000000|过期", sql("select c_draw_qty, c_memo from t_goodsdraw where c_goodsin_id = 1 order by 1"));
		// Losses are written to t_docudraw with type 6, and stock falls by both lines: 10 − 1 − 3
		// = 6.
		assertEquals("6", storeOf(1));
	}

	@Test
	public void aLossWhoseSecondLineLostItsBatchLeavesNothingOnTheServerAndStaysADraft() throws Exception {
		// Goods 2 gets a batch of 5 in the same purchase document, so the second line has a batch
		// to pick.
		sql("insert into t_goods (c_goods_name, c_in_price, c_retail_price) values ('雪碧', 2, 3);"
				+ " insert into t_goodsin (c_docuin_id, c_goods_id, c_in_qty, c_in_price_of_tax) values (1, 2, 5, 2)");
		DocuLost docus = openTile(login("01", "01"), "报 损 单");
		NewDocuLost draft = next(click(docus, R.id.btnNewDocu));
		addLine(draft, "1", "");
		addLine(draft, "2", "1", "");
		sql("delete from t_goodsin where c_goods_id = 2");	// its purchase line deleted by another client
		assertTrue(send(docus, draft).endsWith("没有批次库存!"));
		// Sending is all or nothing: after the failure neither the header nor the first, valid
		// line exists on the server.
		assertEquals("0|0", sql("select (select count(*) from t_docudraw), (select count(*) from t_goodsdraw)"));
		assertEquals(2, rows(draft).getCount());
	}

	@Test
	public void transferIsSentApprovedAndAcceptedByTheReceivingDepartment() throws Exception {
		// Department 2 and employee 02, who belongs to it, let the second login see the transfer
		// as an arrival.
		sql("insert into t_depart (c_depart_id, c_shop_id, c_depart_no, c_depart_name) values (2, 1, '02', '二店');"
				+ " insert into t_emp (c_emp_no, c_emp_name, c_password, c_usergroup_id, c_shop_id, c_depart_id) values ('02', '李四', '02', 1, 1, 2)");
		Modules modules = login("01", "01");
		DocuExch docus = openFromModuleButton(modules, R.id.btnDocuExch);
		NewDocuExch draft = next(click(docus, R.id.btnNewDocu));
		chooseDepart1(draft, 1);
		addLine(draft, "3", "");
		assertEquals("发送完成! 在服务器上的单号:1", send(docus, draft));
		tapRow(docus, 0);
		DocuExchEdit edit = next(docus);
		confirm(edit, R.id.btnApprove);
		// Type 21 is the transfer; c_accepted stays 0 until the receiver accepts, so department 1
		// drops to 7 while department 2 still has no stock.
		assertEquals("21|1|2|1|0", sql("select c_docutype_id, c_depart_id, c_depart1_id, c_approve, c_accepted from t_docuout"));
		assertEquals("7", storeOf(1));
		assertEquals("", storeOf(2));

		logout(modules);
		modules = login("02", "02");
		DocuExchIn arrivals = openFromModuleButton(modules, R.id.btnDocuExchIn);
		tapRow(arrivals, 0);
		DocuExchInDetail arrival = next(arrivals);
		assertEquals("本部", text(arrival, R.id.txtOutDepartName));
		assertEquals("入库审批完成!", confirm(arrival, R.id.btnAccept));
		assertEquals("1|李四", sql("select c_accepted, c_emp_name from t_docuout d join t_emp e on e.c_emp_id = d.c_acceptuser_id"));
		// Only acceptance moves the 3 into department 2.
		assertEquals("3", storeOf(2));

		// the sender, even after undoing the approval, may no longer change it
		logout(modules);
		docus = openFromModuleButton(login("01", "01"), R.id.btnDocuExch);
		Activity operate = next(longPressRow(docus, 0));
		click(operate, R.id.btnUnapprove);
		returnResult(docus, operate);
		// The null answer confirms the undo prompt.
		answer(docus, null);
		assertEquals("撤销完成!", toast());
		tapRow(docus, 0);
		click(next(docus), R.id.btnEnter);
		assertEquals("此单据已经入库审批,不允许修改!", toast());
	}

	@Test
	public void aSentDrawOrTransferLineChangedOnlineKeepsItsPrice() throws Exception {
		sql("insert into t_depart (c_depart_id, c_shop_id, c_depart_no, c_depart_name) values (2, 1, '02', '二店');"
				+ " update t_goods set c_batch_price = 3");	// the lines' out price
		Modules modules = login("01", "01");
		DocuDraw draws = openTile(modules, "领 用 单");
		NewDocuDraw draw = next(click(draws, R.id.btnNewDocu));
		addLine(draw, "2", "");
		send(draws, draw);
		DocuDrawEdit drawEdit = next(tapRow(draws, 0));
		GoodsDrawEdit drawLine = next(tapRow(drawEdit, 0));
		type(drawLine, R.id.editQty, "3");
		click(drawLine, R.id.btnOK);
		returnResult(drawEdit, drawLine);

		DocuExch exchs = openFromModuleButton(modules, R.id.btnDocuExch);
		NewDocuExch exch = next(click(exchs, R.id.btnNewDocu));
		chooseDepart1(exch, 1);
		addLine(exch, "1.5", "");
		send(exchs, exch);
		DocuExchEdit exchEdit = next(tapRow(exchs, 0));
		GoodsExchEdit exchLine = next(tapRow(exchEdit, 0));
		type(exchLine, R.id.editMemo, "装箱");	// the quantity stays as it was sent
		click(exchLine, R.id.btnOK);
		returnResult(exchEdit, exchLine);
		// The draw line, raised from 2 to 3 online, and the transfer line, whose memo alone
		// changed, both keep the out price 3.
		assertEquals("5|3.000000|3.000000\n21|1.500000|3.000000", sql("select c_docutype_id, c_out_qty, c_out_price_of_tax"
				+ " from t_docuout join t_goodsout using (c_docuout_id) order by c_goodsout_id"));
	}

	@Test
	public void clearedDrawDraftStillSendsAsADraw() throws Exception {
		DocuDraw docus = openTile(login("01", "01"), "领 用 单");
		NewDocuDraw draft = next(click(docus, R.id.btnNewDocu));
		chooseDepart1(draft, 0);
		assertEquals("01 本部", text(draft, R.id.txtDepart1Name));
		addLine(draft, "2", "");
		// Clearing also drops the chosen receiving department, yet the draft still sends as type 5
		// carrying only the line added afterwards.
		confirm(draft, R.id.btnClear);
		assertEquals("", text(draft, R.id.txtDepart1Name));
		addLine(draft, "1", "");
		send(docus, draft);
		assertEquals("5|1.000000", sql("select c_docutype_id, c_out_qty from t_docuout join t_goodsout using (c_docuout_id)"));
		assertEquals(1, list(docus).getCount());
	}
}
