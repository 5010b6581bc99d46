-- Views the screens read, and the stock model they and the procedures share.
-- Names: users are t_emp rows (c_user_name = t_emp.c_emp_name on c_user_id), shops are t_client
-- rows (c_shop_name = t_client.c_client_name on c_shop_id), departments are t_depart rows.

-- Stock model. Each t_goodsin row is a batch; its stock in a department is the sum of the signed
-- quantities of every document line on it there, approved or not (the line editors add a line's
-- own quantity back to the batch stock while it is edited, so open documents already count):
--   in lines (1, 11, 19) +qty at the line's shop/department;
--   sale, draw and transfer-out lines (2, 5, 21) -qty at the line's shop/department;
--   a transfer (21) adds its lines at the receiving department c_depart1_id once accepted;
--   return (3) and loss (6) lines -qty; an effective stock check (13) adds actual - book qty.
-- c_time is the header's time (the acceptance time for transfer arrivals).
CREATE VIEW vw_batch_move AS
SELECT gi.c_goodsin_id, gi.c_goods_id, gi.c_shop_id1 AS c_shop_id, gi.c_depart_id1 AS c_depart_id,
	d.c_time, d.c_docutype_id, d.c_docuin_id AS c_docu_id, gi.c_goodsin_id AS c_line_id, gi.c_in_qty AS c_qty
FROM t_goodsin gi JOIN t_docuin d ON d.c_docuin_id = gi.c_docuin_id
UNION ALL
SELECT l.c_goodsin_id, COALESCE(b.c_goods_id, l.c_goods_id1), l.c_shop_id1, l.c_depart_id1,
	d.c_time, d.c_docutype_id, d.c_docuout_id, l.c_goodsout_id, -l.c_out_qty
FROM t_goodsout l JOIN t_docuout d ON d.c_docuout_id = l.c_docuout_id
	LEFT JOIN t_goodsin b ON b.c_goodsin_id = l.c_goodsin_id
UNION ALL
SELECT l.c_goodsin_id, COALESCE(b.c_goods_id, l.c_goods_id1), dp.c_shop_id, d.c_depart1_id,
	COALESCE(d.c_time_accepted, d.c_time), 23::smallint, d.c_docuout_id, l.c_goodsout_id, l.c_out_qty
FROM t_goodsout l JOIN t_docuout d ON d.c_docuout_id = l.c_docuout_id AND d.c_docutype_id = 21 AND d.c_accepted = 1
	LEFT JOIN t_goodsin b ON b.c_goodsin_id = l.c_goodsin_id
	LEFT JOIN t_depart dp ON dp.c_depart_id = d.c_depart1_id
UNION ALL
SELECT l.c_goodsin_id, COALESCE(b.c_goods_id, l.c_goods_id1), l.c_shop_id1, l.c_depart_id1,
	d.c_time, d.c_docutype_id, d.c_docuback_id, l.c_goodsback_id, -l.c_back_qty
FROM t_goodsback l JOIN t_docuback d ON d.c_docuback_id = l.c_docuback_id
	LEFT JOIN t_goodsin b ON b.c_goodsin_id = l.c_goodsin_id
UNION ALL
SELECT l.c_goodsin_id, COALESCE(b.c_goods_id, l.c_goods_id1), l.c_shop_id1, l.c_depart_id1,
	d.c_time, d.c_docutype_id, d.c_docudraw_id, l.c_goodsdraw_id, -l.c_draw_qty
FROM t_goodsdraw l JOIN t_docudraw d ON d.c_docudraw_id = l.c_docudraw_id
	LEFT JOIN t_goodsin b ON b.c_goodsin_id = l.c_goodsin_id
UNION ALL
SELECT l.c_goodsin_id, l.c_goods_id, d.c_shop_id, d.c_depart_id,
	d.c_time, d.c_docutype_id, d.c_docucheck_id, l.c_goodscheck_id, l.c_actual_qty - l.c_account_qty
FROM t_goodscheck l JOIN t_docucheck d ON d.c_docucheck_id = l.c_docucheck_id AND d.c_effective = 1;

