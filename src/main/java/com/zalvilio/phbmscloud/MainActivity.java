/*
 * Runs the login screen of the app. On creation it prepares a storage folder, the shared DBAccess
 * and printer objects and the goods-selection columns, and restores the last user number. It then
 * asks the native library for the cloud server and account set: if the site already has a cloud
 * database, the splash page gives way to the login page after a delay; if not, an account set is
 * registered on a worker thread whose result comes back through handlerForDialog. The OK handler
 * logs in natively, copies the session into static fields that other activities read, and starts
 * Modules for a result; returning from Modules clears those fields and reconnects. A background
 * thread periodically adjusts negative stock batches once a user is logged in.
 */
package com.zalvilio.phbmscloud;

import ObmeRio.PRTAndroidPrint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.gprinterio.GpDevice;
import com.zalvilio.listadapter.AlipayPara;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DBAccess;
import com.zalvilio.listadapter.DbAccessAdapter;
import com.zalvilio.listadapter.DocuInfo;
import com.zalvilio.listadapter.FeedbackAdapter;
import com.zalvilio.listadapter.GoodsPrintInfo;
import com.zalvilio.listadapter.GoodsRcdInfo;
import com.zalvilio.listadapter.LoginInfo;
import com.zalvilio.listadapter.SystemPara;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/*
*	登录界面: 显示启动画面, 连接云服务器取得服务器和账套, 必要时注册账套, 然后完成用户登录并进入功能模块界面.
*/

public class MainActivity extends Activity implements OnTouchListener {

	public int m_iPrinterType = 0;
	/**
	 * Printer objects are built in onCreate and kept public, so other screens can reach them
	 * through the static m_mainActivity.
	 */
	public PRTAndroidPrint m_PRT = null;
	public GpDevice mGprinterDevice = null;

	/**
	 * TIME is the delay in milliseconds (2000) before the splash page is replaced by the login
	 * page, used only when the cloud reports an existing database.
	 */
	private int i = 0, TIME = 2000;
	/**
	 * While false, onCreate tries to download and show a splash image; when true, it goes straight
	 * to the login page at index 2.
	 */
	boolean m_blIsEnterpriceVersion = false;

	/**
	 * Filled by sqlGetSystemPara at login; its mAutoAdjustNegativeBatch flag is read both by the
	 * OK handler and by the periodic adjust thread.
	 */
	public SystemPara mSysPara = new SystemPara();
	
	/**
	 * Only REQUEST_CODE_MODULES triggers work in onActivityResult; a result for REQUEST_CODE_LOGIN
	 * is ignored.
	 */
	public final static int REQUEST_CODE_MODULES = 100;
	public final static int REQUEST_CODE_LOGIN = 110;
	
	static public boolean m_blUseZXingScanner = false;		//是否使用zxing库
	private int m_iCurSel = -1;	//选中的行号
	/**
	 * Holds the ViewFlipper child index that showPage compares against; it starts at 0, matching
	 * the first child the flipper shows.
	 */
	private int m_iCurPage = 0;	//当前页次

	/**
	 * Set at the start of onCreate; code here calls the native methods through it, and other
	 * classes can do the same.
	 */
	public static MainActivity m_mainActivity = null;	//保存当前实例

	/**
	 * These defaults are replaced by the server and database returned from cloudGetServerAndDbName
	 * on success, and set to empty strings when a reconnect after Modules fails.
	 */
	public static String m_strServerIP = "192.168.1.101",
				  m_strDbName = "zwsaler";
	
	/**
	 * Set to true after a successful cloud lookup and never set back to false in this class; the
	 * OK and reset-password handlers refuse to continue while it is false.
	 */
	public static boolean m_blConnectCloud = false;	//是否连接上了云服务器
	
	/**
	 * The user values are overwritten at login and cleared on return from Modules; m_strAppName is
	 * passed to every cloud call made here.
	 */
	static public String m_strUserNo = "2001", m_strPsw = "2001",
						m_strUserName = "",
						m_strUserGroupName = "",
						m_strAppName = "普和商务云系统";
	/**
	 * Static so the registration worker threads can read them. The automatic registration sets the
	 * password from today's date, while the registration button uses the password the user typed.
	 */
	private static String m_strRegistPsw = "",		//在商务云上注册时提供的密码
						m_strEMail = "";			//在商务云上注册时提供的邮箱

	/**
	 * Copied from LoginInfo after a successful login. The adjust thread treats m_lUserId > 0 as
	 * "logged in", and a user group id of 1 skips the permission query in getModuleEnablePopedom.
	 * Returning from Modules clears only the user, group, shop and department ids; the station and
	 * flag fields keep their values.
	 */
	static public long m_lUserId = 0, m_lUserGroupId = 0, m_lShopId = 0, m_lDepartId = 0, m_lStationId = 0, m_lIsMultyDepart = 0,
							m_lIsHeader = 0, m_lIsShop = 0;
	
