/*
 * Shows the post-login home screen: a grid of feature tiles, a row of image buttons, and the
 * newest valid notice for the user's department. A tap on a tile, or on a view wired to the module
 * listener, maps to a module name, a sub-module name and a target activity. Unless the user's
 * group id is 1, the app then asks the server's p_get_module_popedom procedure for that group's
 * rights, and the screen opens only when the enable flag is nonzero. Login, group, department and
 * database access are all read from MainActivity's static fields, which this class never writes.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import static com.zalvilio.phbmscloud.MainActivity.m_dbAccess;
import static com.zalvilio.phbmscloud.MainActivity.m_lDepartId;
import static com.zalvilio.phbmscloud.MainActivity.m_lUserGroupId;
import static com.zalvilio.phbmscloud.MainActivity.m_lUserId;
import static com.zalvilio.phbmscloud.MainActivity.m_mainActivity;
import static com.zalvilio.phbmscloud.MainActivity.m_strUserNo;

/**
 * Home activity for the app's modules. It also implements View.OnTouchListener, but its onTouch
 * never consumes an event. Several listeners repeat the same permission lookup, so a change to the
 * rights rules has to be made in each copy.
 */
public class Modules extends Activity implements View.OnTouchListener {
    /**
     * Request codes tell onActivityResult which child screen is returning. Their values must stay
     * distinct, or one result branch would catch another screen's reply.
     */
    public static final int REQUEST_CODE_BASE_INFO = 111;
    public static final int REQUEST_CODE_INPUT_STANDPOSI_NO_FOR_CHECK_INPUT = 113;
    public static final int REQUEST_CODE_CHECK_INPUT = 114;
    public static final int REQUEST_CODE_OTHER_MENU = 121;
    private float touchDownX;
    private float touchUpX;
    /**
     * Closes this screen and reports RESULT_CANCELED to whoever started it. The result is set
     * before finish() so the caller sees it.
     */
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // The intent carries no extras; the caller only gets the cancel code.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    private View.OnClickListener onClickListener_OfShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            intent.putExtra(Intent.EXTRA_TEXT, "http://downloads.example/app.apk");
            // The flag asks for the target to run in its own task rather than on top of this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The chooser uses this activity's title as its heading, so changing the title changes
            // the chooser text too.
            startActivity(Intent.createChooser(intent, getTitle()));
        }
    };

    /**
     * Opens the store page for this app, found by the running package name, so the link follows
     * whatever package id the build uses.
     */
    private View.OnClickListener onClickListener_OfComment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    /**
     * Starts the extra menu for a result, so onActivityResult can close this screen as well when
     * that menu returns code 119.
     */
    private View.OnClickListener onClickListener_OfOtherMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(Modules.this, OtherMenu.class);
            startActivityForResult(intent, REQUEST_CODE_OTHER_MENU);
        }
    };

    /**
     * Feedback is started without a result; nothing comes back to this screen from it.
     */
    private View.OnClickListener onClickListener_OfFeedback = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(Modules.this, Feedback.class);
            startActivity(intent);
        }
    };

    /**
     * Dispatches by clicked view id. Each branch picks a module name, a sub-module name and a
     * target activity, and some branches add a "title" extra. The permission check then runs
     * before the launch.
     */
    private View.OnClickListener onClickListener_OfModuals = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A user id of 0 means nobody is logged in. The click stops here before any database
            // work.
            if (m_lUserId == 0) {
                Toast.makeText(Modules.this, "未登录!!!", Toast.LENGTH_LONG).show();
                return;
            }

            int id = v.getId();
            Intent intent = new Intent();
            // Both names start empty. Only a matching branch fills them, and the permission block
            // below runs only when the sub-module name is non-empty.
            String  strModuleName = "", strSubModuleName = "";
            // The module and sub-module strings are sent as-is to the rights procedure. Renaming
            // one changes which permission row is looked up, even if the button stays the same.
            if (id == R.id.btnGoods) {
                strModuleName = "基础资料";
                strSubModuleName = "货品资料";
                intent.setClass(Modules.this, Goods.class);
            } else if (id == R.id.btnGoodsType) {
                strModuleName = "基础资料";
                strSubModuleName= "货品分类设置";
                intent.setClass(Modules.this, GoodsType.class);
            } else if (id == R.id.btnUnit) {
                strModuleName = "基础资料";
                strSubModuleName= "数量单位";
                // BaseInfo is one generic list screen shared by units, origins, brands, colors,
                // positions and duties. The "title" extra tells it which list to show.
                intent.setClass(Modules.this, BaseInfo.class);
                intent.putExtra("title", "数量单位");
            } else if (id == R.id.btnOrigin) {
                strModuleName = "基础资料";
                strSubModuleName= "货品产地";
                intent.setClass(Modules.this, BaseInfo.class);
                intent.putExtra("title", "产地");
            } else if (id == R.id.btnBrand) {
                strModuleName = "基础资料";
                strSubModuleName= "货品品牌";
                intent.setClass(Modules.this, BaseInfo.class);
                intent.putExtra("title", "品牌");
            } else if (id == R.id.btnColor) {
                strModuleName = "基础资料";
                strSubModuleName= "颜色";
                intent.setClass(Modules.this, BaseInfo.class);
                intent.putExtra("title", "颜色");
            } else if (id == R.id.btnPosi) {
                strModuleName = "基础资料";
                strSubModuleName= "货品库位";
                intent.setClass(Modules.this, BaseInfo.class);
                intent.putExtra("title", "库位");
            } else if (id == R.id.btnDuty) {
                strModuleName = "基础资料";
                strSubModuleName= "职务";
                intent.setClass(Modules.this, BaseInfo.class);
                intent.putExtra("title", "职务");
            } else if (id == R.id.btnGoodsPrint) {
                strModuleName = "基础资料";
                strSubModuleName = "牌价打印";
                intent.setClass(Modules.this, GoodsPrint.class);
            } else if (id == R.id.btnEmployee) {
                strModuleName = "基础资料";
                strSubModuleName = "员工资料";
                intent.setClass(Modules.this, Employee.class);
            } else if (id == R.id.btnVendor) {
                strModuleName = "基础资料";
                strSubModuleName= "供应商资料";
                intent.setClass(Modules.this, Vendor.class);
            } else if (id == R.id.btnClient) {
                strModuleName = "基础资料";
                strSubModuleName= "客户资料";
                intent.setClass(Modules.this, Client.class);
            } else if (id == R.id.btnDocuBuy) {
                strModuleName = "采购";
                strSubModuleName = "采购单";
                intent.setClass(Modules.this, DocuBuy.class);
            } else if (id == R.id.btnDocuIn) {
                strModuleName = "采购";
                strSubModuleName = "采购入库单";
                intent.setClass(Modules.this, DocuIn.class);
            } else if (id == R.id.btnDocuBack) {
                strModuleName = "采购";
                strSubModuleName = "退货单";
                intent.setClass(Modules.this, DocuBack.class);
            } else if (id == R.id.btnDocuOrder) {
                strModuleName = "销售";
                strSubModuleName = "销售订单";
                intent.setClass(Modules.this, DocuOrder.class);
            } else if (id == R.id.btnDocuSale) {
                strModuleName = "销售";
                strSubModuleName = "销售单";
                intent.setClass(Modules.this, DocuSale.class);
            } else if (id == R.id.btnSaleReport) {
                strModuleName = "销售";
                strSubModuleName = "销售统计";
                intent.setClass(Modules.this, SaleReport.class);
            } else if (id == R.id.btnDocuExch) {
                strModuleName = "调拨";
                strSubModuleName = "调拨单";
                intent.setClass(Modules.this, DocuExch.class);
            } else if (id == R.id.btnDocuExchIn) {
                strModuleName = "调拨";
                strSubModuleName = "调拨入库单";
                intent.setClass(Modules.this, DocuExchIn.class);
            } else if (id == R.id.btnDocuDraw) {
                strModuleName = "领用";
                strSubModuleName = "领用单";
                intent.setClass(Modules.this, DocuDraw.class);
            } else if (id == R.id.btnDocuInit) {
                strModuleName = "盘点";
                strSubModuleName = "期初库存单";
                intent.setClass(Modules.this, DocuInit.class);
            } else if (id == R.id.btnDocuLost) {
                strModuleName = "报损";
                strSubModuleName = "报损单";
                intent.setClass(Modules.this, DocuLost.class);
            } else if (id == R.id.btnInoutReport) {
                strModuleName = "库存统计";
                strSubModuleName = "进销存报表";
                intent.setClass(Modules.this, InoutReport.class);
            } else if (id == R.id.btnDocuCheck) {
                strModuleName = "盘点";
                strSubModuleName = "盘点单";
                // Before the stock-count document screen opens, the stored procedure
                // p_update_goodscheck_input_qty runs through the main activity, using the shared
                // login info.
                int iRet = m_mainActivity.sqlExecProcedure(m_dbAccess.m_loginInfo, "p_update_goodscheck_input_qty");
                // A return value other than 1 shows the error text kept in the login info, but the
                // flow continues and the screen still opens.
                if (iRet != 1) {
                    Toast.makeText(Modules.this, m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                }
                intent.setClass(Modules.this, DocuCheck.class);
            } else if (id == R.id.btnVendorAccount) {
                strModuleName = "财务支持";
                strSubModuleName = "供应商结算";
                intent.setClass(Modules.this, VendorAccount.class);
            } else if (id == R.id.btnClientAccount) {
                strModuleName = "财务支持";
                strSubModuleName = "客户结算";
                intent.setClass(Modules.this, ClientAccount.class);
            } else if (id == R.id.btnVendorPayStat) {
                strModuleName = "财务支持";
                strSubModuleName= "供应商付款统计";
                // TimeReport serves payment, receipt and expense statistics. The "title" extra is
                // what tells these three uses apart.
                intent.setClass(Modules.this, TimeReport.class);
                intent.putExtra("title", "付款统计");
            } else if (id == R.id.btnClientPayStat) {
                strModuleName = "财务支持";
                strSubModuleName = "客户收款统计";
                intent.setClass(Modules.this, TimeReport.class);
                intent.putExtra("title", "收款统计");
            } else if (id == R.id.btnPayout) {
                strModuleName = "财务支持";
                strSubModuleName = "费用支出";
                intent.setClass(Modules.this, Payout.class);
            } else if (id == R.id.btnPayoutStat) {
                strModuleName = "财务支持";
                strSubModuleName = "费用统计";
                intent.setClass(Modules.this, TimeReport.class);
                intent.putExtra("title", "费用统计");
            } else if (id == R.id.btnEditLog) {
                strModuleName = "系统管理";
                strSubModuleName = "查看修改日志";
                intent.setClass(Modules.this, EditLog.class);
                intent.putExtra("title", "查看修改日志");
            } else if (id == R.id.btnNotify) {
                strModuleName = "系统管理";
                strSubModuleName = "通知发布";
                intent.setClass(Modules.this, Notify.class);
                intent.putExtra("title", "通知发布");
            } else if (id == R.id.btnNote) {
                strModuleName = "系统管理";
                strSubModuleName = "记事本";
                intent.setClass(Modules.this, Note.class);
                intent.putExtra("title", "记事本");
            } else if (id == R.id.btnChangePsw) {
                strModuleName = "系统管理";
                strSubModuleName= "更改密码";
                intent.setClass(Modules.this, ChangePassword.class);
            }
            // The rights lookup is skipped when no branch matched, because the sub-module name is
            // still empty then.
            if (!strSubModuleName.isEmpty()) {
                // blEnable starts false, so any path that leaves it untouched ends in the "no
                // permission" toast. The other flags are declared without values and are set only
                // on the paths that use them.
                boolean blEnable = false, blEdit, blApprove, blPrint, blExport, blDocuLimit;
                // Group id 1 gets every right without a server call. It also gets docu_limit
                // false, the one flag where false is the less restricted value.
                if (m_lUserGroupId == 1) {
                    blEnable = true;
                    blEdit = true;
                    blPrint = true;
                    blExport = true;
                    blApprove = true;
                    blDocuLimit = false;
                    intent.putExtra("edit", blEdit);
                    intent.putExtra("approve", blApprove);
                    intent.putExtra("print", blPrint);
                    intent.putExtra("export", blExport);
                    intent.putExtra("docu_limit", blDocuLimit);
                } else {
                    // Names the result columns the adapter should load. The values are read back
                    // below by these database names, so each name must match a column the
                    // procedure returns.
                    ArrayList<ColumnProperty> columnProperties = new ArrayList<ColumnProperty>();
                    columnProperties.add(new ColumnProperty("值", "enable", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "edit", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "docu_limit", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "approve", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "c_print", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "export", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "in_price_visible", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));

                    // Builds the procedure call text. For example, group 5 with module "采购" and
                    // sub-module "退货单" gives: p_get_module_popedom 5,0,'采购','退货单'.
                    String strFilter = String.format("p_get_module_popedom %d,0,'%s','%s'", m_lUserGroupId, strModuleName, strSubModuleName);
                    DbAccessAdapter sqlDataAdapter = new DbAccessAdapter(Modules.this);
                    sqlDataAdapter.setProperties("获取权限", "", "", "enable", strFilter, "", columnProperties, 0, false, true);
                    // queryDataForAdapter reports success as 1. On any other value the adapter's
                    // m_strErrMsg holds the text shown.
                    int iRet = m_dbAccess.queryDataForAdapter(sqlDataAdapter);
                    if (iRet != 1) {
                        Toast.makeText(Modules.this, sqlDataAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
                    } else if (sqlDataAdapter.getCount() > 0) {
                        // Each value must parse as an integer. Zero means denied and any other
                        // number means granted, so a value of 2 or -1 also enables the module.
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "enable")) == 0) {
                            blEnable = false;
                        } else {
                            blEnable = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "edit")) == 0) {
                            blEdit = false;
                        } else {
                            blEdit = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "docu_limit")) == 0) {
                            blDocuLimit = false;
                        } else {
                            blDocuLimit = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "approve")) == 0) {
                            blApprove = false;
                        } else {
                            blApprove = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "c_print")) == 0) {
                            blPrint = false;
                        } else {
                            blPrint = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "export")) == 0) {
                            blExport = false;
                        } else {
                            blExport = true;
                        }
                        // The permission extras are added only when a row came back. A target
                        // screen opened by this path always gets all five, because a missing row
                        // leaves blEnable false and stops the launch.
                        intent.putExtra("edit", blEdit);
                        intent.putExtra("approve", blApprove);
                        intent.putExtra("print", blPrint);
                        intent.putExtra("export", blExport);
                        intent.putExtra("docu_limit", blDocuLimit);
                    }
                }
                // A refused module shows a toast and returns before startActivity, so nothing
                // opens.
                if (!blEnable) {
                    Toast.makeText(Modules.this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reached either with a granted permission or when no branch set a sub-module name.
            startActivity(intent);
        }
    };

    /**
     * Entry to stock-count input. It checks the fixed "盘点"/"盘点录入" rights first, then lets the user
     * choose a count document.
     */
    private View.OnClickListener onClickListener_OfCheckInput = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_lUserId == 0) {
                Toast.makeText(Modules.this, "未登录!", Toast.LENGTH_LONG).show();
                return;
            }
            // All flags start false, so a failed query or an empty result denies access.
            boolean blEnable = false, blEdit = false, blPrint = false, blExport = false;
            if (m_lUserGroupId == 1) {
                blEnable = true;
                blEdit = true;
                blPrint = true;
                blExport = true;
            } else {
                ArrayList<ColumnProperty> columnProperties = new ArrayList<ColumnProperty>();
                columnProperties.add(new ColumnProperty("值", "enable", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                columnProperties.add(new ColumnProperty("值", "edit", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                columnProperties.add(new ColumnProperty("值", "docu_limit", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                columnProperties.add(new ColumnProperty("值", "approve", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                columnProperties.add(new ColumnProperty("值", "c_print", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                columnProperties.add(new ColumnProperty("值", "export", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                columnProperties.add(new ColumnProperty("值", "in_price_visible", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));

                // The module and sub-module names are fixed here. onActivityResult repeats the
                // same query when the chosen document comes back.
                String strFilter = String.format("p_get_module_popedom %d,0,'盘点','盘点录入'", m_lUserGroupId);
                DbAccessAdapter sqlDataAdapter = new DbAccessAdapter(Modules.this);
                sqlDataAdapter.setProperties("", "", "", "enable", strFilter, "", columnProperties, 0, false, true);
                int iRet = m_dbAccess.queryDataForAdapter(sqlDataAdapter);
                if (iRet != 1) {
                    Toast.makeText(Modules.this, sqlDataAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
                } else if (sqlDataAdapter.getCount() > 0) {
                    if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "enable")) == 0) {
                        blEnable = false;
                    } else {
                        blEnable = true;
                    }
                    if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "edit")) == 0) {
                        blEdit = false;
                    } else {
                        blEdit = true;
                    }
                    if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "c_print")) == 0) {
                        blPrint = false;
                    } else {
                        blPrint = true;
                    }
                    if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "export")) == 0) {
                        blExport = false;
                    } else {
                        blExport = true;
                    }
                }
            }
            // Only enable, edit, print and export matter for this flow. The approve and docu_limit
            // columns are fetched but never read here.
            if (!blEnable) {
                Toast.makeText(Modules.this, "没有权限!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("edit", blEdit);
                intent.putExtra("print", blPrint);
                intent.putExtra("export", blExport);
                intent.setClass(Modules.this, SelectCheckDocu.class);
                // Started for a result so that the selected document id comes back to
                // onActivityResult under REQUEST_CODE_CHECK_INPUT.
                startActivityForResult(intent, REQUEST_CODE_CHECK_INPUT);
            }
        }
    };

    private View.OnClickListener onClickListener_OfPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };


    /**
     * Builds the screen, fills the tile grid, wires the image buttons, and then looks up a notice
     * to show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modules);
        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        // The header shows the logged-in user's number from MainActivity. An empty number leaves
        // only the label text.
        txtTitle.setText("示例商务云系统      用户: " + m_strUserNo);
        GridView gridview = (GridView)findViewById(R.id.gridview);
        // Sets one pixel of padding on each side of the grid.
        gridview.setPadding(1, 1, 1, 1);
        // Grid order follows the order of these adds. Each tile's drawable id is also its dispatch
        // key in ItemClickListener, so every tile needs its own drawable.
        ArrayList<ModuleItem> moduleItems = new ArrayList<ModuleItem>();
        moduleItems.add(new ModuleItem(R.drawable.goods, "货品资料"));
        moduleItems.add(new ModuleItem(R.drawable.goods_type, "货品分类"));
        moduleItems.add(new ModuleItem(R.drawable.unit, "数量单位"));
        moduleItems.add(new ModuleItem(R.drawable.brand, "品  牌"));
        moduleItems.add(new ModuleItem(R.drawable.origin, "产  地"));
        moduleItems.add(new ModuleItem(R.drawable.print_goods, "牌价打印"));

        moduleItems.add(new ModuleItem(R.drawable.vendor, "供应商"));
        moduleItems.add(new ModuleItem(R.drawable.client, "客  户"));
        moduleItems.add(new ModuleItem(R.drawable.docu_in, "采购入库"));
        moduleItems.add(new ModuleItem(R.drawable.in_report, "入库统计"));
        moduleItems.add(new ModuleItem(R.drawable.docu_back, "采购退货"));
        moduleItems.add(new ModuleItem(R.drawable.back_report, "退货统计"));
        moduleItems.add(new ModuleItem(R.drawable.docu_order, "销售订单"));
        moduleItems.add(new ModuleItem(R.drawable.docu_sale, "销 售 单"));
        moduleItems.add(new ModuleItem(R.drawable.retail_report, "销售报表"));
        moduleItems.add(new ModuleItem(R.drawable.docu_init, "期初库存"));
        moduleItems.add(new ModuleItem(R.drawable.init_report, "期初库统计"));
        moduleItems.add(new ModuleItem(R.drawable.docu_lost, "报 损 单"));
        moduleItems.add(new ModuleItem(R.drawable.lost_report, "报损统计"));
        moduleItems.add(new ModuleItem(R.drawable.docu_draw, "领 用 单"));
        moduleItems.add(new ModuleItem(R.drawable.draw_report, "领用统计"));
        moduleItems.add(new ModuleItem(R.drawable.store_report, "库存统计"));
        moduleItems.add(new ModuleItem(R.drawable.inout_report, "进销存报表"));

        moduleItems.add(new ModuleItem(R.drawable.vendor_pay, "供应商结算"));
        moduleItems.add(new ModuleItem(R.drawable.client_pay, "客户结算"));
        moduleItems.add(new ModuleItem(R.drawable.vendor_pay_stat, "付款统计"));
        moduleItems.add(new ModuleItem(R.drawable.client_pay_stat, "收款统计"));
        moduleItems.add(new ModuleItem(R.drawable.fee, "费用支出"));
        moduleItems.add(new ModuleItem(R.drawable.fee_stat, "费用统计"));
        moduleItems.add(new ModuleItem(R.drawable.ie_report, "收支报表"));
        moduleItems.add(new ModuleItem(R.drawable.notify, "通知发布"));
        moduleItems.add(new ModuleItem(R.drawable.note, "记 事 本"));

        // SimpleAdapter needs one map per row, so each ModuleItem is copied into a map with the
        // keys named in the adapter's from-array.
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < moduleItems.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The drawable resource id is stored as an Integer. ItemClickListener reads it back by
            // the same "ItemImage" key.
            map.put("ItemImage", moduleItems.get(i).m_iModileId);
            map.put("ItemText", moduleItems.get(i).m_strModuleName);
            lstImageItem.add(map);
        }
        // Binds "ItemImage" to the ImageView and "ItemText" to the TextView in grid_item, by
        // position in the two arrays. The arrays must stay the same length and in matching order.
        SimpleAdapter saImageItems = new SimpleAdapter(this,
                lstImageItem,
                R.layout.grid_item,
                new String[] {"ItemImage","ItemText"},
                new int[] {R.id.ItemImage,R.id.ItemText});
        gridview.setAdapter(saImageItems);
        // Tile taps go to ItemClickListener. The module listener above is separate and dispatches
        // by view id instead.
        gridview.setOnItemClickListener(new ItemClickListener());

        ImageButton btnGoBack = (ImageButton)findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);

        ImageButton btnShare = (ImageButton)findViewById(R.id.btnShare);
        btnShare.setOnClickListener(onClickListener_OfShare);

        ImageButton btnComment = (ImageButton)findViewById(R.id.btnComment);
        btnComment.setOnClickListener(onClickListener_OfComment);

        ImageButton btnFeedback = (ImageButton) findViewById(R.id.btnFeedback);
        btnFeedback.setOnClickListener(onClickListener_OfFeedback);

        ImageButton btnOtherModule = (ImageButton) findViewById(R.id.btnOtherMenu);
        btnOtherModule.setOnClickListener(onClickListener_OfOtherMenu);

        // Runs on every creation of this activity, so the notice query also runs again if the
        // activity is recreated.
        getAndShowNotify();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles returns from three child flows: the base-info menu, the count-document picker and
     * the extra menu. Any other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_BASE_INFO) {
            // The base-info child signals its choice by using a view id as its result code. Only
            // the goods-info choice opens GoodsInfo.
            if (resultCode == R.id.btnBaseGoodsInof) {
                Intent intent = new Intent();
                intent.setClass(this, GoodsInfo.class);
                startActivity(intent);
            }
        } else if (requestCode == REQUEST_CODE_CHECK_INPUT) {
            // Only a RESULT_OK reply carries a document id. A cancel from the picker does nothing.
            if (resultCode == RESULT_OK) {
                // The extras must hold an int named "docucheck_id". If the key is missing, getInt
                // returns 0 and that 0 is passed on.
                Bundle bundle = data.getExtras();
                int iDocuCheckId = bundle.getInt("docucheck_id");
                // Rights are checked again on return, so a change on the server between picking
                // and opening still applies.
                boolean blEdit = false, blEnable =false, blPrint = false, blExport = false;
                if (m_lUserGroupId == 1) {
                    blEnable = true;
                    blEdit = true;
                    blPrint = true;
                    blExport = true;
                } else {
                    ArrayList<ColumnProperty> columnProperties = new ArrayList<ColumnProperty>();
                    columnProperties.add(new ColumnProperty("值", "enable", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "edit", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "docu_limit", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "approve", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "c_print", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "export", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "in_price_visible", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));

                    String strFilter = String.format("p_get_module_popedom %d,0,'盘点','盘点录入'", m_lUserGroupId);
                    DbAccessAdapter sqlDataAdapter = new DbAccessAdapter(Modules.this);
                    sqlDataAdapter.setProperties("", "", "", "enable", strFilter, "", columnProperties, 0, false, true);
                    int iRet = m_dbAccess.queryDataForAdapter(sqlDataAdapter);
                    if (iRet != 1) {
                        Toast.makeText(Modules.this, sqlDataAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
                    } else if (sqlDataAdapter.getCount() > 0) {
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "enable")) == 0) {
                            blEnable = false;
                        } else {
                            blEnable = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "edit")) == 0) {
                            blEdit = false;
                        } else {
                            blEdit = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "c_print")) == 0) {
                            blPrint = false;
                        } else {
                            blPrint = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "export")) == 0) {
                            blExport = false;
                        } else {
                            blExport = true;
                        }
                    }
                }
                if (!blEnable) {
                    Toast.makeText(Modules.this, "没有权限!", Toast.LENGTH_SHORT).show();
                } else {
                    // CheckInput gets the chosen document id along with the edit, print and export
                    // flags.
                    Intent intent = new Intent();
                    intent.setClass(Modules.this, CheckInput.class);
                    intent.putExtra("docucheck_id", iDocuCheckId);
                    intent.putExtra("edit", blEdit);
                    intent.putExtra("print", blPrint);
                    intent.putExtra("export", blExport);
                    startActivity(intent);
                }
            }
        } else if (requestCode == REQUEST_CODE_OTHER_MENU) {
            // Result 119 from the extra menu is passed up with the same code and this screen
            // closes, so the close can travel back through several screens in a row.
            if (resultCode == 119) {
                Intent intent = new Intent();
                setResult(119, intent);
                finish();
            }
        }
    }

    /**
     * Returning false leaves the touch event unconsumed, so other listeners and the view's own
     * handling still see it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Looks up notices for the user's department and opens ShowNotify with the newest one, if any.
     */
    void getAndShowNotify() {
        ArrayList<ColumnProperty> columnProperties = new ArrayList<ColumnProperty>();
        columnProperties.add(new ColumnProperty("c_notify_id", "c_notify_id", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
        columnProperties.add(new ColumnProperty("c_depart2_name", "c_depart2_name", 80, Gravity.LEFT, View.TEXT_ALIGNMENT_INHERIT));
        columnProperties.add(new ColumnProperty("c_notify_content", "c_notify_content", 80, Gravity.LEFT, View.TEXT_ALIGNMENT_INHERIT));

        // The current local time becomes a string used for both bounds in the filter.
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; March is 2 and prints as 3. No field is
        // zero-padded, so 9:07:04 prints as "9:7:4".
        String	strTimeNow = String.format("%d-%d-%d %d:%d:%d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));

        String strReadFrom = "vw_notify";
        // A notice matches when it is valid, when its department is 0 (everyone) or the user's
        // department, when it has started, and when it has not yet expired. The current time fills
        // both of the last two checks.
        String strFilter = String.format("c_valid = 1 and (c_depart3_id = 0 or c_depart3_id = %d) and c_time <= '%s' and c_valid_date >= '%s'", m_lDepartId, strTimeNow, strTimeNow);

        DbAccessAdapter sqlDataAdapter = new DbAccessAdapter(Modules.this);
        // Reads from the vw_notify view keyed on c_notify_id, sorted by c_time descending, so row
        // 0 is the latest notice.
        sqlDataAdapter.setProperties("通知单", strReadFrom, "", "c_notify_id", strFilter, "c_time desc", columnProperties, 1, false, false);

        int iRet = m_dbAccess.queryDataForAdapter(sqlDataAdapter);
        if (iRet != 1) {
            Toast.makeText(Modules.this, sqlDataAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
        } else {
            // At most one notice is shown per call. Older matches are not displayed.
            if (sqlDataAdapter.getCount() > 0) {
                // The item id of the first row and its c_notify_content text are what ShowNotify
                // receives.
                long lNotifyId = sqlDataAdapter.getItemId(0);
                String strContent = sqlDataAdapter.getItemTextByColumnNameInDb(0, "c_notify_content");
                Intent intent = new Intent();
                intent.putExtra("notify_id", lNotifyId);
                intent.putExtra("notify_content", strContent);
                // play_sound is always true from this path.
                intent.putExtra("play_sound", true);
                intent.setClass(Modules.this, ShowNotify.class);
                Modules.this.startActivity(intent);
            }
        }
    }

    /**
     * Tile click handler. It identifies the tile by its stored drawable id, not its label, then
     * runs the same rights lookup as the view-id listener.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (m_lUserId == 0) {
                // The message appends the user id, which is always 0 at this point.
                Toast.makeText(Modules.this, "未登录!!" + Long.toString(m_lUserId), Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent();
            String  strModuleName = "", strSubModuleName = "";
            // The adapter's items are the maps built in onCreate, so this cast matches what was
            // stored.
            HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
            // The stored Integer is unboxed before comparison with the int resource id, so values
            // are compared rather than object identity.
            if ((Integer)item.get("ItemImage") == R.drawable.goods) {
                strModuleName = "基础资料";
                strSubModuleName = "货品资料";
                intent.setClass(Modules.this, Goods.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.goods_type) {
                strModuleName = "基础资料";
                strSubModuleName= "货品分类设置";
                intent.setClass(Modules.this, GoodsType.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.unit) {
                strModuleName = "基础资料";
                strSubModuleName= "数量单位";
                intent.setClass(Modules.this, BaseInfo.class);
                intent.putExtra("title", "数量单位");
            } else if ((Integer)item.get("ItemImage") == R.drawable.brand) {
                strModuleName = "基础资料";
                // The tile reads "品  牌", but its rights row is looked up as "货品品牌". Tile text and
                // permission name are separate strings.
                strSubModuleName= "货品品牌";
                intent.setClass(Modules.this, BaseInfo.class);
                intent.putExtra("title", "品牌");
            } else if ((Integer)item.get("ItemImage") == R.drawable.origin) {
                strModuleName = "基础资料";
                strSubModuleName= "货品产地";
                intent.setClass(Modules.this, BaseInfo.class);
                intent.putExtra("title", "产地");
            } else if ((Integer)item.get("ItemImage") == R.drawable.print_goods) {
                strModuleName = "基础资料";
                strSubModuleName = "牌价打印";
                intent.setClass(Modules.this, GoodsPrint.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.employee) {
                strModuleName = "基础资料";
                strSubModuleName = "员工资料";
                intent.setClass(Modules.this, Employee.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.vendor) {
                strModuleName = "基础资料";
                strSubModuleName= "供应商资料";
                intent.setClass(Modules.this, Vendor.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.client) {
                strModuleName = "基础资料";
                strSubModuleName= "客户资料";
                intent.setClass(Modules.this, Client.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.docu_in) {
                strModuleName = "采购";
                strSubModuleName= "采购入库单";
                intent.setClass(Modules.this, DocuIn.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.in_report) {
                strModuleName = "采购";
                strSubModuleName= "采购入库统计";
                intent.setClass(Modules.this, InReport.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.docu_back) {
                strModuleName = "采购";
                strSubModuleName= "退货单";
                intent.setClass(Modules.this, DocuBack.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.back_report) {
                strModuleName = "采购";
                strSubModuleName= "退货统计";
                intent.setClass(Modules.this, BackReport.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.docu_order) {
                strModuleName = "销售";
                strSubModuleName= "销售订单";
                intent.setClass(Modules.this, DocuOrder.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.docu_sale) {
                strModuleName = "销售";
                strSubModuleName= "销售单";
                intent.setClass(Modules.this, DocuSale.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.retail_report) {
                strModuleName = "销售";
                strSubModuleName= "销售统计";
                intent.setClass(Modules.this, SaleReport.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.docu_init) {
                strModuleName = "盘点";
                strSubModuleName= "期初库存单";
                intent.setClass(Modules.this, DocuInit.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.init_report) {
                strModuleName = "盘点";
                strSubModuleName= "期初库存统计";
                intent.setClass(Modules.this, InitReport.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.docu_lost) {
                strModuleName = "报损";
                strSubModuleName= "报损单";
                intent.setClass(Modules.this, DocuLost.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.lost_report) {
                strModuleName = "报损";
                strSubModuleName= "报损统计";
                intent.setClass(Modules.this, LostReport.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.docu_draw) {
                strModuleName = "领用";
                strSubModuleName= "领用单";
                intent.setClass(Modules.this, DocuDraw.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.draw_report) {
                strModuleName = "领用";
                strSubModuleName= "领用统计";
                intent.setClass(Modules.this, DrawReport.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.store_report) {
                strModuleName = "库存统计";
                strSubModuleName= "库存统计";
                intent.setClass(Modules.this, StoreReport.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.inout_report) {
                strModuleName = "库存统计";
                strSubModuleName= "进销存报表";
                intent.setClass(Modules.this, InoutReport.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.vendor_pay) {
                strModuleName = "财务支持";
                strSubModuleName= "供应商结算";
                intent.setClass(Modules.this, VendorAccount.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.client_pay) {
                strModuleName = "财务支持";
                strSubModuleName= "客户结算";
                intent.setClass(Modules.this, ClientAccount.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.vendor_pay_stat) {
                strModuleName = "财务支持";
                strSubModuleName= "供应商付款统计";
                intent.setClass(Modules.this, TimeReport.class);
                intent.putExtra("title", "付款统计");
            } else if ((Integer)item.get("ItemImage") == R.drawable.client_pay_stat) {
                strModuleName = "财务支持";
                strSubModuleName= "客户收款统计";
                intent.setClass(Modules.this, TimeReport.class);
                intent.putExtra("title", "收款统计");
            } else if ((Integer)item.get("ItemImage") == R.drawable.fee) {
                strModuleName = "财务支持";
                strSubModuleName= "费用支出";
                intent.setClass(Modules.this, Payout.class);
            } else if ((Integer)item.get("ItemImage") == R.drawable.fee_stat) {
                strModuleName = "财务支持";
                strSubModuleName= "费用统计";
                intent.setClass(Modules.this, TimeReport.class);
                intent.putExtra("title", "费用统计");
            } else if ((Integer)item.get("ItemImage") == R.drawable.ie_report) {
                strModuleName = "财务支持";
                strSubModuleName= "收支报表";
                intent.setClass(Modules.this, IEReport.class);
                intent.putExtra("title", "收支报表");
            } else if ((Integer)item.get("ItemImage") == R.drawable.notify) {
                strModuleName = "系统管理";
                strSubModuleName= "通知发布";
                intent.setClass(Modules.this, Notify.class);
                intent.putExtra("title", "通知发布");
            } else if ((Integer)item.get("ItemImage") == R.drawable.note) {
                strModuleName = "系统管理";
                strSubModuleName= "记事本";
                intent.setClass(Modules.this, Note.class);
                intent.putExtra("title", "记事本");
            } else {
                return;
            }
            if (!strSubModuleName.isEmpty()) {
                // Here every flag except docu_limit starts false. A missing or failed rights row
                // therefore leaves the target unopened.
                boolean blEdit = false, blApprove = false, blPrint = false, blExport = false, blDocuLimit, blEnable = false;
                if (m_lUserGroupId == 1) {
                    blEnable = true;
                    blEdit = true;
                    blPrint = true;
                    blExport = true;
                    blApprove = true;
                    blDocuLimit = false;
                    intent.putExtra("edit", blEdit);
                    intent.putExtra("approve", blApprove);
                    intent.putExtra("print", blPrint);
                    intent.putExtra("export", blExport);
                    intent.putExtra("docu_limit", blDocuLimit);
                } else {
                    ArrayList<ColumnProperty> columnProperties = new ArrayList<ColumnProperty>();
                    columnProperties.add(new ColumnProperty("值", "enable", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "edit", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "docu_limit", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "approve", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "c_print", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "export", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));
                    columnProperties.add(new ColumnProperty("值", "in_price_visible", 80, Gravity.CENTER, View.TEXT_ALIGNMENT_CENTER));

                    // The procedure call text is built the same way as in the view-id listener.
                    // For example, group 3 with "财务支持" and "费用统计" gives: p_get_module_popedom
                    // 3,0,'财务支持','费用统计'.
                    String strFilter = String.format("p_get_module_popedom %d,0,'%s','%s'", m_lUserGroupId, strModuleName, strSubModuleName);
                    DbAccessAdapter sqlDataAdapter = new DbAccessAdapter(Modules.this);
                    sqlDataAdapter.setProperties("获取权限", "", "", "enable", strFilter, "", columnProperties, 0, false, true);
                    int iRet = m_dbAccess.queryDataForAdapter(sqlDataAdapter);
                    if (iRet != 1) {
                        Toast.makeText(Modules.this, sqlDataAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
                    } else if (sqlDataAdapter.getCount() > 0) {
                        // Zero maps to false and any other integer to true. The value text must
                        // parse as an integer.
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "enable")) == 0) {
                            blEnable = false;
                        } else {
                            blEnable = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "edit")) == 0) {
                            blEdit = false;
                        } else {
                            blEdit = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "docu_limit")) == 0) {
                            blDocuLimit = false;
                        } else {
                            blDocuLimit = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "approve")) == 0) {
                            blApprove = false;
                        } else {
                            blApprove = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "c_print")) == 0) {
                            blPrint = false;
                        } else {
                            blPrint = true;
                        }
                        if (Integer.parseInt(sqlDataAdapter.getFormatedItemTextByColumnNameInDb(0, "export")) == 0) {
                            blExport = false;
                        } else {
                            blExport = true;
                        }
                        // The five permission extras travel with the intent so the target screen
                        // can limit editing, approval, printing, export and the document limit.
                        intent.putExtra("edit", blEdit);
                        intent.putExtra("approve", blApprove);
                        intent.putExtra("print", blPrint);
                        intent.putExtra("export", blExport);
                        intent.putExtra("docu_limit", blDocuLimit);
                    }
                }
                // A denied tile shows a toast and returns before startActivity.
                if (!blEnable) {
                    Toast.makeText(Modules.this, "没有权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Opens the chosen screen with its title extra and the permission flags set above.
            startActivity(intent);
        }

    }
}
