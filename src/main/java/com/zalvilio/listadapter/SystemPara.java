/*
 * Holds shop settings, contact strings and int flags, all set to empty or 0 by the constructor;
 * copy overwrites every field from another instance.
 */
package com.zalvilio.listadapter;

public class SystemPara {
    public String mShopName;
    public String mAddress;
    public String mPhoneNumber;
    public String mQQ;
    public String mWeiXin;

    /**
     * These flags start at 0; the code here gives other values no meaning.
     */
    public int mPrintAddress;
    public int mPrintPhoneNumber;
    public int mEnableNegativeStore;
    public int mAutoAdjustNegativeBatch;
    public int mNotAllowChangePriceOnWholesale; //Prohibit modification on batch or wholesale price

    public SystemPara() {
        mShopName = "";
        mAddress = "";
        mPhoneNumber = "";
        mQQ = "";
        mWeiXin = "";

        mPrintAddress = 0;
        mPrintPhoneNumber = 0;
        mEnableNegativeStore = 0;
        mAutoAdjustNegativeBatch = 0;
        mNotAllowChangePriceOnWholesale = 0;
    }

    /**
     * Copies field by field; Strings are immutable, so the shared references cannot change under
     * either instance, and a null argument throws NullPointerException.
     */
    public void copy(SystemPara sysPara) {
        this.mShopName = sysPara.mShopName;
        this.mAddress = sysPara.mAddress;
        this.mPhoneNumber = sysPara.mPhoneNumber;
        this.mQQ = sysPara.mQQ;
        this.mWeiXin = sysPara.mWeiXin;

        this.mPrintAddress = sysPara.mPrintAddress;
        this.mPrintPhoneNumber = sysPara.mPrintPhoneNumber;
        this.mEnableNegativeStore = sysPara.mEnableNegativeStore;
        this.mAutoAdjustNegativeBatch = sysPara.mAutoAdjustNegativeBatch;
        this.mNotAllowChangePriceOnWholesale = sysPara.mNotAllowChangePriceOnWholesale;
    }
};
