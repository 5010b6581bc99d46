/*
 * Drives stock checks and head-office purchase orders through the real screens against this
 * class's account set, and checks both the texts shown and the rows left in SQL. Each test starts
 * from truncated goods and document tables, seeds its own rows, and logs in as 01. Helpers chain
 * the screens: each returnResult hands a finished child's result to its caller, which may then
 * start the screen that next() takes.
 */
package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Stock check (盘点单, 盘点录入) and head-office purchase orders (采购单), started through Modules' own
 * listeners (attached to no view) for user 01 of group 1. */
@RunWith(RobolectricTestRunner.class)
public class CheckTest extends AppTestBase {
	/** Counts QTY of the goods typed into CheckInput (its only batch) through SelectGoodsCheck and NewCheckInput. */
	private static void count(CheckInput input, String goods, String qty) {
		// This types the goods into the box and presses 确定, and CheckInput then opens
		// SelectGoodsCheck. Tapping row 0 picks the batch, and CheckInput opens NewCheckInput only
		// once that result reaches it.
		search(input, goods);
		SelectGoodsCheck batch = next(input);
		returnResult(input, tapRow(batch, 0));
		NewCheckInput form = next(input);
		type(form, R.id.editQty, qty);
		form.findViewById(R.id.btnOK).performClick();
		returnResult(input, form);
	}

	/** Each test starts from no goods and no documents (the account set is the class's). */
	@Before
	public void noGoods() throws Exception {
		// Restart identity makes ids begin at 1 again, which the seeds and assertions rely on:
		// goods 1 and 2, order 1 and batch 1.
		sql("truncate t_goods, t_docuin, t_goodsin, t_docuout, t_goodsout, t_docucheck, t_goodscheck, t_checkinput,"
				+ " t_docubuy, t_goodsbuy, t_edit_log restart identity cascade");
	}

	/**
	 * Seeds two goods and one purchase-in dated two days back: 10 of goods 1 at 2.5 and 5 of goods
	 * 2 at 4.
	 */
	private static void stock() throws Exception {
		sql("insert into t_goods (c_goods_name, c_barcode) values ('苹果', '6901234567892'), ('香梨', '6901234567893');"
				+ "insert into t_docuin (c_docutype_id, c_shop_id, c_depart_id, c_user_id, c_time) values (1, 1, 1, 1, localtimestamp - interval '2 days');"
				+ "insert into t_goodsin (c_docuin_id, c_goods_id, c_in_qty, c_in_price_of_tax) select max(c_docuin_id), 1, 10, 2.5 from t_docuin;"
				+ "insert into t_goodsin (c_docuin_id, c_goods_id, c_in_qty, c_in_price_of_tax) select max(c_docuin_id), 2, 5, 4 from t_docuin");
	}

	/** Opens DocuCheck through Modules' button (which runs p_update_goodscheck_input_qty first) and creates
	 * today's check there (新建 -> yes -> the date): the DocuCheck screen. */
	private static DocuCheck newCheck(Modules modules) {
		DocuCheck list = openFromModuleButton(modules, R.id.btnDocuCheck);
		// Clicking 新建 opens a DialogYesNo, which is answered yes; the date picker it then shows is
		// accepted with its preset date.
		confirm(list, R.id.btnNewDocu);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return list;
	}

