-- Goods reports (入库/退货/销售/期初/报损/领用统计, 库存统计, 进销存报表) and the per-goods inquiries
-- (货品进出明细, 部门库存, the price checker). Every document line counts whether or not its document
-- is approved, as in the stock model (vw_batch_move) and in the record lists the reports drill into
-- (vw_goodsin/vw_goodsout/vw_goodsback/vw_goodsdraw, filtered by document type, goods and time only),
-- so a report's figures are the sums of its record list and the closing quantities are the stock
-- the screens show. A line is where its c_shop_id1/c_depart_id1 says; shop or department 0 = all.
-- A movement's time is its header's c_time, and a span includes both ends.

-- one document type's lines per goods in the span: quantity, amount (in lines: in-price; sale:
-- sale price; return: return price; draw/loss: batch in-price; as c_taxamount and as
-- c_in_taxamount, the name some screens read) and cost (quantity at batch in-price)
CREATE TYPE goods_stat AS (c_goods_id integer, c_goods_name varchar, c_barcode varchar, c_goodsunit_name varchar,
	c_goods_packspec varchar, c_qty numeric, c_taxamount numeric, c_in_taxamount numeric, c_cost numeric);

CREATE FUNCTION f_goods_stat(p_shop_id bigint, p_depart_id bigint, p_from timestamp, p_to timestamp, p_docutype_id int)
RETURNS SETOF goods_stat LANGUAGE sql STABLE AS $$
	SELECT g.c_goods_id, g.c_goods_name, g.c_barcode, u.c_goodsunit_name, g.c_goods_packspec,
		sum(l.q), sum(l.a), sum(l.a), sum(l.c)
	FROM (SELECT c_goods_id, c_shop_id1, c_depart_id1, c_time, c_docutype_id, c_in_qty AS q,
			c_in_taxamount AS a, c_in_taxamount AS c FROM vw_goodsin
		UNION ALL SELECT c_goods_id, c_shop_id1, c_depart_id1, c_time, c_docutype_id, c_out_qty,
			CASE c_docutype_id WHEN 2 THEN c_out_amount_of_tax ELSE c_in_taxamount END, c_in_taxamount FROM vw_goodsout
		UNION ALL SELECT c_goods_id, c_shop_id1, c_depart_id1, c_time, c_docutype_id, c_back_qty,
			c_in_taxamount, c_back_qty * c_in_price_of_tax FROM vw_goodsback
		UNION ALL SELECT c_goods_id, c_shop_id1, c_depart_id1, c_time, c_docutype_id, c_draw_qty,
			c_draw_taxamount, c_draw_taxamount FROM vw_goodsdraw) l
		JOIN t_goods g ON g.c_goods_id = l.c_goods_id
		LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = g.c_goodsunit_id
	WHERE l.c_docutype_id = p_docutype_id AND l.c_time >= p_from AND l.c_time <= p_to
		AND (p_shop_id = 0 OR l.c_shop_id1 = p_shop_id) AND (p_depart_id = 0 OR l.c_depart_id1 = p_depart_id)
	GROUP BY g.c_goods_id, u.c_goodsunit_name
	ORDER BY g.c_goods_id;
$$;

-- "p_goods_in_stat shop,depart,'from','to',0,0,0,0,0,0" and the same for opening stock, returns to the
-- vendor, draws and losses: f_goods_stat of purchase-in (1), 19, 3, 5 and 6. The six zeros (goods
-- scopes, always 0 = all) are taken and left unused.
DO $$
DECLARE r record;
BEGIN
	FOR r IN SELECT * FROM (VALUES ('p_goods_in_stat', 1), ('p_goods_left_stat', 19), ('p_goods_back_stat', 3),
		('p_goods_draw_stat', 5), ('p_goods_loss_stat', 6)) v (name, docutype) LOOP
		EXECUTE format('CREATE FUNCTION %I(p_shop_id bigint, p_depart_id bigint, p_from timestamp, p_to timestamp,'
			' p1 int, p2 int, p3 int, p4 int, p5 int, p6 int) RETURNS SETOF goods_stat LANGUAGE sql STABLE AS %L',
			r.name, format('SELECT * FROM f_goods_stat($1, $2, $3, $4, %s)', r.docutype));
	END LOOP;
