-- The rows a new account set starts with. Ids come from the identity columns in insert order.
-- The lists hide their placeholder rows: the lowest duty, employees 1-2.

INSERT INTO t_usergroup (c_usergroup_name, c_show_in_price) VALUES ('系统管理员', 1);   -- group 1: all rights

INSERT INTO t_duty (c_duty_name) VALUES ('');
INSERT INTO t_depart (c_shop_id, c_depart_no, c_depart_name) VALUES (1, '01', '本部');

INSERT INTO t_emp (c_emp_no, c_emp_name, c_duty_id, c_password, c_usergroup_id, c_shop_id, c_depart_id)
VALUES ('01', '系统管理员', 1, '01', 1, 1, 1),
       ('', '', 1, '', NULL, 1, 1);                    -- id 2 reserved

INSERT INTO t_profile (c_profile_name, c_bit_value) VALUES ('enable_new_goods_on_mobile', 1);
INSERT INTO t_system_para DEFAULT VALUES;

-- The (module, sub-module) names the screens ask permissions for.
INSERT INTO t_submodule (c_module_name, c_submodule_name)
SELECT m, s FROM (VALUES
    ('基础资料', '货品资料'), ('基础资料', '商品资料'), ('基础资料', '货品分类设置'), ('基础资料', '数量单位'),
    ('基础资料', '货品产地'), ('基础资料', '货品品牌'),
    ('基础资料', '颜色'), ('基础资料', '货品库位'), ('基础资料', '职务'), ('基础资料', '费用类别'),
    ('基础资料', '牌价打印'), ('基础资料', '员工资料'), ('基础资料', '供应商资料'), ('基础资料', '客户资料'),
    ('基础资料', '部门'), ('基础资料', '客户价格表'),
    ('采购', '采购单'), ('采购', '采购入库单'), ('采购', '临时入库单'), ('采购', '退货单'),
    ('采购', '采购入库统计'), ('采购', '退货统计'),
    ('销售', '销售订单'), ('销售', '销售单'), ('销售', '销售统计'),
    ('调拨', '调拨单'), ('调拨', '调拨入库单'),
    ('领用', '领用单'), ('领用', '领用统计'),
    ('盘点', '期初库存单'), ('盘点', '期初库存统计'), ('盘点', '盘点单'), ('盘点', '盘点录入'), ('盘点', '盘点统计'),
    ('报损', '报损单'), ('报损', '报损统计'),
    ('库存统计', '库存统计'), ('库存统计', '进销存报表'), ('库存统计', '货品进出明细'),
    ('财务支持', '供应商结算'), ('财务支持', '客户结算'), ('财务支持', '供应商付款统计'),
    ('财务支持', '客户收款统计'), ('财务支持', '费用支出'), ('财务支持', '费用统计'), ('财务支持', '收支报表'),
    ('系统管理', '查看修改日志'), ('系统管理', '通知发布'), ('系统管理', '记事本'), ('系统管理', '更改密码'),
    ('系统管理', '站点管理')) AS v(m, s);

INSERT INTO t_subpopedom (c_usergroup_id, c_submodule_id, c_enable, c_edit, c_enable_approve,
                          c_enable_print, c_enable_export, c_in_price_visible)
SELECT 1, c_submodule_id, 1, 1, 1, 1, 1, 1 FROM t_submodule;
