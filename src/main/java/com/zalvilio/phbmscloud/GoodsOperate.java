/*
 * Shows one goods record, lets the user change its fields or delete it, and opens reports about
 * it. onCreate reads goods_id from the launching intent, loads the edit permission into
 * m_blCanEdit, wires each button to a listener and then loads the record. The record is loaded
 * through the static adapter owned by SelectGoodsActivity. Each edit listener starts an input or
 * selection screen with its own request code. onActivityResult turns the returned value into a SET
 * clause for t_goods and writes it with sqlUpdate keyed by mGoodsId. On success it reloads and
 * redisplays the record. Deletion first asks a procedure which related records exist and only then
 * removes rows from several tables in a fixed order.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * State is kept in plain instance fields. mGoodsId keys every query, update and delete.
 * m_blCanEdit is set once in onCreate and read by every edit listener at click time. The m_str
 * fields hold the text of the last loaded row, which showGoodsInfo displays and the edit listeners
 * pass on as old_text.
 */
public class GoodsOperate extends Activity {
    /**
     * Set only in onCreate from the goods_id extra, with 0 when the extra is missing, and never
     * changed afterwards. Every filter, update, delete and report launch uses it, so all of them
     * act on the same record for the life of the activity.
     */
    int mGoodsId = 0;
    /**
     * No shown code assigns this after its initializer, so the OK listener always returns 0 under
     * int_value.
     */
    int mIntValue = 0;

    //返回值定义
    private static final int REQUEST_CODE_GOODS_MODI_NAME = 1221;
    /**
     * Each request code must stay distinct from the others, because onActivityResult picks its
     * branch by comparing requestCode against these constants and nothing else.
     */
    private static final int REQUEST_CODE_GOODS_MODI_UNIT = 1222;
    private static final int REQUEST_CODE_GOODS_MODI_ORIGIN = 1223;
    private static final int REQUEST_CODE_GOODS_MODI_GOODS_TYPE = 1224;
    private static final int REQUEST_CODE_GOODS_MODI_BRAND = 1225;
    private static final int REQUEST_CODE_GOODS_MODI_COLOR = 1226;
    private static final int REQUEST_CODE_GOODS_MODI_POSI = 1227;
    private static final int REQUEST_CODE_GOODS_MODI_SALE_PRICE = 1228;
    private static final int REQUEST_CODE_GOODS_MODI_IN_PRICE = 1229;
    private static final int REQUEST_CODE_GOODS_MODI_VENDOR = 1230;
    private static final int REQUEST_CODE_GOODS_MODI_BARCODE = 1231;
    /**
     * Used for the DialogYesNo confirmation. The existence checks and deletions only run when that
     * dialog comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_GOODS_DELETE_GOODS = 1232;
    /**
     * Shared by every report screen and by the picture screen. onActivityResult has no branch for
     * this code, so coming back from any of those screens changes nothing here.
     */
    private static final int REQUEST_CODE_GOODS_LOOK_RECORD = 1233;

    /**
     * Every value, ids included, is held as the formatted text read from the adapter, not as a
     * number. getOneGoodsInfo overwrites these fields only when the query returns a row; otherwise
     * they keep their previous values.
     */
    String m_strGoodsId = "";
    String m_strStoreCount = "";
    String m_strGoodsName = "";
    String m_strUnit = "";
    /**
     * Starts as "0" while the other fields start as "", so before the first successful load this
     * is the only field that shows a number.
     */
    String m_strUnitId = "0";
    String m_strOrigin = "";
    String m_strOriginId = "";
    String m_strBrand = "";
    String m_strBrandId = "";
    String m_strGoodsTypeId = "";
    String m_strGoodsType1Id = "";
    /**
     * Filled only when the login allows viewing the in-price. Otherwise it keeps its initial "",
     * so the label shows nothing and the in-price dialog is never opened to read it.
     */
    String m_strInPrice = "";
    String m_strSalePrice = "";
    String m_strVendor = "";
    String m_strBarcode = "";
    String m_strGoodsType = "";
    String m_strGoodsType1 = "";
    String m_strColor = "";
    String m_strColorId = "";
    String m_strPosi = "";
    String m_strPosiId = "";
    /**
     * Stays false until getPopedom sets it. It also stays false when the permission query fails or
     * returns no rows, which leaves every edit and delete button showing the no-permission toast.
     */
    boolean m_blCanEdit = false;

    /**
     * Returns mIntValue under int_value with RESULT_OK and closes the screen. No database work
     * happens here.
     */
    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener(){
        public void onClick(View v)
        {
            Intent intent =new Intent();
            intent.putExtra("int_value", mIntValue);
            GoodsOperate.this.setResult(RESULT_OK, intent);
            GoodsOperate.this.finish();
        }
    };
    /**
     * Closes with RESULT_CANCELED and an intent with no extras. No database change is made.
     */
    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener(){
        public void onClick(View v)
        {
            Intent intent =new Intent();
            GoodsOperate.this.setResult(RESULT_CANCELED, intent);
            GoodsOperate.this.finish();
        }
    };
    /**
     * Bound to the image button btnGoBack1 in onCreate. It does the same thing as the cancel
     * listener: RESULT_CANCELED with an empty intent, then finish.
     */
    private View.OnClickListener onClickListener_OfGoBack1 = new View.OnClickListener(){
        public void onClick(View v)
        {
            Intent intent =new Intent();
            GoodsOperate.this.setResult(RESULT_CANCELED, intent);
            GoodsOperate.this.finish();
        }
    };

