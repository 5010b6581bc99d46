-- Stock check (盘点单, t_docucheck/t_goodscheck/t_checkinput) and head-office purchase orders
-- (采购单, t_docubuy/t_goodsbuy). Stock is computed live from vw_batch_move (40_views.sql): an
-- effective check adds c_actual_qty - c_account_qty to each of its batches.

-- "p_reset_check_account_qty id": book stock of the check's batches in its department up to the end
-- of its day, without its own adjustment; batches with stock that the check lacks get a line.
CREATE FUNCTION p_reset_check_account_qty(p_docucheck_id bigint) RETURNS void LANGUAGE sql AS $$
	WITH b AS (SELECT m.c_goodsin_id, max(m.c_goods_id) AS c_goods_id, sum(m.c_qty) AS c_qty
		FROM vw_batch_move m JOIN t_docucheck d ON d.c_docucheck_id = p_docucheck_id
		WHERE m.c_depart_id = d.c_depart_id AND m.c_time < d.c_time::date + 1
			AND NOT (m.c_docutype_id = 13 AND m.c_docu_id = p_docucheck_id)
		GROUP BY m.c_goodsin_id),
	u AS (UPDATE t_goodscheck gc SET c_account_qty = COALESCE((SELECT b.c_qty FROM b WHERE b.c_goodsin_id = gc.c_goodsin_id), 0)
		WHERE gc.c_docucheck_id = p_docucheck_id)
	INSERT INTO t_goodscheck (c_docucheck_id, c_goodsin_id, c_goods_id, c_account_qty)
	SELECT p_docucheck_id, b.c_goodsin_id, b.c_goods_id, b.c_qty FROM b
	WHERE b.c_qty <> 0 AND NOT EXISTS (SELECT FROM t_goodscheck g
		WHERE g.c_docucheck_id = p_docucheck_id AND g.c_goodsin_id = b.c_goodsin_id)
	ORDER BY b.c_goods_id, b.c_goodsin_id;
$$;

-- "p_create_check_docu shop,depart,'date',user,0,0,0,'memo'": a check of every batch with stock in
-- the department (the three zeros, goods scopes, are always 0 = all goods): its id as docu_id.
CREATE FUNCTION p_create_check_docu(p_shop_id bigint, p_depart_id bigint, p_date timestamp, p_user_id bigint,
	p_scope1 bigint, p_scope2 bigint, p_scope3 bigint, p_memo varchar) RETURNS TABLE (docu_id integer)
LANGUAGE plpgsql AS $$
BEGIN
	INSERT INTO t_docucheck (c_shop_id, c_depart_id, c_time, c_user_id, c_memo)
	VALUES (p_shop_id, p_depart_id, p_date, p_user_id, p_memo) RETURNING c_docucheck_id INTO docu_id;
	PERFORM p_reset_check_account_qty(docu_id);
	RETURN NEXT;
END $$;

-- "p_delete_check_docu id": an open check with its lines and counts
CREATE FUNCTION p_delete_check_docu(p_docucheck_id bigint) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF EXISTS (SELECT FROM t_docucheck WHERE c_docucheck_id = p_docucheck_id AND (c_approve = 1 OR c_effective = 1)) THEN
		RAISE EXCEPTION '此单据已经审批或生效,不允许删除!';
	END IF;
	DELETE FROM t_checkinput WHERE c_docucheck_id = p_docucheck_id;
	DELETE FROM t_goodscheck WHERE c_docucheck_id = p_docucheck_id;
	DELETE FROM t_docucheck WHERE c_docucheck_id = p_docucheck_id;
END $$;

-- counted quantity = sum of the counts, for the checks still open (a trigger runs it after every
-- change of t_checkinput, which the screens re-read without calling it)
CREATE FUNCTION p_update_goodscheck_input_qty() RETURNS void LANGUAGE sql AS $$
	UPDATE t_goodscheck gc SET c_actual_qty = s.c_qty
	FROM (SELECT g.c_goodscheck_id, COALESCE(sum(ci.c_checkinput_qty), 0) AS c_qty
		FROM t_goodscheck g JOIN t_docucheck d ON d.c_docucheck_id = g.c_docucheck_id AND d.c_approve = 0
			LEFT JOIN t_checkinput ci ON ci.c_goodscheck_id = g.c_goodscheck_id
		GROUP BY g.c_goodscheck_id) s
	WHERE gc.c_goodscheck_id = s.c_goodscheck_id AND gc.c_actual_qty <> s.c_qty;
$$;

CREATE FUNCTION f_checkinput_changed() RETURNS trigger LANGUAGE plpgsql AS $$
BEGIN
	PERFORM p_update_goodscheck_input_qty();
	RETURN NULL;
END $$;
CREATE TRIGGER t_checkinput_qty AFTER INSERT OR UPDATE OR DELETE ON t_checkinput
	FOR EACH STATEMENT EXECUTE FUNCTION f_checkinput_changed();

-- stock is not cached (the views compute it), so there is nothing to rebuild
CREATE FUNCTION p_reset_goods_store_for_all() RETURNS void LANGUAGE sql AS '';

-- received quantity of each purchase-order line from the purchase-in lines of the documents that
-- receive the order (t_docuin.c_docubuy_id); an order is finished when every line is received
CREATE FUNCTION p_update_goods_buy_qty() RETURNS void LANGUAGE sql AS $$
	UPDATE t_goodsbuy l SET c_in_qty = s.c_qty
	FROM (SELECT b.c_goodsbuy_id, COALESCE(sum(gi.c_in_qty), 0) AS c_qty FROM t_goodsbuy b
		LEFT JOIN t_docuin d ON d.c_docubuy_id = b.c_docubuy_id
		LEFT JOIN t_goodsin gi ON gi.c_docuin_id = d.c_docuin_id AND gi.c_goods_id = b.c_goods_id
		GROUP BY b.c_goodsbuy_id) s
	WHERE l.c_goodsbuy_id = s.c_goodsbuy_id AND l.c_in_qty <> s.c_qty;
	UPDATE t_docubuy d SET c_finish = s.c_finish
	FROM (SELECT c_docubuy_id, min(CASE WHEN c_in_qty >= c_buy_qty THEN 1 ELSE 0 END) AS c_finish
		FROM t_goodsbuy GROUP BY c_docubuy_id) s
	WHERE d.c_docubuy_id = s.c_docubuy_id AND d.c_finish <> s.c_finish;
$$;
