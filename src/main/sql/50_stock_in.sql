-- Purchase-in, returns, opening stock: the procedures their screens call. Stock comes from the
-- batch model of 40_views.sql (vw_batch_store: each t_goodsin row a batch, per department). A shop
-- or department id of 0 filters nothing.

-- after a purchase-in / opening-stock document is sent: each of its goods takes the in price of
-- its last line there and the document's vendor (shown as the goods' last vendor)
CREATE FUNCTION p_update_goods_inprice_vendor_by_one_doucin(p_docuin_id bigint) RETURNS void
LANGUAGE sql AS $$
	UPDATE t_goods g SET c_in_price = l.c_in_price_of_tax, c_vendor_id = d.c_vendor_id
	FROM t_docuin d, (SELECT DISTINCT ON (c_goods_id) c_goods_id, c_in_price_of_tax FROM t_goodsin
		WHERE c_docuin_id = p_docuin_id ORDER BY c_goods_id, c_goodsin_id DESC) l
	WHERE d.c_docuin_id = p_docuin_id AND g.c_goods_id = l.c_goods_id
$$;

-- a goods' stock in a shop/department, always one row
CREATE FUNCTION p_get_goods_store_by_goodsid(p_shop_id bigint, p_depart_id bigint, p_goods_id bigint)
RETURNS TABLE (store_qty numeric) LANGUAGE sql STABLE AS $$
	SELECT COALESCE(sum(c_store_qty), 0) FROM vw_goods_store
	WHERE c_goods_id = p_goods_id AND p_shop_id IN (0, c_shop_id) AND p_depart_id IN (0, c_depart_id)
$$;

-- a goods' batches in a shop/department with their stock: only those with stock when
-- p_only_positive = 1; oldest first when p_oldest_first = 1, else newest first
CREATE FUNCTION p_get_batch_store_by_goodsid2(p_shop_id bigint, p_depart_id bigint, p_goods_id bigint,
	p_only_positive integer, p_oldest_first integer)
RETURNS TABLE (c_goodsin_id integer, c_time timestamp(0), c_vendor_name varchar, c_in_price_of_tax numeric, c_store_qty numeric)
LANGUAGE sql STABLE AS $$
	SELECT b.c_goodsin_id, b.c_in_time, b.c_vendor_name, b.c_in_price_of_tax, b.c_store_qty
	FROM vw_batch_store b
	WHERE b.c_goods_id = p_goods_id AND p_shop_id IN (0, b.c_shop_id) AND p_depart_id IN (0, b.c_depart_id)
		AND (p_only_positive <> 1 OR b.c_store_qty > 0)
	ORDER BY CASE WHEN p_oldest_first = 1 THEN 1 ELSE -1 END * extract(epoch FROM b.c_in_time),
		CASE WHEN p_oldest_first = 1 THEN 1 ELSE -1 END * b.c_goodsin_id
$$;

-- the batch to draw from when a line has none: batches with stock, oldest first
CREATE FUNCTION p_get_batch_store_by_goodsid(p_shop_id bigint, p_depart_id bigint, p_goods_id bigint)
RETURNS TABLE (c_goodsin_id integer, c_time timestamp(0), c_vendor_name varchar, c_in_price_of_tax numeric, c_store_qty numeric)
LANGUAGE sql STABLE AS $$
	SELECT * FROM p_get_batch_store_by_goodsid2(p_shop_id, p_depart_id, p_goods_id, 1, 1)
$$;

-- one batch's stock in a department, always one row
CREATE FUNCTION p_get_batch_store_for_goodsin_id(p_depart_id bigint, p_goodsin_id bigint)
RETURNS TABLE (batch_store_qty numeric) LANGUAGE sql STABLE AS $$
	SELECT COALESCE(sum(c_store_qty), 0) FROM vw_batch_store
	WHERE c_goodsin_id = p_goodsin_id AND p_depart_id IN (0, c_depart_id)
$$;
