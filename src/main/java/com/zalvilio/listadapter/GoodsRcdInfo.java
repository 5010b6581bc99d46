package com.zalvilio.listadapter;

//表：GoodsRcdInfo (商品记录）
public class GoodsRcdInfo {
    /**
     * Plain data record with no constructor. Strings start as null, numbers as 0 and flags as 0
     * until they are assigned.
     */
    public int iGoodsRcdId;     //表Id。Sql Insert返回
    public int iDocuId;         //商品操作记录表Id
    /**
     * An int cannot hold null, so an unset goods id reads 0 here.
     */
    public int iGoodsId;        //商品Id，new 时为NULL（新建商品），但建完时不为NULL
    public String strInPut;
    public String strGoodsUcode;//商品编码
    public String strGoodsName1;//记名品名1=是
    public double dbRetailPrice;//零售价
    public double dbInPrice;    //X进价
    public double dbPrevOutPrice;//X前次销售价
    public double dbSalePrice;   //Batch price//销售价原价=nBatchPrice

    public double dbDisc;       //折扣
    public int iDiscTypeId;     //折扣Id 无折扣为0
    public double dbQty;        //使用中//销售数包装数x包装数 + 零数
    public String strTime;       //没用 0/APRCDTIME; reserverd
    public String strValidDate; //没用 0/ValidDate ；保质期         0D,//nStoreMode:int 入库,出库,入后再改//nSourceRcdId:int =SourceRcdId  原记录rcd id ，仅关联=门店商品情况
    public byte btDocuType;     //DocuType)  //'销售出库=3'
    public byte btReserveProp;  //默认属性
    /**
     * This and the other byte flags are stored as bytes, not booleans, so they have to be compared
     * against numbers.
     */
    public byte btIsDiscPrice;       //bool类型

    public byte btIsBack;       //bool类型
    public byte btIsDelete;
    public byte btIsInout;
    public byte btReserve2;     //保留
    public byte btReserve3;
    public byte btReserve1;
    public byte btIsMemberPrice;     //不检查了
    public byte btChangeRetailPrice; //bool类型

    public byte btSended;       //bool类型
    public byte btAccepted;
    public byte btReserve4;
    public byte btReserve5;     //byte, 不要了
    public byte btReserve6;

    public int iReserve1;
    public int iReserve2;
    public int iReserve3;
    public int iReserve4;

    public int iDestRcdId;      //退货单中，对应销售单ID
    /**
     * This is kept apart from dbSalePrice because, per the existing comment, the batch price
     * cannot be fetched once a batch number is set.
     */
    public double dbNormalBatchPrice; //X销售批次号=.nBatchPrice/销售价原价 Batch price；做了批次号，无法用GetBatchPrice
    public double dbOriginPrice;      //商品原价, 单据的
    public int iGoodsMarkId_ForNewGoods;        //存档式商品：GoodsMark_SpyHq
    public int iGoodsType1Id_ForNewGoods;       //存档式商品：一(商品一级种类_商品规格)
    public int iGoodsAreaId_ForNewGoods;        //存档式商品：地模式商品：pla
    public int iGoodsUnitId_ForNewGoods;        //存档式商品：bao
    public String strMemo;      //备注

    public double dbQtyLimit;   //销售数限制 nDocuType=ORDER_SALE 销售单未开
    public String strBatchNo;
    public int iBatchId;        //销售单开始相当于零售单 nDocuType=ORDER_SALE 销售单未开
    public double dbCaseQty;    //箱数
    public double dbPkgQty;     //2磅，很容易同Qty混淆。由dbCasePkgVal决定？先不考虑
    public String strBarcode;   //条码标签数据
    public String strProdDate;
    public double dbBackPrice;  //退货价格-卖出的单价
    public double dbOutPrice;   //X //销售价Batch  and 单据价，每次可修改 price
    public double dbReserve2;
    public double dbReserve3;
    public String strReserved;

    public int iPosiInFile;     //商品基本表偏移位置
    public int iSourceRcdId;    //存档式商品源记录id，不要用
};
