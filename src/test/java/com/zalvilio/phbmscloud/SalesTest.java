/*
 * Tests the sale document, the sales order and receipt printing by driving the screens as a user
 * would, then checking the stored rows with SQL. Before each test the documents and goods are
 * cleared and the system settings are reset to their defaults. Each test seeds goods with a batch
 * through goods() and builds a draft line by line: search, BatchSelect where asked, then the
 * quantity form. It then sends the draft from its list and approves, settles or converts it from
 * its edit screen. Printing goes to a shadowed Bluetooth printer whose socket output is read back
 * as GBK text.
 */
package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Set;

import ObmeRio.BTOperator;

/** Sales (销售单), sales orders turned into sales (销售订单) and the receipt printing. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest extends AppTestBase {
	/** The tests of this class share one account set: each starts without documents, goods and settings. */
	@Before
	public void clearDocuments() throws Exception {
		// Restarting identities keeps goods and documents numbered from 1, and the fresh default
		// row of t_system_para turns off whatever a previous test switched on.
		sql("truncate t_docuin, t_goodsin, t_docuout, t_goodsout, t_docuout_pay, t_docuorder, t_goodsorder, t_goods restart identity;"
				+ "delete from t_system_para; insert into t_system_para default values");
	}

	/** A goods (batch price 5.00) with a purchase batch of QTY at 2.00 in the user's department; its id. */
	private static String goods(String name, int qty) throws Exception {
		// Sale lines take the batch price 5 (two pieces make 10.00 below). The CTE inserts the
		// stock-in document and uses its returned id for a single batch of QTY at 2.
		String id = sql("insert into t_goods (c_goods_name, c_in_price, c_batch_price, c_retail_price)"
				+ " values ('" + name + "', 2, 5, 6) returning c_goods_id");
		sql("with d as (insert into t_docuin (c_shop_id, c_depart_id, c_user_id) values (1, 1, 1) returning c_docuin_id)"
				+ " insert into t_goodsin (c_docuin_id, c_goods_id, c_in_qty, c_in_price_of_tax, c_shop_id1, c_depart_id1)"
				+ " select c_docuin_id, " + id + ", " + qty + ", 2, 1, 1 from d");
		return id;
	}

	/** Enters the goods by its id in a draft: the screen that opens. */
	private static <T extends Activity> T enterGoods(Activity draft, String goodsId) {
		search(draft, goodsId);
		return next(draft);
	}

	/** In a sale draft: enters the goods, picks its first batch in BatchSelect: the quantity form. */
	private static NewGoodsSale saleLine(NewDocuSale draft, String goodsId) {
		// The draft opens BatchSelect first; once its first row is handed back, the draft opens
		// the quantity form.
		BatchSelect batches = enterGoods(draft, goodsId);
		tapRow(batches, 0);
		returnResult(draft, batches);
		return next(draft);
	}

	private static void addSaleLine(NewDocuSale draft, String goodsId, String qty, boolean negative) {
		NewGoodsSale line = saleLine(draft, goodsId);
		type(line, R.id.editQty, qty);
		// btnNegative makes the line a return, stored as a negative quantity (−1.00 below).
		if (negative)
			click(line, R.id.btnNegative);
		click(line, R.id.btnOK);
		returnResult(draft, line);
	}

	/** Sends the draft from the sale list: the sale's edit screen. */
	private static DocuSaleEdit sendAndOpen(DocuSale list, NewDocuSale draft) {
		String sent = send(list, draft);
		// The message carries the server's document number and is shown if the check fails.
		assertTrue(sent, sent.startsWith("发送完成! 在服务器上的单号:"));
		return next(tapRow(list, 0));
	}

	@Test
	public void aSaleWithACustomerReturnIsSentApprovedAndCollected() throws Exception {
		String cola = goods("可乐", 10);
		sql("insert into t_client (c_client_no, c_client_name) values ('0002', '张三')");
		DocuSale list = openTile(login("01", "01"), "销 售 单");
		click(list, R.id.btnNewDocu);
		NewDocuSale draft = next(list);
		click(draft, R.id.btnSelectClient);
		SelectClient clients = next(draft);
		tapRow(clients, 1);
		returnResult(draft, clients);
		addSaleLine(draft, cola, "3", false);
		addSaleLine(draft, cola, "1", true);
		// 3 − 1 = 2 pieces at 5 gives 10.00 over two lines.
		assertEquals("合计:  2行  总数量:2.00  总金额:10.00", text(draft, R.id.txtSum));

		DocuSaleEdit sale = sendAndOpen(list, draft);
		confirm(sale, R.id.btnApprove);
		assertEquals("审批完成!", toast());
		confirm(sale, R.id.btnPay);
		assertEquals("设置结算成功!", toast());
		assertEquals("张三|1|1|10.00", sql("select c_client_name, c_approve, c_payed, round(c_out_total_amt_of_tax, 2) from vw_docuout_full"));
		assertEquals("3.00,-1.00", sql("select string_agg(round(c_out_qty, 2)::text, ',' order by c_goodsout_id) from t_goodsout"));
		assertEquals("10.0000|" + sql("select c_client_id from t_client where c_client_name = '张三'"),
				sql("select c_cash_pay, c_client_id from t_docuout_pay where c_docuout_id = (select c_docuout_id from t_docuout)"));
		// The batch of 10 loses 3 and gets 1 back: 8.
		assertEquals("8.000000", sql("select c_store_qty from vw_batch_store where c_goods_id = " + cola));
	}

	@Test
	public void aQuantityAboveTheBatchStockIsRefused() throws Exception {
		String cola = goods("可乐", 10);
		DocuSale list = openTile(login("01", "01"), "销 售 单");
		click(list, R.id.btnNewDocu);
		NewGoodsSale line = saleLine((NewDocuSale) next(list), cola);
		// The form caps the quantity at the batch's stock, so 11 is refused and the form stays
		// open.
		assertEquals("输入销售数量 (不能超过 10.00)", text(line, R.id.textTitle));
		type(line, R.id.editQty, "11");
		click(line, R.id.btnOK);
		assertEquals("数量太大!", toast());
		assertFalse(line.isFinishing());
	}

	@Test
	public void withNegativeStockTheSaleTakesTheOldestBatchAndApprovalMovesTheOverdraftOntoTheNext() throws Exception {
		String cola = goods("可乐", 10);
		// A second batch of 5 at 3, dated one minute later so it is the newer. Negative stock and
		// automatic adjustment are switched on.
		sql("with d as (insert into t_docuin (c_shop_id, c_depart_id, c_time) values (1, 1, localtimestamp + interval '1 minute') returning c_docuin_id)"
				+ " insert into t_goodsin (c_docuin_id, c_goods_id, c_in_qty, c_in_price_of_tax, c_shop_id1, c_depart_id1)"
				+ " select c_docuin_id, " + cola + ", 5, 3, 1, 1 from d;"
				+ "update t_system_para set c_enable_negative_store = 1, c_auto_adjust_negative_batch = 1");
		DocuSale list = openTile(login("01", "01"), "销 售 单");
		click(list, R.id.btnNewDocu);
		NewDocuSale draft = next(list);
		// In this setting, entering the goods opens the quantity form directly, with no
		// BatchSelect.
		NewGoodsSale line = enterGoods(draft, cola);
		type(line, R.id.editQty, "12");
		click(line, R.id.btnOK);
		returnResult(draft, line);
		DocuSaleEdit sale = sendAndOpen(list, draft);
		String stock = "select string_agg(c_store_qty::text, ',' order by c_goodsin_id) from vw_batch_store";
		// All 12 come from the oldest batch, giving 10 − 12 = −2, and leave the newer batch
		// untouched.
		assertEquals("-2.000000,5.000000", sql(stock));

		confirm(sale, R.id.btnApprove);
		// Approval moves the 2 overdrawn onto the newer batch: 0 and 5 − 2 = 3. The sale then has
		// lines of 10 and 2.
		assertEquals("0.000000,3.000000", sql(stock));
		assertEquals("10.000000,2.000000", sql("select string_agg(c_out_qty::text, ',' order by c_goodsout_id) from t_goodsout"));
	}

	@Test
	public void anApprovedOrderBecomesASaleAfterItsStockShortfallIsSupplied() throws Exception {
		String tea = goods("绿茶", 2);
		DocuOrder list = openTile(login("01", "01"), "销售订单");
		click(list, R.id.btnNewDocu);
		NewDocuOrder draft = next(list);
		NewGoodsOrder line = enterGoods(draft, tea);
		type(line, R.id.editQty, "5");
		type(line, R.id.editSalePrice, "3");
		click(line, R.id.btnOK);
		returnResult(draft, line);
		click(draft, R.id.btnModiEndTime);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 5 is June, giving the 2031-06-20 end time asserted
		// below. The order is 5 × 3 = 15.00.
		date.updateDate(2031, 5, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		send(list, draft);
		assertEquals("2031-06-20 00:00:00|15.00", sql("select c_time_end, round(c_total_order_amount, 2) from vw_docuorder"));

		tapRow(list, 0);
		DocuOrderEdit order = next(list);
		click(order, R.id.btnMakeSaleDocu);
		assertEquals("此订单未审批,不能生成销售单!", toast());
		confirm(order, R.id.btnApprove);
		TelephonyManager phone = (TelephonyManager) order.getSystemService(Context.TELEPHONY_SERVICE);
		// This device id ends the memo of the supply document checked below.
		shadowOf(phone).setDeviceId("861234567890123");
		click(order, R.id.btnMakeSaleDocu);
		DialogYesNo1 ask = next(order);
		// Stock 2 against 5 ordered leaves a shortfall of 3.
		assertEquals("以下货品库存不足，是否自动补充库存？\n" + tea + " 绿茶  2.0000 < 5.000",
				text(ask, R.id.textMessage));
		click(ask, R.id.btnOK);
		returnResult(order, ask);
		assertEquals("生成了销售单:" + sql("select c_docuout_id from t_docuout"), toast());
		// The supply is an opening-stock document (type 19) of the missing 3 at the goods' in
		// price 2.
		assertEquals("3.000000|2.000000", sql("select c_in_qty, c_in_price_of_tax from vw_goodsin where c_docutype_id = 19"));
		assertTrue(sql("select c_memo from t_docuin where c_docutype_id = 19").endsWith("861234567890123"));
		// The sale takes 2 from the first batch and 3 from the supplied one, both at the order
		// price 3.
		assertEquals("2.000000,3.000000|3.000000", sql("select string_agg(c_out_qty::text, ',' order by c_goodsout_id), max(c_out_price_of_tax)"
				+ " from vw_goodsout where c_docuorder_id = (select c_docuorder_id from t_docuorder)"));
		// 2 + 3 − 5 leaves no stock, and the order is marked fully delivered.
		assertEquals("5.000000|1", sql("select c_deliver_qty, c_all_finish from vw_goodsorder join t_docuorder using (c_docuorder_id)"));
		assertEquals("0.000000", sql("select c_store_qty from vw_goods_store"));
	}

	/** A sale of 3 可乐 at 5.00 and 2 雪碧 at 4.50, put in as another client would; opened from the list. */
	private DocuSaleEdit openASale(Modules modules) throws Exception {
		String cola = goods("可乐", 10), sprite = goods("雪碧", 10);
		// The CTE makes one sale line per row of t_goodsin, which holds just the two batches added
		// above after the truncate. That gives 3 可乐 at 5 and 2 雪碧 at 4.5.
		sql("with d as (insert into t_docuout (c_shop_id, c_depart_id, c_user_id) values (1, 1, 1) returning c_docuout_id)"
				+ " insert into t_goodsout (c_docuout_id, c_goodsin_id, c_out_qty, c_out_price_of_tax, c_shop_id1, c_depart_id1)"
				+ " select c_docuout_id, c_goodsin_id, case c_goods_id when " + cola + " then 3 else 2 end,"
				+ " case c_goods_id when " + sprite + " then 4.5 else 5 end, 1, 1 from d, t_goodsin");
		DocuSale list = openTile(modules, "销 售 单");
		tapRow(list, 0);
		return next(list);
	}

	@Test
	public void theReceiptGoesToTheChosenBluetoothPrinter() throws Exception {
		sql("update t_system_para set c_shop_name = '好邻居', c_phone_number = '12345'");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("MPT-II");
		shadowOf(adapter).setBondedDevices(Set.of(printer));
		Modules modules = login("01", "01");
		click(modules, R.id.btnOtherMenu);
		OtherMenu menu = next(modules);
		click(menu, R.id.btnSelectBTPrint);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("已连接打印机: MPT-II", toast());

		DocuSaleEdit sale = openASale(modules);
		click(sale, R.id.btnPrint);
		// Reads the bytes the print wrote to the printer's RFCOMM socket for BTOperator.SPP_UUID.
		InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(BTOperator.SPP_UUID)).getOutputStreamSink();
		String receipt = new String(sink.readNBytes(sink.available()), Charset.forName("GBK"));
		String no = sql("select c_docuout_no from t_docuout");
		// Worked: 3 × 5.00 = 15.00, 2 × 4.50 = 9.00, 5 pieces and 24.00 in all. Shop name and
		// phone come from t_system_para.
		for (String text : new String[] { "    好邻居", "单号:" + no, "可乐", "            3.00    5.00   15.00", "雪碧",
				"            2.00    4.50    9.00", "总数量:5.00 总金额:24.00", "电话:12345" })
			assertTrue(text + " in " + receipt, receipt.contains(text));
	}

	@Test
	public void printingWithNoPrinterChosenIsRefused() throws Exception {
		click(openASale(login("01", "01")), R.id.btnPrint);
		// The reset leaves no printer chosen, so printing is refused.
		assertEquals("未选择打印机!", toast());
	}
}
