-- Money: vendor and client ledgers and balances, payment/receipt/expense statistics, the
-- income-expense report. The balance rule is that of vw_vendor_should_pay / vw_client_should_pay
-- (40_views.sql): only approved documents count (vendors: purchase-in 1, returns 3 negative;
-- clients: sales 2); payments, receipts and fees count as entered and reduce the balance.
-- A shop or department id of 0 filters nothing.

-- a vendor's ledger: 1 purchase-in, 2 return, 3 payment, 4 fee (c_docu_id is that record's id),
-- with the running balance owed
CREATE FUNCTION p_vendor_account_book(p_vendor_id bigint, p_time_from timestamp, p_time_to timestamp)
RETURNS TABLE (c_docu_id integer, c_type integer, c_time timestamp(0), c_type_name text,
	c_debit numeric, c_credit numeric, c_balance numeric, c_memo varchar)
LANGUAGE sql STABLE AS $$
	SELECT b.c_docu_id, b.c_type, b.c_time, b.c_type_name, b.c_debit, b.c_credit, b.c_balance, b.c_memo FROM (
		SELECT e.*, sum(e.c_credit - e.c_debit) OVER (ORDER BY e.c_time, e.c_type, e.c_docu_id) AS c_balance
		FROM (SELECT d.c_docu_id, CASE d.c_docutype_id WHEN 1 THEN 1 ELSE 2 END AS c_type, d.c_time,
				CASE d.c_docutype_id WHEN 1 THEN '入库' ELSE '退货' END AS c_type_name,
				0::numeric AS c_debit, d.c_in_total_taxamt AS c_credit, ''::varchar AS c_memo
			FROM vw_vendor_docu_full d WHERE d.c_vendor_id = p_vendor_id AND d.c_approve = 1
			UNION ALL
			SELECT c_docuin_pay_id, 3, c_time, '付款', c_cash_pay, 0, c_memo FROM t_docuin_pay WHERE c_vendor_id = p_vendor_id
			UNION ALL
			SELECT c_vendorfee_id, 4, c_time, '费用', c_cash_pay, 0, c_memo FROM t_vendorfee WHERE c_vendor_id = p_vendor_id) e
	) b
	WHERE b.c_time BETWEEN p_time_from AND p_time_to
	ORDER BY b.c_time, b.c_type, b.c_docu_id
$$;

-- a client's ledger: 1 sale, 3 receipt, 4 fee (2, returns, stays empty: a return is a negative
-- sale line), with the running balance receivable; the second argument (the caller passes 0) is unused
CREATE FUNCTION p_client_account_book(p_client_id bigint, p_unused bigint, p_time_from timestamp, p_time_to timestamp)
RETURNS TABLE (c_docu_id integer, c_type integer, c_time timestamp(0), c_type_name text,
	c_debit numeric, c_credit numeric, c_balance numeric, c_memo varchar)
LANGUAGE sql STABLE AS $$
	SELECT b.c_docu_id, b.c_type, b.c_time, b.c_type_name, b.c_debit, b.c_credit, b.c_balance, b.c_memo FROM (
		SELECT e.*, sum(e.c_credit - e.c_debit) OVER (ORDER BY e.c_time, e.c_type, e.c_docu_id) AS c_balance
		FROM (SELECT d.c_docuout_id AS c_docu_id, 1 AS c_type, d.c_time, '销售' AS c_type_name,
				0::numeric AS c_debit, d.c_out_total_amt_of_tax AS c_credit, d.c_memo
			FROM vw_docuout_full d WHERE d.c_client_id = p_client_id AND d.c_docutype_id = 2 AND d.c_approve = 1
			UNION ALL
			SELECT c_docuout_pay_id, 3, c_time, '收款', c_cash_pay, 0, c_memo FROM t_docuout_pay WHERE c_client_id = p_client_id
			UNION ALL
			SELECT c_clientfee_id, 4, c_time, '费用', c_cash_pay, 0, c_memo FROM t_clientfee WHERE c_client_id = p_client_id) e
	) b
	WHERE b.c_time BETWEEN p_time_from AND p_time_to
	ORDER BY b.c_time, b.c_type, b.c_docu_id
$$;

-- the balance owed to a vendor / receivable from a client, always one row
CREATE FUNCTION p_get_venodr_should_pay(p_vendor_id bigint) RETURNS TABLE (total_money numeric)
LANGUAGE sql STABLE AS $$
	SELECT COALESCE((SELECT c_money FROM vw_vendor_should_pay WHERE c_vendor_id = p_vendor_id), 0)
