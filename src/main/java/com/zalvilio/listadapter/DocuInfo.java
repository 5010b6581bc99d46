/*
 * Plain holder for one document record. It has only public fields and no methods, so ints, bytes
 * and doubles start at 0 and strings at null until a caller fills them. Field names mix the m_
 * prefix with bare names, and reads and writes go straight to the fields with no checks.
 */
package com.zalvilio.listadapter;

//单据记录

public class DocuInfo 
{
	public String m_strOriginNo;
	public int m_iMemberId;
	public int m_iRoomId;
	public int m_iTableId;
	public int m_iClientId;
	public String m_strTime;
	public byte m_btIsInout;
	public byte m_btDocuType;
	public byte btValid;
	public byte btCheck;
	public byte btApprove;
	public byte btAccept;
	public byte btPayed;
	public String m_strMemo;
	public int m_iDocuId;
	public int m_iSubDocuId;
	public String m_strTimeCreate;
	public int m_iUserId;
	public String m_strTimeApprove;
	public int m_iEmpId;
	public int m_iDepartId;
	public int m_iShopId;
	public String m_strTimeAccept;
	public int m_iShop1_Id;
	public int m_iDepart1_Id;
	public String m_strTimePayed;
	public int m_iReserve0;
	public String m_strReserve1;
	public String m_strReserve2;
	public double dbReserve1;
	public double dbReserve2;
	public double dbReserve3;
	public double dbReserve4;
	/**
	 * The payment amounts from dbCashPay to dbPresentPay, and dbChange, are doubles, so sums of
	 * them can carry binary rounding error.
	 */
	public double dbCashPay;
	public double dbCardPay;
	public double dbCreditPay;
	public double dbBankPay;
	public double dbReserve5;
	public double dbReserve6;
	public double dbReserve7;
	public double dbReserve8;
	public double dbPresentPay;
	public double dbChange;
	public int m_iCheckerId;
	public String m_strReserve5;
	public int m_iVendorId;
	public String m_strDocuNo;
	public String m_strInvoiceNo;
	public int m_iOutKeyId;
	public int m_iSenderId;
	public int m_iPickerId;
}
