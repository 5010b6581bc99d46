-- Edit-log filter choices and the price a price tag is sent with (notices and notes use the
-- tables and views of 01/03/10/40 as they are).

-- The table names the edit log holds (SetEditLogFilter's picker).
CREATE OR REPLACE FUNCTION p_select_table_name1_from_edit_log() RETURNS TABLE (c_table_name1 varchar)
LANGUAGE sql STABLE AS $$
	SELECT DISTINCT l.c_table_name1 FROM t_edit_log l WHERE l.c_table_name1 <> '' ORDER BY 1
$$;

-- The column names the edit log holds for one table name.
CREATE OR REPLACE FUNCTION p_select_column_name1_from_edit_log(p_table_name1 varchar) RETURNS TABLE (c_column_name1 varchar)
LANGUAGE sql STABLE AS $$
	SELECT DISTINCT l.c_column_name1 FROM t_edit_log l
	WHERE l.c_table_name1 = p_table_name1 AND l.c_column_name1 <> '' ORDER BY 1
$$;

-- A goods' price in a shop (its t_shopgoods price, else the goods' retail price) and its unit.
-- The schema keeps no special or member prices: they come back 0 with empty times.
CREATE OR REPLACE FUNCTION p_get_goods_price(p_shop_id bigint, p_depart_id bigint, p_goods_id bigint)
RETURNS TABLE (price numeric, disc_price numeric, disc_qty_limit numeric, disc_price_time_start varchar,
	disc_price_time_end varchar, member_price numeric, member_qty_limit numeric,
	member_price_time_start varchar, member_price_time_end varchar, unit_name varchar)
LANGUAGE sql STABLE AS $$
	SELECT COALESCE((SELECT s.c_retail_price FROM t_shopgoods s WHERE s.c_shop_id = p_shop_id
			AND s.c_goods_id = g.c_goods_id ORDER BY s.c_shopgoods_id DESC LIMIT 1), g.c_retail_price),
		0, 0, '', '', 0, 0, '', '', u.c_goodsunit_name
	FROM t_goods g LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = g.c_goodsunit_id
	WHERE g.c_goods_id = p_goods_id
$$;