	private ViewFlipper m_viewFlipper;
	private EditText m_editUserNo, m_editPsw;

	/**
	 * Created in onCreate and made static so other activities share one instance; the OK handler
	 * stores the session in it, and the adjust calls read it through m_dbAccess.m_loginInfo.
	 */
	static public DBAccess m_dbAccess = null;

	/**
	 * Document type codes passed as nDocuType to native calls such as newLocalDocu and
	 * getLastDocuId. The numbering has gaps (7, 14 to 18 and 26 are not defined), so do not treat
	 * these values as a contiguous range.
	 */
	public final static int DOCU_TYPE_IN = 1,
							DOCU_TYPE_SALE = 2,
							DOCU_TYPE_BACK = 3,
							DOCU_TYPE_RETAIL = 4,
							DOCU_TYPE_DRAW = 5,
							DOCU_TYPE_LOST = 6,
							DOCU_TYPE_BREAK = 8,
							DOCU_TYPE_BREAK_IN = 9,
							DOCU_TYPE_PRICE = 10,
							DOCU_TYPE_TEMP_IN = 11,
							DOCU_TYPE_ADJUST = 12,
							DOCU_TYPE_CHECK = 13,
							DOCU_TYPE_INIT = 19,
							DOCU_TYPE_SEND = 20,
							DOCU_TYPE_EXCH = 21,
							DOCU_TYPE_PLAN = 22,
							DOCU_TYPE_EXCH_IN = 23,
							DOCU_TYPE_EXCH_IN1 = 24,
							DOCU_TYPE_DISC = 25,
							DOCU_TYPE_MEMBER_DISC = 27,
							DOCU_TYPE_SECOND_DISC = 28,
							DOCU_TYPE_ORDER = 29;

	/**
	 * Shared by both registration paths; handlerForDialog dismisses it when the worker thread
	 * reports back.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Kept so onDestroy can interrupt the periodic adjust loop.
	 */
	private Thread m_adjustThread = null;

	static {
		// Runs once when the class is first loaded; every native method declared below is resolved
		// from this library.
		System.loadLibrary("PHBMSCloud");
	}

	/**
	 * Callers in this class treat a return of 1 as success, and read results back from fields of
	 * the LoginInfo, adapter or parameter object they pass in, such as mServer, mDbName, the user
	 * ids and mErrMsg.
	 */
	public native int login(LoginInfo loginInfo);
	public native int cloudGetServerAndDbName(String strAppName, LoginInfo loginInfo);
	public native int cloudRegist(String strAppName, String strPsw, String strRegistNo, String strEMail, String strPswReturn);
	public native int sqlGetSystemPara(LoginInfo loginInfo, SystemPara sysPara);
	public native int sqlSaveSystemPara(LoginInfo loginInfo, SystemPara sysPara);
	public native int sqlRemoveStation(LoginInfo loginInfo, int nStationId);
	public native int sqlChangePassword(LoginInfo loginInfo, String strPswOld, String strPswNew);
	public native int sqlExecProcedure(LoginInfo loginInfo, String strSql);
	public native int sqlQueryDataForAdapter(LoginInfo loginInfo, DbAccessAdapter adapter);
	public native int sqlQueryNewRcdForAdapter(LoginInfo loginInfo, DbAccessAdapter adapter, int nKeyValue);
	public native int sqlUploadGoodsPicutreToDbs(LoginInfo loginInfo, int nGoodsId);
	public native int sqlDownloadGoodsPicutreFromDbs(LoginInfo loginInfo, int nGoodsId);
	public native int sqlRequeryOneRcdForAdapter(LoginInfo loginInfo, DbAccessAdapter adapter, int nRow);
	public native int sqlAdjustNegativeBatch(LoginInfo loginInfo);
	public native int sqlDelete(LoginInfo loginInfo, String strLabel, String strTableName, String strKeyName, int nKeyValue);
	public native int sqlUpdate(LoginInfo loginInfo, String strLabel, String strTableName, String strKeyName, String strSets, int nKeyValue);
	public native int sqlNewRcd(LoginInfo loginInfo, String strLabel, String strTableName, String strKeyName, String strColumns, String strValues, String strUnused);

