/*
 * Plain data holder for one goods print record, with public fields read and written directly and
 * no behaviour. No constructor assigns anything, so fields start at 0, 0.0 or null as Java sets
 * them.
 */
package com.zalvilio.listadapter;

//表：T_GoodsPrintInfo 商品代码打印信息
public class GoodsPrintInfo {

    public int  iGoodsPrintId;      //int类型；记录从系统获取，通过iPosiInFile定位

    public int  iPosiInFile;        //商品零售价 在商品表G_GoodsInfo的偏移位置
    public double  dbBatchPrice;    //Batch price =0 时，打印零售价
    public double  dbRetailPrice;   //double类型
    public double  dbDiscPrice;
    public double  dbMemberPrice;

    public String strInPut;         //输入码
    public String strGoodsUcode;    //商品编码
    public String strUnitName;      //单位
    public String strBarcode;       //条码
    public String strTime;          //保留
    public int    iGoodsId;         //非NULL
    public int    iQty;
    public int    iDestRcdId;       //零售单id。不能为空
    public byte   btDocuType;       //DocuType)  ＝0 非零售单；＝1 零售单

    public byte   btReserveProp;    //保留，l0表示默认属性
    /**
     * The bt fields are signed Java bytes, range -128 to 127; only btDocuType has its values, 0
     * and 1, documented here.
     */
    public byte   btSended;
    public byte   btAccepted;
    public byte   btIsDelete;
    public byte   btIsInout;
    public byte   btReserve1;
    public byte   btReserve2;
    public byte   btReserve3;
    public byte   btReserve4;

    public int  iReserve0;
    public int  iReserve1;
    public int  iReserve2;
    public int  iReserve3;
    public int  iReserve4;
    public double  dbReserve2;
    public double  dbReserve3;
    public double  dbReserve4;
    public String  strReserve;
}
