-- Sales and sales orders: the batch a sale line takes when negative stock is allowed, turning an
-- approved order into a sale (topping up missing stock with an opening-stock document first), the
-- delivered quantities of the orders, and the negative-batch adjustment behind sqlAdjustNegativeBatch.
-- Stock is the live model of 40_views.sql (vw_batch_store: per batch and department), so there is
-- no stock cache to rebuild. Batches in a department are taken oldest first (FIFO).

-- the batch to sell from when negative stock is allowed: the oldest with stock in the department,
-- else the goods' latest batch there, else its latest anywhere
CREATE OR REPLACE FUNCTION p_get_batch_id_for_mobile(p_shop_id bigint, p_depart_id bigint, p_goods_id bigint)
RETURNS TABLE (c_goodsin_id integer) LANGUAGE sql AS $$
	SELECT b.c_goodsin_id FROM vw_batch_store b WHERE b.c_goods_id = p_goods_id
	ORDER BY b.c_depart_id = p_depart_id AND b.c_store_qty > 0 DESC, b.c_depart_id = p_depart_id DESC,
		CASE WHEN b.c_depart_id = p_depart_id AND b.c_store_qty > 0 THEN b.c_in_time END,
		CASE WHEN b.c_depart_id = p_depart_id AND b.c_store_qty > 0 THEN b.c_goodsin_id END,
		b.c_in_time DESC, b.c_goodsin_id DESC
	LIMIT 1
$$;

-- the goods' latest batch in the department, whatever its stock
CREATE OR REPLACE FUNCTION p_get_last_batch_store_by_goodsid(p_shop_id bigint, p_depart_id bigint, p_goods_id bigint)
RETURNS TABLE (c_goodsin_id integer, c_time timestamp(0), c_vendor_name varchar, c_in_price_of_tax numeric, c_store_qty numeric)
LANGUAGE sql AS $$
	SELECT b.c_goodsin_id, b.c_in_time, b.c_vendor_name, b.c_in_price_of_tax, b.c_store_qty
	FROM vw_batch_store b WHERE b.c_goods_id = p_goods_id AND b.c_depart_id = p_depart_id
	ORDER BY b.c_in_time DESC, b.c_goodsin_id DESC LIMIT 1
$$;

-- the order's goods whose stock in the department is below what is still to deliver
CREATE OR REPLACE FUNCTION p_check_goods_store_qty_for_docuorder(p_docuorder_id bigint, p_depart_id bigint)
RETURNS TABLE (c_goods_id integer, c_goods_name varchar, c_need_out_qty numeric, c_store_qty numeric)
LANGUAGE sql AS $$
	SELECT n.c_goods_id, g.c_goods_name, n.need, COALESCE(s.c_store_qty, 0)
	FROM (SELECT l.c_goods_id, sum(l.c_order_qty - l.c_deliver_qty) AS need FROM t_goodsorder l
		WHERE l.c_docuorder_id = p_docuorder_id GROUP BY l.c_goods_id) n
		JOIN t_goods g ON g.c_goods_id = n.c_goods_id
		LEFT JOIN vw_goods_store s ON s.c_goods_id = n.c_goods_id AND s.c_depart_id = p_depart_id
	WHERE n.need > COALESCE(s.c_store_qty, 0)
	ORDER BY n.c_goods_id
$$;

-- tops up the shortfall of the order's goods with an opening-stock document (19) of the department
-- at the goods' purchase prices; the device id goes into its memo. No row when nothing is short.
CREATE OR REPLACE FUNCTION p_supply_init_qty_for_goodsorder(p_docuorder_id bigint, p_depart_id bigint, p_user_id bigint, p_imei numeric)
RETURNS TABLE (new_docu_id integer) LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM p_check_goods_store_qty_for_docuorder(p_docuorder_id, p_depart_id)) THEN
		RETURN;
	END IF;
	INSERT INTO t_docuin (c_docutype_id, c_shop_id, c_depart_id, c_user_id, c_memo)
	SELECT 19, d.c_shop_id, d.c_depart_id, p_user_id, format('销售订单%s补库存 设备:%s', p_docuorder_id, p_imei)
	FROM t_depart d WHERE d.c_depart_id = p_depart_id
	RETURNING c_docuin_id INTO new_docu_id;
	INSERT INTO t_goodsin (c_docuin_id, c_goods_id, c_in_qty, c_in_price_of_tax)
	SELECT new_docu_id, s.c_goods_id, s.c_need_out_qty - s.c_store_qty, g.c_in_price
	FROM p_check_goods_store_qty_for_docuorder(p_docuorder_id, p_depart_id) s JOIN t_goods g ON g.c_goods_id = s.c_goods_id;
	RETURN NEXT;
END $$;

-- a sale document (2) of the department for the order's client, delivering what is still open on
-- each order line from the batches in stock (FIFO) at the order's prices. No row when nothing
-- could be delivered.
CREATE OR REPLACE FUNCTION p_make_docusale_from_docuorder(p_docuorder_id bigint, p_depart_id bigint, p_user_id bigint, p_imei numeric)
RETURNS TABLE (new_docu_id integer) LANGUAGE plpgsql AS $$
DECLARE
	l record;
	b record;
	rest numeric;