	public native int cloudResetPsw(String strAppName, String strUserNo, String strPsw, String strServerNo, String strEMail);
	public native int cloudAddThisStationToDbs(LoginInfo loginInfo, String strServerNo, String strPswOfComeServer);
	public native int cloudStartStationAdd(LoginInfo loginInfo, String strServerNo, String strPswOfComeServer);
	public native int cloudTransferValidDays(LoginInfo loginInfo, String strServerNo, int nValidDays);
	public native int cloudCommitFeedBack(LoginInfo loginInfo, String feedBackText);
	public native int cloudRetrieveFeedBackRcd(LoginInfo loginInfo, FeedbackAdapter adapter, int nFromRcdId, int nPageSize, String strFilter, String strSql);
	public native int cloudMakeRechargeOrderBill(LoginInfo loginInfo, String strPayMode, int nAmount);
	public native int cloudConfirmRechargeOrderBill(LoginInfo loginInfo, int nRecharageRcdId, String strMobileTradeNo, String strPayMode, String strTradeParaJsonObject);
	public native int cloudGetAliPayPara(LoginInfo loginInfo, AlipayPara para);

	/**
	 * These persist the last login: onCreate and onActivityResult read it to refill the user
	 * number, and the OK handler saves it after a successful login.
	 */
	public native int readLoginInfo(LoginInfo loginInfo);
	public native int saveLoginInfo(LoginInfo loginInfo);

	/**
	 * These calls work on locally stored documents, goods rows and goods print rows, addressed by
	 * document id, item or record id, or row number.
	 */
	public native int getLocalDataFileSize();
	public native int getLocalGoodsRcdInfo(int nRecno, GoodsRcdInfo goodsRcdInfo);
	public native int retrieveGoodsRcdFromLocal(DbAccessAdapter adapter, int nDocuId, int nRcdId);
	public native int newLocalGoodsRcd(int nDocuId, int nGoodsId, int nBatchId, double fQty, double fInPrice, double fOutPrice,
			double fAmount, double fAmount1, double fRetailPrice, double fPara2, double fBackPrice, int nDiscTypeId, double fDisc,
			String strDocuNo, String strGoodsName, String strMemo);
	public native int newLocalGoodsRetailRcd(int nDouId, int nGoodsId, int nUnitId, double fQty, double fPrice, double fPrice1,
			double fAmount, int nNewInDocuId, double fNewInPrice, int nPara1, int nPara2, double fPara,
			String strDocuNo, String strMemo);
	public native int deleteLocalGoodsRcd(int nItemId);
	public native int updateLocalGoodsRcd(int nItemId, double fQty, double fInPrice, double fOutPrice, double fRetailPrice, double fBackPrice,
			int nDiscTypeId, double fDisc, String strMemo);
	public native int getAllGoodsRcdCount();
	public native int getLocalDocuInfo(int nRecno, DocuInfo docuInfo);
	public native int newLocalDocu(LoginInfo loginInfo, int nDocuType, int nVendorId, int nClientId);
	public native int getAllDocuCount();
	public native int deleteLocalDocu(int nDocuId);
	public native int updateDocuUser(int nDocuId, int nUserId);
	public native int updateDocuShopAndDepart(int nDocuId, int nShopId, int nDepartId);
	public native int updateDocuClient(int nDocuId, int nClientId);
	public native int updateDocuMember(int nDocuId, int nMemberId);
	public native int updateDocuDepart1Id(int nDocuId, int nShop1Id, int nDepart1Id);
	public native int updateDocuVendor(int nDocuId, int nVendorId);
	public native int updateDocuApproveTime(int nDocuId, int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond);
	public native int updateDocuMemo(int nDocuId, String strMemo);
	public native int getLastDocuId(int nDocuType);
	public native int newLocalGoodsPrintRcd(int nGoodsId, double fRetailPrice, double fQty, double fAmount, double fBatchPrice, String strBarcode, String strGoodsUcode, String strGoodsName);
	public native int deleteLocalGoodsPrintRcd(int nRcdId);
	public native int updateLocalGoodsPrint(int nRcdId, double fQty, double fPrice);
	public native int retrieveGoodsPrintRcdFromLocal(DbAccessAdapter adapter, int nRcdId);
	public native int getLocalGoodsPrintInfo(int nRecno, GoodsPrintInfo goodsPrintRcd);
	public native int retrieveOneGoodsRcdFromLocal(DbAccessAdapter adapter, int nRow);
	public native int retrieveOneGoodsPrintFromLocal(DbAccessAdapter adapter, int nRow);

	/**
	 * onCreate treats a return of 1 as meaning that the splash image is ready in the PHBMSCloud
	 * folder on the sdcard.
	 */
	public native int downLoadFirstPicture();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must come first, because readLoginInfo and cloudGetServerAndDbName are called through
		// this static reference a few lines below.
		m_mainActivity = this;
		