-- stock of each batch per department, with the batch's in-time, cost price and vendor
CREATE VIEW vw_batch_store AS
SELECT s.c_goodsin_id, s.c_goods_id, s.c_shop_id, s.c_depart_id, s.c_store_qty,
	bd.c_time AS c_in_time, COALESCE(b.c_in_price_of_tax, 0) AS c_in_price_of_tax,
	bd.c_docuin_no, bd.c_vendor_id, v.c_vendor_name
FROM (SELECT c_goodsin_id, c_goods_id, c_depart_id, max(c_shop_id) AS c_shop_id, sum(c_qty) AS c_store_qty
	FROM vw_batch_move GROUP BY c_goodsin_id, c_goods_id, c_depart_id) s
	LEFT JOIN t_goodsin b ON b.c_goodsin_id = s.c_goodsin_id
	LEFT JOIN t_docuin bd ON bd.c_docuin_id = b.c_docuin_id
	LEFT JOIN t_vendor v ON v.c_vendor_id = bd.c_vendor_id;

-- stock of each goods per department
CREATE VIEW vw_goods_store AS
SELECT c_goods_id, c_depart_id, max(c_shop_id) AS c_shop_id, sum(c_qty) AS c_store_qty
FROM vw_batch_move GROUP BY c_goods_id, c_depart_id;

-- goods with lookup names and stock (all departments)
CREATE VIEW vw_goods1 AS
SELECT g.*, u.c_goodsunit_name,
	t.c_goodstype_no, t.c_goodstype_name, t.c_goodstype_name AS c_goodstype,
	t1.c_goodstype1_no, t1.c_goodstype1_name, t1.c_goodstype1_name AS c_goodstype1,
	m.c_goodsmark_name, a.c_goodsarea_name, c.c_color_name, s.c_standposi_name,
	v.c_vendor_name AS c_last_vendor,
	CASE g.c_unable WHEN 0 THEN '正常状态' ELSE '停用状态' END AS c_unable_name,
	(SELECT COALESCE(sum(c_qty), 0) FROM vw_batch_move bm WHERE bm.c_goods_id = g.c_goods_id) AS c_store_count
FROM t_goods g
	LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = g.c_goodsunit_id
	LEFT JOIN t_goodstype t ON t.c_goodstype_id = g.c_goodstype_id
	LEFT JOIN t_goodstype1 t1 ON t1.c_goodstype1_id = g.c_goodstype1_id
	LEFT JOIN t_goodsmark m ON m.c_goodsmark_id = g.c_goodsmark_id
	LEFT JOIN t_goodsarea a ON a.c_goodsarea_id = g.c_goodsarea_id
	LEFT JOIN t_color c ON c.c_color_id = g.c_color_id
	LEFT JOIN t_standposi s ON s.c_standposi_id = g.c_standposi_id
	LEFT JOIN t_vendor v ON v.c_vendor_id = g.c_vendor_id;

CREATE VIEW vw_goodstype1 AS
SELECT t1.*, t.c_goodstype_no, t.c_goodstype_name,
	COALESCE(t.c_goodstype_name || ' ', '') || t1.c_goodstype1_name AS c_goodstype_name_full
FROM t_goodstype1 t1 LEFT JOIN t_goodstype t ON t.c_goodstype_id = t1.c_goodstype_id;

CREATE VIEW vw_vendor AS
SELECT v.*, v.c_vendor_no || ' ' || v.c_vendor_name AS c_vendor_no_name FROM t_vendor v;

CREATE VIEW vw_note AS
SELECT n.*, e.c_emp_name AS c_user_name FROM t_note n LEFT JOIN t_emp e ON e.c_emp_id = n.c_user_id;

CREATE VIEW vw_client_price AS
SELECT p.*, cl.c_client_no, cl.c_client_name, g.c_goods_name
FROM t_client_price p LEFT JOIN t_client cl ON cl.c_client_id = p.c_client_id
	LEFT JOIN t_goods g ON g.c_goods_id = p.c_goods_id;