END $$;

-- "p_sale_qty shop,depart,'from','to',1": sales ranking, most sold first; profit = amount - cost
CREATE FUNCTION p_sale_qty(p_shop_id bigint, p_depart_id bigint, p_from timestamp, p_to timestamp, p_mode int)
RETURNS TABLE (c_goods_id integer, c_goods_name varchar, c_barcode varchar, c_goodsunit_name varchar,
	c_goods_packspec varchar, c_total_qty numeric, c_total_amt numeric, c_total_prf numeric)
LANGUAGE sql STABLE AS $$
	SELECT c_goods_id, c_goods_name, c_barcode, c_goodsunit_name, c_goods_packspec, c_qty, c_taxamount, c_taxamount - c_cost
	FROM f_goods_stat(p_shop_id, p_depart_id, p_from, p_to, 2)
	ORDER BY c_qty DESC, c_taxamount DESC, c_goods_id;
$$;

-- Stock movements per goods: c_qty0 stock before p_from; in the span c_qty1 purchase and temporary
-- in (1, 11), c_qty3 returns (3) and c_qty11 sales (2) as positive quantities, c_qty12 everything
-- else signed (opening stock, draws, losses, transfers out and in, effective checks); c_qty13 stock
-- at p_to and c_store_taxamount its value at the batch in-prices. P_STORE keeps the goods with stock
-- at p_to, else those with stock before p_from or a movement in the span. After each goods type comes
-- a subtotal row (c_goods_id 0, c_goods_no '<type>合计'), at the end a '总计' row; no rows when no goods qualify.
CREATE FUNCTION f_goods_inout(p_shop_id bigint, p_depart_id bigint, p_from timestamp, p_to timestamp, p_store boolean)
RETURNS TABLE (c_goods_id integer, c_goods_no text, c_goods_name varchar, c_goodsunit_name varchar,
	c_goods_packspec varchar, c_barcode varchar, c_qty0 numeric, c_qty1 numeric, c_qty3 numeric,
	c_qty11 numeric, c_qty12 numeric, c_qty13 numeric, c_store_taxamount numeric)
LANGUAGE sql STABLE AS $$
	WITH s AS (SELECT m.c_goods_id,
			COALESCE(sum(m.c_qty) FILTER (WHERE m.c_time < p_from), 0) AS q0,
			COALESCE(sum(m.c_qty) FILTER (WHERE m.c_time >= p_from AND m.c_docutype_id IN (1, 11)), 0) AS q1,
			COALESCE(-sum(m.c_qty) FILTER (WHERE m.c_time >= p_from AND m.c_docutype_id = 3), 0) AS q3,
			COALESCE(-sum(m.c_qty) FILTER (WHERE m.c_time >= p_from AND m.c_docutype_id = 2), 0) AS q11,
			COALESCE(sum(m.c_qty) FILTER (WHERE m.c_time >= p_from AND m.c_docutype_id NOT IN (1, 11, 3, 2)), 0) AS q12,
			sum(m.c_qty) AS q13, sum(m.c_qty * COALESCE(b.c_in_price_of_tax, 0)) AS v,
			count(*) FILTER (WHERE m.c_time >= p_from) AS n
		FROM vw_batch_move m LEFT JOIN t_goodsin b ON b.c_goodsin_id = m.c_goodsin_id
		WHERE m.c_time <= p_to AND (p_shop_id = 0 OR m.c_shop_id = p_shop_id) AND (p_depart_id = 0 OR m.c_depart_id = p_depart_id)
		GROUP BY m.c_goods_id)
	SELECT CASE WHEN grouping(g.c_goods_id) = 0 THEN g.c_goods_id ELSE 0 END,
		CASE WHEN grouping(t.c_goodstype_id) = 1 THEN '总计'
			WHEN grouping(g.c_goods_id) = 1 THEN t.c_goodstype_name || '合计' ELSE g.c_goods_id::text END,
		g.c_goods_name, u.c_goodsunit_name, g.c_goods_packspec, g.c_barcode,
		sum(s.q0), sum(s.q1), sum(s.q3), sum(s.q11), sum(s.q12), sum(s.q13), sum(s.v)
	FROM s JOIN t_goods g ON g.c_goods_id = s.c_goods_id
		JOIN t_goodstype t ON t.c_goodstype_id = g.c_goodstype_id
		LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = g.c_goodsunit_id
	WHERE CASE WHEN p_store THEN s.q13 <> 0 ELSE s.q0 <> 0 OR s.n > 0 END
	GROUP BY GROUPING SETS ((t.c_goodstype_no, t.c_goodstype_id, t.c_goodstype_name, g.c_goods_id, g.c_goods_name,
		u.c_goodsunit_name, g.c_goods_packspec, g.c_barcode), (t.c_goodstype_no, t.c_goodstype_id, t.c_goodstype_name), ())
	HAVING count(*) > 0
	ORDER BY grouping(t.c_goodstype_id), t.c_goodstype_no, t.c_goodstype_id, grouping(g.c_goods_id), g.c_goods_id;
