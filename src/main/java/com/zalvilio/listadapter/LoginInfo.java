package com.zalvilio.listadapter;

/**
 * Login session state. Strings start empty and numbers and flags start at zero, so an unset field
 * never reads as null.
 */
public class LoginInfo {
    public int mLoginId = 0;            //login Id returned by the server
    public int mUserId = 0;             //login user Id
    public int mUserGroupId = 0;        //the user group id the user belongs to
    public int mShopId = 0;             //the shop id the user currently is
    public int mDepartId = 0;           //iShopId_Effected in server
    public int mStationId = 0;          //iStationId : rcdId in T_Station
    public int mMultyDepart = 0;        //MultipleDepart        ：bool类型
    public int mIsHeader = 0;           //IsHeader              : bool类型
    public int mIsShop = 0;             //iIstShop 0:mirror, 1:shop: bool类型

    public String mServer = "";          //server name
    public String mDbName = "";          //dbname
    public String mUserNo = "";          //user No
    public String mPsw = "";             //password for the user

    public String mUserName = "";        //user name
    public String mUserGroupName = "";   //the user group name for the user
    public String mErrMsg = "";          //something goes wrong
    public boolean mBackEnable = false;     //whether can do return goods during sale
    public boolean mDiscEnable = false;     //whether can have disc price during sale

    public boolean mReprintBill = false;        //whether can reprint the bill
    public boolean mShowInPrice = false;        //whether can view in price during sale
    public boolean mIsApprover = false;         //whether is approver user
    public boolean mBatchSale = false;          //whether can sale batch goods
    public double mDiscLimit = 0.0;             //disc limit
    public int mHasCloudDB = 0;             //whether has a cloud database
    public int mCloudDBDType = 0;           //the cloud data database type
    public String mStationRegistNo = "";     //station registration No.

    public boolean  mIsExpired = false;         //the the station's registration expire or not
    public String   mEndTime = "";           //the registration end time
    public int      mLeftDays = 0;          //left days
    public int      mReservedInt = 0;

    /**
     * Only the connection details and credentials are set here. The ids, names and permissions
     * keep their defaults until they are filled in.
     */
    public LoginInfo(String server, String dbName, String userNo, String psw){
        mLoginId = 0;
        mServer = server;
        mDbName = dbName;
        mUserNo = userNo;
        mPsw = psw;
    }

    /**
     * Resets the ids, connection details, names and error text. The permission flags, disc limit,
     * cloud database fields and registration fields keep their previous values.
     */
    public void clearLoginInfo(){
        mLoginId = 0;
        mUserId = 0;
        mUserGroupId = 0;
        mShopId = 0;
        mDepartId = 0;
        mStationId = 0;
        mMultyDepart = 0;
        mIsHeader = 0;
        mIsShop = 0;

        mServer = "";
        mDbName = "";
        mUserNo = "";
        mPsw = "";

        mUserName = "";
        mUserGroupName = "";
        mErrMsg = "";
        mReservedInt = 0;
    }

}