-- purchase-in / temporary-in / opening stock
CREATE VIEW vw_docuin_full AS
SELECT d.*, v.c_vendor_name, v.c_vendor_no || ' ' || v.c_vendor_name AS c_vendor_no_name,
	u.c_emp_name AS c_user_name, dt.c_docutype_name, sh.c_client_name AS c_shop_name, dep.c_depart_name,
	(SELECT COALESCE(sum(c_in_qty * c_in_price_of_tax), 0) FROM t_goodsin l WHERE l.c_docuin_id = d.c_docuin_id) AS c_in_total_taxamt
FROM t_docuin d
	LEFT JOIN t_vendor v ON v.c_vendor_id = d.c_vendor_id
	LEFT JOIN t_emp u ON u.c_emp_id = d.c_user_id
	LEFT JOIN t_docutype dt ON dt.c_docutype_id = d.c_docutype_id
	LEFT JOIN t_client sh ON sh.c_client_id = d.c_shop_id
	LEFT JOIN t_depart dep ON dep.c_depart_id = d.c_depart_id;
CREATE VIEW vw_docuin AS SELECT * FROM vw_docuin_full;

-- c_input is the goods' barcode, as on a draft's line: the editors refuse a barcode entered twice.
CREATE VIEW vw_goodsin AS
SELECT l.*, l.c_in_qty * l.c_in_price_of_tax AS c_in_taxamount,
	d.c_docuin_no, d.c_docutype_id, d.c_time, d.c_time AS c_in_time, d.c_shop_id, d.c_depart_id, d.c_vendor_id, d.c_approve,
	g.c_goods_name, g.c_barcode, g.c_barcode AS c_input, g.c_goods_packspec, g.c_retail_price, u.c_goodsunit_name,
	sh.c_client_name AS c_shop_name, dep.c_depart_name, v.c_vendor_name
FROM t_goodsin l JOIN t_docuin d ON d.c_docuin_id = l.c_docuin_id
	LEFT JOIN t_goods g ON g.c_goods_id = l.c_goods_id
	LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = g.c_goodsunit_id
	LEFT JOIN t_client sh ON sh.c_client_id = d.c_shop_id
	LEFT JOIN t_depart dep ON dep.c_depart_id = d.c_depart_id
	LEFT JOIN t_vendor v ON v.c_vendor_id = d.c_vendor_id;
CREATE VIEW vw_goodsin1 AS SELECT * FROM vw_goodsin;
CREATE VIEW vw_goodsin2 AS SELECT * FROM vw_goodsin;

-- sale / draw / transfer
CREATE VIEW vw_docuout_full AS
SELECT d.*, dt.c_docutype_name, cl.c_client_no, cl.c_client_name, u.c_emp_name AS c_user_name,
	e.c_emp_name, sh.c_client_name AS c_shop_name, dep.c_depart_name, dep1.c_depart_name AS c_depart1_name,
	(SELECT COALESCE(sum(c_out_qty * c_out_price_of_tax), 0) FROM t_goodsout l WHERE l.c_docuout_id = d.c_docuout_id) AS c_out_total_amt_of_tax,
	(SELECT COALESCE(sum(l.c_out_qty * COALESCE(b.c_in_price_of_tax, 0)), 0) FROM t_goodsout l
		LEFT JOIN t_goodsin b ON b.c_goodsin_id = l.c_goodsin_id WHERE l.c_docuout_id = d.c_docuout_id) AS c_in_total_amt_of_tax
FROM t_docuout d
	LEFT JOIN t_docutype dt ON dt.c_docutype_id = d.c_docutype_id
	LEFT JOIN t_client cl ON cl.c_client_id = d.c_client_id
	LEFT JOIN t_emp u ON u.c_emp_id = d.c_user_id
	LEFT JOIN t_emp e ON e.c_emp_id = d.c_emp_id
	LEFT JOIN t_client sh ON sh.c_client_id = d.c_shop_id
	LEFT JOIN t_depart dep ON dep.c_depart_id = d.c_depart_id
	LEFT JOIN t_depart dep1 ON dep1.c_depart_id = d.c_depart1_id;
CREATE VIEW vw_docuout AS SELECT * FROM vw_docuout_full;

