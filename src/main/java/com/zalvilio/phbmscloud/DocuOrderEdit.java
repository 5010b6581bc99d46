/*
 * Lets a user view and change one sales order stored on the server. It covers the order's client,
 * dates and detail lines, plus approval, deletion, receipt printing and turning the order into a
 * sales document. The order id comes from the launching intent, and getAndShowDocuInfo reads the
 * header and caches the document number, client id and the approved and finished flags that the
 * button handlers check before acting. Detail lines live in m_adapterForListView, which both the
 * column header list and the data list use, while m_iCurRow records which line a pending child
 * screen refers to. Most actions start a child activity with a request code and finish in
 * onActivityResult, where the server is changed through MainActivity's sql helpers and the list
 * and totals are refreshed. Editing is blocked by the permission flags from getPopedom and by
 * approval.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.CamScan.CaptureActivity;
import com.zalvilio.listadapter.ColumnAdapter;
import com.zalvilio.listadapter.ColumnProperty;
import com.zalvilio.listadapter.DbAccessAdapter;
import com.printer.EscCommand;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * The fields below cache the current order's header state; each handler trusts them, so they are
 * only as fresh as the last getAndShowDocuInfo or showClientName call.
 */
public class DocuOrderEdit extends Activity {
	
	/**
	 * Request codes tell child screens apart in onActivityResult; REQUEST_CODE_DELETE_DOCU is also
	 * handed back to this screen's caller as the result code after a deletion.
	 */
	public static final int REQUEST_CODE_CAMERA_SCAN = 521;   // 调用摄像头扫描
	public static final int REQUEST_CODE_SELECT_CLIENT = 522; // 选择客户
	public static final int REQUEST_CODE_NEW_GOODSORDER = 523; // 新建销售订单明细
	public static final int REQUEST_CODE_SELECT_GOODS = 524; // 选择商品
	public static final int REQUEST_CODE_GOODSORDER_EDIT = 525; // 编辑订单明细
	public static final int REQUEST_CODE_GOODSORDER_DELETE = 526; // 删除订单明细
	/**
	 * Used for the GoodsSelect picker opened when the input box is empty; its result carries the
	 * goods fields in the bundle rather than a row index.
	 */
	private static final int REQUEST_CODE_GOODS_SELECT = 8888;
	/**
	 * GoodsInfoGo answers this request with one of its RESULT_CODE_GO_* values, which picks the
	 * report or editor opened next.
	 */
	private static final int REQUEST_CODE_GOODS_INFO_GO = 999901; // 编辑商品资料
	public static final int REQUEST_CODE_DELETE_DOCU = 531; // 删除整个单据
	public static final int REQUEST_CODE_APPROVE_DOCU = 532; // 批准单据
	public static final int REQUEST_CODE_SUPPLY_STORE = 533; // 询问是否补充库存
	/**
	 * Filled by getAndShowDocuInfo; shown in the title and printed on receipts.
	 */
	private String m_strDocuNo = ""; //单号
	/**
	 * Zero until read from the intent; every header update, detail filter and stored procedure
	 * call uses it.
	 */
	private int m_iCurDocuId = 0; // 当前单据recid
	/**
	 * Set from the header by getAndShowDocuInfo and written to the order when a client is picked;
	 * used for the client price lookup.
	 */
	private int m_iClientId = 0; // 当前客户id
	/**
	 * Any c_approve text other than "0" sets this; approved orders reject edits but are required
	 * before a sales document can be produced.
	 */
	boolean m_blApproved = false; // 是否审批
	boolean m_blFinished = false; // 是否完成
	/**
	 * Set by showClientName from c_use_own_price; when true, goods added to the order start from
	 * the client's latest sale price if it is above 0.01.
	 */
	boolean m_blUseOwnerPrice = false; // 是否客户独立价格
	
	private TextView m_txtTime;
	private EditText m_editInput;
	private ListView m_listViewOfColumn;
	private ListView m_listViewOfData;


	/**
	 * Index of the row that a detail edit or delete result refers to; set on click, long click and
	 * after a new line is appended, and read back in onActivityResult.
	 */
	private int m_iCurRow = 0;
	/**
	 * Result of the first header read in onCreate; the detail rows are queried only when it is
	 * true.
	 */
	boolean m_blDocuExists = false; // 单据是否存在标志
	private ArrayList<ColumnProperty> m_columnPropertyArr = new ArrayList<ColumnProperty>();
	/**
	 * Shared by the column header adapter and the data list, so the column positions used for
	 * totals and printing come from the same property list.
	 */
	private DbAccessAdapter m_adapterForListView = new DbAccessAdapter(null);
	/**
	 * Both permission flags start false and stay false if getPopedom's query fails or finds no
	 * row.
	 */
	boolean m_blCanEdit = false;
	boolean m_blCanApprove = false;
	/**
	 * 用来接收点击事件
	 * 
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row index is saved before the editor opens because the result handler rereads or
			// removes the row at m_iCurRow, not a record id.
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;

			int iRcdId = (int) m_adapterForListView.getItemId(position); // 订单明细id
			Intent intent = new Intent();
			intent.setClass(DocuOrderEdit.this, GoodsOrderEdit.class);
			// approved and edit let the detail screen decide whether it allows changes.
			intent.putExtra("online_edit", true);
			intent.putExtra("goodsorder_id", iRcdId);
			intent.putExtra("approved", m_blApproved);
			intent.putExtra("edit", m_blCanEdit);
			startActivityForResult(intent, REQUEST_CODE_GOODSORDER_EDIT);
		}
	};
	/**
	 * 接收列表长按事件
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long id) {
			// A long press also moves the current row, so a later edit or delete result acts on
			// this row.
			m_adapterForListView.setCurRow(position);
			m_iCurRow = position;

			// 获取单据序号
			String strGoodsId = m_adapterForListView
					.getItemTextByColumnNameInDb(position, "c_goods_id");
			// The id text goes through StringToDouble and is truncated by the cast, so a value
			// such as "12.0" becomes 12.
			final int iGoodsId = (int) (MainActivity
					.StringToDouble(strGoodsId));  // 资料id
			final int iRcdId = (int) m_adapterForListView.getItemId(m_iCurRow); // 订单明细id
			Intent intent = new Intent();
			intent.setClass(DocuOrderEdit.this, GoodsInfoGo.class);
			intent.putExtra("goods_id", iGoodsId);
			intent.putExtra("record_id", iRcdId);
			intent.putExtra("see_edit_log", true);
			// The record and goods ids travel to GoodsInfoGo and come back in its result bundle,
			// where the REQUEST_CODE_GOODS_INFO_GO branch uses them to open the chosen screen.
			startActivityForResult(intent, REQUEST_CODE_GOODS_INFO_GO);

			return true;
		}
	};



	/**
	 * 按钮事件
	 */
	private android.view.View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// RESULT_CANCELED lets the caller tell leaving with the back button apart from the
			// deletion result.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
	
