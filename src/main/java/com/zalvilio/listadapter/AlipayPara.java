package com.zalvilio.listadapter;

//支付宝支付功能用到的参数

public class AlipayPara 
{
	/**
	 * All three start as empty strings rather than null.
	 */
	public String mPartner = "";			//合作者ID，合作伙伴身份ID
	public String mPayAccount = ""; 			//卖家支付宝帐户
	public String mRsaPrivate = ""; 	//商户的私钥
}