	@Test
	public void aCheckCountedAndMadeEffectiveSetsTheStockToTheCount() throws Exception {
		stock();
		Modules modules = login("01", "01");
		DocuCheck list = newCheck(modules);
		assertEquals("合计 :      1行", text(list, R.id.textSum));
		// Each goods line takes its stock as the account quantity (10 and 5), and nothing is
		// counted yet.
		assertEquals("1|10.000000|0.000000\n2|5.000000|0.000000", sql("select c_goods_id, c_account_qty, c_actual_qty from t_goodscheck order by 1"));

		listener(modules, "onClickListener_OfCheckInput").onClick(null);	// attached to no view; it reads none
		SelectCheckDocu select = next(modules);
		returnResult(modules, tapRow(select, 0));
		CheckInput input = next(modules);
		// Goods 1 is found by the text "1" and goods 2 by its barcode, counted 8 and 3, so the
		// total is 11.
		count(input, "1", "8");
		count(input, "6901234567893", "3");
		assertEquals("合计:  2行  总数量:11.00", text(input, R.id.txtSum));
		// Row 1 is the second count (3); editing it to 6 makes the total 8+6=14.
		CheckInputEdit edit = next(tapRow(input, 1));
		type(edit, R.id.editQty, "6");
		edit.findViewById(R.id.btnOK).performClick();
		returnResult(input, edit);
		assertEquals("合计:  2行  总数量:14.00", text(input, R.id.txtSum));

		DocuCheckDetail detail = next(tapRow(list, 0));
		// The profit quantity is (8-10)+(6-5)=-1 and the amount is -2*2.5+1*4=-1.
		assertEquals("合计:  2行  损益数量:-1.00  损益金额:-1.00", text(detail, R.id.txtSum));
		GoodsCheckDetail goods = next(tapRow(detail, 1));
		assertEquals("5.00|6.00|4.00", text(goods, R.id.textAccountQty) + "|" + text(goods, R.id.textActualQty) + "|" + text(goods, R.id.textProfitAmount));
		confirm(detail, R.id.btnApprove);
		assertEquals("审批完成!", toast());
		// A sale of 1 from batch 1 at the check's time, made after approval, shows in the account
		// quantity once the check is made effective.
		sql("with d as (insert into t_docuout (c_shop_id, c_depart_id, c_time) select 1, 1, c_time from t_docucheck returning c_docuout_id)"
				+ " insert into t_goodsout (c_docuout_id, c_goodsin_id, c_out_qty) select c_docuout_id, 1, 1 from d");	// sold since
		confirm(detail, R.id.btnEffective);
		assertEquals("生效完成!", toast());
		// Goods 1's account quantity is now 9 (10-1 sold); stock becomes the counts, 8 and 6.
		assertEquals("1|1|9.000000|8.000000\n1|2|5.000000|6.000000", sql("select c_approve, c_goods_id, c_account_qty, c_actual_qty"
				+ " from vw_goodscheck order by c_goods_id"));
		assertEquals("1|8.000000\n2|6.000000", sql("select c_goods_id, c_store_qty from vw_goods_store order by 1"));
		// The totals become (8-9)+(6-5)=0 in quantity and -1*2.5+1*4=1.5 in amount.
		assertEquals("合计:  2行  损益数量:0.00  损益金额:1.50", text(detail, R.id.txtSum));
	}

	@Test
	public void anOpenCheckCountedFromItsLineIsDeletedWithItsCounts() throws Exception {
		stock();
		DocuCheck list = newCheck(login("01", "01"));
		DocuCheckDetail detail = next(tapRow(list, 0));
		GoodsCheckDetail goods = next(tapRow(detail, 0));
		goods.findViewById(R.id.btnAddCheckInput).performClick();
		NewCheckInput form = next(goods);
		type(form, R.id.editQty, "7");
		form.findViewById(R.id.btnOK).performClick();
		returnResult(goods, form);
		// Counting 7 against an account of 10 at 2.5 gives a profit of -3*2.5=-7.5.
		assertEquals("10.00|7.00|-7.50", text(goods, R.id.textAccountQty) + "|" + text(goods, R.id.textActualQty) + "|" + text(goods, R.id.textProfitAmount));
		goods.findViewById(R.id.btnCancel).performClick();
		returnResult(detail, goods);
		// Goods 2 is uncounted (0 against 5 at 4, giving -20), so the totals are -3-5=-8 and
		// -7.5-20=-27.5.
		assertEquals("合计:  2行  损益数量:-8.00  损益金额:-27.50", text(detail, R.id.txtSum));

		confirm(detail, R.id.btnDeleteDocu);
		returnResult(list, detail);
		assertEquals("合计 :      0行", text(list, R.id.textSum));
		// Deleting the open check also removes its lines and every count entered for it.
		assertEquals("0|0|0", sql("select (select count(*) from t_docucheck), (select count(*) from t_goodscheck), (select count(*) from t_checkinput)"));
	}