$$;

-- "p_in_out_store_report_simplify shop,depart,'from','to',0" (the 0, a goods scope, is unused)
CREATE FUNCTION p_in_out_store_report_simplify(p_shop_id bigint, p_depart_id bigint, p_from timestamp, p_to timestamp, p1 int)
RETURNS TABLE (c_goods_id integer, c_goods_no text, c_goods_name varchar, c_goodsunit_name varchar,
	c_goods_packspec varchar, c_barcode varchar, c_qty0 numeric, c_qty1 numeric, c_qty3 numeric,
	c_qty11 numeric, c_qty12 numeric, c_qty13 numeric)
LANGUAGE sql STABLE AS $$
	SELECT c_goods_id, c_goods_no, c_goods_name, c_goodsunit_name, c_goods_packspec, c_barcode,
		c_qty0, c_qty1, c_qty3, c_qty11, c_qty12, c_qty13
	FROM f_goods_inout(p_shop_id, p_depart_id, p_from, p_to, false);
$$;

-- "p_goods_store_report_by_time shop,depart,'time',0,0,0,0": stock and its value per goods at the
-- time, goods without stock left out (the four zeros, goods scopes, are unused)
CREATE FUNCTION p_goods_store_report_by_time(p_shop_id bigint, p_depart_id bigint, p_time timestamp,
	p1 int, p2 int, p3 int, p4 int)
RETURNS TABLE (c_goods_id integer, c_goods_no text, c_goods_name varchar, c_goodsunit_name varchar,
	c_goods_packspec varchar, c_barcode varchar, c_store_qty numeric, c_store_taxamount numeric)
LANGUAGE sql STABLE AS $$
	SELECT c_goods_id, c_goods_no, c_goods_name, c_goodsunit_name, c_goods_packspec, c_barcode, c_qty13, c_store_taxamount
	FROM f_goods_inout(p_shop_id, p_depart_id, p_time, p_time, true);
$$;

