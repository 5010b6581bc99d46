-- Procedures of the goods master data (Goods, NewGoods, GoodsOperate and the category pickers).
-- Goods the procedures add or change leave t_edit_log rows under the screens' labels.

-- the keys a new goods takes: the default (lowest) row of each lookup, 0 for an empty table
CREATE FUNCTION p_get_default_outkey_for_goods()
RETURNS TABLE (c_goodstype_id integer, c_goodstype_no varchar, c_goodstype_name varchar,
	c_goodstype1_id integer, c_goodstype1_no varchar, c_goodstype1_name varchar,
	c_goodstype2_id integer, c_goodstype3_id integer, c_goodsunit_id integer, c_goodsunit_name varchar,
	c_goodsarea_id integer, c_goodsarea_name varchar, c_goodsmark_id integer, c_goodsmark_name varchar,
	c_goodsclass_id integer)
LANGUAGE sql STABLE AS $$
	SELECT COALESCE(t.c_goodstype_id, 0), COALESCE(t.c_goodstype_no, ''), COALESCE(t.c_goodstype_name, ''),
		COALESCE(t1.c_goodstype1_id, 0), COALESCE(t1.c_goodstype1_no, ''), COALESCE(t1.c_goodstype1_name, ''),
		COALESCE((SELECT min(c_goodstype2_id) FROM t_goodstype2 WHERE c_goodstype1_id = t1.c_goodstype1_id), 0),
		COALESCE((SELECT min(c_goodstype3_id) FROM t_goodstype3), 0),
		COALESCE(u.c_goodsunit_id, 0), COALESCE(u.c_goodsunit_name, ''),
		COALESCE(a.c_goodsarea_id, 0), COALESCE(a.c_goodsarea_name, ''),
		COALESCE(m.c_goodsmark_id, 0), COALESCE(m.c_goodsmark_name, ''),
		COALESCE((SELECT min(c_goodsclass_id) FROM t_goodsclass), 0)
	FROM (SELECT 1) one
		LEFT JOIN t_goodstype t ON t.c_goodstype_id = (SELECT min(c_goodstype_id) FROM t_goodstype)
		LEFT JOIN t_goodstype1 t1 ON t1.c_goodstype1_id = (SELECT min(c_goodstype1_id) FROM t_goodstype1 x WHERE x.c_goodstype_id = t.c_goodstype_id)
		LEFT JOIN t_goodsunit u ON u.c_goodsunit_id = (SELECT min(c_goodsunit_id) FROM t_goodsunit)
		LEFT JOIN t_goodsarea a ON a.c_goodsarea_id = (SELECT min(c_goodsarea_id) FROM t_goodsarea)
		LEFT JOIN t_goodsmark m ON m.c_goodsmark_id = (SELECT min(c_goodsmark_id) FROM t_goodsmark)
$$;

-- "p_add_goods_from_lib <library id>": the library's goods as a new goods (its unit found or added
-- by name, the other keys the defaults), with its barcode and a row for every department
CREATE FUNCTION p_add_goods_from_lib(p_goodslib_id bigint)
RETURNS TABLE (goods_id integer, goods_name varchar)
LANGUAGE plpgsql AS $$
DECLARE
	lib t_goodslib;
	k record;
	unit integer;
BEGIN
	SELECT * INTO STRICT lib FROM t_goodslib WHERE c_goods_id = p_goodslib_id;
	SELECT * INTO k FROM p_get_default_outkey_for_goods();
	SELECT min(c_goodsunit_id) INTO unit FROM t_goodsunit WHERE c_goodsunit_name = lib.c_goodsunit_name;
	IF unit IS NULL AND lib.c_goodsunit_name <> '' THEN
		INSERT INTO t_goodsunit (c_goodsunit_name) VALUES (lib.c_goodsunit_name) RETURNING c_goodsunit_id INTO unit;
		INSERT INTO t_edit_log (c_type, c_table_name1, c_record_id) VALUES ('添加', '数量单位', unit);
	END IF;
	INSERT INTO t_goods (c_goods_name, c_barcode, c_goods_packspec, c_goodstype_id, c_goodstype1_id, c_goodstype2_id,
		c_goodstype3_id, c_goodsclass_id, c_goodsunit_id, c_goodsarea_id, c_goodsmark_id, c_retail_price, c_batch_price, c_in_price)
	VALUES (lib.c_goods_name, lib.c_barcode, lib.c_goods_packspec, k.c_goodstype_id, k.c_goodstype1_id, k.c_goodstype2_id,
		k.c_goodstype3_id, k.c_goodsclass_id, COALESCE(unit, k.c_goodsunit_id), k.c_goodsarea_id, k.c_goodsmark_id,
		lib.c_retail_price, lib.c_retail_price, lib.c_in_price)
	RETURNING c_goods_id INTO goods_id;
	INSERT INTO t_barcode (c_goods_id, c_barcode) VALUES (goods_id, lib.c_barcode);
	INSERT INTO t_departgoods (c_depart_id, c_goods_id) SELECT c_depart_id, goods_id FROM t_depart;
	INSERT INTO t_edit_log (c_type, c_table_name1, c_record_id) VALUES ('添加', '货品资料', goods_id);
	goods_name := lib.c_goods_name;
	RETURN NEXT;
END $$;