	@Test
	public void aCheckLineWhoseBatchHasNoInTimeOpensItsDetailAndIsCounted() throws Exception {
		// sold by another client from batch 99, whose purchase-in is gone: a batch without an in-time
		sql("insert into t_goods (c_goods_name) values ('散装糖');"
				+ "with d as (insert into t_docuout (c_docutype_id, c_shop_id, c_depart_id, c_time) values (2, 1, 1, localtimestamp - interval '1 day') returning c_docuout_id)"
				+ " insert into t_goodsout (c_docuout_id, c_goodsin_id, c_goods_id1, c_out_qty, c_shop_id1, c_depart_id1) select c_docuout_id, 99, 1, 2, 1, 1 from d");
		Modules modules = login("01", "01");
		DocuCheck list = newCheck(modules);
		DocuCheckDetail detail = next(tapRow(list, 0));
		GoodsCheckDetail goods = next(tapRow(detail, 0));
		// Batch 99 has no purchase-in row, so the account quantity is only the sale of 2, and the
		// in-time is empty.
		assertEquals("散装糖|-2.00|", text(goods, R.id.textGoodsName) + "|" + text(goods, R.id.textAccountQty) + "|" + text(goods, R.id.textInTime));

		listener(modules, "onClickListener_OfCheckInput").onClick(null);
		SelectCheckDocu select = next(modules);
		returnResult(modules, tapRow(select, 0));
		CheckInput input = next(modules);
		// This goods has no barcode, so it is searched by its name.
		count(input, "散装糖", "1");
		assertEquals("合计:  1行  总数量:1.00", text(input, R.id.txtSum));
	}

	@Test
	public void anApprovedHeadOfficeOrderIsListedShownAndConfirmed() throws Exception {
		sql("insert into t_goods (c_goods_name) values ('苹果'), ('香梨');"
				+ "insert into t_docubuy (c_vendor_id, c_approve) values (1, 1), (1, 0);"
				+ "insert into t_goodsbuy (c_docubuy_id, c_goods_id, c_buy_qty, c_in_price_of_tax, c_goodsbuy_memo) values (1, 1, 20, 2.5, '加急'), (1, 2, 10, 4, '');"
				+ "insert into t_docuin (c_docubuy_id) values (1);"	// received in part
				+ "insert into t_goodsin (c_docuin_id, c_goods_id, c_in_qty) values (1, 1, 20), (1, 2, 4)");
		Modules modules = login("01", "01");
		DocuBuy list = openFromModuleButton(modules, R.id.btnDocuBuy);
		// Only order 1 is approved, and it is the only row listed: 20*2.5+10*4=90.
		assertEquals("合计 :      1行        总金额: 90.00", text(list, R.id.textSum));
		// The lines show 20 and 4 received out of the 20 and 10 ordered, and the order is not
		// finished.
		assertEquals("20.000000|4.000000|0", sql("select string_agg(c_in_qty::text, '|' order by c_goodsbuy_id) || '|' || max(d.c_finish)"
				+ " from t_goodsbuy l join t_docubuy d using (c_docubuy_id)"));
		DocuBuyDetail detail = next(tapRow(list, 0));
		assertEquals("零散供应商|合计:  2行  总数量:30.00  总金额:90.00", text(detail, R.id.txtVendorName) + "|" + text(detail, R.id.txtSum));
		GoodsBuyDetail line = next(tapRow(detail, 0));
		assertEquals("苹果|20.00|加急", text(line, R.id.textGoodsName) + "|" + text(line, R.id.textQty) + "|" + text(line, R.id.textMemo));

		confirm(detail, R.id.btnAccept);
		assertEquals("确认完成!", toast());
		// Accepting marks the order accepted by the logged-in user and logs the new c_accepted
		// value 1.
		assertEquals("1|1|1", sql("select c_accepted, c_acceptuser_id, (select c_new_value from t_edit_log where c_table_name1 = '采购单' and c_column_name1 = 'c_accepted')"
				+ " from t_docubuy where c_time_accepted is not null"));
		// A second accept of the same order is refused with a toast.
		detail.findViewById(R.id.btnAccept).performClick();
		assertEquals("此单据已经确认!", toast());
	}
}