		//如果sdcard/PHBMSCloud目录不存在，则创建它
		File cachePath = new File("mnt/sdcard/PHBMSCloud");
		// The folder holds the splash image that is decoded below.
		if (!cachePath.exists()) {
			cachePath.mkdirs();
		}

		// Page indices used by showPage are 0 for the splash image and 2 for the login page, where
		// the password field gets focus.
		m_viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		m_viewFlipper.setOnTouchListener(this);
		m_editUserNo = (EditText) findViewById(R.id.editUserNo);
		m_editPsw = (EditText) findViewById(R.id.editPsw);

		// Created before any login, so the OK handler and the adjust thread always find an
		// instance to store or read the session from.
		m_dbAccess = new DBAccess(this);	//分配完成后, 全局变量就存在了,	供其它Activity使用

		m_PRT = new PRTAndroidPrint(this, "Bluetooth", "MPT-II");
		mGprinterDevice = new GpDevice();

		InitGoodsSelectColumns();			//初始化全局的字段信息

		((Button) findViewById(R.id.btnOK)).setOnClickListener(onClickListener_OfOK);
		((ImageButton) findViewById(R.id.btnGoBack)).setOnClickListener(onClickListener_OfGoBack);
		((ImageButton) findViewById(R.id.btnClearEdit1)).setOnClickListener(onClickListener_OfClearEdit1);
		((ImageButton) findViewById(R.id.btnClearEdit2)).setOnClickListener(onClickListener_OfClearEdit2);

		//读入上一次的用户名
		LoginInfo loginInfo = new LoginInfo("", "", "1001", "");
		// The user number passed in is only a default; readLoginInfo replaces it with the saved
		// one, and the same object is then reused for the cloud lookup.
		m_mainActivity.readLoginInfo(loginInfo);
		m_editUserNo.setText(loginInfo.mUserNo);

		if (m_blIsEnterpriceVersion == false)
		{
			boolean blShowStartImg = false;
			// The image is decoded only when the native download reports 1. A missing file or a
			// failure while closing the stream leaves blShowStartImg false, so the login page is
			// shown at once.
			if (downLoadFirstPicture() == 1) {
				try {
					String path = "/sdcard/PHBMSCloud/StartImg.jpg";
					FileInputStream fis = new FileInputStream(path);
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(fis);
						// The stream is closed before the bitmap is set, so an IOException from
						// close skips showing the image.
						fis.close();
						ImageView image = (ImageView) findViewById(R.id.imgStart);
						image.setImageBitmap(bitmap);
						blShowStartImg = true;
					}
					catch (IOException e) {
						e.printStackTrace();
					}

				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}

			// Page 0 is kept only until the delayed runnable or the registration handler moves the
			// flipper to page 2.
			if (blShowStartImg == true)
				showPage(0);
			else
				showPage(2);
		}
		else {
			showPage(2);
		}