-- "p_select_goods_type 2": the sub-categories with their full names, in the pickers' order
CREATE FUNCTION p_select_goods_type(p_level integer)
RETURNS TABLE (c_goodstype1_id integer, c_goodstype_name_full text, c_goodstype_id integer, c_goodstype1_no varchar)
LANGUAGE sql STABLE AS $$
	SELECT c_goodstype1_id, c_goodstype_name_full, c_goodstype_id, c_goodstype1_no
	FROM vw_goodstype1 ORDER BY c_goodstype_id, c_goodstype1_no
$$;

-- after t_goods.c_barcode changed: the goods' main barcode row (its lowest) follows it
CREATE FUNCTION p_update_t_barcode_by_barcode_in_goods(p_goods_id bigint) RETURNS void
LANGUAGE plpgsql AS $$
DECLARE
	id integer;
	old text;
	code text := (SELECT c_barcode FROM t_goods WHERE c_goods_id = p_goods_id);
BEGIN
	SELECT c_barcode_id, c_barcode INTO id, old FROM t_barcode WHERE c_goods_id = p_goods_id ORDER BY c_barcode_id LIMIT 1;
	IF id IS NULL THEN
		INSERT INTO t_barcode (c_goods_id, c_barcode) VALUES (p_goods_id, code) RETURNING c_barcode_id INTO id;
		INSERT INTO t_edit_log (c_type, c_table_name1, c_record_id) VALUES ('添加', '一品多码', id);
	ELSIF old IS DISTINCT FROM code THEN
		UPDATE t_barcode SET c_barcode = code WHERE c_barcode_id = id;
		INSERT INTO t_edit_log (c_type, c_table_name1, c_record_id, c_column_name1, c_old_value, c_new_value)
		VALUES ('修改', '一品多码', id, 'c_barcode', old, code);
	END IF;
END $$;

-- "p_get_goods_rcd_exits shop,depart,goods" (0 = every shop / department): 1 where the goods has
-- lines of that kind; kinds the app has no tables for are 0. CheckDocuId: a stock check holding it.
CREATE FUNCTION p_get_goods_rcd_exits(p_shop_id bigint, p_depart_id bigint, p_goods_id bigint)
RETURNS TABLE (c_goods_id integer, "HasGoodsPlan" integer, "HasGoodsInRcd" integer, "HasGoodsBackRcd" integer,
	"HasGoodsExchRcd" integer, "HasGoodsProdInRcd" integer, "HasGoodsDrawRcd" integer, "HasGoodsLostRcd" integer,
	"HasGoodsOrderRcd" integer, "HasGoodsSaleRcd" integer, "HasTimeDiscRcd" integer, "HasGoodsCheckRcd" integer,
	"HasProducePlanRcd" integer, "HasAllotPlanRcd" integer, "CheckDocuId" integer, "HasCheckInputRcd" integer,
	"HasPackOutRcd" integer, "HasPackInRcd" integer)
LANGUAGE sql STABLE AS $$
	WITH out_types AS (
		SELECT DISTINCT d.c_docutype_id FROM t_goodsout l JOIN t_docuout d ON d.c_docuout_id = l.c_docuout_id
		WHERE l.c_goods_id1 = p_goods_id AND p_shop_id IN (0, l.c_shop_id1) AND p_depart_id IN (0, l.c_depart_id1)),
	checks AS (
		SELECT l.c_docucheck_id, l.c_goodscheck_id FROM t_goodscheck l JOIN t_docucheck d ON d.c_docucheck_id = l.c_docucheck_id
		WHERE l.c_goods_id = p_goods_id AND p_shop_id IN (0, d.c_shop_id) AND p_depart_id IN (0, d.c_depart_id))
	SELECT p_goods_id::integer,
		(EXISTS (SELECT 1 FROM t_goodsbuy WHERE c_goods_id = p_goods_id))::integer,
		(EXISTS (SELECT 1 FROM t_goodsin WHERE c_goods_id = p_goods_id
			AND p_shop_id IN (0, c_shop_id1) AND p_depart_id IN (0, c_depart_id1)))::integer,
		(EXISTS (SELECT 1 FROM t_goodsback WHERE c_goods_id1 = p_goods_id
			AND p_shop_id IN (0, c_shop_id1) AND p_depart_id IN (0, c_depart_id1)))::integer,
		(EXISTS (SELECT 1 FROM out_types WHERE c_docutype_id IN (21, 23)))::integer, 0,
		(EXISTS (SELECT 1 FROM out_types WHERE c_docutype_id = 5))::integer,
		(EXISTS (SELECT 1 FROM t_goodsdraw WHERE c_goods_id1 = p_goods_id
			AND p_shop_id IN (0, c_shop_id1) AND p_depart_id IN (0, c_depart_id1)))::integer,
		(EXISTS (SELECT 1 FROM t_goodsorder WHERE c_goods_id = p_goods_id))::integer,
		(EXISTS (SELECT 1 FROM out_types WHERE c_docutype_id IN (2, 4)))::integer, 0,
		(EXISTS (SELECT 1 FROM checks))::integer, 0, 0,
		COALESCE((SELECT max(c_docucheck_id) FROM checks), 0),
		(EXISTS (SELECT 1 FROM t_checkinput i JOIN checks c ON c.c_goodscheck_id = i.c_goodscheck_id))::integer, 0, 0
$$;