    /**
     * Opens the text input dialog and passes the current name as old_text. The new text comes back
     * under input_text in the REQUEST_CODE_GOODS_MODI_NAME branch of onActivityResult.
     */
    private View.OnClickListener onClickListener_OfModiName = new View.OnClickListener(){
        public void onClick(View v)
        {
            // m_blCanEdit is read at click time, not when the listener is built. Its value
            // therefore comes from getPopedom, which onCreate runs before wiring the buttons.
            if(!m_blCanEdit)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, DialogInputString.class);
                intent.putExtra("title", "修改品名");
                intent.putExtra("label", "品名:");
                intent.putExtra("old_text", m_strGoodsName);
                startActivityForResult(intent, REQUEST_CODE_GOODS_MODI_NAME);
            }
        }
    };
    /**
     * Opens DialogItemSelect over the table t_goodsunit. The picked row comes back as rcd_id,
     * taken from index_column, and only that id is written to t_goods; the returned name is not
     * stored.
     */
    private View.OnClickListener onClickListener_OfModiUnitName = new View.OnClickListener(){
        public void onClick(View v)
        {
            if(!m_blCanEdit)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, DialogItemSelect.class);
                intent.putExtra("title", "选择单位");
                // query_name is the name of the sub-table to list from, while query_name_for_new
                // is a separate name passed along with it. Both are plain strings handed to
                // DialogItemSelect.
                intent.putExtra("query_name", "单位名称子表");
                intent.putExtra("query_name_for_new", "数量单位");
                intent.putExtra("table_name", "t_goodsunit");
                intent.putExtra("index_column", "c_goodsunit_id");
                intent.putExtra("column_name", "单位名称");
                intent.putExtra("column_name_in_db", "c_goodsunit_name");
                // An empty filter with is_procedure false means the table is read without a WHERE
                // condition, sorted by the order_by column.
                intent.putExtra("filter", "");
                intent.putExtra("order_by", "c_goodsunit_name");
                intent.putExtra("is_procedure", false);
                startActivityForResult(intent, REQUEST_CODE_GOODS_MODI_UNIT);
            }
        }
    };
    /**
     * Same extras layout as the unit selector but over t_goodsarea. The returned rcd_id is written
     * into c_goodsarea_id.
     */
    private View.OnClickListener onClickListener_OfModiOrigin = new View.OnClickListener(){
        public void onClick(View v)
        {
            if(!m_blCanEdit)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, DialogItemSelect.class);
                intent.putExtra("title", "选择产地");
                intent.putExtra("query_name", "产地名称子表");
                intent.putExtra("query_name_for_new", "货品产地");
                intent.putExtra("table_name", "t_goodsarea");
                intent.putExtra("index_column", "c_goodsarea_id");
                intent.putExtra("column_name", "产地名称");
                intent.putExtra("column_name_in_db", "c_goodsarea_name");
                intent.putExtra("filter", "");
                intent.putExtra("order_by", "c_goodsarea_name");
                intent.putExtra("is_procedure", false);
                startActivityForResult(intent, REQUEST_CODE_GOODS_MODI_ORIGIN);
            }
        }
    };
    /**
     * Unlike the other selectors, this one lists vw_goodstype1 through a stored procedure call. It
     * passes an empty query_name_for_new, and the rcd_id it returns is a c_goodstype1_id. The
     * matching c_goodstype_id is looked up afterwards in onActivityResult.
     */
    private View.OnClickListener onClickListener_OfModiGoodsType = new View.OnClickListener(){
        public void onClick(View v)
        {
            if(!m_blCanEdit)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, DialogItemSelect.class);
                intent.putExtra("title", "选择分类");
                intent.putExtra("query_name", "货品次分类名称子表");
                intent.putExtra("query_name_for_new", "");
                intent.putExtra("table_name", "vw_goodstype1");
                intent.putExtra("index_column", "c_goodstype1_id");
                intent.putExtra("column_name", "分类名称");
                intent.putExtra("column_name_in_db", "c_goodstype_name_full");
                // Here the filter is a procedure call, not a WHERE clause. It is paired with
                // is_procedure set to true below.
                String strFilter = "p_select_goods_type 2";
                intent.putExtra("filter", strFilter);
                // Rows are sorted first by the parent type id and then by c_goodstype1_no, so
                // sub-types appear grouped under their parent type.
                intent.putExtra("order_by", "c_goodstype_id,c_goodstype1_no");
                intent.putExtra("is_procedure", true);
                startActivityForResult(intent, REQUEST_CODE_GOODS_MODI_GOODS_TYPE);
            }
        }
    };
    /**
     * Brand selector over t_goodsmark. The returned rcd_id is written into c_goodsmark_id.
     */
    private View.OnClickListener onClickListener_OfModiBrand = new View.OnClickListener(){
        public void onClick(View v)
        {
            if(!m_blCanEdit)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, DialogItemSelect.class);
                intent.putExtra("title", "选择品牌");
                intent.putExtra("query_name", "货品品牌子表");
                intent.putExtra("query_name_for_new", "货品品牌");
                intent.putExtra("table_name", "t_goodsmark");
                intent.putExtra("index_column", "c_goodsmark_id");
                intent.putExtra("column_name", "品牌名称");
                intent.putExtra("column_name_in_db", "c_goodsmark_name");
                intent.putExtra("filter", "");
                intent.putExtra("order_by", "c_goodsmark_name");
                intent.putExtra("is_procedure", false);
                startActivityForResult(intent, REQUEST_CODE_GOODS_MODI_BRAND);
            }
        }
    };
    /**
     * Color selector over t_color. The returned rcd_id is written into c_color_id.
     */
    private View.OnClickListener onClickListener_OfModiColor = new View.OnClickListener(){
        public void onClick(View v)
        {
            if(!m_blCanEdit)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, DialogItemSelect.class);
                intent.putExtra("title", "选择颜色");
                intent.putExtra("query_name", "颜色子表");
                intent.putExtra("query_name_for_new", "颜色");
                intent.putExtra("table_name", "t_color");
                intent.putExtra("index_column", "c_color_id");
                intent.putExtra("column_name", "颜色");
                intent.putExtra("column_name_in_db", "c_color_name");
                intent.putExtra("filter", "");
                intent.putExtra("order_by", "c_color_name");
                intent.putExtra("is_procedure", false);
                startActivityForResult(intent, REQUEST_CODE_GOODS_MODI_COLOR);
            }
        }
    };
    /**
     * Position selector over t_standposi. Unlike the other selectors it sorts by the id column
     * c_standposi_id, not by the name.
     */
    private View.OnClickListener onClickListener_OfModiPosi = new View.OnClickListener(){
        public void onClick(View v)
        {
            if(!m_blCanEdit)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, DialogItemSelect.class);
                intent.putExtra("title", "选择库位");
                intent.putExtra("query_name", "库位名称子表");
                intent.putExtra("query_name_for_new", "货品库位");
                intent.putExtra("table_name", "t_standposi");
                intent.putExtra("index_column", "c_standposi_id");
                intent.putExtra("column_name", "库位");
                intent.putExtra("column_name_in_db", "c_standposi_name");
                intent.putExtra("filter", "");
                intent.putExtra("order_by", "c_standposi_id");
                intent.putExtra("is_procedure", false);
                startActivityForResult(intent, REQUEST_CODE_GOODS_MODI_POSI);
            }
        }
    };
    /**
     * Opens the number input dialog with the current sale price as old_text. The returned
     * input_text is converted with StringToDouble and written into c_batch_price.
     */
    private View.OnClickListener onClickListener_OfModiSalePrice = new View.OnClickListener(){
        public void onClick(View v)
        {
            if(!m_blCanEdit)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, DialogInputNumber.class);
                intent.putExtra("title", "修改售价");
                intent.putExtra("label", "新售价:");
                intent.putExtra("old_text", m_strSalePrice);
                startActivityForResult(intent, REQUEST_CODE_GOODS_MODI_SALE_PRICE);
            }
        }
    };
    /**
     * Two permissions are checked in this order. The in-price permission comes first, so a user
     * who lacks both sees the in-price message, not the general one.
     */
    private View.OnClickListener onClickListener_OfModiInPrice = new View.OnClickListener(){
        public void onClick(View v)
        {
            // mShowInPrice also decides whether getOneGoodsInfo reads c_in_price at all, so this
            // check keeps the dialog from opening on an in-price the user was never shown.
            if(!MainActivity.m_dbAccess.m_loginInfo.mShowInPrice)
                Toast.makeText(GoodsOperate.this, "没有进价权限!", Toast.LENGTH_SHORT).show();
            else if(!m_blCanEdit)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, DialogInputNumber.class);
                intent.putExtra("title", "修改进价");
                intent.putExtra("label", "进价:");
                intent.putExtra("old_text", m_strInPrice);
                startActivityForResult(intent, REQUEST_CODE_GOODS_MODI_IN_PRICE);
            }
        }
    };
    /**
     * SelectVendor is started with no extras. The chosen id comes back under vendor_id, not
     * rcd_id.
     */
    private View.OnClickListener onClickListener_OfModiVendor = new View.OnClickListener(){
        public void onClick(View v)
        {
            if(!m_blCanEdit)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, SelectVendor.class);
                startActivityForResult(intent, REQUEST_CODE_GOODS_MODI_VENDOR);
            }
        }
    };
    /**
     * Uses the barcode input dialog with the current barcode as old_text. The result follows the
     * longest path in onActivityResult: update, then procedure, then reload, then duplicate check.
     */
    private View.OnClickListener onClickListener_OfModiBarcode = new View.OnClickListener(){
        public void onClick(View v)
        {
            if(!m_blCanEdit)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, DialogInputBarcode.class);
                intent.putExtra("title", "修改条码");
                intent.putExtra("label", "条码:");
                intent.putExtra("old_text", m_strBarcode);
                startActivityForResult(intent, REQUEST_CODE_GOODS_MODI_BARCODE);
            }
        }
    };

    /**
     * The listener only asks for confirmation and passes 0 as int_value. All existence checks and
     * deletions run later, in onActivityResult, once the dialog returns RESULT_OK.
     */
    private View.OnClickListener onClickListener_OfDelete = new View.OnClickListener(){
        public void onClick(View v)
        {
            if(!m_blCanEdit)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, DialogYesNo.class);
                intent.putExtra("message", "是否确定要删除该货品资料!");
                intent.putExtra("int_value", 0);
                startActivityForResult(intent, REQUEST_CODE_GOODS_DELETE_GOODS);
            }
        }
    };
    /**
     * Report buttons do not use m_blCanEdit. Each one asks MainActivity for the right to a module,
     * named by a string, at click time. The goods id goes out as the int extra goods_id.
     */
    private View.OnClickListener onClickListener_OfInout = new View.OnClickListener(){
        public void onClick(View v)
        {
            // The module name checked here is the same text as the report title passed below. For
            // several later buttons the checked module name and the title differ.
            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细");
            if(!blEnable)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, SimpleReport.class);
                intent.putExtra("title", "货品进出明细");
                intent.putExtra("goods_id", mGoodsId);
                startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
            }
        }
    };
    /**
     * The permission checked is the module 采购入库统计, while the report is opened under the title
     * 查看进货记录.
     */
    private View.OnClickListener onClickListener_OfInRcd = new View.OnClickListener(){
        public void onClick(View v)
        {
            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计");
            if(!blEnable)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, SimpleReport.class);
                intent.putExtra("title", "查看进货记录");
                intent.putExtra("goods_id", mGoodsId);
                startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
            }
        }
    };
    /**
     * The permission checked is 退货统计; the report title is 查看退货记录.
     */
    private View.OnClickListener onClickListener_OfBackRcd = new View.OnClickListener(){
        public void onClick(View v)
        {
            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计");
            if(!blEnable)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, SimpleReport.class);
                intent.putExtra("title", "查看退货记录");
                intent.putExtra("goods_id", mGoodsId);
                startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
            }
        }
    };
    /**
     * The permission checked is 销售统计; the report title is 查看销售记录.
     */
    private View.OnClickListener onClickListener_OfSaleRcd = new View.OnClickListener(){
        public void onClick(View v)
        {
            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计");
            if(!blEnable)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, SimpleReport.class);
                intent.putExtra("title", "查看销售记录");
                intent.putExtra("goods_id", mGoodsId);
                startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
            }
        }
    };
    /**
     * The permission checked is 领用统计; the report title is 查看领用记录.
     */
    private View.OnClickListener onClickListener_OfDrawRcd = new View.OnClickListener(){
        public void onClick(View v)
        {
            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计");
            if(!blEnable)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, SimpleReport.class);
                intent.putExtra("title", "查看领用记录");
                intent.putExtra("goods_id", mGoodsId);
                startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
            }
        }
    };
    /**
     * The permission checked is 盘点统计; the report title is 查看盘点记录.
     */
    private View.OnClickListener onClickListener_OfCheckRcd = new View.OnClickListener(){
        public void onClick(View v)
        {
            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("盘点统计");
            if(!blEnable)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, SimpleReport.class);
                intent.putExtra("title", "查看盘点记录");
                intent.putExtra("goods_id", mGoodsId);
                startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
            }
        }
    };
    /**
     * The permission checked is 报损统计; the report title is 查看报损记录.
     */
    private View.OnClickListener onClickListener_OfLostRcd = new View.OnClickListener(){
        public void onClick(View v)
        {
            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计");
            if(!blEnable)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, SimpleReport.class);
                intent.putExtra("title", "查看报损记录");
                intent.putExtra("goods_id", mGoodsId);
                startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
            }
        }
    };
    /**
     * The permission checked is 期初库存统计; the report title is 查看期初库存.
     */
    private View.OnClickListener onClickListener_OfInitQty = new View.OnClickListener(){
        public void onClick(View v)
        {
            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计");
            if(!blEnable)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, SimpleReport.class);
                intent.putExtra("title", "查看期初库存");
                intent.putExtra("goods_id", mGoodsId);
                startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
            }
        }
    };
    /**
     * The module name and the report title are the same string here, 客户价格表.
     */
    private View.OnClickListener onClickListener_OfClientPrice = new View.OnClickListener(){
        public void onClick(View v)
        {
            boolean blEnable = MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表");
            if(!blEnable)
                Toast.makeText(GoodsOperate.this, "没有权限!", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(GoodsOperate.this, SimpleReport.class);
                intent.putExtra("title", "客户价格表");
                intent.putExtra("goods_id", mGoodsId);
                startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
            }
        }
    };
    /**
     * Opens the department stock report with no permission check, unlike the other report buttons.
     */
    private View.OnClickListener onClickListener_OfDepartStore = new View.OnClickListener(){
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(GoodsOperate.this, SimpleReport.class);
            intent.putExtra("title", "查看部门库存");
            intent.putExtra("goods_id", mGoodsId);
            startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
        }
    };

    /**
     * Opens GoodsPicture for this goods id. It reuses the report request code, so returning does
     * nothing here.
     */
    private View.OnClickListener onClickListener_OfPicture = new View.OnClickListener(){
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(GoodsOperate.this, GoodsPicture.class);
            intent.putExtra("title", "查看部门库存");
            intent.putExtra("goods_id", mGoodsId);
            startActivityForResult(intent, REQUEST_CODE_GOODS_LOOK_RECORD);
        }
    };

    /**
     * Bound to btnGoBack. It closes with RESULT_CANCELED and no extras, like the image back
     * button.
     */
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener(){
        public void onClick(View v)
        {
            Intent intent =new Intent();
            GoodsOperate.this.setResult(RESULT_CANCELED, intent);
            GoodsOperate.this.finish();
        }
    };

    /**
     * Reads the goods id, settles the edit permission, attaches the listeners and then loads the
     * record. The load comes last, because showGoodsInfo needs the content view set and
     * queryGoodsInfo needs mGoodsId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.goods_operate);
        Intent intent = getIntent();
        // With no goods_id extra the id is 0. The load then runs with filter c_goods_id =0 and, if
        // no row matches, shows the not-found toast.
        mGoodsId = intent.getIntExtra("goods_id", 0);

        // Runs a database query on the calling thread when the user group is not 1. The edit
        // listeners read its result later, at click time.
        getPopedom();

        ImageButton ibGoBack1 = (ImageButton) findViewById(R.id.btnGoBack1);
        ibGoBack1.setOnClickListener(onClickListener_OfGoBack1);

        Button btnModiName = (Button)findViewById(R.id.btnModiName);
        btnModiName.setOnClickListener(onClickListener_OfModiName);
        Button btnModiUnitName = (Button)findViewById(R.id.btnModiUnitName);
        btnModiUnitName.setOnClickListener(onClickListener_OfModiUnitName);
        Button btnModiOrigin = (Button)findViewById(R.id.btnModiOrigin);
        btnModiOrigin.setOnClickListener(onClickListener_OfModiOrigin);
        Button btnModiGoodsType = (Button)findViewById(R.id.btnModiGoodsType);
        btnModiGoodsType.setOnClickListener(onClickListener_OfModiGoodsType);
        Button btnModiBrand = (Button)findViewById(R.id.btnModiBrand);
        btnModiBrand.setOnClickListener(onClickListener_OfModiBrand);
        Button btnModiColor = (Button)findViewById(R.id.btnModiColor);
        btnModiColor.setOnClickListener(onClickListener_OfModiColor);
        Button btnModiPosi = (Button)findViewById(R.id.btnModiPosi);
        btnModiPosi.setOnClickListener(onClickListener_OfModiPosi);
        Button btnModiSalePrice = (Button)findViewById(R.id.btnModiSalePrice);
        btnModiSalePrice.setOnClickListener(onClickListener_OfModiSalePrice);
        Button btnModiInPrice = (Button)findViewById(R.id.btnModiInPrice);
        btnModiInPrice.setOnClickListener(onClickListener_OfModiInPrice);
        Button btnModiVendor = (Button)findViewById(R.id.btnModiVendor);
        btnModiVendor.setOnClickListener(onClickListener_OfModiVendor);
        Button btnModiBarcode = (Button)findViewById(R.id.btnModiBarcode);
        btnModiBarcode.setOnClickListener(onClickListener_OfModiBarcode);

        Button btnDelete = (Button)findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(onClickListener_OfDelete);

        Button btnInout = (Button)findViewById(R.id.btnInout);
        btnInout.setOnClickListener(onClickListener_OfInout);
        Button btnInRcd = (Button)findViewById(R.id.btnInRcd);
        btnInRcd.setOnClickListener(onClickListener_OfInRcd);
        Button btnBackRcd = (Button)findViewById(R.id.btnBackRcd);
        btnBackRcd.setOnClickListener(onClickListener_OfBackRcd);
        Button btnSaleRcd = (Button)findViewById(R.id.btnSaleRcd);
        btnSaleRcd.setOnClickListener(onClickListener_OfSaleRcd);
        Button btnDrawRcd = (Button)findViewById(R.id.btnDrawRcd);
        btnDrawRcd.setOnClickListener(onClickListener_OfDrawRcd);
        Button btnCheckRcd = (Button)findViewById(R.id.btnCheckRcd);
        btnCheckRcd.setOnClickListener(onClickListener_OfCheckRcd);
        Button btnLostRcd = (Button)findViewById(R.id.btnLostRcd);
        btnLostRcd.setOnClickListener(onClickListener_OfLostRcd);
        Button btnInitQty = (Button)findViewById(R.id.btnInitQty);
        btnInitQty.setOnClickListener(onClickListener_OfInitQty);
        Button btnClientPrice = (Button)findViewById(R.id.btnClientPrice);
        btnClientPrice.setOnClickListener(onClickListener_OfClientPrice);
        Button btnDepartStore = (Button)findViewById(R.id.btnDepartStore);
        btnDepartStore.setOnClickListener(onClickListener_OfDepartStore);

        Button btnPicture = (Button)findViewById(R.id.btnPicture);
        btnPicture.setOnClickListener(onClickListener_OfPicture);

        Button btnGoBack = (Button)findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);

        // The first load goes through the same path as the reloads after each edit, so the first
        // display and every later refresh use the same code.
        queryGoodsInfo();
    }

    //转义SQL字符串中的单引号
    static String escapeSql(String str) {
        // Doubles each single quote so the text can sit inside a quoted SQL literal. For example,
        // O'Brien becomes O''Brien and the clause becomes c_goods_name = 'O''Brien'. A null
        // argument is returned unchanged as null.
        return str == null ? null : str.replace("'", "''");
    }
	
	/**
	 * Picks a branch by request code and acts only on RESULT_OK, so a cancelled dialog changes
	 * nothing. Every edit branch writes one SET clause through sqlUpdate for the row whose
	 * c_goods_id equals mGoodsId. It treats any return value other than 1 as a failure and shows
	 * mErrMsg from the login info; on 1 it reloads the record.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_GOODS_MODI_NAME && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String strNewName = bundle.getString("input_text");
            // The comparison is exact and case-sensitive against the last loaded name. An
            // unchanged name skips the database round trip entirely.
            if (strNewName.equals(m_strGoodsName))
                Toast.makeText(this, "品名没修改!", Toast.LENGTH_SHORT).show();
            else {
                // For the name Tea the clause is c_goods_name = 'Tea'. Quotes inside the name are
                // doubled first by escapeSql.
                String strValues = String.format("c_goods_name = '%s'", escapeSql(strNewName));
                // The arguments are the login info, a module label, the table, the key column, the
                // SET clause and the key value. Only 1 counts as success.
                int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", "c_goods_id", strValues, mGoodsId);
                if (iRet != 1)
                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                else
                    queryGoodsInfo();
            }
        }
        else if(requestCode == REQUEST_CODE_GOODS_MODI_UNIT && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // The selected row id, taken from the index_column passed to DialogItemSelect. An int
            // is written straight into the clause without quotes.
            int iRcdId = bundle.getInt("rcd_id");
            String strRcdName = bundle.getString("name_value");

            // For a picked unit with rcd_id 7 the clause is c_goodsunit_id = 7.
            String strValues = String.format("c_goodsunit_id = %d", iRcdId);
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", "c_goods_id", strValues, mGoodsId);
            if (iRet != 1)
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            else
                queryGoodsInfo();
        }
        else if(requestCode == REQUEST_CODE_GOODS_MODI_ORIGIN && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            int iRcdId = bundle.getInt("rcd_id");
            String strRcdName = bundle.getString("name_value");

            // For rcd_id 12 the clause is c_goodsarea_id = 12.
            String strValues = String.format("c_goodsarea_id = %d", iRcdId);
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", "c_goods_id", strValues, mGoodsId);
            if (iRet != 1)
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            else
                queryGoodsInfo();
        }
        else if(requestCode == REQUEST_CODE_GOODS_MODI_GOODS_TYPE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            int iGoodsType1Id = bundle.getInt("rcd_id");
            String strRcdName = bundle.getString("name_value");

            // The selector returns only the sub-type id, so the parent type is read from
            // t_goodstype1. If that lookup fails or finds no row, getGoodsTypeId returns 0 and 0
            // is written as c_goodstype_id.
            int iGoodsTypeId = getGoodsTypeId(iGoodsType1Id);

            // Both type columns are set in one update. For sub-type 15 under type 3 the clause is
            // c_goodstype_id = 3, c_goodstype1_id = 15.
            String strValues = String.format("c_goodstype_id = %d, c_goodstype1_id = %d", iGoodsTypeId , iGoodsType1Id);
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", "c_goods_id", strValues, mGoodsId);
            if (iRet != 1)
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            else
                queryGoodsInfo();
        }
        else if(requestCode == REQUEST_CODE_GOODS_MODI_BRAND && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            int iRcdId = bundle.getInt("rcd_id");
            String strRcdName = bundle.getString("name_value");

            // For rcd_id 4 the clause is c_goodsmark_id = 4.
            String strValues = String.format("c_goodsmark_id = %d", iRcdId);
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", "c_goods_id", strValues, mGoodsId);
            if (iRet != 1)
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            else
                queryGoodsInfo();
        }
        else if(requestCode == REQUEST_CODE_GOODS_MODI_COLOR && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            int iRcdId = bundle.getInt("rcd_id");
            String strRcdName = bundle.getString("name_value");

            // For rcd_id 2 the clause is c_color_id = 2.
            String strValues = String.format("c_color_id = %d", iRcdId);
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", "c_goods_id", strValues, mGoodsId);
            if (iRet != 1)
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            else
                queryGoodsInfo();
        }
        else if(requestCode == REQUEST_CODE_GOODS_MODI_POSI && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            int iRcdId = bundle.getInt("rcd_id");
            String strRcdName = bundle.getString("name_value");

            // For rcd_id 9 the clause is c_standposi_id = 9.
            String strValues = String.format("c_standposi_id = %d", iRcdId);
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", "c_goods_id", strValues, mGoodsId);
            if (iRet != 1)
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            else
                queryGoodsInfo();
        }
        else if(requestCode == REQUEST_CODE_GOODS_MODI_SALE_PRICE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String strNewPrice = bundle.getString("input_text");

            // Locale.US keeps the decimal separator a dot whatever the device language. Assuming
            // StringToDouble reads 12.3 as 12.3, the clause becomes c_batch_price = 12.30000, with
            // five decimals from %.5f.
            String strValues = String.format(Locale.US, "c_batch_price = %.5f", MainActivity.StringToDouble(strNewPrice));
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", "c_goods_id", strValues, mGoodsId);
            if (iRet != 1)
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            else
                queryGoodsInfo();
        }
        else if(requestCode == REQUEST_CODE_GOODS_MODI_IN_PRICE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String strNewInPrice = bundle.getString("input_text");

            // Formatted the same way as the sale price. An input of 8 gives c_in_price = 8.00000.
            String strValues = String.format(Locale.US, "c_in_price = %.5f", MainActivity.StringToDouble(strNewInPrice));
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", "c_goods_id", strValues, mGoodsId);
            if (iRet != 1)
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            else
                queryGoodsInfo();
        }
        else if(requestCode == REQUEST_CODE_GOODS_MODI_VENDOR && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // The vendor screen returns its id under vendor_id, and that id is written into
            // c_vendor_id.
            int iVendorId = bundle.getInt("vendor_id");

            String strValues = String.format("c_vendor_id = %d", iVendorId);
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", "c_goods_id", strValues, mGoodsId);
            if (iRet != 1)
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            else
                queryGoodsInfo();
        }
        else if(requestCode == REQUEST_CODE_GOODS_MODI_BARCODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String strNewBarcode = bundle.getString("input_text");

            // The barcode is quoted and escaped like the name. A code of 690123 gives c_barcode =
            // '690123'.
            String strValues = String.format("c_barcode = '%s'", escapeSql(strNewBarcode));
            int iRet = MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", "c_goods_id", strValues, mGoodsId);
            if (iRet != 1)
                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            else {
                // Runs only after the t_goods update returned 1, passing this goods id to the
                // procedure, for example p_update_t_barcode_by_barcode_in_goods 42.
                String strSQLProcedure = String.format("p_update_t_barcode_by_barcode_in_goods %d", mGoodsId);
                int iRetProc = MainActivity.m_mainActivity.sqlExecProcedure(MainActivity.m_dbAccess.m_loginInfo, strSQLProcedure);
                if (iRetProc != 1)
                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();

                // The reload and the duplicate check run whether the procedure succeeded or not. A
                // procedure failure only adds a toast.
                queryGoodsInfo();
                // Runs after the update, so the query counts this goods as well.
                // checkRepeatBarcoder warns only when more than one row has the code.
                checkRepeatBarcoder(strNewBarcode);
            }
        }
        else if(requestCode == REQUEST_CODE_GOODS_DELETE_GOODS && resultCode == RESULT_OK) {
            // The names in this list are the column names read back from the procedure result
            // below. Each one is declared with width 0.
            ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
            columnPropertyArr.add(new ColumnProperty("HasGoodsPlan", "HasGoodsPlan", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasGoodsInRcd", "HasGoodsInRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasGoodsBackRcd", "HasGoodsBackRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasGoodsExchRcd", "HasGoodsExchRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasGoodsProdInRcd", "HasGoodsProdInRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasGoodsDrawRcd", "HasGoodsDrawRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasGoodsLostRcd", "HasGoodsLostRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasGoodsOrderRcd", "HasGoodsOrderRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasGoodsSaleRcd", "HasGoodsSaleRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasTimeDiscRcd", "HasTimeDiscRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasGoodsCheckRcd", "HasGoodsCheckRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasProducePlanRcd", "HasProducePlanRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasAllotPlanRcd", "HasAllotPlanRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("CheckDocuId", "CheckDocuId", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasCheckInputRcd", "HasCheckInputRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasPackOutRcd", "HasPackOutRcd", 0, Gravity.CENTER, 4));
            columnPropertyArr.add(new ColumnProperty("HasPackInRcd", "HasPackInRcd", 0, Gravity.CENTER, 4));

            // The existence check is a procedure call used as the filter. For goods 42 it reads
            // p_get_goods_rcd_exits 0,0,42.
            String strFilter = String.format("p_get_goods_rcd_exits 0,0,%d", mGoodsId);
            DbAccessAdapter adapter = new DbAccessAdapter(this);
            adapter.setProperties("", "", "", "c_goods_id", strFilter, "", columnPropertyArr, 0, false, true);
            // If the check query fails, nothing is deleted and the adapter's own error text is
            // shown.
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
            if (iRet != 1)
                Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            else {
                // Only row 0 is read. Each flag must read exactly 0 to pass, and the first
                // non-zero flag, in the order checked below, blocks deletion with its own message.
                // A flag read as 0.00 or as an empty string also blocks, because the comparison is
                // textual.
                String str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasGoodsPlan");
                if (!str1.equals("0"))
                    Toast.makeText(this, "有采购计划，不能删除", Toast.LENGTH_SHORT).show();
                else {
                    str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasGoodsInRcd");
                    if (!str1.equals("0"))
                        Toast.makeText(this, "有采购入库，不能删除", Toast.LENGTH_SHORT).show();
                    else {
                        str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasGoodsBackRcd");
                        if (!str1.equals("0"))
                            Toast.makeText(this, "有退货记录，不能删除", Toast.LENGTH_SHORT).show();
                        else {
                            str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasGoodsExchRcd");
                            if (!str1.equals("0"))
                                Toast.makeText(this, "有调拨记录，不能删除", Toast.LENGTH_SHORT).show();
                            else {
                                str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasGoodsDrawRcd");
                                if (!str1.equals("0"))
                                    Toast.makeText(this, "有领用记录，不能删除", Toast.LENGTH_SHORT).show();
                                else {
                                    str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasGoodsProdInRcd");
                                    if (!str1.equals("0"))
                                        Toast.makeText(this, "有成品入库记录，不能删除", Toast.LENGTH_SHORT).show();
                                    else {
                                        str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasGoodsLostRcd");
                                        if (!str1.equals("0"))
                                            Toast.makeText(this, "有报损记录，不能删除", Toast.LENGTH_SHORT).show();
                                        else {
                                            str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasGoodsOrderRcd");
                                            if (!str1.equals("0"))
                                                Toast.makeText(this, "有销售订货，不能删除", Toast.LENGTH_SHORT).show();
                                            else {
                                                str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasGoodsSaleRcd");
                                                if (!str1.equals("0"))
                                                    Toast.makeText(this, "有销售记录，不能删除", Toast.LENGTH_SHORT).show();
                                                else {
                                                    str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasTimeDiscRcd");
                                                    if (!str1.equals("0"))
                                                        Toast.makeText(this, "有特价记录，不能删除", Toast.LENGTH_SHORT).show();
                                                    else {
                                                        str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasGoodsCheckRcd");
                                                        if (!str1.equals("0"))
                                                            Toast.makeText(this, "有盘点记录，不能删除", Toast.LENGTH_SHORT).show();
                                                        else {
                                                            str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasProducePlanRcd");
                                                            if (!str1.equals("0"))
                                                                Toast.makeText(this, "有生产计划，不能删除", Toast.LENGTH_SHORT).show();
                                                            else {
                                                                str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasAllotPlanRcd");
                                                                if (!str1.equals("0"))
                                                                    Toast.makeText(this, "有调拨计划，不能删除", Toast.LENGTH_SHORT).show();
                                                                else {
                                                                    str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasPackOutRcd");
                                                                    if (!str1.equals("0"))
                                                                        Toast.makeText(this, "有包装出库记录，不能删除", Toast.LENGTH_SHORT).show();
                                                                    else {
                                                                        str1 = adapter.getFormatedItemTextByColumnNameInDb(0, "HasPackInRcd");
                                                                        if (!str1.equals("0"))
                                                                            Toast.makeText(this, "有包装 入库记录，不能删除", Toast.LENGTH_SHORT).show();
                                                                        else {
                                                                            // All flags passed. Deletion runs one table at a
                                                                            // time, and each step starts only if the one before
                                                                            // returned 1. A failure stops the chain and shows
                                                                            // mErrMsg; this method issues nothing to restore
                                                                            // rows removed by earlier steps.
                                                                            Toast.makeText(this, "正在删除货品资料，请稍候。。。", Toast.LENGTH_SHORT).show();
                                                                            // Rows in t_goods_print go first, then t_shopgoods,
                                                                            // t_departgoods, t_adjprice and t_barcode. The
                                                                            // t_goods row itself is removed last.
                                                                            int iRetDel = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "打印货品标价牌", "t_goods_print", "c_goods_id", mGoodsId);
                                                                            if (iRetDel != 1)
                                                                                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                                                                            else {
                                                                                // Passed an empty module label, unlike the first and
                                                                                // last deletes. As with every step, any return other
                                                                                // than 1 stops the chain.
                                                                                iRetDel = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "", "t_shopgoods", "c_goods_id", mGoodsId);
                                                                                if (iRetDel != 1)
                                                                                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                                                                                else {
                                                                                    iRetDel = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "", "t_departgoods", "c_goods_id", mGoodsId);
                                                                                    if (iRetDel != 1)
                                                                                        Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                                                                                    else {
                                                                                        iRetDel = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "", "t_adjprice", "c_goods_id", mGoodsId);
                                                                                        if (iRetDel != 1)
                                                                                            Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                                                                                        else {
                                                                                            // Removes the rows that t_barcode holds for this
                                                                                            // goods id, the table the barcode procedure also
                                                                                            // maintains.
                                                                                            iRetDel = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "一品多码", "t_barcode", "c_goods_id", mGoodsId);
                                                                                            if (iRetDel != 1)
                                                                                                Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                                                                                            else {
                                                                                                // Only this final delete removes the goods row. If
                                                                                                // it fails, the related rows deleted above are
                                                                                                // already gone while the goods remains.
                                                                                                iRetDel = MainActivity.m_mainActivity.sqlDelete(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", "c_goods_id", mGoodsId);
                                                                                                if (iRetDel != 1)
                                                                                                    Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                                                                                                else {
                                                                                                    // Closes with the custom result code 1214 instead of
                                                                                                    // RESULT_OK (-1) or RESULT_CANCELED (0), so the
                                                                                                    // launching screen can tell a deletion apart from an
                                                                                                    // ordinary close.
                                                                                                    Intent intent = new Intent();
                                                                                                    setResult(1214, intent);
                                                                                                    finish();
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //查询货品资料
    void queryGoodsInfo() {
        // For goods 42 the filter is c_goods_id =42, an unquoted numeric comparison.
        String strFilter = "c_goods_id =" + Integer.toString(mGoodsId);
        // Reuses the static adapter and column list from SelectGoodsActivity rather than building
        // its own. After this call that shared adapter is set up for this one goods record, and
        // any screen that reads it sees this configuration.
        SelectGoodsActivity.m_adapterForListView.setProperties("货品资料", "vw_goods1", "t_goods", "c_goods_id", strFilter, "", SelectGoodsActivity.m_columnPropertyArr, 0, false, false);
        // A failed query leaves the fields and labels as they were and shows the adapter's error.
        // getOneGoodsInfo runs only on a return of 1.
        if (MainActivity.m_dbAccess.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView) != 1)
            Toast.makeText(GoodsOperate.this, SelectGoodsActivity.m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT).show();
        else
            getOneGoodsInfo(0);
    }

    //得到一条货品的信息
    void getOneGoodsInfo(int iSel) {
        // Guards against an empty result, for example when the goods was deleted elsewhere. In
        // that case the fields keep their last values and only a toast is shown.
        if (SelectGoodsActivity.m_adapterForListView.getCount() > iSel) {
            m_strGoodsId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
            m_strStoreCount = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_store_count");
            m_strGoodsName = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_name");
            m_strUnit = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodsunit_name");
            m_strUnitId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodsunit_id");
            m_strOrigin = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodsarea_name");
            m_strOriginId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodsarea_id");
            m_strGoodsType = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodstype");
            m_strGoodsType1 = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodstype1");
            m_strGoodsTypeId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodstype_id");
            m_strGoodsType1Id = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodstype1_id");
            m_strBrand = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodsmark_name");
            m_strBrandId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_goodsmark_id");
            m_strColor = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_color_name");
            m_strColorId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_color_id");
            m_strPosi = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_standposi_name");
            m_strPosiId = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_standposi_id");
            // Without in-price permission c_in_price is never read, so m_strInPrice keeps whatever
            // it held before, which is "" when no earlier load filled it.
            if (MainActivity.m_dbAccess.m_loginInfo.mShowInPrice)
                m_strInPrice = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_in_price");
            m_strSalePrice = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_batch_price");
            m_strVendor = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_last_vendor");
            m_strBarcode = SelectGoodsActivity.m_adapterForListView.getFormatedItemTextByColumnNameInDb(iSel, "c_barcode");
        } else {
            Toast.makeText(this, "货品资料已经不存在!", Toast.LENGTH_SHORT).show();
        }
        // Called in both branches, so the labels are redrawn even when no row was found. They then
        // show the previous values.
        showGoodsInfo();
    }

    /**
     * Looks each TextView up by id on every call and rewrites its label from the m_str fields.
     * Nothing is cached between calls.
     */
    void showGoodsInfo() {
        TextView txtGoodsId = (TextView) findViewById(R.id.txtGoodsId);
        txtGoodsId.setText("资料ID: " + m_strGoodsId);
        TextView txtGoodsStore = (TextView) findViewById(R.id.txtGoodsStore);
        txtGoodsStore.setText("库存: " + m_strStoreCount);

        TextView txtGoodsName = (TextView) findViewById(R.id.txtGoodsName);
        txtGoodsName.setText("品    名: " + m_strGoodsName);
        TextView txtUnitName = (TextView) findViewById(R.id.txtUnitName);
        txtUnitName.setText("单    位: " + m_strUnit);
        TextView txtOrigin = (TextView) findViewById(R.id.txtOrigin);
        txtOrigin.setText("产地: " + m_strOrigin);
        TextView txtGoodsType = (TextView) findViewById(R.id.txtGoodsType);
        // Shows the parent type and the sub-type side by side, separated by two spaces.
        txtGoodsType.setText("分    类: " + m_strGoodsType + "  " + m_strGoodsType1);
        TextView txtBrand = (TextView) findViewById(R.id.txtBrand);
        txtBrand.setText("品   牌: " + m_strBrand);

        TextView txtInPrice = (TextView) findViewById(R.id.txtInPrice);
        // Shown even without in-price permission; the value part is then empty or left from an
        // earlier load.
        txtInPrice.setText("进价: " + m_strInPrice);
        TextView txtBatchPrice = (TextView) findViewById(R.id.txtBatchPrice);
        txtBatchPrice.setText("售    价: " + m_strSalePrice);

        TextView txtVendor = (TextView) findViewById(R.id.txtVendor);
        txtVendor.setText("供应商: " + m_strVendor);
        TextView txtBarcode= (TextView) findViewById(R.id.txtBarcode);
        txtBarcode.setText("条    码: " + m_strBarcode);

        TextView txtColor = (TextView) findViewById(R.id.txtColor);
        txtColor.setText("颜    色: " + m_strColor);
        TextView txtPosi = (TextView) findViewById(R.id.txtPosi);
        txtPosi.setText("库位: " + m_strPosi);
    }

    /**
     * Finds the parent c_goodstype_id for a given c_goodstype1_id by querying t_goodstype1 with a
     * fresh local adapter. It returns 0 when the query fails or finds no row.
     */
    int getGoodsTypeId(int iGoodsType1Id) {
        int iGoodsTypeId = 0;
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("goodstype_id", "c_goodstype_id", 80, Gravity.CENTER, 4));
        // For sub-type 15 the filter is c_goodstype1_id = 15.
        String strFilter = String.format("c_goodstype1_id = %d", iGoodsType1Id);

        DbAccessAdapter adapter = new DbAccessAdapter(this);
        // A local adapter is used, so this lookup does not disturb the shared list adapter that
        // queryGoodsInfo configures.
        adapter.setProperties("货品次分类名称子表", "t_goodstype1", "", "c_goodstype1_id", strFilter, "", columnPropertyArr, 0, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1)
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        else if(adapter.getCount() > 0){
            // The value comes back as formatted text. It is parsed as a double and rounded, so
            // text such as 3 or 3.00 both yield 3. The text must parse as a number, or
            // Double.parseDouble throws NumberFormatException.
            String strGoodsTypeId = adapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype_id");
            double dbGoodsTypeId = Double.parseDouble(strGoodsTypeId);
            iGoodsTypeId = (int) Math.round(dbGoodsTypeId);
        }
        // 0 also results from a failed query; that case additionally shows the adapter's error
        // toast.
        return iGoodsTypeId;
    }

    /**
     * Warns when the new barcode is shared with another goods record. It only shows a toast and
     * does not undo the update that has already been made.
     */
    void checkRepeatBarcoder(String strNewBarcode) {
        ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
        columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 80, Gravity.CENTER, 4));
        // An empty barcode is not checked. Otherwise barcode 690 produces the filter
        // c_barcode = '690', an exact match, so goods whose barcode merely contains the new code,
        // such as 16901, are not counted.
        if (strNewBarcode == null || strNewBarcode.length() == 0)
            return;
        // The value is escaped the same way as in the update, so the filter matches exactly the
        // text that was just stored.
        String strFilter = String.format("c_barcode = '%s'", escapeSql(strNewBarcode));

        DbAccessAdapter adapter = new DbAccessAdapter(this);
        // Reads from vw_goods1, the same view queryGoodsInfo uses, through a local adapter.
        adapter.setProperties("货品资料", "vw_goods1", "", "c_goods_id", strFilter, "", columnPropertyArr, 0, false, false);

        int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter);
        if (iRet != 1)
            Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        else if(adapter.getCount() > 1)
            Toast.makeText(this, "条码重复!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Decides m_blCanEdit once, when onCreate runs. User group 1 can always edit. Any other group
     * depends on the c_edit value in vw_subpopedom for this module.
     */
    void getPopedom(){
        // Group 1 skips the query entirely and gets edit rights.
        if(MainActivity.m_lUserGroupId == 1)
            m_blCanEdit = true;
        else {
            ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
            columnPropertyArr1.add(new ColumnProperty("值", "c_edit", 80, Gravity.CENTER, 4));
            columnPropertyArr1.add(new ColumnProperty("值", "c_enable_approve", 80, Gravity.CENTER, 4));

            String strReadFrom = "vw_subpopedom";
            // Matches either of two submodule names for the group. For group 5 the filter reads
            // c_usergroup_id = 5 and (c_submodule_name = '货品资料' or c_submodule_name = '商品资料').
            String strFilter1 = String.format("c_usergroup_id = %d and (c_submodule_name = '货品资料' or c_submodule_name = '商品资料')", MainActivity.m_lUserGroupId);
            DbAccessAdapter adapter1 = new DbAccessAdapter(this);
            adapter1.setProperties("", strReadFrom, "", "c_subpopedom_id", strFilter1, "", columnPropertyArr1, 0, false, false);

            // On a failed query the toast is shown and m_blCanEdit keeps its current value, which
            // is false when this runs from onCreate.
            int iRet = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
            if (iRet != 1)
                Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
            else {
                // Only the first returned row is used, even when both submodule names match. With
                // no rows the flag is left unchanged.
                if (adapter1.getCount() > 0) {
                    String strEdit = adapter1.getFormatedItemTextByColumnNameInDb(0, "c_edit");
                    // Text 0 means no edit right. Any other text, including an empty string,
                    // grants editing.
                    if (strEdit.equals("0"))
                        m_blCanEdit = false;
                    else
                        m_blCanEdit = true;
                }
            }
        }
    }
}
