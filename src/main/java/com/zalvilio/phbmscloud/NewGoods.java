/*
 * Provides a screen for entering a new goods record: name, in and retail prices, barcode, and
 * unit, area and type chosen through the shared DialogItemSelect screen. onCreate wires the
 * buttons and, for a new record, preloads default foreign-key ids and their labels from the
 * database. Picker and scanner results arrive in onActivityResult and overwrite those ids and
 * fields, so the id fields are the state shared between these steps and the OK handler. The OK
 * handler checks that the barcode is unused, inserts the goods row, adds its barcode and
 * department rows and returns the new id to the caller. Database work goes through MainActivity's
 * static m_dbAccess and m_mainActivity.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.CamScan.CaptureActivity;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class NewGoods extends Activity {
	/**
	 * Record id passed in as the goods_id extra; 0, the default when the extra is absent, selects
	 * new-goods mode in onCreate, while the OK handler treats any value of 0 or below as a new
	 * record.
	 */
	int mGoodsId = 0;
    /**
     * Foreign-key ids written into the new t_goods row. They start at 0, are filled by
     * getDefaultOutKeyForNewGoods and can then be overwritten by picker results in
     * onActivityResult; only unit, area and the two top type levels have pickers, so type2, type3,
     * mark and class keep their loaded values.
     */
    int mGoodsTypeId = 0;
    int mGoodsType1Id = 0;
    int mGoodsType2Id = 0;
    int mGoodsType3Id = 0;
    int mGoodsUnitId = 0;
    int mGoodsAreaId = 0;
    int mGoodsMarkId = 0;
    int mGoodsClassId = 0;
    private EditText m_editGoodsName = null;
    private EditText m_editInPrice = null;
    private EditText m_editRetailPrice = null;
    private EditText m_editBarcode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.new_goods);

        Intent it = getIntent();
        mGoodsId = it.getIntExtra("goods_id", 0);

        m_editGoodsName = (EditText) findViewById(R.id.editGoodsName);
        m_editInPrice = (EditText) findViewById(R.id.editInPrice);
        m_editRetailPrice = (EditText) findViewById(R.id.editRetailPrice);
        m_editBarcode = (EditText) findViewById(R.id.editBarcode);
        // Selecting all text on focus lets the user replace a prefilled value, such as the
        // passed-in name or a scanned barcode, by typing straight over it.
        m_editGoodsName.setSelectAllOnFocus(true);
        m_editInPrice.setSelectAllOnFocus(true);
        m_editRetailPrice.setSelectAllOnFocus(true);
        m_editBarcode.setSelectAllOnFocus(true);

        // Each listener is a field initialized when the instance is constructed, which is before
        // onCreate runs, so none of them is null when attached here.
        Button btnModiUnit = (Button) findViewById(R.id.btnModiUnit);
        btnModiUnit.setOnClickListener(onClickListener_OfModiUnit);
        Button btnModiArea = (Button) findViewById(R.id.btnModiArea);
        btnModiArea.setOnClickListener(onClickListener_OfModiArea);
        Button btnModiGoodsType = (Button) findViewById(R.id.btnModiGoodsType);
        btnModiGoodsType.setOnClickListener(onClickListener_OfModiGoodsType);
        Button btnScan = (Button) findViewById(R.id.btnScan);
        btnScan.setOnClickListener(onClickListener_OfScan);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);
        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(onClickListener_OfOK);
        
        // Defaults are loaded only for exactly 0. A failed lookup shows a toast and leaves every
        // id at 0 and the labels unchanged.
        if (mGoodsId == 0) { // 新建商品
        	getDefaultOutKeyForNewGoods();
        
	        // The caller may pass a name already typed elsewhere, so the user does not have to
	        // enter it again.
	        String strNewGoodsName = it.getStringExtra("new_goods_name");
	        m_editGoodsName.setText(strNewGoodsName);
        }
    }

    // 选择要修改的单位
    private static final int REQUEST_CODE_EDIT_MODI_UNIT = 602;
    /**
     * Opens the selection dialog over t_goodsunit, naming its key column, display column and sort
     * order, with an empty filter so no rows are excluded. The choice comes back under
     * REQUEST_CODE_EDIT_MODI_UNIT as rcd_id and name_value.
     */
    private View.OnClickListener onClickListener_OfModiUnit = new View.OnClickListener() {
        public void onClick(View v) {
            String strColName, strColNameInDb;
            Intent it = new Intent();
            it.setClass(NewGoods.this, DialogItemSelect.class);

            it.putExtra("title", "选择单位");
            it.putExtra("query_name", "单位名称子表");
            it.putExtra("query_name_for_new", "数量单位");
            it.putExtra("table_name", "t_goodsunit");
            it.putExtra("index_column", "c_goodsunit_id");
            strColName = "单位名称";
            it.putExtra("column_name", strColName);
            strColNameInDb = "c_goodsunit_name";
            it.putExtra("column_name_in_db", strColNameInDb);
            it.putExtra("filter", "");
            it.putExtra("order_by", "c_goodsunit_name");
            it.putExtra("is_procedure", false);
            startActivityForResult(it, REQUEST_CODE_EDIT_MODI_UNIT);
        }
    };

    // 选择要修改的产地
    private static final int REQUEST_CODE_EDIT_MODI_AREA = 603;
    /**
     * Same pattern as the unit picker, but over t_goodsarea keyed by c_goodsarea_id. The result
     * comes back under REQUEST_CODE_EDIT_MODI_AREA.
     */
    private View.OnClickListener onClickListener_OfModiArea = new View.OnClickListener() {
        public void onClick(View v) {
            String strColName, strColNameInDb;
            Intent it = new Intent();
            it.setClass(NewGoods.this, DialogItemSelect.class);

            it.putExtra("title", "选择产地");
            it.putExtra("query_name", "产地名称子表");
            it.putExtra("query_name_for_new", "货品产地");
            it.putExtra("table_name", "t_goodsarea");
            it.putExtra("index_column", "c_goodsarea_id");
            strColName = "产地名称";
            it.putExtra("column_name", strColName);
            strColNameInDb = "c_goodsarea_name";
            it.putExtra("column_name_in_db", strColNameInDb);
            it.putExtra("filter", "");
            it.putExtra("order_by", "c_goodsarea_name");
            it.putExtra("is_procedure", false);
            startActivityForResult(it, REQUEST_CODE_EDIT_MODI_AREA);
        }
    };
    
    // 选择要修改的类别
    private static final int REQUEST_CODE_EDIT_MODI_GOODSTYPE = 604;
    /**
     * Unlike the unit and area pickers, this one sets is_procedure to true and passes a procedure
     * name with argument 2 as the filter instead of a WHERE clause. Rows are sorted by top-level
     * type id, then by second-level number, and show the full type name. The returned rcd_id is a
     * c_goodstype1_id, so onActivityResult must then look up the matching top-level id.
     */
    private View.OnClickListener onClickListener_OfModiGoodsType = new View.OnClickListener() {
        public void onClick(View v) {
            String strColName, strColNameInDb;
            Intent it = new Intent();
            it.setClass(NewGoods.this, DialogItemSelect.class);

            it.putExtra("title", "选择分类");
            it.putExtra("query_name", "货品次分类名称子表");
            it.putExtra("query_name_for_new", "");
            it.putExtra("table_name", "vw_goodstype1");
            it.putExtra("index_column", "c_goodstype1_id");
            strColName = "分类名称";
            it.putExtra("column_name", strColName);
            strColNameInDb = "c_goodstype_name_full";
            it.putExtra("column_name_in_db", strColNameInDb);
            
            String strFilter = "p_select_goods_type 2";
            it.putExtra("filter", strFilter);
            it.putExtra("order_by", "c_goodstype_id,c_goodstype1_no");
            it.putExtra("is_procedure", true);
            startActivityForResult(it, REQUEST_CODE_EDIT_MODI_GOODSTYPE);
        }
    };

    /**
     * Hides the soft keyboard through the name field's window token before closing. The caller
     * receives RESULT_CANCELED with an empty Intent, and nothing is written to the database.
     */
    private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener() {
        public void onClick(View v)
        {
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
        	imm.hideSoftInputFromWindow(m_editGoodsName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Intent mIntent = new Intent();
            setResult(RESULT_CANCELED, mIntent);
            finish();
        }
    };

    // 扫描条码
    private static final int REQUEST_CODE_CAMERA_SCAN = 605;
    /**
     * Launches CaptureActivity in PRODUCT_MODE. The scanned text returns through onActivityResult
     * into the barcode field and is saved only when OK is pressed.
     */
    private View.OnClickListener onClickListener_OfScan = new View.OnClickListener() {
    	public void onClick(View v) {
    		Intent it = new Intent(NewGoods.this, CaptureActivity.class);
    		 
    		it.putExtra("SCAN_MODE", "PRODUCT_MODE");
    		startActivityForResult(it, REQUEST_CODE_CAMERA_SCAN);
    	}
    };
    
    private View.OnClickListener onClickListener_OfOK = new View.OnClickListener() {
        public void onClick(View v) {
        	// Negative ids also take this insert path, although onCreate loads defaults only for
        	// exactly 0.
        	if (mGoodsId <= 0) { // 如果是新增商品
	        	String strGoodsName = m_editGoodsName.getText().toString();
	        	// Both prices are parsed by MainActivity.StringToDouble. The retail field's value
	        	// is kept as dbBatchPrice, stored in c_batch_price and returned to the caller as
	        	// sale_price.
	        	double dbInPrice = MainActivity.StringToDouble(m_editInPrice.getText().toString());
	        	double dbBatchPrice =  MainActivity.StringToDouble(m_editRetailPrice.getText().toString());
	            String strBarcode = m_editBarcode.getText().toString();
	            
	            // A blank barcode skips the uniqueness check. Otherwise t_barcode is searched for
	            // the same code, and doubling quotes keeps the value one SQL literal: 69'01
	            // becomes c_barcode = '69''01'.
	            if (!strBarcode.isEmpty()) { // 检查条码是否已经存在
	            	ArrayList<ColumnProperty> colPropArray = new ArrayList<ColumnProperty>();
	            	ColumnProperty columnProperty = new ColumnProperty("c_barcode_id", "c_barcode_id", 80,
	                        Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
	                colPropArray.add(columnProperty);
	
	                String strFilter = String.format("c_barcode = '%s'", strBarcode.replace("'", "''"));
	                DbAccessAdapter dbAdapter = new DbAccessAdapter(NewGoods.this);
	                dbAdapter.setProperties("一品多码", "t_barcode", "",
	                        "c_barcode_id", strFilter, "", colPropArray, 0, false, false);
	                int iRet = MainActivity.m_dbAccess.queryDataForAdapter(dbAdapter);
	                // queryDataForAdapter reports success with 1. Any other value aborts the save
	                // with the adapter's error text and leaves the screen open for another try.
	                if (iRet != 1) {
	                    Toast.makeText(NewGoods.this, dbAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
	                    return;
	                }
	                // Any existing row means the code already belongs to some goods record, so
	                // nothing is inserted.
	                if (dbAdapter.getCount() > 0) {
	                	Toast.makeText(NewGoods.this, "该条码已经存在!", Toast.LENGTH_SHORT).show();
	                	return;
	                }
	            }
	            
	            // The column list and the format arguments below must stay in the same order:
	            // name, four type ids, unit, area, mark, class, batch price, in price, barcode.
	            String strColumns = "c_goods_name,c_goodstype_id,c_goodstype1_id,c_goodstype2_id,c_goodstype3_id" +
	            ",c_goodsunit_id,c_goodsarea_id,c_goodsmark_id,c_goodsclass_id,c_batch_price,c_in_price,c_barcode";
	            // Locale.US keeps the decimal separator a dot whatever the device locale, and %.5f
	            // fixes five places. For example, name Tea, ids 1,2,0,0,3,4,0,0, retail price 8
	            // and in price 5 give values ('Tea',1,2,0,0,3,4,0,0,8.00000,5.00000,'').
	            String strValues = String.format(Locale.US, " values ('%s',%d,%d,%d,%d,%d,%d,%d,%d,%.5f,%.5f,'%s')",
	            		strGoodsName.replace("'", "''"), mGoodsTypeId, mGoodsType1Id, mGoodsType2Id, mGoodsType3Id, mGoodsUnitId,
	            		mGoodsAreaId, mGoodsMarkId, mGoodsClassId, dbBatchPrice, dbInPrice, strBarcode.replace("'", "''"));
	            // sqlNewRcd returns the key of the inserted row. A result of 0 or below means
	            // failure: the error text is read from m_loginInfo.mErrMsg and the activity stays
	            // open.
	            int iNewGoodsId = MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "货品资料", "t_goods", 
	            		"c_goods_id", strColumns, strValues, "");
	            if (iNewGoodsId <= 0) {
	            	Toast.makeText(NewGoods.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
	            } else {
	            	// The next two inserts need iNewGoodsId, so they run only after the goods row
	            	// exists: one adds the barcode row in t_barcode, the other links the goods to
	            	// the logged-in department in t_departgoods. Their failures only show a toast,
	            	// and the screen still returns RESULT_OK.
	            	strColumns = "c_goods_id,c_barcode";
	            	strValues = String.format(" values (%d,'%s')", iNewGoodsId, strBarcode.replace("'", "''"));
	            	if (MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "一品多码", "t_barcode", 
		            		"c_barcode_id", strColumns, strValues, "") <= 0)
	            		Toast.makeText(NewGoods.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
	            	
	            	strColumns = "c_depart_id,c_goods_id";
	            	// mDepartId comes from the shared login info, the same object whose mErrMsg
	            	// carries the error text from sqlNewRcd.
	            	strValues = String.format(" values (%d,%d)", MainActivity.m_dbAccess.m_loginInfo.mDepartId, iNewGoodsId);
	            	if (MainActivity.m_mainActivity.sqlNewRcd(MainActivity.m_dbAccess.m_loginInfo, "", "t_departgoods", 
		            		"c_departgoods_id", strColumns, strValues, "") <= 0)
	            		Toast.makeText(NewGoods.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
	
	            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
	            	imm.hideSoftInputFromWindow(m_editGoodsName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            	
	            	// setResult receives this Intent before the extras below are put into the same
	            	// object, and finish then closes the screen. The caller reads the new id,
	            	// name, both prices and the barcode from it.
	            	Intent mIntent = new Intent();
	            	setResult(RESULT_OK, mIntent);
	            	
	            	mIntent.putExtra("new_goods_id", iNewGoodsId);
	            	mIntent.putExtra("new_goods_name", strGoodsName);
	            	mIntent.putExtra("in_price", dbInPrice);
	            	mIntent.putExtra("sale_price", dbBatchPrice);
	            	mIntent.putExtra("barcode", strBarcode);
	            	
	            	finish();
	            }
        	} else { // 如果是修改商品
        		// For an existing record the fields are neither read nor saved; the caller gets
        		// RESULT_OK with no extras.
        		Intent mIntent = new Intent();
            	setResult(RESULT_OK, mIntent);
            	finish();
        	}
        }
    };
    
    /**
     * Dispatches on the request codes defined above. The three picker branches act only on
     * RESULT_OK and read rcd_id and name_value from the extras. The scan branch instead requires a
     * non-null Intent and checks RESULT_OK inside.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_CODE_EDIT_MODI_UNIT && resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            mGoodsUnitId = bundle.getInt("rcd_id");
            String strUnitName = bundle.getString("name_value");
            TextView textUnitName = (TextView) findViewById(R.id.textUnitName);
            textUnitName.setText(strUnitName);
        } else if (requestCode == REQUEST_CODE_EDIT_MODI_AREA && resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            mGoodsAreaId = bundle.getInt("rcd_id");
            String strAreaName = bundle.getString("name_value");
            TextView textAreaName = (TextView) findViewById(R.id.textGoodsArea);
            textAreaName.setText(strAreaName);
        } else if (requestCode == REQUEST_CODE_EDIT_MODI_GOODSTYPE && resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            mGoodsType1Id = bundle.getInt("rcd_id");
            String strType1Name = bundle.getString("name_value");
            TextView textType1Name = (TextView) findViewById(R.id.textGoodsType);
            textType1Name.setText(strType1Name);
            
            getGoodsTypeId(mGoodsType1Id);
        } else if (requestCode == REQUEST_CODE_CAMERA_SCAN && intent != null) { // 扫描条码
            String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            if (resultCode == RESULT_OK && contents.length() > 0) {
                m_editBarcode.setText(contents);
            }
        }
    }

    /**
     * Fills every foreign-key id and the unit, area and type labels for a new record from the
     * first row returned by p_get_default_outkey_for_goods. The ColumnProperty list declares which
     * result columns the adapter keeps, each with a display name, a database name, width 80 and
     * centred alignment; the final argument is 4 for id columns and 0 for text columns.
     */
    void getDefaultOutKeyForNewGoods() {
        ArrayList<ColumnProperty> colPropArray = new ArrayList<ColumnProperty>();
        ColumnProperty columnProperty = new ColumnProperty("goodstype_id", "c_goodstype_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype_no", "c_goodstype_no", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype_name", "c_goodstype_name", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype1_id", "c_goodstype1_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype1_no", "c_goodstype1_no", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype1_name", "c_goodstype1_name", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype2_id", "c_goodstype2_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype3_id", "c_goodstype3_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsunit_id", "c_goodsunit_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsunit_name", "c_goodsunit_name", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsarea_id", "c_goodsarea_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsarea_name", "c_goodsarea_name", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsmark_id", "c_goodsmark_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsmark_name", "c_goodsmark_name", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsclass_id", "c_goodsclass_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);

        // Here the filter is a procedure name, not a WHERE clause, and the final setProperties
        // flag is true, matching the is_procedure setting of the goods-type picker.
        String strFilter = "p_get_default_outkey_for_goods";
        
        DbAccessAdapter dbAdapter = new DbAccessAdapter(NewGoods.this);

        dbAdapter.setProperties("", "", "",
                "c_goodstype_id", strFilter, "", colPropArray, 0, false, true);

        int iRet;
        iRet = MainActivity.m_dbAccess.queryDataForAdapter(dbAdapter);
        if (iRet != 1) {
            Toast.makeText(NewGoods.this, dbAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only row 0 is read. Integer.parseInt needs each formatted id to be plain integer text;
        // text such as "3.0" or an empty string throws NumberFormatException, which this method
        // does not catch.
        mGoodsTypeId = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype_id"));
        mGoodsType1Id = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype1_id"));
        mGoodsType2Id = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype2_id"));
        mGoodsType3Id = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype3_id"));
        mGoodsUnitId = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsunit_id"));
        mGoodsAreaId = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsarea_id"));
        mGoodsMarkId = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsmark_id"));
        mGoodsClassId = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsclass_id"));
        String strUnitName = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodsunit_name");
        String strAreaName = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodsarea_name");
        String strGoodsMarkName = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodsmark_name");
        String strGoodsTypeNo = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodstype_no");
        String strGoodsTypeName = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodstype_name");
        String strGoodsType1No = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodstype1_no");
        String strGoodsType1Name = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodstype1_name");

        TextView textUnitName = (TextView) findViewById(R.id.textUnitName);
        textUnitName.setText(strUnitName);
        TextView textAreaName = (TextView) findViewById(R.id.textGoodsArea);
        textAreaName.setText(strAreaName);
        TextView textType1Name = (TextView) findViewById(R.id.textGoodsType);
        // The type label joins top-level number and name with second-level number and name, e.g.
        // "01 Drinks 0102 Tea". A later picker choice replaces it with the name_value returned by
        // the dialog.
        textType1Name.setText(strGoodsTypeNo + " " + strGoodsTypeName + " " + strGoodsType1No + " " + strGoodsType1Name);
    }
    
    /**
     * Works like getDefaultOutKeyForNewGoods but for an existing record: it reads the vw_goods1
     * row whose c_goods_id equals mGoodsId, so mGoodsId must be set first, and it fills the same
     * ids and labels.
     */
    void getGoodsOutKeyIds() {
        ArrayList<ColumnProperty> colPropArray = new ArrayList<ColumnProperty>();
        ColumnProperty columnProperty = new ColumnProperty("goodstype_id", "c_goodstype_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype_no", "c_goodstype_no", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype_name", "c_goodstype_name", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype1_id", "c_goodstype1_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype1_no", "c_goodstype1_no", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype1_name", "c_goodstype1_name", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype2_id", "c_goodstype2_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodstype3_id", "c_goodstype3_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsunit_id", "c_goodsunit_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsunit_name", "c_goodsunit_name", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsarea_id", "c_goodsarea_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsarea_name", "c_goodsarea_name", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsmark_id", "c_goodsmark_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsmark_name", "c_goodsmark_name", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0);
        colPropArray.add(columnProperty);
        columnProperty = new ColumnProperty("goodsclass_id", "c_goodsclass_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);

        // mGoodsId is an int, so %d writes it into the filter as a bare number with no quoting.
        String strFilter = String.format("c_goods_id = %d", mGoodsId);
        
        DbAccessAdapter dbAdapter = new DbAccessAdapter(NewGoods.this);

        dbAdapter.setProperties("货品资料", "vw_goods1", "t_goods",
                "c_goods_id", strFilter, "", colPropArray, 0, false, false);

        int iRet;
        iRet = MainActivity.m_dbAccess.queryDataForAdapter(dbAdapter);
        if (iRet != 1) {
            Toast.makeText(NewGoods.this, dbAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        mGoodsTypeId = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype_id"));
        mGoodsType1Id = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype1_id"));
        mGoodsType2Id = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype2_id"));
        mGoodsType3Id = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype3_id"));
        mGoodsUnitId = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsunit_id"));
        mGoodsAreaId = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsarea_id"));
        mGoodsMarkId = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsmark_id"));
        mGoodsClassId = Integer.parseInt(dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodsclass_id"));
        String strUnitName = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodsunit_name");
        String strAreaName = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodsarea_name");
        String strGoodsMarkName = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodsmark_name");
        String strGoodsTypeNo = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodstype_no");
        String strGoodsTypeName = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodstype_name");
        String strGoodsType1No = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodstype1_no");
        String strGoodsType1Name = dbAdapter.getItemTextByColumnNameInDb(0, "c_goodstype1_name");

        TextView textUnitName = (TextView) findViewById(R.id.textUnitName);
        textUnitName.setText(strUnitName);
        TextView textAreaName = (TextView) findViewById(R.id.textGoodsArea);
        textAreaName.setText(strAreaName);
        TextView textType1Name = (TextView) findViewById(R.id.textGoodsType);
        textType1Name.setText(strGoodsTypeNo + " " + strGoodsTypeName + " " + strGoodsType1No + " " + strGoodsType1Name);
    }
    
    /**
     * Finds the top-level c_goodstype_id of a second-level type by filtering t_goodstype1 on
     * c_goodstype1_id, and stores it in mGoodsTypeId.
     */
    void getGoodsTypeId(int iGoodsType1Id) {
        ArrayList<ColumnProperty> colPropArray = new ArrayList<ColumnProperty>();
        ColumnProperty columnProperty = new ColumnProperty("goodstype_id", "c_goodstype_id", 80,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 4);
        colPropArray.add(columnProperty);

        String strFilter = String.format("c_goodstype1_id = %d", iGoodsType1Id);
        
        DbAccessAdapter dbAdapter = new DbAccessAdapter(NewGoods.this);

        dbAdapter.setProperties("货品次分类名称子表", "t_goodstype1", "",
                "c_goodstype1_id", strFilter, "", colPropArray, 0, false, false);

        int iRet;
        iRet = MainActivity.m_dbAccess.queryDataForAdapter(dbAdapter);
        if (iRet != 1) {
            Toast.makeText(NewGoods.this, dbAdapter.m_strErrMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        // When no row matches, mGoodsTypeId keeps its previous value. The id text is parsed as a
        // double and rounded, so "3", "3.00" and "2.9999" all give 3.
        if (dbAdapter.getCount() > 0) {
        	String strGoodsTypeId = dbAdapter.getFormatedItemTextByColumnNameInDb(0, "c_goodstype_id");
        	mGoodsTypeId = (int) Math.round(Double.parseDouble(strGoodsTypeId));
        }
    }
}