-- a transfer (21) as the incoming transfer (23) of its receiving department
CREATE VIEW vw_docuin_exch AS
SELECT d.c_docuout_id AS c_docuin_exch_id, d.c_docuout_id, d.c_docuout_no, 23::smallint AS c_docutype_id,
	dp.c_shop_id, d.c_depart1_id AS c_depart_id, d.c_depart_id AS c_depart1_id,
	d.c_depart1_name AS c_depart_name, d.c_depart_name AS c_depart1_name,
	d.c_user_id, d.c_user_name, d.c_time, d.c_approve, d.c_time_approve, d.c_approveuser_id,
	d.c_accepted, d.c_time_accepted, d.c_acceptuser_id, d.c_out_total_amt_of_tax, d.c_in_total_amt_of_tax
FROM vw_docuout_full d LEFT JOIN t_depart dp ON dp.c_depart_id = d.c_depart1_id
WHERE d.c_docutype_id = 21;

CREATE VIEW vw_goodsout AS
SELECT l.*, COALESCE(b.c_goods_id, l.c_goods_id1) AS c_goods_id,
	l.c_out_qty * l.c_out_price_of_tax AS c_out_amount_of_tax,
	COALESCE(b.c_in_price_of_tax, 0) AS c_in_price_of_tax,
	l.c_out_qty * COALESCE(b.c_in_price_of_tax, 0) AS c_in_taxamount,
	l.c_out_qty * COALESCE(b.c_in_price_of_tax, 0) AS c_in_amount_of_tax,
	d.c_docuout_no, d.c_docutype_id, d.c_time, d.c_shop_id, d.c_depart_id, d.c_depart1_id, d.c_client_id,
	d.c_emp_id, d.c_user_id, d.c_approve, d.c_docuorder_id,
	cl.c_client_no, cl.c_client_name, cl.c_use_own_price, e.c_emp_name,
	sh.c_client_name AS c_shop_name, dep.c_depart_name, dep1.c_depart_name AS c_depart1_name,
	g.c_goods_name, g.c_barcode, g.c_goods_packspec, g.c_retail_price, g.c_batch_price, g.c_in_price,
	u.c_goodsunit_name, bd.c_vendor_id, v.c_vendor_no, v.c_vendor_name
FROM t_goodsout l JOIN t_docuout d ON d.c_docuout_id = l.c_docuout_id
	LEFT JOIN t_goodsin b ON b.c_goodsin_id = l.c_goodsin_id
	LEFT JOIN t_docuin bd ON bd.c_docuin_id = b.c_docuin_id
	LEFT JOIN t_vendor v ON v.c_vendor_id = bd.c_vendor_id
	LEFT JOIN t_goods g ON g.c_goods_id = COALESCE(b.c_goods_id, l.c_goods_id1)
	LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = g.c_goodsunit_id
	LEFT JOIN t_client cl ON cl.c_client_id = d.c_client_id
	LEFT JOIN t_emp e ON e.c_emp_id = d.c_emp_id
	LEFT JOIN t_client sh ON sh.c_client_id = d.c_shop_id
	LEFT JOIN t_depart dep ON dep.c_depart_id = d.c_depart_id
	LEFT JOIN t_depart dep1 ON dep1.c_depart_id = d.c_depart1_id;
CREATE VIEW vw_goodsout1 AS SELECT * FROM vw_goodsout;
CREATE VIEW vw_goodsin_exch AS SELECT * FROM vw_goodsout WHERE c_docutype_id = 21;

-- return to vendor
CREATE VIEW vw_docuback_full AS
SELECT d.*, v.c_vendor_name, v.c_vendor_no || ' ' || v.c_vendor_name AS c_vendor_no_name,
	u.c_emp_name AS c_user_name, sh.c_client_name AS c_shop_name, dep.c_depart_name,
	(SELECT COALESCE(sum(c_back_qty * c_back_price_of_tax), 0) FROM t_goodsback l WHERE l.c_docuback_id = d.c_docuback_id) AS c_in_total_amt_of_tax
FROM t_docuback d
	LEFT JOIN t_vendor v ON v.c_vendor_id = d.c_vendor_id
	LEFT JOIN t_emp u ON u.c_emp_id = d.c_user_id
	LEFT JOIN t_client sh ON sh.c_client_id = d.c_shop_id
	LEFT JOIN t_depart dep ON dep.c_depart_id = d.c_depart_id;