-- "p_goods_inout_detail 0,0,goods": every stock movement of the goods in time order with the stock
-- after it (c_store_qty). c_inout_id is the document line (for a transfer's arrival, 调拨入库单, the
-- transfer's line), c_docu_id its document, c_client the other side: vendor, client, receiving
-- department (draw, transfer) or sending department (arrival).
CREATE FUNCTION p_goods_inout_detail(p_shop_id bigint, p_depart_id bigint, p_goods_id bigint)
RETURNS TABLE (c_inout_id integer, c_goods_id integer, c_docutype_name varchar, c_shop_name varchar,
	c_depart_name varchar, c_client varchar, c_time timestamp, c_qty numeric, c_store_qty numeric,
	c_in_price numeric, c_out_price numeric, c_docu_id integer, c_goodsin_id integer, c_memo varchar)
LANGUAGE sql STABLE AS $$
	SELECT m.c_line_id, m.c_goods_id, dt.c_docutype_name, sh.c_client_name, dep.c_depart_name,
		CASE m.c_docutype_id WHEN 2 THEN o.c_client_name WHEN 5 THEN o.c_depart1_name WHEN 21 THEN o.c_depart1_name
			WHEN 23 THEN o.c_depart_name ELSE COALESCE(i.c_vendor_name, k.c_vendor_name, '') END,
		m.c_time, m.c_qty,
		sum(m.c_qty) OVER (ORDER BY m.c_time, m.c_docutype_id, m.c_line_id),
		COALESCE(b.c_in_price_of_tax, 0), COALESCE(o.c_out_price_of_tax, k.c_back_price_of_tax, 0),
		m.c_docu_id, m.c_goodsin_id,
		COALESCE(i.c_goodsin_memo, o.c_memo, k.c_goodsback_memo, l.c_memo, '')
	FROM vw_batch_move m
		LEFT JOIN t_docutype dt ON dt.c_docutype_id = m.c_docutype_id
		LEFT JOIN t_client sh ON sh.c_client_id = m.c_shop_id
		LEFT JOIN t_depart dep ON dep.c_depart_id = m.c_depart_id
		LEFT JOIN t_goodsin b ON b.c_goodsin_id = m.c_goodsin_id
		LEFT JOIN vw_goodsin i ON m.c_docutype_id IN (1, 11, 19) AND i.c_goodsin_id = m.c_line_id
		LEFT JOIN vw_goodsout o ON m.c_docutype_id IN (2, 5, 21, 23) AND o.c_goodsout_id = m.c_line_id
		LEFT JOIN vw_goodsback k ON m.c_docutype_id = 3 AND k.c_goodsback_id = m.c_line_id
		LEFT JOIN t_goodsdraw l ON m.c_docutype_id = 6 AND l.c_goodsdraw_id = m.c_line_id
	WHERE m.c_goods_id = p_goods_id
		AND (p_shop_id = 0 OR m.c_shop_id = p_shop_id) AND (p_depart_id = 0 OR m.c_depart_id = p_depart_id)
	ORDER BY m.c_time, m.c_docutype_id, m.c_line_id;
$$;

-- "p_goods_depart_store goods": the goods' stock in every department
CREATE FUNCTION p_goods_depart_store(p_goods_id bigint)
RETURNS TABLE (c_depart_id integer, c_shop_name varchar, c_depart_name varchar, c_store_qty numeric)
LANGUAGE sql STABLE AS $$
	SELECT d.c_depart_id, sh.c_client_name, d.c_depart_name, COALESCE(s.c_store_qty, 0)
	FROM t_depart d
		LEFT JOIN t_client sh ON sh.c_client_id = d.c_shop_id
		LEFT JOIN vw_goods_store s ON s.c_depart_id = d.c_depart_id AND s.c_goods_id = p_goods_id
	ORDER BY d.c_shop_id, d.c_depart_no, d.c_depart_id;
$$;

-- "p_get_goods_disc_price_and_store shop,depart,goods" (price checker): no special or member price
-- is kept (-1 = none, limit 0), the stock there and the quantity sold there in the last 30 days
CREATE FUNCTION p_get_goods_disc_price_and_store(p_shop_id bigint, p_depart_id bigint, p_goods_id bigint)
RETURNS TABLE (retail_qty numeric, disc_price numeric, disc_qty_limit numeric, member_price numeric,
	member_qty_limit numeric, store_qty numeric)
LANGUAGE sql STABLE AS $$
	SELECT COALESCE(sum(-m.c_qty) FILTER (WHERE m.c_docutype_id = 2 AND m.c_time >= localtimestamp - interval '30 days'), 0),
		-1, 0, -1, 0, COALESCE(sum(m.c_qty), 0)
	FROM vw_batch_move m
	WHERE m.c_goods_id = p_goods_id
		AND (p_shop_id = 0 OR m.c_shop_id = p_shop_id) AND (p_depart_id = 0 OR m.c_depart_id = p_depart_id);
$$;
