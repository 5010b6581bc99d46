/*
 * Shows a recharge bill passed in the launching Intent and pays it through the Alipay SDK.
 * onCreate shows the bill, then fetches the merchant's Alipay parameters into mAlipayPara through
 * MainActivity. mGetAlipayPara records whether that fetch worked, and the OK button checks it. The
 * OK handler builds and RSA-signs an order string, then runs PayTask.pay on a background thread,
 * which posts the raw result to mHandler. mHandler parses the status; on success it confirms the
 * bill with the cloud service and finishes with RESULT_OK, and on any other outcome it only shows
 * a toast.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalvilio.Alipay.PayResult;
import com.zalvilio.Alipay.SignUtils;
import com.zalvilio.listadapter.AlipayPara;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

//充值确认界面
public class RechargeConfirm extends Activity {
	public static final int REQUEST_CODE_ADD_STATION = 0x08DF;
	public static final int REQUEST_CODE_MODI_STATION = 0x08E0;
	/**
	 * Bill fields copied from the launching Intent in onCreate; m_iMoney is a whole amount, shown
	 * as "%d元" and sent to Alipay with a fixed ".00" suffix.
	 */
	int m_iBillId = 0;
	int m_iMoney = 0;
	String m_strPayMethod = "";
	String m_strBillNo = "";
	
	/**
	 * Filled by cloudGetAliPayPara in onCreate; its partner, seller account and RSA private key
	 * feed getOrderInfo and sign.
	 */
	AlipayPara mAlipayPara = new AlipayPara();
	/**
	 * True only when that fetch returned 1; the OK handler reads it before every payment attempt.
	 */
	boolean mGetAlipayPara = false;
	// 返回上一个窗口
	private OnClickListener onClickListener_OfGoBack = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Reports RESULT_CANCELED so the caller knows nothing was paid or confirmed.
			setResult(RESULT_CANCELED, intent);
			finish();
		}

	};
	
	// 确定充值
	private OnClickListener onClickListener_OfOk = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//获取支付宝帐号参数
			if ( mGetAlipayPara == false ) {
				// Payment is refused when onCreate could not fetch the Alipay parameters, since
				// both the order string and its signature are built from them.
				Toast.makeText(RechargeConfirm.this, "获取充值账号失败!", Toast.LENGTH_LONG).show();
				
				return;
			}

	        // The amount becomes a two-decimal string, e.g. m_iMoney 120 gives total_fee "120.00",
	        // and the bill number becomes out_trade_no.
	        String orderInfo = getOrderInfo("普和商务云系统充值", "效期购买", String.format("%d.00", m_iMoney), m_strBillNo);
	        // 对订单做RSA 签名
	        String sign = sign(orderInfo);
	        // Only the signature is URL-encoded; if UTF-8 were unsupported the exception is
	        // printed and the unencoded signature is appended.
	        try {
	            // 仅需对sign 做URL编码
	            sign = URLEncoder.encode(sign, "UTF-8");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }

	        // 完整的符合支付宝参数规范的订单信息
	        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

	        // PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread and
	        // hands its result string back through mHandler with what set to SDK_PAY_FLAG.
	        Runnable payRunnable = new Runnable() {

	            @Override
	            public void run() {
	                // 构造PayTask 对象
	                PayTask alipay = new PayTask(RechargeConfirm.this);
	                // 调用支付接口，获取支付结果
	                String result = alipay.pay(payInfo);

	                Message msg = new Message();
	                msg.what = SDK_PAY_FLAG;
	                msg.obj = result;
	                // mHandler was created on the UI thread with the activity, so handleMessage
	                // runs there, where toasts and finish may be called.
	                mHandler.sendMessage(msg);
	            }
	        };

	        // 必须异步调用
	        Thread payThread = new Thread(payRunnable);
	        payThread.start();
		}

	};
	
	 @Override  
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  setContentView(R.layout.recharge_confirm);
	  
	  Intent intent  = getIntent();
	  
	  // A missing int extra becomes 0; the string extras are shown as received.
	  m_iBillId = intent.getIntExtra("bill_id", 0);
	  m_iMoney = intent.getIntExtra("money", 0);
	  m_strPayMethod = intent.getStringExtra("pay_method");
	  m_strBillNo = intent.getStringExtra("bill_no");
	  //显示充值信息
	  TextView textPm = (TextView) findViewById(R.id.textPayMethod);
	  textPm.setText(m_strPayMethod);
	  
	  TextView textMon = (TextView) findViewById(R.id.textMoney);
	  textMon.setText(String.format("%d元", m_iMoney));
	  
	  TextView textBn = (TextView) findViewById(R.id.textBillNo);
	  textBn.setText(m_strBillNo);
	  
	  //设置按钮点击事件
	  ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
	  btnGoBack.setOnClickListener(onClickListener_OfGoBack);

	  Button btnOk = (Button) findViewById(R.id.btnOK);
	  btnOk.setOnClickListener(onClickListener_OfOk);
	  
		//获取支付宝帐号参数
	  int iRet = MainActivity.m_mainActivity.cloudGetAliPayPara(MainActivity.m_dbAccess.m_loginInfo ,mAlipayPara);
	  // Only a return of 1 counts as success; any other code is appended to the toast and leaves
	  // payment disabled.
	  if ( iRet != 1 ) {
		  Toast.makeText(this, "获取充值账号失败!" + Integer.toString(iRet), 
				  Toast.LENGTH_LONG).show();
		  
		  mGetAlipayPara = false;
	  }
	  else {
		  mGetAlipayPara = true;
	  }
	 }

	 /**
	  * Values of Message.what that mHandler switches on; the pay thread posts SDK_PAY_FLAG.
	  */
	 private static final int SDK_PAY_FLAG = 1;
	    private static final int SDK_CHECK_FLAG = 2;

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data); 
	 }
	 
	    /**
	     * create the order info. 创建订单信息
	     * 
	     */
	    public String getOrderInfo(String subject, String body, String price, String strBillNo) {

	        // 签约合作者身份ID
	        String orderInfo = "partner=" + "\"" + mAlipayPara.mPartner + "\"";

	        // 签约卖家支付宝账号
	        orderInfo += "&seller_id=" + "\"" + mAlipayPara.mPayAccount + "\"";

	        // 商户网站唯一订单号
	        orderInfo += "&out_trade_no=" + "\"" + strBillNo + "\"";

	        // 商品名称
	        orderInfo += "&subject=" + "\"" + subject + "\"";

	        // 商品详情
	        orderInfo += "&body=" + "\"" + body + "\"";

	        // 商品金额
	        orderInfo += "&total_fee=" + "\"" + price + "\"";

	        // 服务器异步通知页面路径
	        orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm" + "\"";

	        // 服务接口名称， 固定值
	        orderInfo += "&service=\"mobile.securitypay.pay\"";

	        // 支付类型， 固定值
	        orderInfo += "&payment_type=\"1\"";

	        // 参数编码， 固定值
	        orderInfo += "&_input_charset=\"utf-8\"";

	        // 设置未付款交易的超时时间
	        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
	        // 取值范围：1m～15d。
	        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
	        // 该参数数值不接受小数点，如1.5h，可转换为90m。
	        orderInfo += "&it_b_pay=\"30m\"";

	        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
	        orderInfo += "&return_url=\"m.alipay.com\"";

	        // Each value is wrapped in double quotes and the fields are joined with '&' in this
	        // fixed order; sign covers exactly this string, so any change here changes what is
	        // signed.
	        return orderInfo;
	    }

	    /**
	     * sign the order info. 对订单信息进行签名
	     * 
	     * @param content
	     *            待签名订单信息
	     */
	    public String sign(String content) {
	        // Signs with the private key fetched in onCreate; the OK handler URL-encodes the
	        // result before appending it.
	        return SignUtils.sign(content, mAlipayPara.mRsaPrivate);
	    }

	    /**
	     * get the sign type we use. 获取签名方式
	     * 
	     */
	    public String getSignType() {
	        // Appended after the signature, so it is not part of the signed content; it names the
	        // RSA scheme that sign uses.
	        return "sign_type=\"RSA\"";
	    }
	    
	    private Handler mHandler = new Handler() {
	        @SuppressWarnings("unused")
	        public void handleMessage(Message msg) {
	            // msg.obj carries the raw result string from PayTask.pay for SDK_PAY_FLAG.
	            switch (msg.what) {
	            case SDK_PAY_FLAG: {
	                @SuppressWarnings("unchecked")
	                PayResult payResult = new PayResult((String) msg.obj);
	                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
	                String resultInfo = payResult.getResult();

	                String resultStatus = payResult.getResultStatus();

	                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
	                if (TextUtils.equals(resultStatus, "9000")) {
	                    Toast.makeText(RechargeConfirm.this, "支付成功", Toast.LENGTH_SHORT).show();
	                    
	                    //更新充值订单状态为"已付款"
	                    Calendar calendar = Calendar.getInstance();
	                    // Local time as year-month-day hour:minute:second; Calendar months count
	                    // from 0, so a month index of 2 is written as "03".
	                    String strTime = String.format("%d-%02d-%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 
	                    		calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));                    	

	                    // Records the payment on the cloud by bill id and number with the time
	                    // above; only 1 is success, otherwise the error text left in m_loginInfo
	                    // is shown and the screen stays open.
	                    int iRet = MainActivity.m_mainActivity.cloudConfirmRechargeOrderBill(MainActivity.m_dbAccess.m_loginInfo,
	                    		m_iBillId, m_strBillNo, "333", strTime);
	                    
	                    if ( iRet != 1 ) {
		        			Toast.makeText(RechargeConfirm.this, 
		        					MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();               	
	                    }
	                    else {
		        			Toast.makeText(RechargeConfirm.this, 
		        					"充值成功!", Toast.LENGTH_SHORT).show();    
		        			
							Intent intent = new Intent();
							// RESULT_OK tells the caller the recharge was both paid and recorded.
							setResult(RESULT_OK, intent);
							finish();
	                    }
	                } else {
	                    // 判断resultStatus 为非“9000”则代表可能支付失败
	                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
	                    if (TextUtils.equals(resultStatus, "8000")) {
	                        // A pending status neither confirms the bill nor closes the screen, so
	                        // the caller gets no result yet.
	                        Toast.makeText(RechargeConfirm.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

	                    } else {
	                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
	                        Toast.makeText(RechargeConfirm.this, "支付失败", Toast.LENGTH_SHORT).show();

	                    }
	                }
	                break;
	            }
	            case SDK_CHECK_FLAG: {
	                // Shows whatever msg.obj holds for SDK_CHECK_FLAG.
	                Toast.makeText(RechargeConfirm.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
	                break;
	            }
	            default:
	                break;
	            }
	        };
	    };	    

}