		//连接云服务器，取得服务器IP和数据库名称
		int iRet = m_mainActivity.cloudGetServerAndDbName(m_strAppName, loginInfo);
		// A return of 1 means the cloud server answered and loginInfo now holds the server,
		// database, registration number, remaining days and expiry flags.
		if (iRet == 1)
		{
			//云服务器连接正常，若还没有云账套，则注册
			m_blConnectCloud = true;
			m_strServerIP = loginInfo.mServer;
			m_strDbName = loginInfo.mDbName;
			TextView textView = (TextView) findViewById(R.id.textDbName);
			textView.setText("注册号: " + loginInfo.mStationRegistNo + "\n账    套: " + m_strDbName);

			TextView textViewLeftDays = (TextView) findViewById(R.id.textLeftDays);
			textViewLeftDays.setText("剩余" + Integer.toString(loginInfo.mLeftDays) + "天");

			// Expiry is checked first, so an expired site neither schedules the move to the login
			// page nor registers a new account set.
			if (loginInfo.mIsExpired) {
				Toast.makeText(this, "本站点授权已到期!", Toast.LENGTH_LONG).show();
			}
			else if (loginInfo.mHasCloudDB > 0) {
				// After TIME (2000 ms) the runnable switches to page 2 on the main thread.
				handler.postDelayed(runnable, TIME);
			}

			else {
				Calendar calendar = Calendar.getInstance();
				// Builds the registration password as the year followed by the month and day, each
				// padded to two digits; the month gets +1 because Calendar months start at 0, so
				// month index 2 becomes 03.
				m_strRegistPsw = String.format("%d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1 , calendar.get(Calendar.DAY_OF_MONTH));
				m_strEMail = "";

				// The dialog is indeterminate and cannot be cancelled, so it stays up until
				// handlerForDialog dismisses it.
				progressDialog = ProgressDialog.show(MainActivity.this, "注册普和商务云系统", "正在生成账套，请稍候...", true, false);

				// The network call runs off the UI thread; its result code travels as the
				// message's what field to handlerForDialog on the main thread.
				new Thread() {  //新建一个线程处理网络访问
					@Override
					public void run() {
						String strPswReturn = "";
						int iRet = cloudRegist(m_strAppName, m_strRegistPsw, "", m_strEMail, strPswReturn);
						handlerForDialog.sendEmptyMessage(iRet);
					}
				}.start();
			}
		}
		else {
			Toast.makeText(this, "连接云服务器失败,请开通网络连接!", Toast.LENGTH_SHORT).show();
		}

		//定期启动线程,调整负库存批次
		m_adjustThread = new Thread() {
			@Override
			public void run() {
				// Each pass sleeps first, then adjusts only if a user is logged in and the system
				// parameter enables automatic adjustment.
				while (true) {
					try {
						// The first automatic adjustment only comes 30 minutes after start; the
						// one right after login is done in the OK handler instead. An interrupt
						// ends the loop; onDestroy interrupts it.
						super.sleep(1800000);		//延迟30分钟(30*60*1000毫秒)

						if (m_lUserId > 0) {
							if (mSysPara.mAutoAdjustNegativeBatch == 1) {
								sqlAdjustNegativeBatch(m_dbAccess.m_loginInfo);
							}
						}
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		m_adjustThread.start();
	}
	
	/**
	 * Interrupting the thread throws InterruptedException out of its sleep, which makes run()
	 * return; the database is closed only when it is open.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		if (m_adjustThread != null)
			m_adjustThread.interrupt();
		if (m_dbAccess.isOpen())
			m_dbAccess.close();			//关闭数据库
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				break;
			case REQUEST_CODE_MODULES:						//意味着从Modules中返回,要将用户的信息清空
				// Clearing the static session fields and the stored password means any screen that
				// reads them after logout sees no user until the next login.
				m_strUserNo = "";
				m_strPsw = "";
				m_strUserName = "";
				m_lUserId = 0;
				m_lUserGroupId = 0;
				m_lShopId = 0;
				m_lDepartId = 0;
				m_dbAccess.m_loginInfo.mPsw = "";

				//重新初始化云服务器连接
				LoginInfo loginInfo = new LoginInfo("", "", "01", "");
				// The default user number here differs from onCreate's; either way readLoginInfo
				// replaces it with the saved number.
				m_mainActivity.readLoginInfo(loginInfo);
				int iRet = m_mainActivity.cloudGetServerAndDbName(m_strAppName, loginInfo);
				if (iRet == 1)
				{
					m_blConnectCloud = true;
					m_strServerIP = loginInfo.mServer;
					m_strDbName = loginInfo.mDbName;
					TextView textView = (TextView) findViewById(R.id.textDbName);
					textView.setText("注册号: " + loginInfo.mStationRegistNo + "\n账    套: " + m_strDbName);

					TextView textViewLeftDays = (TextView) findViewById(R.id.textLeftDays);
					textViewLeftDays.setText("剩余" + Integer.toString(loginInfo.mLeftDays) + "天");

					if (loginInfo.mIsExpired) {
						Toast.makeText(this, "本站点授权已到期!", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, "连接云服务器失败!", Toast.LENGTH_SHORT).show();

					// With the server and database emptied, the labels show no account set, and
					// the next login is built from these empty values.
					m_strServerIP = "";
					m_strDbName = "";
					TextView textView = (TextView) findViewById(R.id.textDbName);
					textView.setText("注册号: ");

					TextView textViewLeftDays = (TextView) findViewById(R.id.textLeftDays);
					textViewLeftDays.setText("剩余" + Integer.toString(loginInfo.mLeftDays) + "天");
				}
				break;
			default:
				break;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	private OnClickListener onClickListener_OfOK = new OnClickListener() {
		// Logs in with the typed credentials, loads system parameters, publishes the session to
		// the static fields and DBAccess, saves it, optionally adjusts negative batches, then
		// opens Modules.
		public void onClick(View view) {
			if (m_blConnectCloud == false)
				Toast.makeText(MainActivity.this, "未连接云服务器，请先使本机能上网后，再重新打开本软件.", Toast.LENGTH_LONG).show();
			else {
				String strUserNo = m_editUserNo.getText().toString(),
				       strPsw = m_editPsw.getText().toString();
				
				LoginInfo loginInfo = new LoginInfo(m_strServerIP, m_strDbName, strUserNo, strPsw);
				// login fills loginInfo with the user and group data on success, or with mErrMsg
				// on failure.
				int iRet = m_mainActivity.login(loginInfo);
				if (iRet == 1) {
					iRet = sqlGetSystemPara(loginInfo, mSysPara);
					// A failed parameter read only shows the error; the login continues with
					// mSysPara as it was before.
					if (iRet != 1) {
						Toast.makeText(MainActivity.this, loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
					}

					m_strUserNo = strUserNo;
					m_strPsw = strPsw;
					m_strUserName = loginInfo.mUserName;
					m_strUserGroupName = loginInfo.mUserGroupName;
					m_lUserId = loginInfo.mUserId;
					m_lUserGroupId = loginInfo.mUserGroupId;
					m_lShopId = loginInfo.mShopId;
					m_lDepartId = loginInfo.mDepartId;
					m_lStationId = loginInfo.mStationId;
					m_lIsMultyDepart = loginInfo.mMultyDepart;
					m_lIsHeader = loginInfo.mIsHeader;
					m_lIsShop = loginInfo.mIsShop;

					// Stores this session in the shared DBAccess, whose m_loginInfo the adjust
					// calls below and in the background thread use.
					m_dbAccess.setSqlServerLoginInfo(loginInfo);

					iRet = m_mainActivity.saveLoginInfo(loginInfo);
					if (iRet != 1) {
						Toast.makeText(MainActivity.this, "saveLoginInfo failed!", Toast.LENGTH_SHORT).show();
					}
					
					m_editPsw.setText("");		//清空密码

					// This adjustment runs synchronously on the main thread before Modules starts,
					// so the periodic thread only has to cover later intervals.
					if (m_mainActivity.mSysPara.mAutoAdjustNegativeBatch == 1) {
						sqlAdjustNegativeBatch(m_dbAccess.m_loginInfo);
					}

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, Modules.class);
					// Started for a result so that onActivityResult clears the session when
					// Modules returns.
					MainActivity.this.startActivityForResult(intent, REQUEST_CODE_MODULES);
				}
				else {
					Toast.makeText(MainActivity.this, loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private OnClickListener onClickListener_OfGoBack = new OnClickListener() {
		// Ends the login screen with RESULT_CANCELED.
		public void onClick(View view) {
			Intent intent = new Intent();
			MainActivity.this.setResult(RESULT_CANCELED, intent);
			MainActivity.this.finish();
		}
	};

	/**
	 * Returns true at once for user group 1. For other groups it queries vw_subpopedom for this
	 * group and submodule and denies access when the query fails, no row matches, or c_enable in
	 * the first row is 0. For example, group 5 and module a'b give the filter c_usergroup_id = 5
	 * and c_submodule_name = 'a''b'.
	 */
	public boolean getModuleEnablePopedom(String strModuleName)
	{
		boolean blEnablePopedom = true;
		if (m_lUserGroupId != 1)
		{
			ArrayList<ColumnProperty> columns = new ArrayList<ColumnProperty>();
			columns.add(new ColumnProperty("c_enable", "c_enable", 80, Gravity.CENTER, 4));
			columns.add(new ColumnProperty("c_edit", "c_edit", 80, Gravity.CENTER, 4));
			columns.add(new ColumnProperty("c_docu_limit", "c_docu_limit", 80, Gravity.CENTER, 4));
			columns.add(new ColumnProperty("c_enable_approve", "c_enable_approve", 80, Gravity.CENTER, 4));
			columns.add(new ColumnProperty("c_enable_print", "c_enable_print", 80, Gravity.CENTER, 4));
			columns.add(new ColumnProperty("c_enable_export", "c_enable_export", 80, Gravity.CENTER, 4));
			
			//模块名中的单引号需转义
			String strSafeModuleName = strModuleName == null ? null : strModuleName.replace("'", "''");
			String strSql = String.format("c_usergroup_id = %d and c_submodule_name = '%s'", m_lUserGroupId, strSafeModuleName);
			DbAccessAdapter queryAdp = new DbAccessAdapter(this);
			queryAdp.setProperties("货品选择_移动终端", "vw_subpopedom", "", "c_subpopedom_id", strSql, "", columns, 0, false, false);
			
			int iRet = m_dbAccess.queryDataForAdapter(queryAdp);		
			if (iRet != 1) {
				Toast.makeText(MainActivity.this, queryAdp.m_strErrMsg, Toast.LENGTH_SHORT).show();
				blEnablePopedom = false;
			}
			else if (queryAdp.getCount() == 0) {
				Toast.makeText(MainActivity.this, "获取权限失败!", Toast.LENGTH_SHORT).show();
				blEnablePopedom = false;
			}
			else if (Integer.parseInt(queryAdp.getItemTextByColumnNameInDb(0, "c_enable")) == 0)
				blEnablePopedom = false;
		}
		
		return blEnablePopedom;
	}
	
	private OnClickListener onClickListener_OfClearEdit1 = new OnClickListener() {
		public void onClick(View view) {
			m_editUserNo.setText("");
			m_editUserNo.requestFocus();
		}
	};

	private OnClickListener onClickListener_OfClearEdit2 = new OnClickListener() {
		public void onClick(View view) {
			m_editPsw.setText("");
			m_editPsw.requestFocus();
		}
	};

	private OnClickListener onClickListener_OfResetPsw = new OnClickListener() {
		// Checks for an empty user number before checking the cloud connection, and stores the
		// number in the static m_strUserNo before opening the ResetPassword screen.
		public void onClick(View view) {
			String strUserNo = m_editUserNo.getText().toString();
			if (strUserNo.isEmpty()) {
				Toast.makeText(MainActivity.this, "请输入有效的用户号!", Toast.LENGTH_LONG).show();
			}
			else {
				m_strUserNo = strUserNo;
				if (m_blConnectCloud == false)
					Toast.makeText(MainActivity.this, "未连接云服务器，请先使本机能上网后，再重新打开本软件.", Toast.LENGTH_LONG).show();
				else {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, ResetPassword.class);
					startActivity(intent);
				}
			}
		}
	};

	private OnClickListener onClickListener_OfRegist = new OnClickListener() {
		// Equality is checked first, so two empty fields pass that test and are then rejected by
		// the empty check.
		public void onClick(View view) {
			EditText editText = (EditText) findViewById(R.id.editRegistPsw);
			String s1 = editText.getText().toString();
			editText = (EditText) findViewById(R.id.editRegistPsw1);
			String s2 = editText.getText().toString();

			if ( !s1.equals(s2)) {
				Toast.makeText(MainActivity.this, "输入的密码要一致！", Toast.LENGTH_SHORT).show();
			}
			else if (s1.isEmpty()) {
				Toast.makeText(MainActivity.this, "注册密码不能为空！", Toast.LENGTH_SHORT).show();
			}
			else {
				// Saved in the static field so the worker thread below can pass it to cloudRegist,
				// together with the entered email.
				m_strRegistPsw = s1;
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				tm.getDeviceId();
				tm.getLine1Number();
				editText = (EditText) findViewById(R.id.editEmail);
				m_strEMail = editText.getText().toString();
				
			    progressDialog = ProgressDialog.show(MainActivity.this, "注册普和商务云系统", "正在生成账套，请稍候...", true, false);

    		    new Thread() {  //新建一个线程处理网络访问
    		           @Override
    		           public void run() {
						   String strPswReturn = "";
    		        	   int iRet = cloudRegist(m_strAppName, m_strRegistPsw, "", m_strEMail, strPswReturn);
    		        	   handlerForDialog.sendEmptyMessage(iRet);
    		           }
    		    }.start();
			}
		}
	};

	/**
	 * Created during field setup on the main thread, so handleMessage runs there and can touch
	 * views. On a result of 1 it repeats the cloud lookup to pick up the new account set, refills
	 * the user number and moves to the login page.
	 */
	private Handler handlerForDialog = new Handler() {
		public void handleMessage(Message msg) {
            progressDialog.dismiss();
            
            if (msg.what == 1) {
				// A fresh LoginInfo is read here because the cloud lookup must see the station
				// data as it is after registration.
				LoginInfo loginInfo = new LoginInfo("", "", "1001", "");
				m_mainActivity.readLoginInfo(loginInfo);
				int iRet1 = m_mainActivity.cloudGetServerAndDbName(m_strAppName, loginInfo);
				if (iRet1 == 1) {
					m_strServerIP = loginInfo.mServer;
					m_strDbName = loginInfo.mDbName;
					TextView textView = (TextView) findViewById(R.id.textDbName);
					textView.setText("注册号: " + loginInfo.mStationRegistNo + "\n账    套: " + m_strDbName);
                    
                    // The toast tells the user the initial login password, and the user number
                    // field is filled with the same value.
                    Toast.makeText(MainActivity.this, "注册完成！ 初始登录密码为'01'", Toast.LENGTH_SHORT).show();
					m_editUserNo.setText("01");
	      
                	showPage(2);	//切换到登录页面
				}
				else
					Toast.makeText(MainActivity.this, "连接云服务器失败!", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(MainActivity.this, "注册失败!", Toast.LENGTH_SHORT).show();
		}
	};

    /**
     * handler and runnable are used only by onCreate's postDelayed, which moves from the splash
     * page to the login page.
     */
    Handler handler = new Handler();  
    Runnable runnable = new Runnable() {
         @Override
         public void run() {
 			//跳转到登录界面
			showPage(2);
         }
    };

	/**
	 * Moves the flipper one child at a time toward iPageTo, sliding forward for higher indices and
	 * backward for lower ones; going from 0 to 2 calls showNext twice. Asking for the current page
	 * does nothing, and arriving at page 2 focuses the password field and asks for the soft
	 * keyboard.
	 */
	private void showPage(int iPageTo) {
		if (iPageTo != m_iCurPage) {
			if (iPageTo > m_iCurPage) {
				m_viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
				m_viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
				
				int n = iPageTo - m_iCurPage;
				for (int i = 0; i < n; i++)
					m_viewFlipper.showNext();
			}
			else {
				int n = m_iCurPage - iPageTo;
				m_viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
				m_viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
				
				for (int i = 0; i < n; i++)
					m_viewFlipper.showPrevious();
			}
			
			// Must be updated after the moves, because the next call computes its step count from
			// this value.
			m_iCurPage = iPageTo;
			
			if (m_iCurPage == 2) {
				m_editPsw.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(m_editPsw, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
	
	//=================响应移动事件
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the flipper's own handling still runs.
		return false;
	}	

	/**
	 * Replaces SelectGoodsActivity's static column list and list adapter; the order of the add
	 * calls is the column order used for goods selection. The adapter is built with null and given
	 * this activity as its context afterwards.
	 */
	void InitGoodsSelectColumns()
	{
		SelectGoodsActivity.m_columnPropertyArr = new ArrayList<ColumnProperty>();

		SelectGoodsActivity.m_adapterForListView = new DbAccessAdapter(null);
		SelectGoodsActivity.m_adapterForListView.m_context = this;
		SelectGoodsActivity.m_columnPropertyArr.clear();

		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("商品号",       "c_goods_id",      80, Gravity.CENTER, 4));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("货号",        "c_goods_ucode",   0, Gravity.CENTER, 0));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("品名",        "c_goods_name",    280, Gravity.LEFT, 0));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("单位ID",      "c_goodsunit_id",  0, Gravity.CENTER, 4));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("单位",        "c_goodsunit_name", 60, Gravity.CENTER, 0));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("规格",        "c_goods_packspec",  0, Gravity.LEFT, 0));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("条码",        "c_barcode",         0, Gravity.LEFT, 0));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("库存",        "c_store_count", 0, Gravity.RIGHT, 6));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("主分类",      "c_goodstype",      0, Gravity.RIGHT, 0));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("次分类",        "c_goodstype1",          0, Gravity.RIGHT, 0));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("分类ID",        "c_goodstype_id",          0, Gravity.RIGHT, 4));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("次分类ID",        "c_goodstype1_id",          0, Gravity.RIGHT, 4));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("品牌",        "c_goodsmark_name",          0, Gravity.RIGHT, 0));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("品牌ID",        "c_goodsmark_id",          0, Gravity.RIGHT, 4));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("产地",        "c_goodsarea_name",          0, Gravity.RIGHT, 0));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("颜色ID",        "c_color_id",          0, Gravity.RIGHT, 4));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("颜色",        "c_color_name",          0, Gravity.RIGHT, 0));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("库位ID",        "c_standposi_id",          0, Gravity.RIGHT, 4));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("库位",        "c_standposi_name",          0, Gravity.RIGHT, 0));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("产地ID",        "c_goodsarea_id",          0, Gravity.RIGHT, 4));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("状态",        "c_unable_name",          0, Gravity.RIGHT, 0));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("零售价",      "c_retail_price",   0, Gravity.RIGHT, 6));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("进价",        "c_in_price", 0, Gravity.RIGHT, 6));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("售价",        "c_batch_price", 80, Gravity.RIGHT, 6));
		SelectGoodsActivity.m_columnPropertyArr.add(new ColumnProperty("供应商",        "c_last_vendor",          0, Gravity.LEFT, 0));
	}

	/**
	 * Returns 0 for an empty string or text that Double.parseDouble rejects, so "12.5" gives 12.5
	 * and "abc" gives 0. Callers must not pass null, since length() is called before parsing.
	 */
	public  static double StringToDouble(String strValue)
	{
		double fValue = 0;
		if (strValue.length() != 0)
			try {
					fValue = Double.parseDouble(strValue);
			} catch (NumberFormatException e)
			{
			}

		return fValue;
	}
}