	/**
	 * 按钮事件汇总处理
	 */
	private android.view.View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the eight action buttons; each branch hands off to a method that
			// does its own permission and approval checks.
			int id = v.getId();
			if (id == R.id.btnSelectClient) {
				onButtonSelectClient();
			} else if (id == R.id.btnEnter) { 
				onButtonEnter();
			} else if (id == R.id.btnScan) {
				onButtonScan();
			} else if (id == R.id.btnModiTime) {
				onButtonModiTime();
			} else if (id == R.id.btnModiEndTime) {
				onButtonModiEndTime();
			}  else if (id == R.id.btnDeleteDocu) {
				onButtonDeleteDocu();
			} else if (id == R.id.btnApprove) {
				onButtonApprove();
			} else if (id == R.id.btnMakeSaleDocu) {
				onButtonMakeSaleDocu();
			} 
		}
	};
	
	

		
	/**
	 * 按钮事件
	 */
	private android.view.View.OnClickListener onClickListener_OfClearEdit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Focus goes back to the box so the next scan or typed code lands in it.
			m_editInput.setText("");
			m_editInput.requestFocus();
		}
	};
	
	/**
	 * 修改订单日期
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, so one is added; %02d pads month and day, so monthOfYear
			// 0 with dayOfMonth 7 gives "-01-07" after the year.
			String strNewTime = String.format("%d-%02d-%02d", year, (monthOfYear+1), dayOfMonth);
			// 修改单据
			String strValues = String.format("c_time = '%s'", strNewTime);
			// sqlUpdate returns 1 on success; any other value shows the error text kept in the
			// shared login info.
			int iRet2 = MainActivity.m_mainActivity.sqlUpdate(
					MainActivity.m_dbAccess.m_loginInfo, "销售订单",
					"t_docuorder", "c_docuorder_id", strValues,
					m_iCurDocuId);
			if (iRet2 != 1) {
				Toast.makeText(DocuOrderEdit.this,
						MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			// The header is reread whether or not the update worked, so the date label always
			// shows what the server holds.
			getAndShowDocuInfo();
		}
	};

	/**
	 * 修改订单结束日期
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Same flow as the start date, but this writes c_time_end and is opened from
			// onButtonModiEndTime.
			String strNewTime = String.format("%d-%02d-%02d", year, (monthOfYear+1), dayOfMonth);
			// 修改单据
			String strValues = String.format("c_time_end = '%s'", strNewTime);
			int iRet2 = MainActivity.m_mainActivity.sqlUpdate(
					MainActivity.m_dbAccess.m_loginInfo, "销售订单",
					"t_docuorder", "c_docuorder_id", strValues,
					m_iCurDocuId);
			if (iRet2 != 1) {
				Toast.makeText(DocuOrderEdit.this,
						MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			getAndShowDocuInfo();
		}
	};
	
	/**
	 * 按钮事件
	 */
	private android.view.View.OnClickListener onClickListener_OfPrint = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 开始打印
			if (MainActivity.m_mainActivity.m_iPrinterType == 0) {
				Toast.makeText(DocuOrderEdit.this, "未选择打印机!",
						Toast.LENGTH_SHORT).show();
			} else {
				// 查询数据，给 Adapter
				if (MainActivity.m_dbAccess.queryDataForAdapter(m_adapterForListView) != 1) { // 查询出详细信息
					Toast.makeText(DocuOrderEdit.this,
							m_adapterForListView.m_strErrMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					// 更新合计
					ShowRowCountAndTotalAmount();

					if (MainActivity.m_mainActivity.m_iPrinterType == 2) {

						if (MainActivity.m_mainActivity.m_PRT.IsOpen() == false) {
							Toast.makeText(DocuOrderEdit.this,
									"未连接打印机 ！", Toast.LENGTH_LONG)
									.show();
						} else {
							try {
								// The printer is reset before its status is read; a status of 3 is
								// handled as no printer.
								MainActivity.m_mainActivity.m_PRT
										.PRTReset();

								int iPrinterStatus = MainActivity.m_mainActivity.m_PRT
										.PRTGetCurrentStatus(); // 打印机当前状态
								if (iPrinterStatus == 3) {
									Toast.makeText(DocuOrderEdit.this,
											"未连接打印机 ！！", Toast.LENGTH_SHORT)
											.show();
								} else {

									try {
										Thread.sleep(200);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}

									// The language number and charset start at 23 and utf-8 and
									// change only when OtherMenu's maps hold a "Chinese" entry;
									// codeL is also set on m_PRT and used to encode the shop name.
									String codeLanguage = "Chinese";
									HashMap<String, Integer> map = OtherMenu.getMapLanguage();
									HashMap<String, String> codeMap = OtherMenu.getCodeLanguage();
										int intLanguageNum = 23;//默认中文
										String codeL = "utf-8";//默认字符集
										if (codeMap.containsKey(codeLanguage)) {
											codeL = codeMap.get(codeLanguage);
										}
										if (map.containsKey(codeLanguage)) {
											intLanguageNum = map.get(codeLanguage).intValue();
										}
										MainActivity.m_mainActivity.m_PRT.Language = codeL;
										// 文本设置方式的语句=》 选择语言
										byte[] sendText = new byte[3];
										sendText[0] = 0x1B;
										sendText[1] = 0x74;
										// The third byte carries the language number chosen above;
										// the same three bytes are written again after
										// PRTFormatString below.
										sendText[2] = (byte) intLanguageNum;
										MainActivity.m_mainActivity.m_PRT.WriteData(sendText, sendText.length);
										
										// 打印商店名称
										String strShopName = MainActivity.m_mainActivity.mSysPara.mShopName;

										int nLength = strShopName.length();
										if (nLength < 8) {
											// Short names are padded in front: (8 - length) / 2 is
											// doubled into a space count, so a 3-character name
											// gets 4 spaces, a 7-character name gets none, and
											// names of 8 or more stay unchanged.
											int iSpaceCount = (8 - nLength) / 2;
											for (int i = 0; i < (iSpaceCount * 2); i++) {
												strShopName = " " + strShopName;
											}
										}
										MainActivity.m_mainActivity.m_PRT
												.PRTFormatString(true, false,
														false, false, false);
										
										MainActivity.m_mainActivity.m_PRT.WriteData(sendText, sendText.length);
						
										// getBytes throws for a charset name it does not know; the
										// catch below turns that into a toast.
										byte [] data = strShopName.getBytes(codeL);
										MainActivity.m_mainActivity.m_PRT.WriteData(data, data.length);
										
										MainActivity.m_mainActivity.m_PRT.PRTFeedLines(0); // 打印并换行
										MainActivity.m_mainActivity.m_PRT.PRTReset();

										// Separators are 32 characters wide, the same as the
										// column heading line and the 16 + 8 + 8 field widths of
										// each detail line.
										OtherMenu.printText_Bold(
												"--------------------------------");
										OtherMenu.printText_Bold("单号:" + m_strDocuNo);
										OtherMenu.printText_Bold(
												"--------------------------------");
										OtherMenu.printText_Bold(
												"品名        数量    单价    金额");
										OtherMenu.printText_Bold(
												"--------------------------------");

										int iRowCount = m_adapterForListView
												.getCount();
										// Each detail row prints as two lines: the goods name on
										// its own, then quantity, price and amount.
										for (int iRow = 0; iRow < iRowCount; iRow++) {
											// 列印每一行数据

											String strGoodsName = m_adapterForListView
													.getItemTextByColumnNameInDb(
															iRow, "c_goods_name");
											OtherMenu.printText_Bold(
													strGoodsName);
											
											String strQty = m_adapterForListView
													.getFormatedItemTextByColumnNameInDb(
															iRow, "c_order_qty");
											String strPrice = m_adapterForListView
													.getFormatedItemTextByColumnNameInDb(
															iRow, "c_sale_price");
											String strAmount = m_adapterForListView
													.getFormatedItemTextByColumnNameInDb(
															iRow, "c_amount");
											// Field widths 16, 8 and 8 add up to the 32-character
											// line width.
											String strLine = OtherMenu
													.makeFixWidthText(strQty, 16, 5)
													+ OtherMenu
															.makeFixWidthText(
																	strPrice, 8,
																	5)
													+ OtherMenu
															.makeFixWidthText(
																	strAmount, 8,
																	5);
											OtherMenu.printText_Bold(strLine);

										}
										OtherMenu.printText_Bold(
												"--------------------------------");
										// Totals come from getSumOf over column positions looked
										// up by database name, so they follow the adapter's column
										// order; %.2f keeps two decimals.
										String strTotalQty = String
												.format("%.2f",
														m_adapterForListView
																.getSumOf(m_adapterForListView
																		.getColumnPosi_nameInDB("c_order_qty")));
										String strTotalAmount = String
												.format("%.2f",
														m_adapterForListView
																.getSumOf(m_adapterForListView
																		.getColumnPosi_nameInDB("c_amount")));
										String strAmount = "总数量:"
												+ strTotalQty + " 总金额:"
												+ strTotalAmount;

										OtherMenu.printText_Bold(
												strAmount);
										OtherMenu.printText_Bold(
												"--------------------------------");

										// The date is taken from the on-screen txtTime label, as
										// last set by getAndShowDocuInfo.
										OtherMenu.printText_Bold(
												"日期:"
														+ ((TextView) findViewById(R.id.txtTime))
																.getText()
																.toString());
										// Address and phone lines are printed only when the system
										// parameters hold non-empty text.
										if (MainActivity.m_mainActivity.mSysPara.mAddress
												.isEmpty() == false) {
											OtherMenu.printText_Bold(
													"地址:"
															+ MainActivity.m_mainActivity.mSysPara.mAddress);
										}
										if (MainActivity.m_mainActivity.mSysPara.mPhoneNumber
												.isEmpty() == false) {
											OtherMenu.printText_Bold(
													"电话:"
															+ MainActivity.m_mainActivity.mSysPara.mPhoneNumber);
										}

										// Trailing newlines feed blank paper after the last line.
										String strFeedPaper = "\n\n\n\n";
										MainActivity.m_mainActivity.m_PRT
												.PRTSendString(strFeedPaper);
								}
							} catch (Exception e) {
								// Any exception in the block, including encoding and printer
								// errors, ends printing with its message in a long toast.
								Toast.makeText(DocuOrderEdit.this,
										e.getMessage(), Toast.LENGTH_LONG)
										.show();
							}
						}
					} else {
						// This path builds the whole receipt in memory with the same layout as the
						// m_PRT path, using plain text lines that end in a newline, and sends it
						// in one go.
						if (MainActivity.m_mainActivity.mGprinterDevice.isDeviceOpen()) {
							
							EscCommand esc = new EscCommand();
							// The second addPrintMode call below turns the fourth flag off again,
							// so only the shop name line uses the mode set here.
							esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);
							esc.addPrintMode( EscCommand.FONT.FONTA, 
									EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
									EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF );
							// 打印商店名称
							String strShopName = MainActivity.m_mainActivity.mSysPara.mShopName;

							int nLength = strShopName.length();
							if (nLength < 8) {
								int iSpaceCount = (8 - nLength) / 2;
								for (int i = 0; i < (iSpaceCount * 2); i++) {
									strShopName = " " + strShopName;
								}
							}
							// The shop name gets the same padding rule as on the m_PRT path before
							// its newline.
							esc.addText(strShopName + "\n");
							
							esc.addPrintMode( EscCommand.FONT.FONTA, 
									EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
									EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF );
							esc.addText("--------------------------------\n");
							esc.addText("单号:" + m_strDocuNo + "\n");
							esc.addText("--------------------------------\n");
							esc.addText("品名        数量    单价    金额\n");
							esc.addText("--------------------------------\n");

							int iRowCount = m_adapterForListView
									.getCount();
							for (int iRow = 0; iRow < iRowCount; iRow++) {
								// 列印每一行数据

								String strGoodsName = m_adapterForListView
										.getItemTextByColumnNameInDb(
												iRow, "c_goods_name");
								esc.addText(strGoodsName + "\n");
								
								String strQty = m_adapterForListView
										.getFormatedItemTextByColumnNameInDb(
												iRow, "c_order_qty");
								String strPrice = m_adapterForListView
										.getFormatedItemTextByColumnNameInDb(
												iRow, "c_sale_price");
								String strAmount = m_adapterForListView
										.getFormatedItemTextByColumnNameInDb(
												iRow, "c_amount");
								String strLine = OtherMenu
										.makeFixWidthText(strQty, 16, 5)
										+ OtherMenu
												.makeFixWidthText(
														strPrice, 8,
														5)
										+ OtherMenu
												.makeFixWidthText(
														strAmount, 8,
														5);
								esc.addText(strLine + "\n");

							}
							esc.addText("--------------------------------\n");
							String strTotalQty = String
									.format("%.2f",
											m_adapterForListView
													.getSumOf(m_adapterForListView
															.getColumnPosi_nameInDB("c_order_qty")));
							String strTotalAmount = String
									.format("%.2f",
											m_adapterForListView
													.getSumOf(m_adapterForListView
															.getColumnPosi_nameInDB("c_amount")));
							String strAmount = "总数量:"
									+ strTotalQty + " 总金额:"
									+ strTotalAmount;

							esc.addText(strAmount + "\n");
							esc.addText("--------------------------------\n");

							esc.addText(
											"日期:"
													+ ((TextView) findViewById(R.id.txtTime))
															.getText()
															.toString() + "\n");
							if (MainActivity.m_mainActivity.mSysPara.mAddress
									.isEmpty() == false) {
								esc.addText(
												"地址:"
														+ MainActivity.m_mainActivity.mSysPara.mAddress + "\n");
							}
							if (MainActivity.m_mainActivity.mSysPara.mPhoneNumber
									.isEmpty() == false) {
								esc.addText(
												"电话:"
														+ MainActivity.m_mainActivity.mSysPara.mPhoneNumber + "\n");
							}
							
							esc.addText("\n\n\n\n");
							Vector<Byte> command = new Vector<Byte>(4096, 1024);
							command = esc.getCommand();
							 
							// The built command bytes are sent in one call; the one-second sleep
							// that follows holds this handler before it returns.
							MainActivity.m_mainActivity.mGprinterDevice.sendDataImmediately(command);
							
							 try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(DocuOrderEdit.this,
									"未连接打印机 ！", Toast.LENGTH_LONG)
									.show();
						}
					}
				}
			}
		}
	};
	
	
	/**
	 * 打开界面后立即显示
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.docu_order_edit);
		
		// A missing extra gives 0; getAndShowDocuInfo then finds no header and the detail list is
		// not queried.
		m_iCurDocuId = getIntent().getIntExtra("docuorder_id", 0); 
	
		// Permissions are loaded before any button can be used, because every handler checks
		// m_blCanEdit or m_blCanApprove.
		getPopedom(); // 获取权限

		m_txtTime = (TextView) findViewById(R.id.txtTime);
		// 输入框
		m_editInput = (EditText) findViewById(R.id.editText);
		// 全选中输入框的内容
		m_editInput.setSelectAllOnFocus(true);

		// Go / Back按钮设置
		ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(onClickListener_OfGoBack);

		Button btnSelectClient = (Button) findViewById(R.id.btnSelectClient);
		btnSelectClient.setOnClickListener(onClickListener);
		Button btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(onClickListener);
		Button btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(onClickListener);
		Button btnModiTime = (Button) findViewById(R.id.btnModiTime);
		btnModiTime.setOnClickListener(onClickListener);
		Button btnModiEndTime = (Button) findViewById(R.id.btnModiEndTime);
		btnModiEndTime.setOnClickListener(onClickListener);
		Button btnDeleteDocu = (Button) findViewById(R.id.btnDeleteDocu);
		btnDeleteDocu.setOnClickListener(onClickListener);
		Button btnApprove = (Button) findViewById(R.id.btnApprove);
		btnApprove.setOnClickListener(onClickListener);
		Button btnMakeSaleDocu = (Button) findViewById(R.id.btnMakeSaleDocu);
		btnMakeSaleDocu.setOnClickListener(onClickListener);

		// 清空编辑内容按钮
		ImageButton btnClearEdit = (ImageButton) findViewById(R.id.btnClearEdit);
		btnClearEdit.setOnClickListener(onClickListener_OfClearEdit);
		
		Button btnPrint = (Button) findViewById(R.id.btnPrint);
		btnPrint.setOnClickListener(onClickListener_OfPrint);

		m_listViewOfColumn = (ListView) findViewById(R.id.listViewOfColumn);
		m_listViewOfData = (ListView) findViewById(R.id.listViewOfData);

		// 显示标题行
		m_columnPropertyArr.clear();
		m_columnPropertyArr.add(new ColumnProperty("资料ID", "c_goods_id", 0,
				Gravity.CENTER,
				4));
		m_columnPropertyArr.add(new ColumnProperty("输入", "c_input", 0, Gravity.LEFT, 0));
		m_columnPropertyArr.add(new ColumnProperty("品名", "c_goods_name", 170,
				Gravity.LEFT,
				0));
		m_columnPropertyArr.add(new ColumnProperty("单位", "c_goodsunit_name", 0,
				Gravity.CENTER,
				0));
		m_columnPropertyArr.add(new ColumnProperty("规格", "c_goods_packspec", 0,
				Gravity.LEFT,
				0));
		m_columnPropertyArr.add(new ColumnProperty("数量", "c_order_qty", 90,
				Gravity.RIGHT,
				6));
		m_columnPropertyArr.add(new ColumnProperty("售价", "c_sale_price", 90,
				Gravity.RIGHT,
				6));
		m_columnPropertyArr.add(new ColumnProperty("金额", "c_amount", 90,
				Gravity.RIGHT,
				6));
		// The header adapter is tied to the data adapter, so both work from m_columnPropertyArr.
		ColumnAdapter adapterOfColumn = new ColumnAdapter(this);
		adapterOfColumn.setColumnProperty(m_columnPropertyArr,
				m_adapterForListView);
		m_listViewOfColumn.setAdapter(adapterOfColumn);

		// 设置数据
		m_adapterForListView.m_context = this;
		// The filter c_docuorder_id = 0 sets up the adapter before it is attached to the list; the
		// real filter is set further down, once the header has been read.
		m_adapterForListView.setProperties("销售订单明细", "vw_goodsorder", "t_goodsorder", "c_goodsorder_id",
				"c_docuorder_id = 0", "c_goodsorder_id",
				m_columnPropertyArr, 0, false, false);
		m_listViewOfData.setAdapter(m_adapterForListView);


		m_listViewOfData.setOnItemClickListener(onItemClickListener);
		m_listViewOfData.setOnItemLongClickListener(onItemLongClickListener);


		// The header is read first: it sets m_iClientId, the approval and finish flags and
		// m_blUseOwnerPrice, and reports whether the order still exists.
		m_blDocuExists = getAndShowDocuInfo(); // 读取单据信息

		// 设置数据
		String strFilter = String.format("c_docuorder_id = %d",
				m_iCurDocuId);
		// Detail lines are filtered by this order's id and ordered by c_goodsorder_id.
		m_adapterForListView.setProperties("销售订单明细", "vw_goodsorder",
				"t_goodsorder", "c_goodsorder_id", strFilter,
				"c_goodsorder_id", m_columnPropertyArr, 0, false, false);
		// 查询数据，给 Adapter
		if ((m_blDocuExists == true)
				&& (MainActivity.m_dbAccess
						.queryDataForAdapter(m_adapterForListView) != 1)) { // 查询出详细信息
			Toast.makeText(DocuOrderEdit.this,
					m_adapterForListView.m_strErrMsg, Toast.LENGTH_SHORT)
					.show();
		}
		// 更新合计
		ShowRowCountAndTotalAmount();
	}
	
	
	/**
	 * 处理子界面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch matches one request code; most act only on RESULT_OK, while the detail
		// editor branch also reacts to result code 510 and the GoodsInfoGo branch reads several
		// result codes.
		if (requestCode == REQUEST_CODE_CAMERA_SCAN) {
			// 处理扫描结果（在界面上显示）
			if (data != null) {
				// Scan results arrive in SCAN_RESULT whether they come from the bundled
				// CaptureActivity or the external scanner.
				String contents = data.getStringExtra("SCAN_RESULT");
				String format = data.getStringExtra("SCAN_RESULT_FORMAT");
				if (resultCode == RESULT_OK) {
					// Empty scans are ignored; a non-empty code is put in the input box and goes
					// through queryGoodsInfo like typed input, so 7 or more digits are treated as
					// a barcode.
					if (contents.length() > 0) {
						m_editInput.setText(contents);
						queryGoodsInfo();
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_SELECT_CLIENT) { // 返回来的是客户recid
			if (resultCode == RESULT_OK) { // 正确返回
				Bundle bundle = data.getExtras();
				// The chosen client is saved to the order first; if the update fails, the screen
				// keeps the old client and price mode.
				m_iClientId = bundle.getInt("client_id");
				
				// 修改单据客户
				String strValues = String.format("c_client_id = %d",
						m_iClientId);
				int iRet2 = MainActivity.m_mainActivity.sqlUpdate(
						MainActivity.m_dbAccess.m_loginInfo, "销售订单",
						"t_docuorder", "c_docuorder_id", strValues,
						m_iCurDocuId);
				if (iRet2 != 1) {
					Toast.makeText(DocuOrderEdit.this,
							MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Rereading the header also runs showClientName, which updates the label and
				// m_blUseOwnerPrice for the new client.
				getAndShowDocuInfo();		
			}
		} else if (requestCode == REQUEST_CODE_SELECT_GOODS) { // 返回来的是选中的index, 使用临时的Adapter
			if (resultCode == RESULT_OK) { // 正确返回
				Bundle bundle = data.getExtras();
				// iSel indexes SelectGoodsActivity's static adapter, which queryGoodsInfo filled
				// before opening the list, so that adapter must keep the same rows until this
				// result arrives.
				int iSel = bundle.getInt("sel"); // 原index
				// 获取选中的资料信息
				String strGoodsId = SelectGoodsActivity.m_adapterForListView
						.getFormatedItemTextByColumnNameInDb(iSel, "c_goods_id");
				String strInPrice = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_in_price");
				String strBatchPrice = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_batch_price");
				String strGoodsName = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_goods_name");
				String strBarcode = SelectGoodsActivity.m_adapterForListView
						.getItemTextByColumnNameInDb(iSel, "c_barcode");

				// Ids can come back as decimal text; rounding turns "15.00" into 15.
				int iGoodsId = (int) Math.round(Double
						.parseDouble(strGoodsId));
				double dbInPrice = Double.parseDouble(strInPrice);
				double dbBatchPrice = Double.parseDouble(strBatchPrice);
                
				// Client price lookup: this client's sales of the goods are read from vw_goodsout
				// newest first, and column 1 of the first row, c_out_price_of_tax, replaces the
				// batch price only when it is above 0.01. So 0.00 keeps the batch price and 12.5
				// replaces it. A failed query only shows a toast, and the batch price is kept.
				if (m_blUseOwnerPrice) {
					// 根据客户读取独立价格
					ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
					columnPropertyArr.add(new ColumnProperty("goodsout_id","c_goodsout_id", 80,
							Gravity.CENTER,
							4));
					columnPropertyArr.add(new ColumnProperty("c_out_price_of_tax","c_out_price_of_tax", 80,
							Gravity.CENTER,
							8));

					String strFilter = String
							.format("c_client_id = %d and c_goods_id = %d",
									m_iClientId, iGoodsId);
					DbAccessAdapter adapter = new DbAccessAdapter(this);
					adapter.setProperties("销售单明细", "vw_goodsout", "",
							"c_goodsout_id", strFilter, "c_time desc",
							columnPropertyArr, 1, false, false);
					int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);

					if (iRet1 == 1) { // 有数据
						if (adapter.getCount() > 0) {
							double dbBatchPrice1 = Double.parseDouble(adapter
									.getItemText(0, 1));
							if (dbBatchPrice1 > 0.01) {
								dbBatchPrice = dbBatchPrice1;
							}
						}
					} else {
						Toast.makeText(this, adapter.m_strErrMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
				
				// NewGoodsOrder gets the order id, goods and proposed price, and returns quantity,
				// memo and final price under REQUEST_CODE_NEW_GOODSORDER.
				Intent intent = new Intent();
				intent.setClass(this, NewGoodsOrder.class);
				intent.putExtra("docuorder_id", m_iCurDocuId);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("batch_price", dbBatchPrice);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode);											
				startActivityForResult(intent, REQUEST_CODE_NEW_GOODSORDER);
			}
		} else if (requestCode == REQUEST_CODE_GOODS_SELECT) {		
			
			if (resultCode == RESULT_OK) { // 正确返回
				Bundle bundle = data.getExtras();
				// This picker returns the goods fields in the bundle itself, so no shared adapter
				// is read; only the batch price is kept as the starting price.
				int iGoodsId = bundle.getInt("goods_id");
				String strGoodsName = bundle.getString("goods_name");
				String strBarcode = bundle.getString("barcode");     // 条码
				bundle.getDouble("in_price");      // 购入价，不使用
				double dbBatchPrice = bundle.getDouble("batch_price"); // 批发价
				bundle.getDouble("retail_price"); // 零售价，不使用
				
				// Same client price override as the SELECT_GOODS branch: the latest
				// c_out_price_of_tax above 0.01 wins.
				if (m_blUseOwnerPrice) {
					// 根据客户读取独立价格
					ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
					columnPropertyArr.add(new ColumnProperty("goodsout_id","c_goodsout_id", 80,
							Gravity.CENTER,
							4));
					columnPropertyArr.add(new ColumnProperty("c_out_price_of_tax","c_out_price_of_tax", 80,
							Gravity.CENTER,
							8));

					String strFilter = String
							.format("c_client_id = %d and c_goods_id = %d",
									m_iClientId, iGoodsId);
					DbAccessAdapter adapter = new DbAccessAdapter(this);
					adapter.setProperties("销售单明细", "vw_goodsout", "",
							"c_goodsout_id", strFilter, "c_time desc",
							columnPropertyArr, 1, false, false);
					int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);

					if (iRet1 == 1) { // 有数据
						if (adapter.getCount() > 0) {
							double dbBatchPrice1 = Double.parseDouble(adapter
									.getItemText(0, 1));
							if (dbBatchPrice1 > 0.01) {
								dbBatchPrice = dbBatchPrice1;
							}
						}
					} else {
						Toast.makeText(this, adapter.m_strErrMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
				Intent intent = new Intent();
				intent.setClass(this, NewGoodsOrder.class);
				intent.putExtra("docuorder_id", m_iCurDocuId);
				intent.putExtra("goods_id", iGoodsId);
				intent.putExtra("batch_price", dbBatchPrice);
				intent.putExtra("goods_name", strGoodsName);
				intent.putExtra("barcode", strBarcode);											
				startActivityForResult(intent, REQUEST_CODE_NEW_GOODSORDER);
			}		
		} else if (requestCode == REQUEST_CODE_NEW_GOODSORDER) {		
			
			if (resultCode == RESULT_OK) { // 正确返回
				Bundle bundle = data.getExtras();
				int iGoodsId = bundle.getInt("goods_id");
				double dbQty = bundle.getDouble("qty");
				String strMemo = bundle.getString("memo");
				double dbBatchPrice = bundle.getDouble("batch_price"); // 售价
				
				// The new line stores order id, goods, quantity, price and memo; sqlNewRcd returns
				// the new record id, and zero or less means failure.
				String strColumns = "c_docuorder_id,c_goods_id,c_order_qty,c_sale_price,c_goodsorder_memo";
				// 备注中的单引号需要转义
				String strValues = String.format(Locale.US,
						" values (%d,%d,%.8f,%.8f,'%s')", m_iCurDocuId,
						iGoodsId, dbQty, dbBatchPrice,
						strMemo == null ? null : strMemo.replace("'", "''"));
				int iNewRcdId = MainActivity.m_mainActivity.sqlNewRcd(
						MainActivity.m_dbAccess.m_loginInfo, "销售订单明细",
						"t_goodsorder", "c_goodsorder_id", strColumns,
						strValues, "");
				if (iNewRcdId <= 0) {
					Toast.makeText(this,
							MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 修改售价
				String strValues2 = String.format(Locale.US,
						"c_sale_price = %.5f", dbBatchPrice);
				// The price is written again with five decimals; whatever this update returns, the
				// flow goes on to read the new row.
				MainActivity.m_mainActivity.sqlUpdate(MainActivity.m_dbAccess.m_loginInfo, "销售订单明细",
								"t_goodsorder", "c_goodsorder_id",
								strValues2, iNewRcdId);

				// 读取单元数据到 Adapter，只读一行记录
				int iRet = 0;
				// Only the new record is read and appended, so the existing rows keep their
				// positions; m_iCurRow then points at the appended last row.
				iRet = MainActivity.m_dbAccess.queryNewRcdForAdapter(
						m_adapterForListView, iNewRcdId);

				if (iRet != 1) {
					Toast.makeText(this, m_adapterForListView.m_strErrMsg,
							Toast.LENGTH_SHORT).show();
				} else { // 最后一行
					m_iCurRow = m_adapterForListView.getCount() - 1;
					// 更新合计
					ShowRowCountAndTotalAmount();
				}
			}
		} else if ((requestCode == REQUEST_CODE_GOODSORDER_EDIT)
				&& (resultCode == RESULT_OK)) { // 返回来的是修改了的index,
												// 重新从服务器读取
			// 从服务器获取订单明细
			int iRet1 = MainActivity.m_dbAccess.requeryOneRcdForAdapter(
					m_adapterForListView, m_iCurRow);
			if (iRet1 != 1) {
				Toast.makeText(this, m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			}
			// The edited row at m_iCurRow is reread from the server before the redraw; the list
			// and totals are refreshed even when the reread fails.
			m_adapterForListView.notifyDataSetChanged();
			// 更新合计
			ShowRowCountAndTotalAmount();

		} else if (requestCode == REQUEST_CODE_GOODSORDER_EDIT
				&& resultCode == 510) { // 要求删除明细
			
			
			
			// 获取订单明细record id
			int iGoodsRcdId = (int) m_adapterForListView.getItemId(m_iCurRow);

			// 删除本条销售订单明细
			int iRet2 = MainActivity.m_mainActivity.sqlDelete(
					MainActivity.m_dbAccess.m_loginInfo, "销售订单明细", "t_goodsorder",
					"c_goodsorder_id", iGoodsRcdId);
			// Result code 510 from the detail editor asks to delete the line at m_iCurRow; the
			// local row is removed only after the server delete returns 1.
			if (iRet2 != 1) {
				Toast.makeText(DocuOrderEdit.this,
						MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
						Toast.LENGTH_SHORT).show();
			} else {				
				Toast.makeText(DocuOrderEdit.this, "删除成功!",
						Toast.LENGTH_SHORT).show();
				m_adapterForListView.removeItem(m_iCurRow);
				m_adapterForListView.notifyDataSetChanged();
				// 更新合计
				ShowRowCountAndTotalAmount();
			}
		} else if ((requestCode == REQUEST_CODE_DELETE_DOCU)
				&& (resultCode == RESULT_OK)) {  //删除单据
			
			// 删除所有的子表记录
			int nRowCount = m_adapterForListView.getCount();
			// Each pass deletes and removes row 0, because removeItem moves the remaining rows up;
			// the number of passes is fixed from the starting row count. The first failure stops
			// the loop and leaves the header and the remaining lines in place.
			for (int iRow = 0;iRow < nRowCount; iRow++){
			
				// 获取订单明细record id
				int iGoodsRcdId = (int) m_adapterForListView.getItemId(0);

				// 删除本条销售订单明细
				int iRet2 = MainActivity.m_mainActivity.sqlDelete(
						MainActivity.m_dbAccess.m_loginInfo, "销售订单明细", "t_goodsorder",
						"c_goodsorder_id", iGoodsRcdId);
				if (iRet2 != 1) {
					Toast.makeText(DocuOrderEdit.this,
							MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					m_adapterForListView.removeItem(0);
					m_adapterForListView.notifyDataSetChanged();
				}
			}
			
			// 删除单据
			int iRet2 = MainActivity.m_mainActivity.sqlDelete(
					MainActivity.m_dbAccess.m_loginInfo, "销售订单", "t_docuorder",
					"c_docuorder_id", m_iCurDocuId);
			// The header is deleted only after every detail line is gone; a failure here leaves an
			// order with no lines.
			if (iRet2 != 1) {
				Toast.makeText(DocuOrderEdit.this,
						MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent();			
			// REQUEST_CODE_DELETE_DOCU is returned as the result code so the caller can tell the
			// order was deleted rather than just left.
			setResult(REQUEST_CODE_DELETE_DOCU, intent);
			finish();
			
		} else if ((requestCode == REQUEST_CODE_APPROVE_DOCU)
				&& (resultCode == RESULT_OK)) {  //审批单据
			
			// Approval sets the flag, the server's getdate() time and the current user in one
			// update; the header reread that follows turns m_blApproved on, which blocks further
			// edits.
			String strValues = String.format("c_approve = 1,c_time_approve = getdate(),c_approveuser_id = %d", MainActivity.m_lUserId);
			int iRet2 = MainActivity.m_mainActivity.sqlUpdate(
					MainActivity.m_dbAccess.m_loginInfo, "销售订单",
					"t_docuorder", "c_docuorder_id", strValues,
					m_iCurDocuId);
			if (iRet2 != 1) {
				Toast.makeText(DocuOrderEdit.this,
						MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
						Toast.LENGTH_SHORT).show();
				return;
			}
			getAndShowDocuInfo();
			
			Toast.makeText(DocuOrderEdit.this, "审批完成!",
					Toast.LENGTH_SHORT).show();
			
		} else if ((requestCode == REQUEST_CODE_SUPPLY_STORE)
				&& (resultCode == RESULT_OK)) { //收到是否补充库存的确认信息
			
			// 获取设备ID
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The device id from TelephonyManager is passed to the procedure as its last argument.
			String strIMEI = tm.getDeviceId();
	
			ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
			columnPropertyArr1.add(new ColumnProperty("new_docu_id",
					"new_docu_id", 80, Gravity.CENTER,
					4));
			// The procedure is called through the adapter's filter text with order, department,
			// user and device id, and with the same setProperties flag settings as the other
			// procedure calls in this class.
			String strFilter1 = String
					.format("p_supply_init_qty_for_goodsorder %d,%d,%d,%s",
							m_iCurDocuId, MainActivity.m_lDepartId,
							MainActivity.m_lUserId, strIMEI);

			DbAccessAdapter adapter1 = new DbAccessAdapter(this);
			adapter1.setProperties("", "", "", "new_docu_id", strFilter1, "",
					columnPropertyArr1, 0, false, true);
			int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
			if (iRet1 != 1) {
				Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				// Any returned row counts as success and goes straight on to makeDocuSale; an
				// empty result means the stock was not supplemented.
				if (adapter1.getCount() > 0) {
					// 补库存成功，生成销售单
					makeDocuSale();
				} else {
					Toast.makeText(this, "补库存失败!", Toast.LENGTH_SHORT).show();
				}
			}
			
		} else if (requestCode == REQUEST_CODE_GOODS_INFO_GO) {
			// Closing GoodsInfoGo without a choice returns no data, which ends handling here.
			if (data == null) { return; }
			Bundle bundle = data.getExtras();
			int iRcdId = bundle.getInt("record_id");
			int iGoodsId = bundle.getInt("goods_id");
						
			Intent intent = new Intent();
			// Every branch except the department stock view first checks the module permission
			// named in its call and stops with a toast when that permission is missing.
			if (resultCode == GoodsInfoGo.RESULT_CODE_GO_EDIT_LOG) { // 查看修改日志
				if (!MainActivity.m_mainActivity.getModuleEnablePopedom("查看修改日志")) {
					Toast.makeText(DocuOrderEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
					return;
				}				
				// 查看修改日志
				intent.setClass(DocuOrderEdit.this, EditLog.class);
				intent.putExtra("record_id", iRcdId);
				intent.putExtra("table_name", "销售订单明细");
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_GOODS_INFO) { // 编辑商品
				if (!MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料")) {
					Toast.makeText(DocuOrderEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
					return;
				}
				// 编辑商品
				intent.setClass(DocuOrderEdit.this, GoodsOperate.class);
				intent.putExtra("goods_id", iGoodsId);
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INOUT) { // 查看进出明细
				if (!MainActivity.m_mainActivity.getModuleEnablePopedom("货品进出明细")) {
					Toast.makeText(DocuOrderEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
					return;
				}
				// 查看进出明细
				intent.setClass(DocuOrderEdit.this, SimpleReport.class);
				intent.putExtra("title","货品进出明细");
				intent.putExtra("goods_id", iGoodsId);
				
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_IN_RCD) { // 查看进货统计
				if (!MainActivity.m_mainActivity.getModuleEnablePopedom("采购入库统计")) {
					Toast.makeText(DocuOrderEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(DocuOrderEdit.this, SimpleReport.class);
				intent.putExtra("title", "查看进货记录");
				intent.putExtra("goods_id", iGoodsId);
				
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_BACK_RCD) { // 查看退货统计
				if (!MainActivity.m_mainActivity.getModuleEnablePopedom("退货统计")) {
					Toast.makeText(DocuOrderEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(DocuOrderEdit.this, SimpleReport.class);
				intent.putExtra("title", "查看退货记录");
				intent.putExtra("goods_id", iGoodsId);
				
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_SALE_RCD) { // 查看销售统计
				if (!MainActivity.m_mainActivity.getModuleEnablePopedom("销售统计")) {
					Toast.makeText(DocuOrderEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(DocuOrderEdit.this, SimpleReport.class);
				intent.putExtra("title", "查看销售记录");
				intent.putExtra("goods_id", iGoodsId);
				
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DRAW_RCD) { // 查看领用统计
				if (!MainActivity.m_mainActivity.getModuleEnablePopedom("领用统计")) {
					Toast.makeText(DocuOrderEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(DocuOrderEdit.this, SimpleReport.class);
				intent.putExtra("title", "查看领用记录");
				intent.putExtra("goods_id", iGoodsId);
				
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_LOST_RCD) { // 查看报损统计
				if (!MainActivity.m_mainActivity.getModuleEnablePopedom("报损统计")) {
				
	Toast.makeText(DocuOrderEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(DocuOrderEdit.this, SimpleReport.class);
				intent.putExtra("title", "查看报损记录");
				intent.putExtra("goods_id", iGoodsId);
				
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_INIT_RCD) { // 查看期初库存统计
				if (!MainActivity.m_mainActivity.getModuleEnablePopedom("期初库存统计")) {
					Toast.makeText(DocuOrderEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(DocuOrderEdit.this, SimpleReport.class);
				intent.putExtra("title", "查看期初库存");
				intent.putExtra("goods_id", iGoodsId);
				
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_DEPART_STORE) { // 查看部门库存明细
				intent.setClass(DocuOrderEdit.this, SimpleReport.class);
				intent.putExtra("title", "查看部门库存");
				intent.putExtra("goods_id", iGoodsId);
				
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_CLIENT_PRICE) { // 查看客户价格表
				if (!MainActivity.m_mainActivity.getModuleEnablePopedom("客户价格表")) {
					Toast.makeText(DocuOrderEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(DocuOrderEdit.this, SimpleReport.class);
				intent.putExtra("title", "客户价格表");
				intent.putExtra("goods_id", iGoodsId);
				
				startActivity(intent);
			} else if (resultCode == GoodsInfoGo.RESULT_CODE_GO_PICTURE) { // 查看货品图片
				if (!MainActivity.m_mainActivity.getModuleEnablePopedom("货品资料")) {
					Toast.makeText(DocuOrderEdit.this, "没有权限!", Toast.LENGTH_SHORT).show();
					return;
				}
				// The picture view uses the goods information permission, the same one that goods
				// editing uses.
				intent.setClass(DocuOrderEdit.this, GoodsPicture.class);
				intent.putExtra("title", "查看部门库存");
				intent.putExtra("goods_id", iGoodsId);
				
				startActivity(intent);
			}
		} 
	}
	
	/**
	 * Each edit handler checks the edit permission first and then refuses approved orders, using
	 * the flags cached by the last header read.
	 */
	void onButtonSelectClient(){
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, SelectClient.class);
		startActivityForResult(intent, REQUEST_CODE_SELECT_CLIENT); // 返回的是客户recid
	}
	
	/**
	 * Enter runs the same lookup as a finished scan; queryGoodsInfo checks approval again on its
	 * own because the scan result reaches it without passing through this method.
	 */
	void onButtonEnter(){
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 读取商品信息
		queryGoodsInfo();
	}
	
	void onButtonScan(){
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// When m_blUseZXingScanner is false the bundled CaptureActivity scans; otherwise the
		// external ZXing scan action is used, which needs a scanner app that handles it. Both
		// report back under REQUEST_CODE_CAMERA_SCAN.
		if (MainActivity.m_blUseZXingScanner == false) {
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");

			startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
		} else {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN"); // 如果安装了Zxing的软件，就触发此消息。
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			startActivityForResult(intent, REQUEST_CODE_CAMERA_SCAN);
		}
	}
	
	void onButtonModiTime(){
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The picker starts from the date shown in txtTime; if that text does not parse as
		// yyyy-MM-dd, d keeps the current time.
		String strTime = ((TextView) findViewById(R.id.txtTime)).getText()
				.toString();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date(); 
		try {
			d = dateFormat.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
        // 日期解析失败时以当前系统时间为初始值
		// 创建一个 DatePickerDialog 实例，并把它显示出来
		DatePickerDialog dialog = new DatePickerDialog(this, onDateSetListener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	/**
	 * Same as onButtonModiTime, but reads txtEndTime and saves through onDateSetListener1.
	 */
	void onButtonModiEndTime(){
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String strTime = ((TextView) findViewById(R.id.txtEndTime)).getText()
				.toString();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date(); 
		try {
			d = dateFormat.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
        // 日期解析失败时以当前系统时间为初始值
		// 创建一个 DatePickerDialog 实例，并把它显示出来
		DatePickerDialog dialog = new DatePickerDialog(this, onDateSetListener1,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	/**
	 * Deletion is confirmed in DialogYesNo first; the deletes run only when
	 * REQUEST_CODE_DELETE_DOCU returns RESULT_OK.
	 */
	void onButtonDeleteDocu(){
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许删除!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, DialogYesNo.class);
		intent.putExtra("message", "确定要删除此单据?");
		intent.putExtra("int_value", 0);
		startActivityForResult(intent, REQUEST_CODE_DELETE_DOCU);
	}
	
	/**
	 * Approval needs the approve permission, not the edit one, and needs no edit check.
	 */
	void onButtonApprove(){
		if (!m_blCanApprove) {
			Toast.makeText(this, "没有审批权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//先获取单据状态
		if (!getAndShowDocuInfo()){
			return;
		}
		
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(this, DialogYesNo.class);
		intent.putExtra("message", "确定要审批此单据?");
		intent.putExtra("int_value", 0);
		startActivityForResult(intent, REQUEST_CODE_APPROVE_DOCU);
	}
	
	/**
	 * A sales document is produced in a fixed order: recompute delivered quantities, reread the
	 * header, require the order to be approved and not finished, then check stock.
	 */
	void onButtonMakeSaleDocu(){
		if (!m_blCanEdit) {
			Toast.makeText(this, "没有修改权限!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 重新计算订单的发货数量
		int iRet1 = MainActivity.m_mainActivity.sqlExecProcedure(
				MainActivity.m_dbAccess.m_loginInfo,
				"p_calculate_deliver_qty_for_order");
		if (iRet1 != 1) {
			Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		//先获取单据状态
		if (!getAndShowDocuInfo()){
			return;
		}
		
		if (!m_blApproved) {
			Toast.makeText(this, "此订单未审批,不能生成销售单!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (m_blFinished) {
			Toast.makeText(this, "此订单已经完成!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		//检查库存是否不足
		int iRet2 = checkGoodsStore();
		if (iRet2 == 1) {
			// 库存充足，直接生成销售单
			makeDocuSale();
		}
	}
	
	/**
	 * 根据客户ID，显示往来单位名称
	 */
	void showClientName() {
		// Reads the client row for m_iClientId; item columns 1, 2 and 3 below follow this list, so
		// they are number, name and the own-price flag.
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("客户ID","c_client_id", 80,
				Gravity.CENTER,
				0));
		columnPropertyArr.add(new ColumnProperty("客户编号","c_client_no", 80,
				Gravity.CENTER,
				0));
		columnPropertyArr.add(new ColumnProperty("客户名称","c_client_name", 80,
				Gravity.CENTER,
				0));
		columnPropertyArr.add(new ColumnProperty("独立售价","c_use_own_price", 80,
				Gravity.CENTER,
				4));

		String strFilter = "c_client_id = " + Integer.toString(m_iClientId);
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("客户名称子表", "t_client", "",
				"c_client_id", strFilter, "",
				columnPropertyArr, 0, false, false);
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);

		if (iRet1 != 1) {
			Toast.makeText(this, adapter.m_strErrMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// With no matching client row, both the label and m_blUseOwnerPrice keep their earlier
		// values.
		if (adapter.getCount() > 0) {
			String strClientNo = adapter.getItemText(0, 1);
			String strClientName = adapter.getItemText(0, 2);
			// The flag is parsed through double and rounded, so "1" and "1.0" both give 1; any
			// non-zero value turns client pricing on.
			int iUseOwnerPrice = (int)Math.round(Double.parseDouble(adapter.getItemText(0, 3)));
			
			if (iUseOwnerPrice == 0) {
				m_blUseOwnerPrice = false;
			} else {
				m_blUseOwnerPrice = true;
			}
			
			TextView txtView = (TextView) findViewById(R.id.txtClientName);
			// This replaces the client name just set by getAndShowDocuInfo with number plus name.
			txtView.setText(strClientNo + " " + strClientName);
		}
	}
	
	/**
	 * Turns the input box text into a goods lookup, then opens NewGoodsOrder for one match,
	 * SelectGoodsActivity for several, or GoodsSelect when the box is empty.
	 */
	void queryGoodsInfo(){
		if (m_blApproved) {
			Toast.makeText(this, "此单据已经审批,不允许修改!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		String strGoodsId = m_editInput.getText().toString();

		if (strGoodsId.length() == 0) { // 选择商品
			Intent intent = new Intent(this, GoodsSelect.class);
			startActivityForResult(intent, REQUEST_CODE_GOODS_SELECT);
		} else {

			// Selecting the text lets the next scan overwrite it if the lookup stops early.
			m_editInput.selectAll();
			String strFilter = "";
			boolean blIsBarcode = false;

			// GoodsInfo.isNumeric decides between the id or barcode path and a name search.
			if (GoodsInfo.isNumeric(strGoodsId)) { // 是数字
				// 少于7位，是商品ID

				if (strGoodsId.length() >= 7) { // 大于7位，为条码
					// 查看是否已经存在
					blIsBarcode = true;					
					int iItemCount = m_adapterForListView.getCount();

					boolean blFound = false;
					// The first line whose c_input equals the input ends the lookup with a toast
					// showing that line's goods id, so a barcode is added only once.
					for (int iItem = 0; (!blFound) && (iItem < iItemCount); iItem++) {
						String strInput = m_adapterForListView
								.getItemTextByColumnNameInDb(iItem,
										"c_input");
						String strGoodsId1 = m_adapterForListView
								.getItemTextByColumnNameInDb(iItem,
										"c_goods_id");
						if (strInput.equals(strGoodsId)) {
							Toast.makeText(
									this,
									"该条码已经输入! 货品号:"
											+ strGoodsId1,
									Toast.LENGTH_LONG).show();
							return;
						}
					}

					// The barcode is matched anywhere within c_barcode, with single quotes
					// doubled.
					strFilter = "c_barcode like '%%" + strGoodsId.replace("'", "''") + "%%'";
				} else {
					try {
						// Short numbers become an exact id filter; BigDecimal drops leading zeros,
						// so "00123" gives c_goods_id =123, and text it cannot parse falls back to
						// a name search.
						strFilter = "c_goods_id =" + new BigDecimal(strGoodsId.trim()).toPlainString();
					} catch (NumberFormatException e) {
						strFilter = "c_goods_name like '%%" + strGoodsId.replace("'", "''") + "%%'";
					}
				}
			} else { // 不是数字，就是查询名字（单引号需要转义）
				// Any other text is searched as part of the goods name.
				strFilter = "c_goods_name like '%%" + strGoodsId.replace("'", "''") + "%%'";
			}

			// 设置查询属性
			SelectGoodsActivity.m_adapterForListView.setProperties(
					"货品选择_移动终端", "vw_goods1", "t_goods", "c_goods_id",
					strFilter, "",
					SelectGoodsActivity.m_columnPropertyArr, 0, false,
					false);
			// 查询数据，给 Adapter
			int iRet = MainActivity.m_dbAccess
					.queryDataForAdapter(SelectGoodsActivity.m_adapterForListView);

			// Results go into SelectGoodsActivity's static adapter, which the SELECT_GOODS result
			// branch later reads by index.
			if (iRet != 1) {
				Toast.makeText(this,
						SelectGoodsActivity.m_adapterForListView.m_strErrMsg,
						Toast.LENGTH_SHORT).show();
			} else { // 成功

				if (SelectGoodsActivity.m_adapterForListView.getCount() > 0) {
					// One match skips the list and goes straight to NewGoodsOrder, using the same
					// client price lookup as the result handlers; several matches open
					// SelectGoodsActivity over the same static adapter.
					if (SelectGoodsActivity.m_adapterForListView.getCount() == 1) { // 只有一个记录

						// 获取选中的资料信息
						String strGoodsId1 = SelectGoodsActivity.m_adapterForListView
								.getFormatedItemTextByColumnNameInDb(0,
										"c_goods_id");
						String strInPrice = SelectGoodsActivity.m_adapterForListView
								.getItemTextByColumnNameInDb(0, "c_in_price");
						String strBatchPrice = SelectGoodsActivity.m_adapterForListView
								.getItemTextByColumnNameInDb(0, "c_batch_price");
						String strGoodsName = SelectGoodsActivity.m_adapterForListView
								.getItemTextByColumnNameInDb(0, "c_goods_name");
						String strBarcode = SelectGoodsActivity.m_adapterForListView
								.getItemTextByColumnNameInDb(0, "c_barcode");

						int iGoodsId = (int) Math.round(Double
								.parseDouble(strGoodsId1));
						double dbInPrice = Double.parseDouble(strInPrice);
						double dbBatchPrice = Double.parseDouble(strBatchPrice);

						if (m_blUseOwnerPrice) {
							// 根据客户读取独立价格
							ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
							columnPropertyArr.add(new ColumnProperty("goodsout_id","c_goodsout_id", 80,
									Gravity.CENTER,
									4));
							columnPropertyArr.add(new ColumnProperty("c_out_price_of_tax","c_out_price_of_tax", 80,
									Gravity.CENTER,
									8));

							String strFilter1 = String
									.format("c_client_id = %d and c_goods_id = %d",
											m_iClientId, iGoodsId);
							DbAccessAdapter adapter = new DbAccessAdapter(this);
							adapter.setProperties("销售单明细", "vw_goodsout", "",
									"c_goodsout_id", strFilter1, "c_time desc",
									columnPropertyArr, 1, false, false);
							int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);

							if (iRet1 == 1) { // 有数据
								if (adapter.getCount() > 0) {
									double dbBatchPrice1 = Double
											.parseDouble(adapter.getItemText(0,
													1));
									if (dbBatchPrice1 > 0.01) {
										dbBatchPrice = dbBatchPrice1;
									}
								}
							} else {
								Toast.makeText(this, adapter.m_strErrMsg,
										Toast.LENGTH_SHORT).show();
							}
						}

						Intent intent = new Intent();
						intent.setClass(this, NewGoodsOrder.class);
						intent.putExtra("docuin_id", m_iCurDocuId);
						intent.putExtra("goods_id", iGoodsId);
						intent.putExtra("batch_price", dbBatchPrice);
						intent.putExtra("goods_name", strGoodsName);
						intent.putExtra("barcode", strBarcode);											
						startActivityForResult(intent, REQUEST_CODE_NEW_GOODSORDER);
					} else { // 不止一个
						Intent intent = new Intent();
						intent.setClass(this, SelectGoodsActivity.class);
						startActivityForResult(intent, REQUEST_CODE_SELECT_GOODS);
					}

					// The box is cleared only when something matched, so a failed search leaves
					// the text in place for correction.
					m_editInput.setText("");
				} else {
					// With no match, the message names a missing goods item only for barcode
					// input.
					if (blIsBarcode) {
						Toast.makeText(this, "货品不存在!", Toast.LENGTH_SHORT)
								.show();
					} else
						Toast.makeText(this, "不存在!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 更新合计
	 */
	void ShowRowCountAndTotalAmount() {
		// For example, three lines with quantities 2, 1.5 and 4 show 3行 and 总数量:7.50.
		String strRowCount = Integer.toString(m_adapterForListView.getCount())
				+ "行";

		String strTotalQty = String.format("%.2f", m_adapterForListView
				.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_order_qty")));

		String strTotalAmount = String
				.format("%.2f", m_adapterForListView
						.getSumOf(m_adapterForListView.getColumnPosi_nameInDB("c_amount")));

		TextView txtView = (TextView) findViewById(R.id.txtSum);
		txtView.setText("合计:  " + strRowCount + "  总数量:" + strTotalQty
				+ "  总金额:" + strTotalAmount);
	}
	
	/**
	 * 获取指定表的第一条记录ID
	 * @param tableName 表名
	 * @param indexColumn 索引列名
	 * @return int 第一条rcdID
	 */
	int getFirstRcdId(String tableName, String indexColumn) {
		// Reads one column from tableName with no filter, ordered by indexColumn, and returns the
		// first row's id, or 0 when the query fails or the table is empty.
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty(indexColumn,indexColumn, 0,
				Gravity.CENTER,
				4));

		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("", tableName, "", indexColumn, "",
				indexColumn, columnPropertyArr, 1, false, false);
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);

		int iRcdId = 0;

		if (iRet1 != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT)
					.show();
			iRcdId = 0;
		} else {
			if (adapter.getCount() > 0) {
				String rcdId = adapter.getFormatedItemTextByColumnNameInDb(0, indexColumn);
				iRcdId = Integer.parseInt(rcdId);
			} else {
				iRcdId = 0;
			}
		}
		return iRcdId;
	}
	
	/**
	 * 获取供应商的第一条记录ID
	 * @return int 供应商第一条rcdID
	 */
	int getFirstVendorId() {
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("供应商ID", "c_vendor_id", 80,
				Gravity.CENTER,
				0));
		columnPropertyArr.add(new ColumnProperty("供应商编号", "c_vendor_no", 80,
				Gravity.CENTER,
				0));
		columnPropertyArr.add(new ColumnProperty("供应商名称", "c_vendor_name", 80,
				Gravity.CENTER,
				0));

		// Only rows with c_is_vendor = 1 count; the first one by c_vendor_id is returned, or 0 on
		// failure or when there are none.
		String strFilter = "c_is_vendor = 1";
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("供货商名称子表", "t_vendor", "", "c_vendor_id",
				strFilter, "c_vendor_id", columnPropertyArr, 1, false,
				false);
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);

		int iVendorId = 0;

		if (iRet1 != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT)
					.show();
			iVendorId = 0;
		} else {
			if (adapter.getCount() > 0) {
				iVendorId = (int) Math.round(Double.parseDouble(adapter
						.getItemText(0, 0)));
			} else {
				iVendorId = 0;
			}
		}
		return iVendorId;
	}
	
	/**
	 * 获取客户的第一条记录ID
	 * @return int 客户的第一条记录ID
	 */
	int getFirstClientId() {
		ArrayList<ColumnProperty> columnPropertyArr = new ArrayList<ColumnProperty>();
		columnPropertyArr.add(new ColumnProperty("客户ID", "c_client_id", 80,
				Gravity.CENTER,
				0));
		columnPropertyArr.add(new ColumnProperty("客户编号", "c_client_no", 80,
				Gravity.CENTER,
				0));
		columnPropertyArr.add(new ColumnProperty("客户名称", "c_client_name", 80,
				Gravity.CENTER,
				0));

		// Only rows with c_is_client = 1 count; the first one by c_client_id is returned, or 0 on
		// failure or when there are none.
		String strFilter = "c_is_client = 1";
		DbAccessAdapter adapter = new DbAccessAdapter(this);
		adapter.setProperties("客户名称子表", "t_client", "", "c_client_id",
				strFilter, "c_client_id", columnPropertyArr, 1, false,
				false);
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter);

		int iClientId = 0;

		if (iRet1 != 1) {
			Toast.makeText(this, adapter.m_strErrMsg, Toast.LENGTH_SHORT)
					.show();
			iClientId = 0;
		} else {
			if (adapter.getCount() > 0) {
				iClientId = (int) Math.round(Double.parseDouble(adapter
						.getItemText(0, 0)));
			} else {
				iClientId = 0;
			}
		}
		return iClientId;
	}
	
	/**
	 * 获取单据的其它信息
	 */
	boolean getAndShowDocuInfo() {
		// 设置基础列
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		// The seven columns below are read from vw_docuorder for m_iCurDocuId, and the results are
		// then looked up by database column name.
		columnPropertyArr1.add(new ColumnProperty("docuorder_no", "c_docuorder_no",
				80, Gravity.CENTER,
				0));
		columnPropertyArr1.add(new ColumnProperty("client_id", "c_client_id", 80,
				Gravity.CENTER,
				4));
		columnPropertyArr1.add(new ColumnProperty("client_name", "c_client_name",
				80, Gravity.CENTER,
				0));
		columnPropertyArr1.add(new ColumnProperty("c_time", "c_time", 80,
				Gravity.CENTER,
				14));
		columnPropertyArr1.add(new ColumnProperty("c_time_end", "c_time_end", 80,
				Gravity.CENTER,
				14));
		columnPropertyArr1.add(new ColumnProperty("c_approve", "c_approve", 80,
				Gravity.CENTER,
				4));
		columnPropertyArr1.add(new ColumnProperty("c_all_finish", "c_all_finish", 80,
				Gravity.CENTER,
				4));

		String strReadFrom = "vw_docuorder";

		String strFilter1 = "c_docuorder_id = " + Integer.toString(m_iCurDocuId);
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("销售订单", strReadFrom, "",
				"c_docuorder_id", strFilter1, "", columnPropertyArr1, 0,
				false, false);
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);

		if (iRet1 != 1) {
			Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			if (adapter1.getCount() > 0) {

				m_strDocuNo = adapter1.getFormatedItemTextByColumnNameInDb(0,
						"c_docuorder_no");
				String strClientName = adapter1
						.getFormatedItemTextByColumnNameInDb(0, "c_client_name");
				String strTime = adapter1.getFormatedItemTextByColumnNameInDb(0,
						"c_time");
				String strTimeEnd = adapter1.getFormatedItemTextByColumnNameInDb(0,
						"c_time_end");
				String strClientId = adapter1.getFormatedItemTextByColumnNameInDb(
						0, "c_client_id");
				String strApprove = adapter1.getItemTextByColumnNameInDb(
						0, "c_approve");
				String strFinish= adapter1.getItemTextByColumnNameInDb(
						0, "c_all_finish");
				
				// The client id text is parsed through double and rounded, so "8.0" gives 8.
				m_iClientId = (int)Math.round(Double.parseDouble(strClientId));
				// Only the exact text "0" means not approved or not finished; "1" or any other
				// text sets the flag.
				if (strApprove.equals("0")) {
					m_blApproved = false;
				} else {
					m_blApproved = true;
				}
				if (strFinish.equals("0")) {
					m_blFinished = false;
				} else {
					m_blFinished = true;
				}

				// 显示信息
				TextView txtView = (TextView) findViewById(R.id.txtTitle);
				txtView.setText("修改销售订单    单号:" + m_strDocuNo);

				// 显示信息
				txtView = (TextView) findViewById(R.id.txtClientName);
				txtView.setText(strClientName);

				// 显示单据日期
				txtView = (TextView) findViewById(R.id.txtTime);
				txtView.setText(strTime);
				
				txtView = (TextView) findViewById(R.id.txtEndTime);
				txtView.setText(strTimeEnd);
				
				// 显示往来单位相关信息
				showClientName();
				
				// Returns true only after the header was found and shown; showClientName runs last
				// because it needs the m_iClientId set just above.
				return true;
			} else { // 表中没有指定的内容,已经删除了
				// An order deleted elsewhere returns false, which onCreate, onButtonApprove and
				// onButtonMakeSaleDocu use to stop.
				Toast.makeText(this, "该单据已经不存在!",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}
	
	/**
	 * 检查库存是否不足，生成询问信息
	 * @return  0=查询失败，1=无不足，2=有不足，询问是否补库存
	 */
	int checkGoodsStore() {
		// 设置基础列
		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		columnPropertyArr1.add(new ColumnProperty("c_goods_id", "c_goods_id", 80,
				Gravity.CENTER,
				4));
		columnPropertyArr1.add(new ColumnProperty("c_goods_name", "c_goods_name", 80,
				Gravity.CENTER,
				0));
		columnPropertyArr1.add(new ColumnProperty("c_need_out_qty", "c_need_out_qty", 80,
				Gravity.CENTER,
				7));
		columnPropertyArr1.add(new ColumnProperty("c_store_qty", "c_store_qty", 80,
				Gravity.CENTER,
				8));

		// The stock check runs as a procedure taking the order id and the department; each
		// returned row is one goods item whose stock is below what the order needs.
		String strFilter1 = String.format("p_check_goods_store_qty_for_docuorder %d,%d",
						m_iCurDocuId, MainActivity.m_lDepartId);
		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("", "", "", "c_goods_id", strFilter1, "",
				columnPropertyArr1, 0, false, true);
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
		
		if (iRet1 != 1) {
			Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT).show();
			return 0;
		} else {
			if (adapter1.getCount() > 0) {
				String strMsg = "以下货品库存不足，是否自动补充库存？";
				
				for (int i1 = 0; i1 < adapter1.getCount(); i1++){
					// Each short item adds a line of id, name, then stock < needed, so an item
					// with stock 3 and need 5 ends with "3 < 5".
					String str1 = String.format("\n%s %s  %s < %s", adapter1.getFormatedItemTextByColumnNameInDb(i1, "c_goods_id"),
							adapter1.getFormatedItemTextByColumnNameInDb(i1, "c_goods_name"),
							adapter1.getFormatedItemTextByColumnNameInDb(i1, "c_store_qty"),
							adapter1.getFormatedItemTextByColumnNameInDb(i1, "c_need_out_qty"));
					strMsg = strMsg + str1;
				}
				
				Intent intent = new Intent();
				intent.setClass(this, DialogYesNo1.class);
				intent.putExtra("message", strMsg);
				intent.putExtra("int_value", 0);
				// DialogYesNo1 answers under REQUEST_CODE_SUPPLY_STORE; on yes, stock is
				// supplemented and makeDocuSale runs from onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_SUPPLY_STORE);
				return 2; // 询问是否补库存
			} else { 
				return 1;  //无不足
			}
		}
	}
	
	
	/**
	 * 生成销售单
	 */
	void makeDocuSale() {
		// 获取设备ID
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is passed with the order, department and user to the procedure that builds
		// the sales document.
		String strIMEI = tm.getDeviceId();

		ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
		columnPropertyArr1.add(new ColumnProperty("new_docu_id","new_docu_id", 80,
				Gravity.CENTER,
				4));
		String strFilter1 = String
				.format("p_make_docusale_from_docuorder %d,%d,%d,%s",
						m_iCurDocuId, MainActivity.m_lDepartId,
						MainActivity.m_lUserId, strIMEI);

		DbAccessAdapter adapter1 = new DbAccessAdapter(this);
		adapter1.setProperties("", "", "", "new_docu_id", strFilter1, "",
				columnPropertyArr1, 0, false, true);
		int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);

		if (iRet1 != 1) {
			Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			// A returned new_docu_id row means the sales document exists; the two follow-up
			// procedures then run, and their failures only show toasts without undoing it. No row
			// ends silently.
			if (adapter1.getCount() > 0) {
				// 成功，生成了销售单
				
				// 重新计算订单的发货数量
				iRet1 = MainActivity.m_mainActivity.sqlExecProcedure(
						MainActivity.m_dbAccess.m_loginInfo,
						"p_calculate_deliver_qty_for_order");
				if (iRet1 != 1) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
							Toast.LENGTH_SHORT).show();
				}
				
				// 重置商品库存
				iRet1 = MainActivity.m_mainActivity.sqlExecProcedure(
						MainActivity.m_dbAccess.m_loginInfo, "p_reset_goods_store");
				if (iRet1 != 1) {
					Toast.makeText(this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg,
							Toast.LENGTH_SHORT).show();
				}

				String strNewDocuId = adapter1
						.getFormatedItemTextByColumnNameInDb(0, "new_docu_id");
				Toast.makeText(this, "生成了销售单:" + strNewDocuId, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	
	/**
	 * 获取权限
	 */
	
	void getPopedom() {
				
		// User group 1 gets both rights without a query.
		if (MainActivity.m_lUserGroupId == 1) { // 管理员组，直接赋权限
			m_blCanEdit = true;
			m_blCanApprove = true;
		} else {
			// 获取修改和审批权限
			ArrayList<ColumnProperty> columnPropertyArr1 = new ArrayList<ColumnProperty>();
			columnPropertyArr1.add(new ColumnProperty("值", "c_edit", 80,
					Gravity.CENTER,
					4));
			columnPropertyArr1.add(new ColumnProperty("值", "c_enable_approve", 80,
					Gravity.CENTER,
					4));
			String strReadFrom = "vw_subpopedom";

			// Permissions come from the first vw_subpopedom row for this group and the order
			// submodule; c_edit and c_enable_approve give the flags, and only "0" means denied.
			String strFilter1 = String
					.format("c_usergroup_id = %d and (c_submodule_name = '销售订单' or c_submodule_name = '销售订单')",
							MainActivity.m_lUserGroupId);
			DbAccessAdapter adapter1 = new DbAccessAdapter(this);
			adapter1.setProperties("", strReadFrom, "", "c_subpopedom_id",
					strFilter1, "", columnPropertyArr1, 0, false, false);
			int iRet1 = MainActivity.m_dbAccess.queryDataForAdapter(adapter1);
			if (iRet1 != 1) {
				Toast.makeText(this, adapter1.m_strErrMsg, Toast.LENGTH_SHORT)
						.show();
				// On a query error the flags keep their false defaults, so edit and approve are
				// both refused.
				return;
			} else if (adapter1.getCount() > 0) {
				if (adapter1.getFormatedItemTextByColumnNameInDb(0,
						"c_edit").equals("0")) {
					m_blCanEdit = false;
				} else {
					m_blCanEdit = true;
				}
				if (adapter1.getFormatedItemTextByColumnNameInDb(0,
						"c_enable_approve").equals("0")) {
					m_blCanApprove = false;
				} else {
					m_blCanApprove = true;
				}
			}
		}
	}
}