CREATE VIEW vw_docuback AS SELECT * FROM vw_docuback_full;

CREATE VIEW vw_goodsback AS
SELECT l.*, COALESCE(b.c_goods_id, l.c_goods_id1) AS c_goods_id,
	COALESCE(b.c_in_price_of_tax, 0) AS c_in_price_of_tax,
	l.c_back_qty * l.c_back_price_of_tax AS c_in_taxamount,
	l.c_back_qty * l.c_back_price_of_tax AS c_back_taxamount,
	d.c_docuback_no, d.c_docutype_id, d.c_time, d.c_shop_id, d.c_depart_id, d.c_vendor_id, d.c_approve,
	g.c_goods_name, g.c_barcode, g.c_goods_packspec, u.c_goodsunit_name,
	sh.c_client_name AS c_shop_name, dep.c_depart_name, v.c_vendor_name
FROM t_goodsback l JOIN t_docuback d ON d.c_docuback_id = l.c_docuback_id
	LEFT JOIN t_goodsin b ON b.c_goodsin_id = l.c_goodsin_id
	LEFT JOIN t_goods g ON g.c_goods_id = COALESCE(b.c_goods_id, l.c_goods_id1)
	LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = g.c_goodsunit_id
	LEFT JOIN t_client sh ON sh.c_client_id = d.c_shop_id
	LEFT JOIN t_depart dep ON dep.c_depart_id = d.c_depart_id
	LEFT JOIN t_vendor v ON v.c_vendor_id = d.c_vendor_id;

-- loss (t_docudraw)
CREATE VIEW vw_docudraw_full AS
SELECT d.*, u.c_emp_name AS c_user_name, sh.c_client_name AS c_shop_name, dep.c_depart_name,
	(SELECT COALESCE(sum(l.c_draw_qty * COALESCE(b.c_in_price_of_tax, 0)), 0) FROM t_goodsdraw l
		LEFT JOIN t_goodsin b ON b.c_goodsin_id = l.c_goodsin_id WHERE l.c_docudraw_id = d.c_docudraw_id) AS c_draw_total_amt_of_tax
FROM t_docudraw d
	LEFT JOIN t_emp u ON u.c_emp_id = d.c_user_id
	LEFT JOIN t_client sh ON sh.c_client_id = d.c_shop_id
	LEFT JOIN t_depart dep ON dep.c_depart_id = d.c_depart_id;
CREATE VIEW vw_docudraw AS SELECT * FROM vw_docudraw_full;

CREATE VIEW vw_goodsdraw AS
SELECT l.*, COALESCE(b.c_goods_id, l.c_goods_id1) AS c_goods_id,
	COALESCE(b.c_in_price_of_tax, 0) AS c_in_price_of_tax,
	l.c_draw_qty * COALESCE(b.c_in_price_of_tax, 0) AS c_draw_taxamount,
	d.c_docudraw_no, d.c_docutype_id, d.c_time, d.c_shop_id, d.c_depart_id, d.c_approve,
	g.c_goods_name, g.c_barcode, g.c_goods_packspec, u.c_goodsunit_name,
	sh.c_client_name AS c_shop_name, dep.c_depart_name
FROM t_goodsdraw l JOIN t_docudraw d ON d.c_docudraw_id = l.c_docudraw_id
	LEFT JOIN t_goodsin b ON b.c_goodsin_id = l.c_goodsin_id
	LEFT JOIN t_goods g ON g.c_goods_id = COALESCE(b.c_goods_id, l.c_goods_id1)
	LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = g.c_goodsunit_id
	LEFT JOIN t_client sh ON sh.c_client_id = d.c_shop_id
	LEFT JOIN t_depart dep ON dep.c_depart_id = d.c_depart_id;