$$;
CREATE FUNCTION p_get_client_should_pay(p_client_id bigint) RETURNS TABLE (total_money numeric)
LANGUAGE sql STABLE AS $$
	SELECT COALESCE((SELECT c_money FROM vw_client_should_pay WHERE c_client_id = p_client_id), 0)
$$;

-- payments per vendor, receipts per client, expenses per reason in a shop/department and time span
CREATE FUNCTION p_vendor_pay_stat(p_shop_id bigint, p_depart_id bigint, p_time_from timestamp, p_time_to timestamp)
RETURNS TABLE (c_vendor_id integer, c_vendor_name varchar, c_money numeric)
LANGUAGE sql STABLE AS $$
	SELECT c_vendor_id, c_vendor_name, sum(c_cash_pay) FROM vw_docuin_pay
	WHERE c_time BETWEEN p_time_from AND p_time_to AND p_shop_id IN (0, c_shop_id) AND p_depart_id IN (0, c_depart_id)
	GROUP BY c_vendor_id, c_vendor_name ORDER BY c_vendor_name
$$;
CREATE FUNCTION p_client_pay_stat(p_shop_id bigint, p_depart_id bigint, p_time_from timestamp, p_time_to timestamp)
RETURNS TABLE (c_client_id integer, c_client_name varchar, c_money numeric)
LANGUAGE sql STABLE AS $$
	SELECT c_client_id, c_client_name, sum(c_cash_pay) FROM vw_docuout_pay
	WHERE c_time BETWEEN p_time_from AND p_time_to AND p_shop_id IN (0, c_shop_id) AND p_depart_id IN (0, c_depart_id)
	GROUP BY c_client_id, c_client_name ORDER BY c_client_name
$$;
CREATE FUNCTION p_payout_stat(p_shop_id bigint, p_depart_id bigint, p_time_from timestamp, p_time_to timestamp)
RETURNS TABLE (c_payout_reson_id integer, c_payout_reson_name varchar, c_money numeric)
LANGUAGE sql STABLE AS $$
	SELECT c_payout_reson_id, c_payout_reson_name, sum(c_money) FROM vw_payout
	WHERE c_time BETWEEN p_time_from AND p_time_to AND p_shop_id IN (0, c_shop_id) AND p_depart_id IN (0, c_depart_id)
	GROUP BY c_payout_reson_id, c_payout_reson_name ORDER BY c_payout_reson_id
$$;

-- income and expenses of a span: sales, their cost and the gross profit (100); one line per
-- expense reason (11, 12, ...) and their total (101); the net profit (102). Lines of 100 and more
-- are subtotals.
CREATE FUNCTION p_ie_report(p_shop_id bigint, p_depart_id bigint, p_time_from timestamp, p_time_to timestamp)
RETURNS TABLE (c_id integer, c_money_type varchar, c_money numeric)
LANGUAGE sql STABLE AS $$
	WITH s AS (SELECT COALESCE(sum(c_out_total_amt_of_tax), 0) AS sale, COALESCE(sum(c_in_total_amt_of_tax), 0) AS cost
		FROM vw_docuout_full WHERE c_docutype_id = 2 AND c_approve = 1 AND c_time BETWEEN p_time_from AND p_time_to
			AND p_shop_id IN (0, c_shop_id) AND p_depart_id IN (0, c_depart_id)),
	f AS (SELECT row_number() OVER (ORDER BY c_payout_reson_id) AS n, * FROM p_payout_stat(p_shop_id, p_depart_id, p_time_from, p_time_to)),
	t AS (SELECT COALESCE(sum(c_money), 0) AS fee FROM f)
	SELECT c_id, c_money_type, c_money FROM (
		SELECT 1 AS c_id, '销售收入'::varchar AS c_money_type, sale AS c_money, 1 AS o FROM s
		UNION ALL SELECT 2, '销售成本', cost, 2 FROM s
		UNION ALL SELECT 100, '销售毛利', sale - cost, 3 FROM s
		UNION ALL SELECT 10 + n::integer, c_payout_reson_name, c_money, 10 + n::integer FROM f
		UNION ALL SELECT 101, '费用合计', fee, 1000 FROM t
		UNION ALL SELECT 102, '净利润', sale - cost - fee, 1001 FROM s, t) r
	ORDER BY o
$$;
