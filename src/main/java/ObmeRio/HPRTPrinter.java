/*
 * Answers capability questions about printer models by name. Most checks keep one comma-terminated
 * string of model names per feature and test whether strModel followed by a comma occurs in it.
 * The constructor is the only place these lists are filled, so it must run before any query. A
 * separate ArrayList of full names backs GetSDKSupportPrinter and CheckPrinter, and a shorter list
 * of base names backs CheckPrinterModel. Two helpers write a message to a text file in external
 * storage.
 */
package ObmeRio;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class HPRTPrinter {
	public String PrinterModel;
	
	public boolean blnPortOpen;			//Is port open
	public boolean blnStopQueryStatus;	//Is stop query status
	public boolean blnQueryingStatus;	//Is querying status
	/**
	 * Full model names, kept in the order GetSDKSupportPrinter reports them; CheckPrinter matches
	 * them exactly, not by substring.
	 */
	private List supportedPrinters;
	/**
	 * Base model names with no brand prefix or "Printer" suffix, read only by CheckPrinterModel.
	 */
	private List printerModels;
	/**
	 * In each list string below every name ends with a comma, the last one too, so a lookup of
	 * strModel plus "," also finds the final entry; dropping that trailing comma would make the
	 * last model fail every check.
	 */
	private String allPrinterList;
	private String bkPrinterList;
	private String hLinePrinterList;
	private String barcode2PrinterList;
	private String paperCutPrinterList;
	private String read24RowsPrinterList;
	private String stateCodeTypePrinterList;
	private String normalStatePrinterList;
	private String remainingPowerPrinterList;
	private String queryStatus1004PrinterList;
	private String queryStatus1B76PrinterList;
	
	public HPRTPrinter()
	{ 
		allPrinterList="DASCOM DT-210,DASCOM DT-230,SYNCROWN SMP-R381,SYNCROWN SMP-R385,SYNCROWN SMP-R386,"+
				"SMP-M240,SMP-M24L,SMP-L258,SMP-L380,PPTII-A,PPTII-UR,MPD2,MPT8,MPT-II,MPT-III,MPT58,MPT58-LV,MLP2,MLP2-LV,RG-LP58A,MPS-III,"+
				"HPRT TP801,HPRT TP805,HPRT TP806,TP801 Printer,TP805 Printer,TP806 Printer,POS80-A Printer,POS80-B Printer,POS80-C Printer,"+
				"ELGIN i9,POS58A Printer,PPTII-A Printer,HPRT LPQ58,HPRT LPQ80,MPT-EII,SMP-M250,";
		bkPrinterList="MPT-II,MPT-III,MPT58,MPT-EII,";
		hLinePrinterList="MPT-II,MPT-III,MPT58,MPT8,MPT-EII,";
		barcode2PrinterList = "DASCOM DT-210,DASCOM DT-230,SYNCROWN SMP-R381,SYNCROWN SMP-R385,SYNCROWN SMP-R386,"+
				"SMP-M240,SMP-M24L,SMP-L258,SMP-L380,MPT-II,MPT-III,MPT58,MPT58-LV,MLP2,MLP2-LV,TP801 Printer,TP805 Printer,TP806 Printer,"+
				"HPRT TP801,HPRT TP805,HPRT TP806,POS80-A Printer,POS80-B Printer,POS80-C Printer,ELGIN i9,HPRT LPQ58,HPRT LPQ80,MPT-EII,SMP-M250,";
		paperCutPrinterList = "DASCOM DT-210,DASCOM DT-230,SYNCROWN SMP-R381,SYNCROWN SMP-R385,SYNCROWN SMP-R386,"+
				"TP801 Printer,TP805 Printer,TP806 Printer,HPRT TP801,HPRT TP805,HPRT TP806,POS80-A Printer,POS80-B Printer,POS80-C Printer,"+
				"ELGIN i9,";
		read24RowsPrinterList="DASCOM DT-210,DASCOM DT-230,SYNCROWN SMP-R381,SYNCROWN SMP-R385,SYNCROWN SMP-R386,"+
				"SMP-M240,SMP-M24L,SMP-L258,SMP-L380,MPT8,MPT-II,MPT-III,MPT58,MPT58-LV,MLP2,MLP2-LV,RG-LP58A,MPS-III,"+
				"HPRT TP801,HPRT TP805,HPRT TP806,TP801 Printer,TP805 Printer,TP806 Printer,POS80-A Printer,POS80-B Printer,POS80-C Printer,"+
				"ELGIN i9,HPRT LPQ58,HPRT LPQ80,MPT-EII,SMP-M250,";
		stateCodeTypePrinterList="DASCOM DT-210,DASCOM DT-230,SYNCROWN SMP-R381,SYNCROWN SMP-R385,SYNCROWN SMP-R386,"+
				"TP801 Printer,TP805 Printer,TP806 Printer,HPRT TP801,HPRT TP805,HPRT TP806,POS80-A Printer,POS80-B Printer,POS80-C Printer,"+
				"ELGIN i9,";
		normalStatePrinterList="DASCOM DT-210,DASCOM DT-230,SYNCROWN SMP-R381,SYNCROWN SMP-R385,SYNCROWN SMP-R386,"+
				"TP801 Printer,TP805 Printer,TP806 Printer,HPRT TP801,HPRT TP805,HPRT TP806,POS80-A Printer,POS80-B Printer,POS80-C Printer,"+
				"ELGIN i9,";
		remainingPowerPrinterList="MPT-EII,SMP-M250,MPT-II,";
						
		supportedPrinters=new ArrayList();

		supportedPrinters.add("DASCOM DT-210");
		supportedPrinters.add("DASCOM DT-230");
		supportedPrinters.add("SYNCROWN SMP-R381");
		supportedPrinters.add("SYNCROWN SMP-R385");
		supportedPrinters.add("SYNCROWN SMP-R386");
		//SMP printers
		supportedPrinters.add("SMP-M240");
		supportedPrinters.add("SMP-M24L");
		supportedPrinters.add("SMP-M250");
		supportedPrinters.add("SMP-L258");
		supportedPrinters.add("SMP-L380");

		supportedPrinters.add("PPTII-A");
		supportedPrinters.add("PPTII-UR");
		supportedPrinters.add("MPD2");
		supportedPrinters.add("MPT8");
		supportedPrinters.add("MPT-II");
		supportedPrinters.add("MPT-EII");
		supportedPrinters.add("MPT-III");
		supportedPrinters.add("MPT58");
		supportedPrinters.add("MPT58-LV");
		supportedPrinters.add("MLP2");
		supportedPrinters.add("MLP2-LV");
		supportedPrinters.add("RG-LP58A");
		supportedPrinters.add("MPS-III");

		supportedPrinters.add("TP801 Printer");
		supportedPrinters.add("TP805 Printer");
		supportedPrinters.add("TP806 Printer");		
		//HPRT printers
		supportedPrinters.add("HPRT TP801");
		supportedPrinters.add("HPRT TP805");
		supportedPrinters.add("HPRT TP806");

		supportedPrinters.add("POS80-A Printer");
		supportedPrinters.add("POS80-B Printer");
		supportedPrinters.add("POS80-C Printer");

		//ELGIN printers
		supportedPrinters.add("ELGIN i9");
		

		//other printers
		supportedPrinters.add("POS58A Printer");
		supportedPrinters.add("PPTII-A Printer");
		supportedPrinters.add("HPRT LPQ58");
		supportedPrinters.add("HPRT LPQ80");
		//printer models
		printerModels=new ArrayList();
		printerModels.add("MPT-II");
		printerModels.add("MPT-III");
		printerModels.add("MPT8");
		printerModels.add("MPT58");
		printerModels.add("PPTII-A");
		printerModels.add("MLP2");
		printerModels.add("MPD2");
		printerModels.add("MPS-III");
		printerModels.add("TP801");
		printerModels.add("TP805");
		printerModels.add("TP806");
		
		blnPortOpen=false;
		queryStatus1004PrinterList="DASCOM DT-210,DASCOM DT-230,SYNCROWN SMP-R381,SYNCROWN SMP-R385,SYNCROWN SMP-R386,"+
				"TP801 Printer,TP805 Printer,TP806 Printer,HPRT TP801,HPRT TP805,HPRT TP806,POS80-A Printer,POS80-B Printer,POS80-C Printer,"+
				"ELGIN i9,MLP2-LV,MPT-EII,";
		queryStatus1B76PrinterList="MPT-II,MPT-III,";
		// Starts empty rather than null, so string operations on it before a model is set do not
		// throw.
		PrinterModel="";
	}

	// Create log.txt in the external storage root and write 'msg', overwriting any existing content.
	public void WriteLog(String msg) 
	{
       try{
           
           // The file sits at the root of external storage; if it cannot be created or opened, the
           // catch below handles it.
           File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/log.txt");
           if(!f.exists())
           {
           	f.createNewFile();
           }
       
           // FileOutputStream without the append flag truncates the file, so each call leaves only
           // the latest msg in it.
           OutputStreamWriter oStreamWriter = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
           BufferedWriter bWriter = new BufferedWriter(oStreamWriter);
           try {
               bWriter.write(msg);
           } finally {
               // Closing in finally flushes the buffered text and releases the file even when
               // write throws.
               bWriter.close();
           }
       }catch(Exception e)    
       {
           // Every failure, such as a missing directory or denied storage access, is reduced to
           // this one log line; the exception detail is dropped and the caller gets no signal.
           Log.e("TestFile", "Error on write File.");
       }

       return;
    }
	/**
	 * Same steps as WriteLog but targets log1.txt, a second file whose content is likewise
	 * replaced on each call.
	 */
	public void WriteLog1(String msg) 
	{
       try{
           
           File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/log1.txt");
           if(!f.exists())
           {
           	f.createNewFile();
           }
       
           OutputStreamWriter oStreamWriter = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
           BufferedWriter bWriter = new BufferedWriter(oStreamWriter);
           try {
               bWriter.write(msg);
           } finally {
               bWriter.close();
           }
       }catch(Exception e)    
       {
           Log.e("TestFile", "Error on write File.");
       }

       return;
    }

	//Get the comma-separated list of printers supported by the SDK.
	public String GetSDKSupportPrinter()
	{
		// Each name is followed by a comma, the last one included, so an empty list gives "" and
		// two models A and B give "A,B,".
		String strPrinterList="";
		for(int i=0;i<supportedPrinters.size();i++)
		{
			strPrinterList+=supportedPrinters.get(i).toString()+",";
		}
		return strPrinterList;
	}
	
	//Check whether the printer is supported.
	public boolean CheckPrinter(String strModel)
	{
		boolean isContain=false;
		for(int i=0;i<supportedPrinters.size();i++)
		{
			// Exact, case-sensitive comparison; a null strModel throws NullPointerException here.
			if (strModel.equals(supportedPrinters.get(i)))
			{
				isContain = true;
				break;
			}				
		}
		return isContain;
	}
	/**
	 * Same exact match as CheckPrinter but against the base names, so "TP801" passes here while
	 * "TP801 Printer" does not.
	 */
	public boolean CheckPrinterModel(String strModel)
	{
		boolean isContain=false;
		for(int i=0;i<printerModels.size();i++)
		{
			if (strModel.equals(printerModels.get(i)))
			{
				isContain = true;
				break;
			}				
		}
		return isContain;
	}

	//查询打印机状态类型：1004 或 1B76
	public String QueryStatusType(String strModel)
	{
		// Models in neither list also get "1004", so "1B76" is returned only for names found in
		// the second list; for example "MPT-II," does not occur inside "MPT-EII,", so MPT-II gets
		// "1B76".
		if(queryStatus1004PrinterList.contains(strModel+","))
		{
			return "1004";			
		}
		else if(queryStatus1B76PrinterList.contains(strModel+","))
		{
				return "1B76";			
		}
		return "1004";
	}
	
	//获取打印机正常状态码
	public int GetPrinterNormalStateCode(String strModel)
	{
		// 0x16 for the listed models, 0 for every other name, unknown ones included.
		if(normalStatePrinterList.contains(strModel+","))
		{
			return 0x16;			
		}
		else
		{
			return 0;
		}
	}
	
	//获取打印机状态码类型：1 或 2
	public int GetPrinterStateCodeType(String strModel)
	{
		// Unlisted models, unknown ones included, fall through to type 2.
		if(stateCodeTypePrinterList.contains(strModel+","))
		{
			return 1;			
		}
		else
		{
			return 2;
		}
	}
	//查询打印机是否能读24行缓冲区数据
	public boolean CapRead24Rows(String strModel)
	{
		// A null strModel becomes "null," through string concatenation, which no list contains, so
		// it reaches the null branch below and is reported as capable.
		if (read24RowsPrinterList.contains(strModel+","))
			return true;
		else if (strModel== null)	//未知型号也视为支持
			return true;
		else
			return false;
	}
	
	//查询打印机是否支持读取剩余电量
	public boolean CapRemainingPower(String strModel){
		// As in CapRead24Rows, null turns into "null,", misses the list and is then treated as
		// supported.
		if(	remainingPowerPrinterList.contains(strModel+","))
		{
			return true;
		}
		else if(strModel == null)  //未知型号也视为支持
		{							
			return true;
		}
		else
			return false;
	}
	
	
	//打印机支持走纸后切纸
	public boolean CapPaperCut(String strModel)
	{
		if(paperCutPrinterList.contains(strModel+","))
		{
			return true;
		}
		return false;
	}
	
	//打印机是否支持打印（黑标）
	public boolean CapPrintBK(String strModel)
	{
		if(bkPrinterList.contains(strModel+","))
		{
			return true;
		}
		return false;
	}
	
	//打印机支持条码打印
	public boolean CapPrintBarcode(String strModel)
	{
		// The test is inverted: a name found in the literal "MPD2,", such as MPD2, gets false, and
		// any name outside it, including an unknown model like "XYZ", gets true.
		if("MPD2,".contains(strModel+","))
		{
			return false;
		}
		return true;
	}
		
	//打印机支持条码打印2
	public boolean CapPrintBarcode2(String strModel)
	{
		if(barcode2PrinterList.contains(strModel+","))
		{
			return true;
		}
		return false;
	}
	
	//打印机支持弧形打印
	public boolean CapPrintCurveText(String strModel)
	{
		// Checks only the single literal "MPT-58," and reads none of the list fields.
		if("MPT-58,".contains(strModel+","))
		{
			return true;
		}
		return false;
	}
	
	//打印机支持画横线
	public boolean CapPrintHLine(String strModel)
	{
		if(hLinePrinterList.contains(strModel+","))
		{
			return true;
		}
		return false;
	}
	
	//打印机支持特小字
	public boolean CapPrintMiniFont(String strModel)
	{
		// Same inverted test as CapPrintBarcode: MPD2 gets false and other names default to true.
		if("MPD2,".contains(strModel+","))
		{
			return false;
		}
		return true;
	}

	//获得条码打印2的打印方式
	public String GetPrintBarcode2Type(String strModel)
	{
		// Defaults to "MPT"; the checks run in order and the first keyword found inside strModel
		// decides, so "SMP-M24L" gives "TP" while "SMP-M240" and "SMP-M250" stay "MPT".
		String strPrintType="MPT";
		// strModel must not be null, since calling contains on a null reference throws.
		if(strModel.contains("SYNCROWN SMP-R3"))
		{
			strPrintType="TP";
		}
		else if(strModel.contains("TP"))
		{
			strPrintType="TP";
		}
		else if(strModel.contains("DT"))
		{
			strPrintType="TP";
		}
		else if(strModel.contains("POS80"))
		{
			strPrintType="TP";
		}
		else if(strModel.contains("ELGIN"))
		{
			strPrintType="TP";
		}
		else if(strModel.contains("MLP2"))
		{
			strPrintType="TP";
		}
		else if(strModel.contains("LPQ"))
		{
			strPrintType="TP";
		}
		else if(strModel.contains("SMP-M24L"))
		{
			strPrintType="TP";
		}
		else if(strModel.contains("SMP-L"))
		{
			strPrintType="TP";
		}
		else if(strModel.contains("MPT8"))
		{
			strPrintType="Nonsupport";
		}
		return strPrintType;
	}
}