-- stock check
CREATE VIEW vw_docucheck_full AS
SELECT d.*, u.c_emp_name AS c_user_name, sh.c_client_name AS c_shop_name, dep.c_depart_name,
	(SELECT COALESCE(sum(l.c_actual_qty * COALESCE(b.c_in_price_of_tax, 0)), 0) FROM t_goodscheck l
		LEFT JOIN t_goodsin b ON b.c_goodsin_id = l.c_goodsin_id WHERE l.c_docucheck_id = d.c_docucheck_id) AS c_actual_store_amount
FROM t_docucheck d
	LEFT JOIN t_emp u ON u.c_emp_id = d.c_user_id
	LEFT JOIN t_client sh ON sh.c_client_id = d.c_shop_id
	LEFT JOIN t_depart dep ON dep.c_depart_id = d.c_depart_id;
CREATE VIEW vw_docucheck AS SELECT * FROM vw_docucheck_full;

CREATE VIEW vw_goodscheck AS
SELECT l.*, l.c_actual_qty - l.c_account_qty AS c_goodscheck_profit,
	COALESCE(b.c_in_price_of_tax, 0) AS c_in_price_of_tax,
	(l.c_actual_qty - l.c_account_qty) * COALESCE(b.c_in_price_of_tax, 0) AS c_profit_amount,
	bd.c_time AS c_in_time, bd.c_docuin_no, v.c_vendor_name,
	d.c_docucheck_no, d.c_docutype_id, d.c_time, d.c_shop_id, d.c_depart_id, d.c_approve, d.c_effective,
	g.c_goods_name, g.c_barcode, g.c_goods_packspec, u.c_goodsunit_name,
	sh.c_client_name AS c_shop_name, dep.c_depart_name
FROM t_goodscheck l JOIN t_docucheck d ON d.c_docucheck_id = l.c_docucheck_id
	LEFT JOIN t_goodsin b ON b.c_goodsin_id = l.c_goodsin_id
	LEFT JOIN t_docuin bd ON bd.c_docuin_id = b.c_docuin_id
	LEFT JOIN t_vendor v ON v.c_vendor_id = bd.c_vendor_id
	LEFT JOIN t_goods g ON g.c_goods_id = l.c_goods_id
	LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = g.c_goodsunit_id
	LEFT JOIN t_client sh ON sh.c_client_id = d.c_shop_id
	LEFT JOIN t_depart dep ON dep.c_depart_id = d.c_depart_id;
CREATE VIEW vw_goodscheck_sel AS SELECT * FROM vw_goodscheck;

CREATE VIEW vw_checkinput AS
SELECT ci.*, gc.c_goodsin_id, gc.c_goods_id, g.c_goods_name, g.c_barcode, g.c_goods_packspec,
	u.c_goodsunit_name, e.c_emp_name
FROM t_checkinput ci
	LEFT JOIN t_goodscheck gc ON gc.c_goodscheck_id = ci.c_goodscheck_id
	LEFT JOIN t_goods g ON g.c_goods_id = gc.c_goods_id
	LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = g.c_goodsunit_id
	LEFT JOIN t_emp e ON e.c_emp_id = ci.c_emp_id;

-- sales orders
CREATE VIEW vw_docuorder_full AS
SELECT d.*, cl.c_client_no, cl.c_client_name, cl.c_use_own_price, u.c_emp_name AS c_user_name,
	(SELECT COALESCE(sum(c_order_qty * c_sale_price), 0) FROM t_goodsorder l WHERE l.c_docuorder_id = d.c_docuorder_id) AS c_total_order_amount
FROM t_docuorder d
	LEFT JOIN t_client cl ON cl.c_client_id = d.c_client_id
	LEFT JOIN t_emp u ON u.c_emp_id = d.c_user_id;
CREATE VIEW vw_docuorder AS SELECT * FROM vw_docuorder_full;

CREATE VIEW vw_goodsorder AS
SELECT l.*, l.c_order_qty * l.c_sale_price AS c_amount,
	d.c_docuorder_no, d.c_client_id, d.c_time, d.c_time_end, d.c_approve,
	g.c_goods_name, g.c_barcode, g.c_barcode AS c_input, g.c_goods_packspec, u.c_goodsunit_name
FROM t_goodsorder l JOIN t_docuorder d ON d.c_docuorder_id = l.c_docuorder_id
	LEFT JOIN t_goods g ON g.c_goods_id = l.c_goods_id
	LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = g.c_goodsunit_id;

