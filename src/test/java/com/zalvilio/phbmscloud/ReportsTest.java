/*
 * Drives the goods reports and per-goods inquiries through their screens against a fixed set of
 * documents written straight into the database before each test. Because the @Before method
 * restarts identities, every goods, document and batch id that the assertions name is known in
 * advance. Each test logs in, opens a report tile and sets a date span where the report takes one.
 * It then compares the rows shown (cells joined by "|", rows by newlines), or the screen and
 * document id that a tapped row starts. One test adds a restricted user group to check what a
 * clerk may see and open.
 */
package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Goods reports and per-goods inquiries over documents put in as another client would:
 * every line counts, approved or not, as in the stock the screens show. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTestBase {
	/**
	 * Goods 1 苹果 (type 水果), 2 香梨, 3 可乐; departments 1 本部 (the user's) and 2 厨房. In 本部:
	 * opening stock 2025-01-01 苹果 10@2 (batch 1); purchase 01-05 苹果 20@2.5, 香梨 5@4, 可乐 10@1
	 * (batches 2-4); sales 01-05 苹果 3@5, 香梨 1@8, 01-06 苹果 2@5, 可乐 4@2.5, 01-08 香梨 2@8;
	 * return 01-06 苹果 2; loss 01-06 香梨 1; transfer 01-07 苹果 4 to 厨房 (accepted); effective
	 * check 01-09 苹果 batch 1 5 -> 4; temporary in 01-10 苹果 6@2.4 (batch 5).
	 */
	@Before
	public void documents() throws Exception {
		// Restarting identities numbers the inserts below from 1 in order: 默认分类 is type 1 and 水果
		// type 2, 苹果 is goods 1, and the goodsin rows become batches 1 to 5, which the out, back,
		// draw and check lines name by number.
		sql("truncate t_goods, t_goodstype, t_docuin, t_goodsin, t_docuout, t_goodsout, t_docuback, t_goodsback,"
				+ " t_docudraw, t_goodsdraw, t_docucheck, t_goodscheck restart identity cascade;"
				+ "delete from t_depart where c_depart_id > 1;"
				+ "insert into t_depart (c_depart_id, c_shop_id, c_depart_no, c_depart_name) values (2, 1, '02', '厨房');"
				+ "insert into t_goodstype (c_goodstype_no, c_goodstype_name) values ('00', '默认分类'), ('01', '水果');"
				+ "insert into t_goods (c_goods_name, c_barcode, c_goodstype_id) values ('苹果', '6901234567892', 2), ('香梨', '', 1), ('可乐', '', 1);"
				+ "insert into t_docuin (c_docutype_id, c_shop_id, c_depart_id, c_time) values (19, 1, 1, '2025-01-01 9:00'),"
				+ " (1, 1, 1, '2025-01-05 9:00'), (11, 1, 1, '2025-01-10 9:00');"
				+ "insert into t_goodsin (c_docuin_id, c_goods_id, c_in_qty, c_in_price_of_tax) values (1, 1, 10, 2),"
				+ " (2, 1, 20, 2.5), (2, 2, 5, 4), (2, 3, 10, 1), (3, 1, 6, 2.4);"
				+ "insert into t_docuout (c_docutype_id, c_shop_id, c_depart_id, c_time, c_depart1_id, c_accepted) values"
				+ " (2, 1, 1, '2025-01-05 15:00', null, 0), (2, 1, 1, '2025-01-06 10:00', null, 0),"
				+ " (2, 1, 1, '2025-01-08 10:00', null, 0), (21, 1, 1, '2025-01-07 10:00', 2, 1);"
				+ "insert into t_goodsout (c_docuout_id, c_goodsin_id, c_out_qty, c_out_price_of_tax) values (1, 1, 3, 5),"
				+ " (1, 3, 1, 8), (2, 1, 2, 5), (2, 4, 4, 2.5), (3, 3, 2, 8), (4, 2, 4, 0);"
				+ "insert into t_docuback (c_shop_id, c_depart_id, c_time) values (1, 1, '2025-01-06 8:00');"
				+ "insert into t_goodsback (c_docuback_id, c_goodsin_id, c_back_qty, c_back_price_of_tax) values (1, 2, 2, 2.5);"
				+ "insert into t_docudraw (c_shop_id, c_depart_id, c_time) values (1, 1, '2025-01-06 12:00');"
				+ "insert into t_goodsdraw (c_docudraw_id, c_goodsin_id, c_draw_qty) values (1, 3, 1);"
				+ "insert into t_docucheck (c_shop_id, c_depart_id, c_time, c_approve, c_effective) values (1, 1, '2025-01-09 9:00', 1, 1);"
				+ "insert into t_goodscheck (c_docucheck_id, c_goodsin_id, c_goods_id, c_account_qty, c_actual_qty) values (1, 1, 1, 5, 4)");
	}

	/** Taps row ROW of A's list: the screen it started and the document id it passed under KEY. */
	private static String opened(Activity a, int row, String key) {
		// The short class name carries a leading dot for classes in the app package, which
		// substring(1) drops; a missing extra reads as 0.
		Intent intent = shadowOf(tapRow(a, row)).getNextStartedActivity();
		return intent.getComponent().getShortClassName().substring(1) + " " + intent.getIntExtra(key, 0);
	}

	@Test
	public void theSaleRankingOfASpanListsTheMostSoldFirstWithItsLines() throws Exception {
		SaleReport report = openTile(login("01", "01"), "销售报表");
		span(report, 2025, 1, 5, 2025, 1, 6);
		// Worked for 01-05 to 01-06: 苹果 3 + 2 sold at 5 gives 5 and 25, less 5 × 2 from batch 1
		// for profit 15; 可乐 4 × 2.5 = 10 less 4 × 1 = 6; 香梨 8 less 4 = 4. The 01-08 sale lies
		// outside the span and the return is not a sale.
		assertEquals("1|苹果|5|25|15\n3|可乐|4|10|6\n2|香梨|1|8|4", shown(report));
		assertEquals("总数量:10.0  总金额:43.0  总毛利:25.0 ", text(report, R.id.txtSum));

		SaleRecord lines = next(tapRow(report, 0));
		assertEquals("销售记录  从 2025-01-05 到 2025-01-06|资料ID:  1", text(lines, R.id.textTitle) + "|" + text(lines, R.id.textGoodsId));
		assertEquals("零售客户|25-01-05|3|2.0|5.0\n零售客户|25-01-06|2|2.0|5.0", shown(lines));
	}

	@Test
	public void aClerkSeesNoProfitAndOpensOnlyTheInquiriesOfHisGroup() throws Exception {
		// Group 2 gets only the 销售统计 submodule enabled.
		sql("insert into t_usergroup (c_usergroup_name) values ('营业员');"	// group 2, no in-prices
				+ "insert into t_emp (c_emp_no, c_emp_name, c_password, c_usergroup_id) values ('02', '营业员', '02', 2);"
				+ "insert into t_subpopedom (c_usergroup_id, c_submodule_id, c_enable) select 2, c_submodule_id, 1 from t_submodule"
				+ " where c_submodule_name = '销售统计'");
		SaleReport report = openTile(login("02", "02"), "销售报表");
		span(report, 2025, 1, 5, 2025, 1, 6);
		assertEquals("1|苹果|5|25\n3|可乐|4|10\n2|香梨|1|8", shown(report));
		assertEquals("总数量:10.0  总金额:43.0", text(report, R.id.txtSum));
		// For this group the in-out entry of the goods menu starts no screen and shows a
		// permission toast instead.
		assertEquals(null, goodsMenu(report, 0, R.id.btnGoInout));
		assertEquals("没有权限!", toast());
		SimpleReport sales = goodsMenu(report, 0, R.id.btnGoSaleRcd);
		assertEquals("零售客户|25-01-05|3|5.0\n零售客户|25-01-06|2|5.0", shown(sales));
		// Row 1 is the 01-06 sale, document 2 by insert order.
		assertEquals("DocuSaleEdit 2", opened(sales, 1, "docuout_id"));
	}

	@Test
	public void theInOutReportGivesOpeningInOutAndClosingPerGoodsWithSubtotalsAndTotal() throws Exception {
		InoutReport report = openTile(login("01", "01"), "进销存报表");
		span(report, 2025, 1, 5, 2025, 1, 6);
		// Worked for 苹果: opening 10, plus 20 in, less 2 returned and 5 sold, with 0 in the sixth
		// column, closes at 23. 香梨 has −1 there for the 01-06 loss: 0 + 5 − 1 − 1 = 3. Each type's
		// subtotal follows its goods, and the transfer and check fall after the span.
		assertEquals("2|0|5|0|1|-1|3\n3|0|10|0|4|0|6\n默认分类合计|0|15|0|5|-1|9\n"
				+ "1|10|20|2|5|0|23\n水果合计|10|20|2|5|0|23\n总计|10|35|2|10|-1|32", shown(report));
		// Row 5 is 总计 and opens nothing; row 3 is 苹果 (goods 1).
		assertEquals(null, next(tapRow(report, 5)));
		SaleRecord lines = next(tapRow(report, 3));
		assertEquals("销售记录  从 2025-01-05 到 2025-01-06|资料ID:  1", text(lines, R.id.textTitle) + "|" + text(lines, R.id.textGoodsId));
		span(report, 2024, 12, 1, 2024, 12, 31);	// before any movement: no rows, not even 总计
		assertEquals("", shown(report));
	}

	@Test
	public void theMovementListOfAGoodsRunsItsStockAndOpensItsDocuments() throws Exception {
		StoreReport report = openTile(login("01", "01"), "库存统计");
		// Without a span this is the stock of 本部. 苹果 24 is 10 + 20 + 6, less 5 sold, 2 returned, 4
		// transferred and 1 checked. Its value 57.40 comes per batch: 4 × 2 + 14 × 2.5 + 6 × 2.4.
		assertEquals("2|香梨|1.0|4.00\n3|可乐|6.0|6.00\n默认分类合计||7.0|10.00\n1|苹果|24.0|57.40\n水果合计||24.0|57.40\n总计||31.0|67.40",
				shown(report));
		// Row 3 is 苹果, listed in time order (the 08:00 return before the 10:00 sale on 01-06). The
		// list holds both the transfer out and the transfer in to 厨房, so its running balance ends
		// at 28, the 24 of 本部 plus the 4 of 厨房.
		SimpleReport moves = next(tapRow(report, 3));
		assertEquals("期初库存单|25-01-01|10|10|2.0|0.0\n采购入库单|25-01-05|20|30|2.5|0.0\n销售单|25-01-05|-3|27|2.0|5.0\n"
				+ "退货单|25-01-06|-2|25|2.5|2.5\n销售单|25-01-06|-2|23|2.0|5.0\n调拨单|25-01-07|-4|19|2.5|0.0\n"
				+ "调拨入库单|25-01-07|4|23|2.5|0.0\n盘点单|25-01-09|-1|22|2.0|0.0\n临时入库单|25-01-10|6|28|2.4|0.0", shown(moves));
		// Rows 5 to 8 open transfer 4 as edit and as receipt, check 1, and temporary-in 3, each id
		// under its own extra key.
		assertEquals("DocuExchEdit 4", opened(moves, 5, "docuout_id"));
		assertEquals("DocuExchInDetail 4", opened(moves, 6, "docuout_id"));
		assertEquals("DocuCheckDetail 1", opened(moves, 7, "docucheck_id"));
		assertEquals("DocuInTempEdit 3", opened(moves, 8, "docuin_id"));
	}

	@Test
	public void aReportsGoodsMenuShowsTheGoodsStockInEveryDepartment() throws Exception {
		StoreReport report = openTile(login("01", "01"), "库存统计");
		SimpleReport stock = goodsMenu(report, 3, R.id.btnDepartStore);
		assertEquals("查看部门库存|本部|24\n厨房|4", text(stock, R.id.txtTitle) + "|" + shown(stock));
	}

	@Test
	public void thePriceCheckerShowsStockAndRecentSales() throws Exception {
		// The added sale takes 3 from batch 5 one day before now, so it falls within the last 30
		// days while the 2025 sales do not.
		sql("insert into t_barcode (c_goods_id, c_barcode) values (1, '6901234567892'), (1, '2000000000015');"
				+ "with d as (insert into t_docuout (c_shop_id, c_depart_id, c_time) values (1, 1, localtimestamp - interval '1 day') returning c_docuout_id)"
				+ " insert into t_goodsout (c_docuout_id, c_goodsin_id, c_out_qty, c_out_price_of_tax) select c_docuout_id, 5, 3, 5 from d");
		Modules modules = login("01", "01");
		// Modules opens GoodsInfo when a screen it started for REQUEST_CODE_BASE_INFO answers btnBaseGoodsInof
		modules.onActivityResult(Modules.REQUEST_CODE_BASE_INFO, R.id.btnBaseGoodsInof, null);
		GoodsInfo info = next(modules);
		search(info, "苹果");
		// Worked: stock 24 − 3 = 21, daily sale 3 / 30 = 0.10, days of stock 21 / 0.10 = 210; both
		// barcodes of t_barcode are listed.
		assertEquals("商品号:1|品    名:苹果|库    存:21.00|30天销量:3.00|日均销量:0.10|可销天数:210.00|特    价:|6901234567892\n2000000000015",
				text(info, R.id.txtGoodsId) + "|" + text(info, R.id.txtGoodsName) + "|" + text(info, R.id.txtGoodsStore) + "|"
				+ text(info, R.id.txtSaleQty) + "|" + text(info, R.id.txtDailySale) + "|" + text(info, R.id.txtCanSaleDays) + "|"
				+ text(info, R.id.txtDiscPrice) + "|" + text(info, R.id.txtBarcode));
	}
}
