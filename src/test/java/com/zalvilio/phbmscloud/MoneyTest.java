/*
 * Drives the vendor and client settlement screens, the expense list and the money reports through
 * Robolectric, seeding rows with sql() and reading screens back with shown() and text(). The
 * helpers at the top return the new row's id from each insert's returning clause, so a test can
 * chain a purchase into a sale's batch or check a document's payment by id. A screen is reached by
 * openTile after login, each child screen is fetched with next(), and its result is handed to its
 * parent with returnResult before the parent is read again. sql() gives rows joined by newline and
 * cells by a bar, as the expected strings show.
 */
package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvilio.listadapter.DbAccessAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** Vendor and client accounts, finance reports, expenses. Documents are put in
 * with sql() as another client of the account set would; each test uses its own vendor, client or
 * time span, since the account set is shared by the class. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest extends AppTestBase {
	/** A vendor (or client) of that name: its id. */
	private static String vendor(String name) throws Exception {
		// The returning clause is what makes sql() yield the new id. The name is spliced in as a
		// quoted literal.
		return sql("insert into t_vendor (c_vendor_name) values ('" + name + "') returning c_vendor_id");
	}

	/**
	 * Same shape as vendor(), on the client table.
	 */
	private static String client(String name) throws Exception {
		return sql("insert into t_client (c_client_name) values ('" + name + "') returning c_client_id");
	}

	/** A purchase-in of VENDOR at TIME, approved or not, of QTY of a new goods at PRICE: its id. */
	private static String purchase(String vendor, String time, int approve, int qty, int price) throws Exception {
		// Two statements go in one call: a new goods row, then a CTE that inserts the document and
		// feeds its id into one goods-in line whose goods is the highest goods id, taken to be the
		// row just inserted. TIME is spliced as an SQL expression, so callers pass localtimestamp
		// arithmetic or a quoted date. The id returned is the document's, not the goods-in line's.
		return sql("insert into t_goods (c_goods_name) values ('货');"
				+ "with d as (insert into t_docuin (c_vendor_id, c_shop_id, c_depart_id, c_approve, c_time) values ("
				+ vendor + ", 1, 1, " + approve + ", " + time + ") returning c_docuin_id)"
				+ " insert into t_goodsin (c_docuin_id, c_goods_id, c_in_qty, c_in_price_of_tax)"
				+ " select c_docuin_id, (select max(c_goods_id) from t_goods), " + qty + ", " + price + " from d returning c_docuin_id");
	}

	/** A sale to CLIENT at TIME, approved or not, of QTY at PRICE from the batch BATCH (or null): its id. */
	private static String sale(String client, String time, int approve, int qty, int price, String batch) throws Exception {
		// The document type is fixed at 2. BATCH is spliced verbatim as the goods-in id, so
		// callers pass the string null for a sale tied to no batch.
		return sql("with d as (insert into t_docuout (c_docutype_id, c_client_id, c_shop_id, c_depart_id, c_approve, c_time)"
				+ " values (2, " + client + ", 1, 1, " + approve + ", " + time + ") returning c_docuout_id)"
				+ " insert into t_goodsout (c_docuout_id, c_goodsin_id, c_out_qty, c_out_price_of_tax)"
				+ " select c_docuout_id, " + batch + ", " + qty + ", " + price + " from d returning c_docuout_id");
	}

	/** Taps the data list's row whose COLUMN shows TEXT. */
	private static void tap(Activity screen, String column, String text) {
		// Matches the column's formatted text, so amounts must be given as the list shows them,
		// e.g. 30.00 rather than 30. The first match wins; with none, the error lists the column
		// as shown.
		DbAccessAdapter adapter = rows(screen);
		for (int r = 0; r < adapter.getCount(); r++)
			if (adapter.getFormatedItemTextByColumnNameInDb(r, column).equals(text)) {
				tapRow(screen, r);
				return;
			}
		throw new AssertionError("no row " + text + " in\n" + shown(screen, column));
	}

	/** Types MONEY and MEMO into a money form, presses OK and hands its result to PARENT. */
	private static void enter(Activity parent, Activity form, String money, String memo) {
		// Both boxes are filled before OK reads them; returnResult then delivers the form's result
		// so PARENT's list reflects it.
		type(form, R.id.editMoney, money);
		type(form, R.id.editMemo, memo);
		click(form, R.id.btnOK);
		returnResult(parent, form);
	}

	/** Pays by document from LEDGER: picks the unapproved document whose amount (COLUMN) shows
	 * UNAPPROVED (refused), then the one showing APPROVED; the payment form it opens. */
	private static <T extends Activity> T payByDocument(Activity ledger, String column, String unapproved, String approved) {
		// The refused tap leaves the picker open with a toast, which is why the approved document
		// can then be tapped on the same picker. Returning the picker's result makes the ledger
		// open the payment form, fetched by the second next().
		click(ledger, R.id.btnDocuPay);
		Activity docus = next(ledger);
		tap(docus, column, unapproved);
		assertEquals("未审批的单据不能结算!", toast());
		tap(docus, column, approved);
		returnResult(ledger, docus);
		return next(ledger);
	}

	/**
	 * Only the approved purchase counts: 10 at 25 is a credit of 250. A payment of 100 and a fee
	 * of 5 are debits, so the balance runs 250 − 100 = 150, then 150 − 5 = 145, and the accounts
	 * list shows 145 after going back.
	 */
	@Test
	public void vendorLedgerShowsThePurchaseThePaymentAndTheFeeAndTheBalanceOwed() throws Exception {
		String v = vendor("甲供应商");
		purchase(v, "localtimestamp - interval '1 day'", 1, 10, 25);
		purchase(v, "localtimestamp - interval '1 day'", 0, 1, 99);	// not approved: not owed yet
		VendorAccount accounts = openTile(login("01", "01"), "供应商结算");
		tap(accounts, "c_vendor", "甲供应商");
		VendorPay ledger = next(accounts);
		assertEquals("供应商结算   甲供应商", text(ledger, R.id.txtTitle));
		assertEquals("入库|0.0|250.0|250.0", shown(ledger, "c_type_name", "c_debit", "c_credit", "c_balance"));

		click(ledger, R.id.btnAddPay);
		enter(ledger, next(ledger), "100", "首付");
		click(ledger, R.id.btnAddFee);
		enter(ledger, next(ledger), "5", "进场费");
		// The purchase row has no memo, hence the bar with nothing after it ending the first row.
		assertEquals("入库|0.0|250.0|250.0|\n付款|100.0|0.0|150.0|首付\n费用|5.0|0.0|145.0|进场费",
				shown(ledger, "c_type_name", "c_debit", "c_credit", "c_balance", "c_memo"));

		click(ledger, R.id.btnGoBack);
		returnResult(accounts, ledger);
		// contains, not equals, since other tests' vendors share this list.
		assertTrue(shown(accounts, "c_vendor", "c_money").contains("甲供应商|145.0"));
	}

	/**
	 * The approved purchase is 4 at 20 = 80.00 and the unapproved one 1 at 30 = 30.00, as the
	 * picker formats them. Paying the 80 marks the document paid, writes a payment linked to it
	 * with c_is_in set, and brings the ledger balance to 80 − 80 = 0.
	 */
	@Test
	public void payingADocumentRefusesAnUnapprovedOneAndMarksAnApprovedOnePaid() throws Exception {
		String v = vendor("乙供应商");
		String approved = purchase(v, "localtimestamp - interval '2 days'", 1, 4, 20);
		purchase(v, "localtimestamp - interval '1 day'", 0, 1, 30);
		VendorAccount accounts = openTile(login("01", "01"), "供应商结算");
		tap(accounts, "c_vendor", "乙供应商");
		VendorPay ledger = next(accounts);

		NewVendorPayForDocu pay = payByDocument(ledger, "c_in_total_taxamt", "30.00", "80.00");
		assertEquals("80.00", text(pay, R.id.textTotalAmount));
		// The memo is prefilled with the document id in parentheses.
		assertEquals("(入库单:" + approved + ")", text(pay, R.id.editMemo));
		click(pay, R.id.btnOK);
		returnResult(ledger, pay);

		assertEquals("1|80.0000|1", sql("select d.c_payed, p.c_cash_pay, p.c_is_in from t_docuin d"
				+ " join t_docuin_pay p on p.c_docu_id = d.c_docuin_id where d.c_docuin_id = " + approved));
		assertEquals("入库|80.0\n付款|0.0", shown(ledger, "c_type_name", "c_balance"));
	}

	/**
	 * The payment is seeded unapproved, so it may be edited: 60 becomes 70, and with no purchase
	 * the balance is 0 − 70 = −70. After approval, OK on the edit form is refused with a toast, so
	 * no returnResult follows.
	 */
	@Test
	public void anApprovedPaymentCanNoLongerBeChanged() throws Exception {
		String v = vendor("丙供应商");
		sql("insert into t_docuin_pay (c_vendor_id, c_shop_id, c_depart_id, c_cash_pay) values (" + v + ", 1, 1, 60)");
		VendorAccount accounts = openTile(login("01", "01"), "供应商结算");
		tap(accounts, "c_vendor", "丙供应商");
		VendorPay ledger = next(accounts);

		tap(ledger, "c_type_name", "付款");
		VendorPayEdit edit = next(ledger);
		// The form shows the stored amount with two decimals.
		assertEquals("60.00", text(edit, R.id.editMoney));
		enter(ledger, edit, "70", "改");
		assertEquals("付款|70.0|-70.0", shown(ledger, "c_type_name", "c_debit", "c_balance"));

		tap(ledger, "c_type_name", "付款");
		edit = next(ledger);
		click(edit, R.id.btnApprove);
		returnResult(ledger, edit);
		assertEquals("1", sql("select c_approve from t_docuin_pay where c_vendor_id = " + v));
		tap(ledger, "c_type_name", "付款");
		edit = next(ledger);
		click(edit, R.id.btnOK);
		assertEquals("此单据已经审批,不允许修改!", toast());
	}

	/**
	 * Under a locale whose decimal separator is a comma, the amount must survive both saves: first
	 * typed as 70, then left as the form displayed it. Each read of c_cash_pay must give 70.0000.
	 */
	@Test
	public void aPaymentEditedWhereTheLanguageWritesADecimalCommaKeepsItsAmount() throws Exception {
		String v = vendor("辛供应商");
		sql("insert into t_docuin_pay (c_vendor_id, c_shop_id, c_depart_id, c_cash_pay) values (" + v + ", 1, 1, 60)");
		// The default locale is process-wide, so it is restored in finally even when an assertion
		// fails; otherwise later tests would run under it.
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			VendorAccount accounts = openTile(login("01", "01"), "供应商结算");
			tap(accounts, "c_vendor", "辛供应商");
			VendorPay ledger = next(accounts);
			tap(ledger, "c_type_name", "付款");
			enter(ledger, next(ledger), "70", "改");
			assertEquals("70.0000|改", sql("select c_cash_pay, c_memo from t_docuin_pay where c_vendor_id = " + v));

			tap(ledger, "c_type_name", "付款");
			VendorPayEdit edit = next(ledger);
			// Only the memo is retyped; the amount box keeps the text the form put there.
			type(edit, R.id.editMemo, "再改");		// the amount as shown
			click(edit, R.id.btnOK);
			returnResult(ledger, edit);
			assertEquals("70.0000|再改", sql("select c_cash_pay, c_memo from t_docuin_pay where c_vendor_id = " + v));
		} finally {
			Locale.setDefault(old);
		}
	}

	/**
	 * The approved sale is 3 at 40 = 120, and the unapproved 1 at 7 stays out of the total. A
	 * receipt of 100 against the sale and a fee of 20 bring the balance 120 → 20 → 0. Batch null
	 * ties both sales to no goods-in line.
	 */
	@Test
	public void clientReceiptAgainstASaleAndAFeeSettleTheClientsAccount() throws Exception {
		String c = client("丁客户");
		String approved = sale(c, "localtimestamp - interval '1 day'", 1, 3, 40, "null");
		sale(c, "localtimestamp - interval '1 day'", 0, 1, 7, "null");
		ClientAccount accounts = openTile(login("01", "01"), "客户结算");
		assertTrue(shown(accounts, "c_client", "c_money").contains("丁客户|120.0"));
		tap(accounts, "c_client", "丁客户");
		ClientPay ledger = next(accounts);

		NewClientPayForDocu receipt = payByDocument(ledger, "c_out_total_amt_of_tax", "7.00", "120.00");
		assertEquals("120.00", text(receipt, R.id.textTotalAmount));
		// 100 is typed over the document's 120, and 100 is what gets stored.
		enter(ledger, receipt, "100", "现金");
		click(ledger, R.id.btnAddFee);
		enter(ledger, next(ledger), "20", "折让");

		// The sale counts as paid even though only 100 of its 120 was received.
		assertEquals("1|100.0000", sql("select d.c_payed, p.c_cash_pay from t_docuout d"
				+ " join t_docuout_pay p on p.c_docuout_id = d.c_docuout_id where d.c_docuout_id = " + approved));
		assertEquals("销售|0.0|120.0|120.0\n收款|100.0|0.0|20.0\n费用|20.0|0.0|0.0",
				shown(ledger, "c_type_name", "c_debit", "c_credit", "c_balance"));
		click(ledger, R.id.btnGoBack);
		returnResult(accounts, ledger);
		assertTrue(shown(accounts, "c_client", "c_money").contains("丁客户|0.0"));
	}

	/**
	 * A new expense is made by picking a reason and then filling the money form. The list shows
	 * approval as × or √. Editing before approval turns 1500 into 1600; after approval OK is
	 * refused. The filter picker narrows the list to one reason, and the sum line follows it.
	 */
	@Test
	public void anExpenseIsAddedWithItsReasonEditedApprovedAndFilteredByReason() throws Exception {
		sql("insert into t_payout (c_payout_reson_id, c_money) values (3, 30)");	// 水电, today
		Payout payout = openTile(login("01", "01"), "费用支出");
		click(payout, R.id.btnNewPayout);
		DialogItemSelect reasons = next(payout);
		tap(reasons, "c_payout_reson_name", "房租");
		returnResult(payout, reasons);
		enter(payout, next(payout), "1500", "三月");
		assertEquals("水电|×|30.00\n房租|×|1500.00", shown(payout, "c_payout_reson_name", "c_approve", "c_money"));

		tap(payout, "c_payout_reson_name", "房租");
		enter(payout, next(payout), "1600", "三月");
		tap(payout, "c_payout_reson_name", "房租");
		PayoutEdit edit = next(payout);
		click(edit, R.id.btnApprove);
		returnResult(payout, edit);
		assertEquals("水电|×|30.00\n房租|√|1600.00", shown(payout, "c_payout_reson_name", "c_approve", "c_money"));
		tap(payout, "c_payout_reson_name", "房租");
		// next(payout) is the reopened edit form; its OK is refused, so nothing is returned.
		click(next(payout), R.id.btnOK);
		assertEquals("此单据已经审批,不允许修改!", toast());

		click(payout, R.id.btnFilter);
		reasons = next(payout);
		tap(reasons, "c_payout_reson_name", "房租");
		returnResult(payout, reasons);
		assertEquals("房租|1600.00", shown(payout, "c_payout_reson_name", "c_money"));
		// The sum text carries other text before the total, so only its end is checked.
		assertTrue(text(payout, R.id.textSum).endsWith("总金额: 1600.00"));
	}

	/**
	 * Clicking the amount header and then the reason header must sort by reason while keeping
	 * amount order within each reason: 20 under its reason, then 8 before 30 under the other.
	 * Other tests' rows are dropped by id, and this test's ids are deleted in finally because
	 * today's list is shared.
	 */
	@Test
	public void expensesSortedByAmountThenByReasonKeepTheAmountOrderWithinAReason() throws Exception {
		List<String> mine = Arrays.asList(sql("insert into t_payout (c_payout_reson_id, c_money, c_time)"
				+ " select r, m, date_trunc('minute', localtimestamp) + s * interval '1 second'"	// today, a second apart
				+ " from (values (3, 30, 1), (2, 20, 2), (3, 8, 3)) v (r, m, s) returning c_payout_id").split("\n"));	// 水电, 房租, 水电
		try {
			Payout payout = openTile(login("01", "01"), "费用支出");
			// The header row is the first child of the column list view; idle() lets the work the
			// clicks post run before the data list is read.
			ViewGroup headers = (ViewGroup) ((ListView) payout.findViewById(R.id.listViewOfColumn)).getChildAt(0);
			headers.findViewById(4).performClick();		// 金额
			headers.findViewById(1).performClick();		// 费用类别
			idle();
			// Each shown row starts with the payout id. Rows whose id is not this test's are
			// dropped, and the id cell is cut off, leaving reason|amount.
			String order = Arrays.stream(shown(payout, "c_payout_id", "c_payout_reson_name", "c_money").split("\n"))
					.filter(row -> mine.contains(row.substring(0, row.indexOf('|'))))
					.map(row -> row.substring(row.indexOf('|') + 1)).collect(Collectors.joining("\n"));
			assertEquals("房租|20.00\n水电|8.00\n水电|30.00", order);
		} finally {
			sql("delete from t_payout where c_payout_id in (" + String.join(",", mine) + ")");	// today's list is the class's
		}
	}

	/**
	 * Payments of 50 and 70 fall inside the span and 9 falls after it, so the vendor sums to 120;
	 * the 70 in the evening of the last day still counts. Expenses of 1500 and 30 are inside the
	 * span and 8 is before it, so they total 1530. Tapping the vendor lists the two payments in
	 * that sum.
	 */
	@Test
	public void paymentReceiptAndExpenseStatisticsOverASpanShowItsSums() throws Exception {
		String v = vendor("戊供应商"), c = client("己客户");
		sql("insert into t_docuin_pay (c_vendor_id, c_shop_id, c_depart_id, c_cash_pay, c_time) values"
				+ " (" + v + ", 1, 1, 50, '2025-03-10'), (" + v + ", 1, 1, 70, '2025-03-31 18:00'), (" + v + ", 1, 1, 9, '2025-04-01');"
				+ "insert into t_docuout_pay (c_client_id, c_shop_id, c_depart_id, c_cash_pay, c_time) values (" + c + ", 1, 1, 200, '2025-03-05');"
				+ "insert into t_payout (c_payout_reson_id, c_shop_id, c_depart_id, c_money, c_time) values"
				+ " (2, 1, 1, 1500, '2025-03-01'), (3, 1, 1, 30, '2025-03-15'), (3, 1, 1, 8, '2025-02-28')");
		Modules modules = login("01", "01");

		TimeReport report = openTile(modules, "付款统计");
		// span() takes the start and end as year, month and day each.
		span(report, 2025, 3, 1, 2025, 3, 31);
		assertEquals("戊供应商|120.00", shown(report, "c_vendor_name", "c_money"));
		assertEquals("合计 :    总金额: 120.00", text(report, R.id.txtSum));
		tap(report, "c_vendor_name", "戊供应商");
		SimpleReport payments = next(report);
		// The detail list shows dates with a two-digit year.
		assertEquals("25-03-10|50.00\n25-03-31|70.00", shown(payments, "c_time", "c_cash_pay"));

		report = openTile(modules, "收款统计");
		span(report, 2025, 3, 1, 2025, 3, 31);
		assertEquals("己客户|200.00", shown(report, "c_client_name", "c_money"));

		report = openTile(modules, "费用统计");
		span(report, 2025, 3, 1, 2025, 3, 31);
		assertEquals("房租|1500.00\n水电|30.00", shown(report, "c_payout_reson_name", "c_money"));
		assertEquals("合计 :    总金额: 1530.00", text(report, R.id.txtSum));
	}

	/**
	 * The purchase sets the batch cost at 25. The approved sale of 3 at 40 gives income 120, cost
	 * 3 × 25 = 75 and gross profit 45; the unapproved sale and the expense after the span are left
	 * out. Expenses are 1500 + 30 = 1530, so net profit is 45 − 1530 = −1485. The expected c_id
	 * values put the subtotal rows at 100 and above.
	 */
	@Test
	public void incomeExpenseReportShowsSalesTheirCostExpensesAndSubtotals() throws Exception {
		String c = client("庚客户");
		// purchase() returns the document id, so the goods-in line id is looked up from it to tie
		// the sales to that batch.
		String batch = sql("select c_goodsin_id from t_goodsin where c_docuin_id = "
				+ purchase(vendor("庚供应商"), "'2025-05-02'", 1, 10, 25));
		sale(c, "'2025-05-10'", 1, 3, 40, batch);
		sale(c, "'2025-05-11'", 0, 1, 40, batch);	// not approved
		sql("insert into t_payout (c_payout_reson_id, c_shop_id, c_depart_id, c_money, c_time) values"
				+ " (2, 1, 1, 1500, '2025-05-01'), (3, 1, 1, 30, '2025-05-20'), (2, 1, 1, 1500, '2025-06-01')");
		IEReport report = openTile(login("01", "01"), "收支报表");
		span(report, 2025, 5, 1, 2025, 5, 31);
		assertEquals("1|销售收入|120.00\n2|销售成本|75.00\n100|销售毛利|45.00\n11|房租|1500.00\n12|水电|30.00"
				+ "\n101|费用合计|1530.00\n102|净利润|-1485.00", shown(report, "c_id", "c_money_type", "c_money"));
	}
}