-- purchase orders
CREATE VIEW vw_docubuy_full AS
SELECT d.*, v.c_vendor_name, u.c_emp_name AS c_user_name,
	(SELECT COALESCE(sum(c_buy_qty * c_in_price_of_tax), 0) FROM t_goodsbuy l WHERE l.c_docubuy_id = d.c_docubuy_id) AS c_buy_total_taxamt
FROM t_docubuy d
	LEFT JOIN t_vendor v ON v.c_vendor_id = d.c_vendor_id
	LEFT JOIN t_emp u ON u.c_emp_id = d.c_user_id;
CREATE VIEW vw_docubuy AS SELECT * FROM vw_docubuy_full;

CREATE VIEW vw_goodsbuy AS
SELECT l.*, l.c_buy_qty * l.c_in_price_of_tax AS c_buy_taxamount,
	g.c_goods_name, g.c_barcode, g.c_goods_packspec, u.c_goodsunit_name
FROM t_goodsbuy l
	LEFT JOIN t_goods g ON g.c_goods_id = l.c_goods_id
	LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = g.c_goodsunit_id;

-- money
CREATE VIEW vw_docuin_pay AS
SELECT p.*, v.c_vendor_name FROM t_docuin_pay p LEFT JOIN t_vendor v ON v.c_vendor_id = p.c_vendor_id;
CREATE VIEW vw_docuout_pay AS
SELECT p.*, cl.c_client_name FROM t_docuout_pay p LEFT JOIN t_client cl ON cl.c_client_id = p.c_client_id;
CREATE VIEW vw_payout AS
SELECT p.*, r.c_payout_reson_name FROM t_payout p LEFT JOIN t_payout_reson r ON r.c_payout_reson_id = p.c_payout_reson_id;

-- a vendor's documents to pay: purchase-in (1) and returns (3, negative amounts)
CREATE VIEW vw_vendor_docu_full AS
SELECT c_docuin_id AS c_docu_id, c_docutype_id, c_docutype_name, c_vendor_id, c_time, c_approve, c_payed,
	c_in_total_taxamt
FROM vw_docuin_full WHERE c_docutype_id = 1
UNION ALL
SELECT c_docuback_id, d.c_docutype_id, dt.c_docutype_name, c_vendor_id, c_time, c_approve, c_payed,
	-c_in_total_amt_of_tax
FROM vw_docuback_full d LEFT JOIN t_docutype dt ON dt.c_docutype_id = d.c_docutype_id;

-- balances: approved documents count, receipts/payments and fees count as entered
CREATE VIEW vw_client_should_pay AS
SELECT cl.c_client_id, cl.c_client_name AS c_client,
	(SELECT COALESCE(sum(c_out_total_amt_of_tax), 0) FROM vw_docuout_full d
		WHERE d.c_client_id = cl.c_client_id AND d.c_docutype_id = 2 AND d.c_approve = 1)
	- (SELECT COALESCE(sum(c_cash_pay), 0) FROM t_docuout_pay p WHERE p.c_client_id = cl.c_client_id)
	- (SELECT COALESCE(sum(c_cash_pay), 0) FROM t_clientfee f WHERE f.c_client_id = cl.c_client_id) AS c_money
FROM t_client cl WHERE cl.c_is_client = 1;

CREATE VIEW vw_vendor_should_pay AS
SELECT v.c_vendor_id, v.c_vendor_name AS c_vendor,
	(SELECT COALESCE(sum(c_in_total_taxamt), 0) FROM vw_vendor_docu_full d
		WHERE d.c_vendor_id = v.c_vendor_id AND d.c_approve = 1)
	- (SELECT COALESCE(sum(c_cash_pay), 0) FROM t_docuin_pay p WHERE p.c_vendor_id = v.c_vendor_id)
	- (SELECT COALESCE(sum(c_cash_pay), 0) FROM t_vendorfee f WHERE f.c_vendor_id = v.c_vendor_id) AS c_money
FROM t_vendor v WHERE v.c_is_vendor = 1;