BEGIN
	INSERT INTO t_docuout (c_docutype_id, c_shop_id, c_depart_id, c_user_id, c_client_id, c_docuorder_id, c_memo)
	SELECT 2, d.c_shop_id, d.c_depart_id, p_user_id, o.c_client_id, o.c_docuorder_id,
		format('销售订单:%s 设备:%s', o.c_docuorder_no, p_imei)
	FROM t_docuorder o, t_depart d WHERE o.c_docuorder_id = p_docuorder_id AND d.c_depart_id = p_depart_id
	RETURNING c_docuout_id INTO new_docu_id;
	FOR l IN SELECT * FROM t_goodsorder WHERE c_docuorder_id = p_docuorder_id AND c_order_qty > c_deliver_qty
			ORDER BY c_goodsorder_id LOOP
		rest := l.c_order_qty - l.c_deliver_qty;
		FOR b IN SELECT s.c_goodsin_id, s.c_store_qty FROM vw_batch_store s
				WHERE s.c_goods_id = l.c_goods_id AND s.c_depart_id = p_depart_id AND s.c_store_qty > 0
				ORDER BY s.c_in_time, s.c_goodsin_id LOOP
			EXIT WHEN rest <= 0;
			INSERT INTO t_goodsout (c_docuout_id, c_goodsin_id, c_goods_id1, c_goodsorder_id, c_out_qty, c_out_price_of_tax)
			VALUES (new_docu_id, b.c_goodsin_id, l.c_goods_id, l.c_goodsorder_id, least(rest, b.c_store_qty), l.c_sale_price);
			rest := rest - least(rest, b.c_store_qty);
		END LOOP;
	END LOOP;
	IF NOT EXISTS (SELECT 1 FROM t_goodsout WHERE c_docuout_id = new_docu_id) THEN
		DELETE FROM t_docuout WHERE c_docuout_id = new_docu_id;
		RETURN;
	END IF;
	RETURN NEXT;
END $$;

-- every order line's delivered quantity from the sale lines made from it; an order is finished
-- when all its lines are delivered in full
CREATE OR REPLACE FUNCTION p_calculate_deliver_qty_for_order() RETURNS void LANGUAGE sql AS $$
	UPDATE t_goodsorder o SET c_deliver_qty = d.qty
	FROM (SELECT l.c_goodsorder_id, COALESCE(sum(s.c_out_qty), 0) AS qty FROM t_goodsorder l
		LEFT JOIN t_goodsout s ON s.c_goodsorder_id = l.c_goodsorder_id GROUP BY l.c_goodsorder_id) d
	WHERE o.c_goodsorder_id = d.c_goodsorder_id AND o.c_deliver_qty <> d.qty;
	UPDATE t_docuorder h SET c_all_finish = f.finish
	FROM (SELECT c_docuorder_id, min(CASE WHEN c_deliver_qty >= c_order_qty THEN 1 ELSE 0 END) AS finish
		FROM t_goodsorder GROUP BY c_docuorder_id) f
	WHERE h.c_docuorder_id = f.c_docuorder_id AND h.c_all_finish <> f.finish;
$$;

-- stock is computed live (vw_batch_store, vw_goods_store): nothing to rebuild
CREATE OR REPLACE FUNCTION p_reset_goods_store() RETURNS void LANGUAGE sql AS $$ $$;

-- sqlAdjustNegativeBatch: moves the outgoing lines (t_goodsout) that took a batch below zero in a
-- department onto the goods' other batches with stock there (oldest first), splitting a line when
-- only part of it fits; the newest lines move first. Returns the number of lines changed.
CREATE OR REPLACE FUNCTION f_adjust_negative_batch() RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	n record;
	l record;
	t record;
	rest numeric;
	short numeric;
	q numeric;
	changed integer := 0;
BEGIN
	FOR n IN SELECT * FROM vw_batch_store WHERE c_store_qty < 0 LOOP
		FOR l IN SELECT * FROM t_goodsout WHERE c_goodsin_id = n.c_goodsin_id AND c_depart_id1 = n.c_depart_id
				AND c_out_qty > 0 ORDER BY c_goodsout_id DESC LOOP
			rest := l.c_out_qty;
			LOOP
				SELECT -c_store_qty INTO short FROM vw_batch_store WHERE c_goodsin_id = n.c_goodsin_id AND c_depart_id = n.c_depart_id;
				EXIT WHEN short <= 0 OR rest <= 0;
				SELECT c_goodsin_id, c_store_qty INTO t FROM vw_batch_store
				WHERE c_goods_id = n.c_goods_id AND c_depart_id = n.c_depart_id AND c_store_qty > 0
				ORDER BY c_in_time, c_goodsin_id LIMIT 1;
				EXIT WHEN NOT FOUND;
				q := least(rest, short, t.c_store_qty);
				IF q = rest THEN
					UPDATE t_goodsout SET c_goodsin_id = t.c_goodsin_id WHERE c_goodsout_id = l.c_goodsout_id;
				ELSE
					UPDATE t_goodsout SET c_out_qty = c_out_qty - q WHERE c_goodsout_id = l.c_goodsout_id;
					INSERT INTO t_goodsout (c_docuout_id, c_goodsin_id, c_goods_id1, c_goodsorder_id, c_out_qty,
						c_out_price_of_tax, c_sale_price, c_memo, c_shop_id1, c_depart_id1, c_source_id)
					VALUES (l.c_docuout_id, t.c_goodsin_id, l.c_goods_id1, l.c_goodsorder_id, q,
						l.c_out_price_of_tax, l.c_sale_price, l.c_memo, l.c_shop_id1, l.c_depart_id1, l.c_source_id);
				END IF;
				rest := rest - q;
				changed := changed + 1;
			END LOOP;
		END LOOP;
	END LOOP;
	RETURN changed;
END $$;
