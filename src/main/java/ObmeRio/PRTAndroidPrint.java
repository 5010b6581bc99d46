/*
 * Drives a receipt or label printer over a Bluetooth, USB or WiFi port chosen at construction. It
 * builds printer command bytes and sends them through the IPort held in Print. Most public methods
 * assemble one short command, either by hand or through PrinterSetting.MakeComm, write it with
 * Print.WriteData and report success when the write does not return -1. Capability and state
 * questions go to the HPRTPrinter in HP, keyed by the model name that Print.GetPrinterModel()
 * returns. OpenPort must run before any bitmap printing, because it sets highDensity, which picks
 * 8- or 24-row strips in getBitmapData; appContext, PrinterName and HP are static, so all
 * instances share them and the last constructor call wins.
 */
package ObmeRio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class PRTAndroidPrint implements Serializable{
	/**
	 * Port chosen by the constructor; it stays null for an unrecognised type string, and only
	 * InitPort and OpenPort check for that before using it.
	 */
	private IPort Print = null;
	/**
	 * Cleared by CloseProt; nothing else in this class assigns it.
	 */
	public QueryStatus mQueryStatus;
	public static final String TAG = "PRTLIB";
	public static final boolean Dbg = false;
	/**
	 * Alignment codes; printMptBarcode and printTpBarcode return false for values outside
	 * AT_LEFT..AT_RIGHT.
	 */
	public static final int AT_LEFT = 0;
	public static final int AT_CENTER = 1;
	public static final int AT_RIGHT = 2;
	
	public static final int BC_DEFAULT = 0;
	/**
	 * HRI position codes, passed as the BTP_barHRI value by PRTPrintBarcode.
	 */
	public static final int BC_HRINONE = 0;
	public static final int BC_HRIUNDER = 1;
	public static final int BC_HRIBELOW = 2;
	public static final int BC_UPCA = 65;
	public static final int BC_UPCE = 66;
	public static final int BC_EAN13 = 67;
	public static final int BC_EAN8 = 68;
	public static final int BC_CODE39 = 69;
	public static final int BC_ITF = 70;
	public static final int BC_CODEBAR = 71;
	public static final int BC_CODE93 = 72;
	public static final int BC_CODE128 = 73;
	/**
	 * PRTGetCurrentStatus returns only PS_NORMAL or PS_PRAPEROUT; no method here returns PS_ERR.
	 */
	public static final int PS_NORMAL = 0;
	public static final int PS_ERR = 5;
	public static final int PS_PRAPEROUT = 3;
	public static final int ST_OK = 0;
	public static final int ST_ENABLE = 1;
	public static final int ST_BOND = 2;
	public static final int ST_CONNECT = 3;

	private static Context appContext = null;
	/**
	 * Static and shared: the three-argument constructor sets it, and PRTGetCurrentStatus and
	 * PRTPrintBarcode2 overwrite it with the port-reported model. OpenPort reads it to decide
	 * highDensity, so with the two-argument constructor it holds whatever an earlier call left
	 * there.
	 */
	private static String PrinterName = null;
	private static String defaultName="";
	public static final String TC_UTF8 = "utf-8";
	public static final String TC_GB2312 = "gb2312";
	private static String emptyString = "";
	/**
	 * Charset used by PRTSendString, PRTPrintCurveText, both two-dimensional barcode builders and
	 * the re-encoding step of PRTPrintLocalFile.
	 */
	public String Language = TC_GB2312;
	/**
	 * Static, so a new instance replaces the HPRTPrinter that older instances use, including the
	 * blnPortOpen flag they update.
	 */
	private static HPRTPrinter HP = null;
	
	/**
	 * Set only in OpenPort; true makes bitmap strips 24 rows per pass, false makes them 8.
	 */
	private boolean highDensity = false;
	private PrinterSetting printerSetting = new PrinterSetting();
	
	public Handler phandler = new Handler();
	
	public int QueryStatusInterval = 0;

	/**
	 * printType must equal "Bluetooth", "USB" or "WiFi" exactly, case included; any other string
	 * leaves Print null. This form passes the fixed name in defaultName to the port and leaves
	 * PrinterName as it was.
	 */
	public PRTAndroidPrint(Context context ,String printType)
	{
		PRTAndroidPrint.appContext = context;
		defaultName = "HPRT";
		HP = new HPRTPrinter();
		if (printType.equals("Bluetooth"))
		{
			Print = new BTOperator(PRTAndroidPrint.appContext, defaultName, HP);
		}
		else if (printType.equals("USB"))
		{
			Print = new USBOperator(PRTAndroidPrint.appContext, defaultName, HP);
		}
		else if (printType.equals("WiFi"))
		{
			Print = new WiFiOperator(PRTAndroidPrint.appContext, defaultName, HP);
		}			
	}

	/**
	 * Same dispatch as the other constructor, but it stores printName in the static PrinterName
	 * before handing it to the port.
	 */
	public PRTAndroidPrint(Context context ,String printType, String printName)
	{
		PRTAndroidPrint.appContext = context;
		PrinterName = printName;
		HP = new HPRTPrinter();
		if (printType.equals("Bluetooth"))
		{
			Print = new BTOperator(PRTAndroidPrint.appContext, PrinterName, HP);
		}
		else if (printType.equals("USB"))
		{
			Print = new USBOperator(PRTAndroidPrint.appContext, PrinterName, HP);
		}
		else if (printType.equals("WiFi"))
		{
			Print = new WiFiOperator(PRTAndroidPrint.appContext, PrinterName, HP);
		}
	}

	/**
	 * Copies the inverse of the close result into HP.blnPortOpen, so a failed close leaves it
	 * true, and drops mQueryStatus in both cases.
	 */
	public boolean CloseProt() {
		boolean blnResult ;
		blnResult = Print.CloseProt();
		HP.blnPortOpen = !blnResult;
		if (null != mQueryStatus) {			
			mQueryStatus = null;
		}
		
		return blnResult;
	}

	public String GetPortType() {
		return Print.GetPortType();
	}

	/**
	 * Returns the port's GetPrinterModel() value, not the name given to the constructor; every
	 * capability query below keys HP on this value.
	 */
	public String GetPrinterName() {
		return Print.GetPrinterModel(); 
	}

	public String GetSDKSupportPrinter() {
		return HP.GetSDKSupportPrinter();
	}

	public String GetSDKVersion() {
		Log.d(TAG, "GetSDKVersion...");
		return "V1.0.1.14";
	}

	/**
	 * Unlike most methods, this one does nothing when Print is null.
	 */
	public void InitPort() {
		if (null != Print) {
			Print.InitPort();
		}
	}

	public boolean IsOpen() {
		return Print.IsOpen();
	}

	/**
	 * highDensity is read from HP for the stored PrinterName before the port opens, so the row
	 * height is fixed here and is not re-evaluated when PrinterName changes later. Returns false
	 * without touching HP when no port was created.
	 */
	public boolean OpenPort(String PrtName) {
		boolean blnResult ;
		if (null == Print) {
			return false;
		}
		highDensity = HP.CapRead24Rows(PrinterName);	
		HP.blnPortOpen = Print.OpenPort(PrtName);
		blnResult = HP.blnPortOpen;
		return blnResult;
	}

	/**
	 * MakeComm returns the command bytes, and the write size is taken from data[0], which it
	 * fills; every MakeComm caller in this class uses the same one-element out array.
	 */
	public boolean PRTAlignType(int alignType) {
		boolean blnResult = false;
		Log.d(TAG, "AlignType...");		
		byte[] data = new byte[1];
		byte[] cmd = printerSetting.MakeComm(PrinterSetting.BTP_align, alignType, 0, data);
		int nResult = Print.WriteData(cmd, data[0]);
		if (nResult != -1){
			blnResult=true;
		}		
		return blnResult;
	}
	
	public boolean PRTCapBKPrintMode() {
		return HP.CapPrintBK(GetPrinterName());
	}
	
	public boolean PRTCapPaperCut() {
		return HP.CapPaperCut(GetPrinterName());
	}

	public boolean PRTCapPrintBarcode() {
		return HP.CapPrintBarcode(GetPrinterName());
	}

	public boolean PRTCapPrintBarcode2() {
		return HP.CapPrintBarcode2(GetPrinterName());
	}

	public boolean PRTCapPrintCurveText() {
		return HP.CapPrintCurveText(GetPrinterName());
	}

	public boolean PRTCapPrintHLine() {
		return HP.CapPrintHLine(GetPrinterName());
	}

	public boolean PRTCapPrintMiniFont() {
		return HP.CapPrintMiniFont(GetPrinterName());
	}

	public boolean PRTCapRemainingPower() {
		return HP.CapRemainingPower(GetPrinterName());
	}

	/**
	 * Wrapper over CloseProt that only adds logging.
	 */
	public boolean PRTCloseConnect() {
		Log.d(TAG, "CloseConnect...");
		boolean blnResult = false;
		blnResult = this.CloseProt();
		if(blnResult == true)
		{			
			Log.d(TAG, "CloseConnect succeed");
		}
		return blnResult;
	}

	public boolean PRTDuplePrint(boolean blnDupleConnect) {
		Log.d(TAG, "DuplePrint...");
		boolean blnResult = false;
		byte[] data = new byte[1];
		int value = blnDupleConnect ? 1 : 0;
		byte[] cmd = printerSetting.MakeComm(PrinterSetting.BTP_dup, value, 0, data);
		int nResult = Print.WriteData(cmd, data[0]);
		if (nResult != -1){
			blnResult=true;
		}		
		return blnResult;
	}
		
	/**
	 * Returns false without writing when HP says the model lacks this mode. Each pixel value
	 * becomes a low byte (value & 255) and a second byte (value & 256) >>> 8, which is 0 or 1; for
	 * example, 300 gives 44 and 1.
	 */
	public boolean PRTEnterBKPrintMode(int StartPixel, int EndPixel) {
		boolean boolResult = false;
		
		Log.i(TAG, "EnterBKPrintMode...");		
		if (HP.CapPrintBK(GetPrinterName()))
		{
			byte[] data = new byte[]{(byte) 0x1b, (byte) 0x36, (byte) (StartPixel&255), (byte) ((StartPixel&256)>>>8),
					(byte) (EndPixel&255), (byte) ((EndPixel&256)>>>8)};
			
			Log.i(TAG, "PrintMode: begin:" +  String.format("%04d", StartPixel)+ "   end:" +String.format("%04d", EndPixel));
			Log.i(TAG, "PrintModeCMD:" +  String.format("%02d", data[0])+ "  " +String.format("%02d", data[0])
					+ "  "+ String.format("%02d", data[1])+ "  "+ String.format("%02d", data[2]) + "  "
					+ String.format("%02d", data[3])+ "  "+ String.format("%02d", data[4])+ "  "
					+ String.format("%02d", data[5]));
			
			int nResult = Print.WriteData(data, data.length);
			if (nResult != -1){
				Log.i(TAG, "EnterBKPrintMode successful...");
			boolResult=true;
			}			
		}
		return boolResult;
	}

	/**
	 * Guarded by the same capability check as PRTEnterBKPrintMode, so both return false on models
	 * without it.
	 */
	public boolean PRTExitBKPrintMode() {
		boolean boolResult = false;
		if (HP.CapPrintBK(GetPrinterName()))
		{
			byte[] data = new byte[]{(byte) 0x1b, (byte) 0x37};
			int nResult = Print.WriteData(data, data.length);
			if (nResult != -1){
			boolResult=true;
			}			
		}
		return boolResult;
	}

	public boolean PRTFeedLines(int value) {
		Log.d(TAG, "FeedLines...");		
		boolean blnResult = false;
		byte[] data = new byte[1];
		byte[] cmd = printerSetting.MakeComm(PrinterSetting.BTP_feed, value, 0, data);	
		int nResult = Print.WriteData(cmd, data[0]);
		
		if (nResult != -1){
		blnResult=true;
		}		
		return blnResult;
	} 

	/**
	 * When all five flags are false, nothing is written and the call still reports success.
	 * Otherwise MakeFormat folds the flags into one value for the BTP_format command.
	 */
	public boolean PRTFormatString(boolean blnBold, boolean blnTallWidth,
			boolean blnHorMagnification, boolean blnVerMagnification,
			boolean blnReverse) {
		Log.d(TAG, "FormatString...");	
		boolean blnResult = false;
		if (!blnBold && !blnTallWidth && !blnHorMagnification
				&& !blnVerMagnification && !blnReverse) {
			blnResult = true;
		} else {
			byte[] data = new byte[1];		
			int value = printerSetting.MakeFormat(blnBold, blnTallWidth,
					blnHorMagnification, blnVerMagnification, blnReverse);
			byte[] cmd = printerSetting.MakeComm(PrinterSetting.BTP_format, value, 0, data);

			int nResult = Print.WriteData(cmd, data[0]);
			if (nResult != -1){
			blnResult=true;
			}		
		}
		return blnResult;
	}

	/**
	 * Picks the query bytes by HP's state code type for the model (type 1 uses the three-byte
	 * form) and reads one byte back. Any byte other than HP's normal code for the model yields
	 * PS_PRAPEROUT. The read count is not checked before the comparison.
	 */
	public int PRTGetCurrentStatus() {
		int nStatus = PS_NORMAL;
		PrinterName = GetPrinterName();
		byte[] data = new byte[] { 0x1b, 0x76 };
		byte[] data1 = new byte[] { 0x10, 0x04, 0x01 };
		byte[] databuffer = new byte[1];
		if (HP.GetPrinterStateCodeType(PrinterName) == 1)
		{
			Print.WriteData(data1, 3);
		}
		else
		{
			Print.WriteData(data, 2);
		}

		Print.ReadData(databuffer, 0, 1);

		if (databuffer[0] != (byte) HP.GetPrinterNormalStateCode(PrinterName))
		{
			nStatus = PS_PRAPEROUT;
		}
		return nStatus;
	}

	/**
	 * Sends the query, waits 100 ms for the reply, then maps the third of four read bytes, ASCII
	 * '0' to '3', to a level. Any other byte there, or any exception, yields "Error".
	 */
	public String PRTGetRemainingPower()
	{
		String strResult = "Error";
		try
		{
			byte[] data = new byte[] { 0x1d, 0x49, 0x62 };
			Print.WriteData(data, 3);
			Thread.sleep(100);
			byte[] databuffer = new byte[4];
			Print.ReadData(databuffer, 0, 4);
			
			switch (databuffer[2])
			{
			case 0x30:
				strResult = "Full";
				break;
			case 0x31:
				strResult = "High";
				break;
			case 0x32:
				strResult = "Middle";
				break;
			case 0x33:
				strResult = "Low";
				break;
			default:
				strResult = "Error";
				break;
			}
		}
		catch (Exception e) {}
		return strResult;
	}

	public boolean PRTGotoNextLabel() {
		Log.d(TAG, "PRTGotoNextLabel...");	
		boolean blnResult = false;
		byte[] data = new byte[] { (byte) 0x1D, (byte) 0x0C };
		int nResult = Print.WriteData(data, data.length);
		if (nResult != -1){
		blnResult=true;
		}		
		return blnResult;
	}

	public boolean PRTOppositeColor(boolean blnReserved) {
		Log.d(TAG, "OppositeColor...");	
		boolean blnResult = false;
		byte[] data = new byte[1];
		int value = blnReserved ? 1 : 0;
		byte[] cmd = printerSetting.MakeComm(PrinterSetting.BTP_opp, value, 0, data);
		
		int nResult = Print.WriteData(cmd, data[0]);
		if (nResult != -1){
		blnResult=true;
		}		
		return blnResult;
	}

	/**
	 * The third byte selects the cut: 0 when blnFullCut is true, 1 otherwise.
	 */
	public boolean PRTPaperCut(boolean blnFullCut) {
		byte[] data = new byte[3];
		data[0] = (byte) 0x1D;
		data[1] = (byte) 0x56;
		if (blnFullCut) {
			data[2] = (byte) 0x00;
		} else {
			data[2] = (byte) 0x01;
		}
		int nResult = Print.WriteData(data, data.length);
		if (nResult != -1){
		return true;
		}		
		return false;		
	}

	/**
	 * Sends four MakeComm commands (width, height, HRI position, then type with length) and
	 * finally the raw text. It returns false at the first write that returns -1. A width outside
	 * 1..4 becomes 2, and a height of 0 or less becomes 36.
	 */
	public boolean PRTPrintBarcode(int nBarcodeNo, int nBarWidth, int nBarHeight, int nHRIPos, String sBarcode) {
		Log.d(TAG, "PrintBarcode...");
		boolean blnResult = false;

		if (nBarWidth <= 0 || nBarWidth > 4)
		{
			nBarWidth = 2;
		}
		byte[] barWidth = new byte[1];
		byte[] cmd1 = printerSetting.MakeComm(PrinterSetting.BTP_barWidth, nBarWidth, 0, barWidth);
		int nResult1 = Print.WriteData(cmd1, barWidth[0]);
		if (nResult1 != -1)
		{
			// Debug echo of the first three command bytes to standard output; it assumes each
			// MakeComm result has at least three bytes.
			System.out.println("BTP_barWidth " + cmd1.length);
			for (int i = 0; i < 3; i++) 
			{
				int v = cmd1[i] & 0xff;
				System.out.print(Integer.toHexString(v) + " ");
			}
			System.out.println();
		}
		else
		return blnResult;
		
		if (nBarHeight <= 0)
		{
			nBarHeight = 36;
		}	
		byte[] barHeight = new byte[1];
		byte[] cmd2 = printerSetting.MakeComm(PrinterSetting.BTP_barHeight, nBarHeight, 0, barHeight);
		int nResult2 = Print.WriteData(cmd2, barHeight[0]);
		if (nResult2 != -1)
		{
			System.out.println("BTP_barHeight " + cmd2.length);
			for (int i = 0; i < 3; i++) 
			{
				int v = cmd2[i] & 0xff;
				System.out.print(Integer.toHexString(v) + " ");
			}
			System.out.println();
		}
		else
		return blnResult;
		
		
		// Out-of-range positions fall back to BC_HRIBELOW.
		if (nHRIPos < BC_HRINONE || nHRIPos > BC_HRIBELOW)
		{
			nHRIPos = BC_HRIBELOW;
		}
		byte[] barHRI = new byte[1];
		byte[] cmd3 = printerSetting.MakeComm(PrinterSetting.BTP_barHRI, nHRIPos, 0, barHRI);	
		int nResult3 = Print.WriteData(cmd3, barHRI[0]);
		if (nResult3 != -1)
		{
			System.out.println("BTP_barHRI " + cmd3.length);
			for (int i = 0; i < 3; i++) 
			{
				int v = cmd3[i] & 0xff;
				System.out.print(Integer.toHexString(v) + " ");
			}
			System.out.println();
		}
		else
		return blnResult;
		
		byte[] barCode = new byte[1];
		// The length given to MakeComm is sBarcode.length(), the char count of the text.
		byte[] cmd4 = printerSetting.MakeComm(PrinterSetting.BTP_barcode, nBarcodeNo, sBarcode.length(), barCode);	
		int nResult4 = Print.WriteData(cmd4, barCode[0]);
		if (nResult4 != -1)
		{
			System.out.println("BTP_barCode " + cmd4.length);
			for (int i = 0; i < 3; i++) 
			{
				int v = cmd4[i] & 0xff;
				System.out.print(Integer.toHexString(v) + " ");
			}
			System.out.println();
		}
		else
		return blnResult;
		
		
		// getBytes() with no argument uses the platform default charset, not the Language field.
		byte[] barSTR = sBarcode.getBytes();		
		int nResult5 = Print.WriteData(barSTR, barSTR.length);
		if (nResult5 != -1)
		{
			System.out.println("BTP_barSTR " + barSTR.length);
			for (int i = 0; i < barSTR.length; i++) {
				int v = barSTR[i] & 0xff;
				System.out.print(Integer.toHexString(v) + " ");
			}
			System.out.println();
			blnResult = true;
		}
		else		
		return blnResult;
		return blnResult;
	}

	/**
	 * Routes by HP's barcode2 type for the port-reported model: "TP" and "MPT" select a builder,
	 * and any other type returns false without writing. As a side effect, PrinterName is
	 * overwritten.
	 */
	public boolean PRTPrintBarcode2(int Align, int BarWidth, int BarHeight, int HRIPosition, int HRIFont, String sBarcode)
	{
		boolean blnResult = false;
		PrinterName = GetPrinterName();
		String strBarcode2Type = HP.GetPrintBarcode2Type(PrinterName);
		
		if (strBarcode2Type.equals("TP"))
		{
			blnResult = printTpBarcode(Align, BarWidth, BarHeight, HRIPosition, HRIFont, sBarcode);
		} 
		else if(strBarcode2Type.equals("MPT"))
		{
			blnResult = printMptBarcode(Align, BarWidth, BarHeight, HRIPosition, HRIFont, sBarcode);
		}
		
		return blnResult;
	}

	/**
	 * Prints the image as horizontal strips of 8 or 24 rows, per highDensity, each ending in a
	 * line feed and followed by a pause of delayTime ms. Line spacing is set to 0 first so the
	 * strips touch, and it is restored at the end. Returns true for any non-null bitmap, whatever
	 * the write results.
	 */
	public boolean PRTPrintBitmap(Bitmap InputBitmap, int delayTime)
	{
		if (null == InputBitmap)
		{
			return false;
		}	
		byte[] sendData = null;
		byte[] header = new byte[10];

		// get our bitmap
		Bitmap bmp = InputBitmap;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		int Step;

		// Line spacing 0
		header[0] = 0x1B;
		header[1] = 0x33;
		header[2] = 0x00;
		Print.WriteData(header,3);

		// 24 rows per strip in high density mode, 8 otherwise
		if (this.highDensity)
			Step = 24;
		else
			Step = 8;

		// loop through every available y line.
		for (int y = 0; y < bmpHeight; y += Step)
		{
			// getBitmapData returns null only once y reaches the height, which the loop condition
			// already excludes.
			sendData = getBitmapData(bmp, bmpWidth, bmpHeight, y, true);
			if (sendData == null) break;
			Print.WriteData(sendData, sendData.length);
			try
			{
				// An interrupt is swallowed, and printing continues with the next strip.
				Thread.sleep(delayTime);
			}
			catch (InterruptedException e)
			{
			}
		}
		// Default line spacing
		header[0] = 0x1B;
		// header[2] still holds 0 from above, but only the first two bytes are written.
		header[1] = 0x32;
		Print.WriteData(header,2);
		
		return true;
	}

	/**
	 * Returns false without writing when the model lacks curved text or Language names an
	 * unsupported charset. The command is 5 header bytes, the encoded text and a 0 terminator; a
	 * radius of 300 is sent low byte first, as 44 then 1.
	 */
	public boolean PRTPrintCurveText(int nDegree, int nRadius, String sPrintText)
	{
		boolean blnResult = false;
		if (HP.CapPrintCurveText(GetPrinterName()))
		{
			byte[] messageBytes;
			try
			{
				messageBytes = sPrintText.getBytes(Language);

				byte[] data = new byte[1 + 1 + 1 + 1 + 1 + messageBytes.length + 1];
				int loc = 0;
				data[loc++] = (byte) 0x1D;
				data[loc++] = (byte) 0x22;
				data[loc++] = (byte) nDegree;
				data[loc++] = (byte) (nRadius % 256);
				data[loc++] = (byte) (nRadius / 256);
				for (int i = 0; i < messageBytes.length; i++)
				{
					data[loc++] = messageBytes[i];
				}
				data[loc++] = 0x00;

				int nResult = Print.WriteData(data, data.length);
				if (nResult != -1){
					blnResult=true;
					}
			}
			catch (UnsupportedEncodingException e) {}		
		}
			return blnResult;
	}

	/**
	 * nHLines must be 0..7, and point must hold at least 2 * nHLines values, each written as two
	 * bytes, low byte first. For nHLines = 2 the buffer is 3 + 8 = 11 bytes and point[0..3] are
	 * read; a value of 520 becomes 8 and 2.
	 */
	public boolean PRTPrintHLines(int nHLines, int[] point)
	{
		boolean blnResult = false;
		if ((HP.CapPrintHLine(GetPrinterName()))&&((nHLines >= 0) && (nHLines < 8)))
		{
			byte data[] = new byte[(1 + 1 + 1) + (nHLines * 2) * 2];
			int loc = 0;
			data[loc++] = (byte) 0x1D;
			data[loc++] = (byte) 0x27;
			data[loc++] = (byte) nHLines;
			for (int i = 0; i < nHLines * 2; i++)
			{
				data[loc++] = (byte) (point[i] % 256);
				data[loc++] = (byte) (point[i] / 256);
			}
			
			int nResult = Print.WriteData(data, data.length);
			if (nResult != -1){
			blnResult=true;
			}	
		}	
		return blnResult;
	}

	/**
	 * Sends a one-byte reset, sets the print area from the four values, then sends strips with no
	 * line feeds or delays and no change to line spacing. Returns true for any non-null bitmap.
	 */
	public boolean PRTPrintLabelBitmap(Bitmap bmp, int ImgLeft, int ImgTop, int ImgWidth, int ImgHeight)
	{
		boolean blnRes = true;
		if (null == bmp) 
		{
			blnRes = false;
			return blnRes;
		}
		
		byte[] sendData = null;
		byte[] header = new byte[10];
		
		// get our bitmap
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();

		// CAN, then ESC W with the print area
		header[0] = (byte) 0x18;
		Print.WriteData(header,1);
		
		header[0] = (byte) 0x1B;
		header[1] = (byte) 0x57;
		// Each area value is sent as value % 256 then value / 256; an ImgWidth of 576 becomes 64
		// and 2.
		header[2] = (byte) (ImgLeft % 256);
		header[3] = (byte) (ImgLeft / 256);
		header[4] = (byte) (ImgTop % 256);
		header[5] = (byte) (ImgTop / 256);
		header[6] = (byte) (ImgWidth % 256);
		header[7] = (byte) (ImgWidth / 256);
		header[8] = (byte) (ImgHeight % 256);
		header[9] = (byte) (ImgHeight / 256);
		Print.WriteData(header,10);
		
		// 24 rows per strip in high density mode, 8 otherwise
		int Step;
		if (this.highDensity)
			Step = 24;
		else
			Step = 8;

		// loop through every available y line.
		for (int y = 0; y < bmpHeight; y += Step)
		{
			sendData = getBitmapData(bmp, bmpWidth, bmpHeight, y, false);
			if (sendData == null) break;
			Print.WriteData(sendData, sendData.length);
		}
				
		return blnRes;		
	}

	/**
	 * The file is decoded with the Language argument, which shadows the field, and the collected
	 * text is re-encoded with this.Language before sending. Each line gets a trailing newline, the
	 * last one included. Any exception, such as a missing file or an unknown charset, closes the
	 * stream and returns false.
	 */
	public boolean PRTPrintLocalFile(String PrtPathName, String Language) {
		Log.d(TAG, "PrintLocalFile...");			
		FileInputStream fisFileinput = null;
		try {
			boolean blnResult ;
			StringBuffer sbBufferFileData = new StringBuffer();
			fisFileinput = new FileInputStream(PrtPathName);
			InputStreamReader isrReader = new InputStreamReader(fisFileinput,
					Language);
			BufferedReader brBufferReader = new BufferedReader(isrReader);
			File fPrtFile = new File(PrtPathName);
			if (!fPrtFile.exists()) {
				blnResult = false;
				Log.d(TAG, "PrintLocalFile --> Local file is invalid");
			}
			else{
				// ready() reports whether more input can be read without blocking, so the loop
				// ends once the buffered input is exhausted.
				while (brBufferReader.ready()) {
					sbBufferFileData.append(brBufferReader.readLine() + "\n");
				}				
				Log.d(TAG, "PrintLocalFile --> Read file succeed");
				byte[] byPrtData = sbBufferFileData.toString().getBytes(this.Language);				
				Print.WriteData(byPrtData, byPrtData.length);
				blnResult = true;
			}
			brBufferReader.close();
			return blnResult;			
		} catch (Exception e) {
			Log.d(TAG, "PrintLocalFile --> Operate failed");			
			e.printStackTrace();
			if (fisFileinput != null) {
				try {
					fisFileinput.close();
				} catch (Exception ignored) {
				}
			}
			return false;
		}
	}
	
	/**
	 * Passes the literal command type 17 to MakeComm, with nRevolve as its value.
	 */
	public boolean PRTPrintRevolve(int nRevolve)
	{
		Log.d(TAG, "Reset...");	
		boolean blnResult = false;
		byte[] data = new byte[1];		
		byte[] cmd = printerSetting.MakeComm(17, nRevolve, 0, data);		
		int nResult = Print.WriteData(cmd, data[0]);
		if (nResult != -1){
		blnResult=true;
		}
		return blnResult;
	}

	public boolean PRTReset() {
		Log.d(TAG, "Reset...");
		boolean blnResult = false;
		byte[] data = new byte[1];
		byte[] cmd = printerSetting.MakeComm(PrinterSetting.BTP_reset, 0, 0, data);

		int nResult = Print.WriteData(cmd, data[0]);
		if (nResult != -1){
		blnResult=true;
		}		
		return blnResult;
	}
	
	/**
	 * Zero bytes written counts as failure here, unlike the -1 test used elsewhere; the offset
	 * overload below does the same.
	 */
	public boolean PRTSendBuffer(byte[] buffer, int nSize) {
		Log.d(TAG, "SendBuffer...");
		if (Print.WriteData(buffer, nSize) > 0) {
			return true;
		}
		return false;

	}
	
	public boolean PRTSendBuffer(byte[] buffer, int offset,int nSize) {
		Log.d(TAG, "SendBuffer...");
		if (Print.WriteData( buffer, offset, nSize ) > 0) {
			return true;
		}
		return false;

	}
	
	public boolean PRTSendString(String PrintString)
			throws UnsupportedEncodingException {
		
		Log.d(TAG, "SendString...");
		
		boolean blnResult =false;
		
		byte[] byStringToByte = PrintString.getBytes(Language);
		int nResult = Print.WriteData(byStringToByte, byStringToByte.length);
		if (nResult != -1){
		blnResult=true;
		}		
		return blnResult;
	}
	
	/**
	 * A SpaceValue of -1 sends the BTP_linesp command with value 0 and the extra argument 1; any
	 * other SpaceValue is passed as the value, with extra 0.
	 */
	public boolean PRTSetLineSpace(int SpaceValue) {
		Log.d(TAG, "SetLineSpace...");
		boolean blnResult = false;
		byte[] data = new byte[1];		
		if (-1 == SpaceValue) {
			byte[] cmd = printerSetting.MakeComm(PrinterSetting.BTP_linesp, 0, 1, data);
			int nResult = Print.WriteData(cmd, data[0]);
			if (nResult != -1){
				blnResult=true;
				}			
		}
		else{
			byte[] cmd = printerSetting.MakeComm(PrinterSetting.BTP_linesp, SpaceValue, 0, data);	
			int nResult = Print.WriteData(cmd, data[0]);
			if (nResult != -1){
				blnResult=true;
				}
		}
		
		return blnResult;
	}
	
	public boolean PRTSetPagePrintModel()
	{
		Log.d(TAG, "PRTSetStandardPrintModel...");	
		boolean blnRes = false;
		byte[] data = new byte[] { 0x1B, (byte) 0x4C };
		int nResult = Print.WriteData(data, data.length);
		if (nResult != -1)
		{
			blnRes = true;
		}
		return blnRes;
	}

	/**
	 * Each of the four values goes as two bytes, value % 256 then value / 256, so only 0..65535
	 * round-trip.
	 */
	public boolean PRTSetPagePrintModel(int PAPER_LEFT, int PAPER_TOP, int PAPER_WIDTH, int PAPER_HEIGHT)
	{
		Log.d(TAG, "PRTSetPagePrintModel...");	
		boolean blnRes = false;
		byte[] data = new byte[] { 0x1B, (byte) 0x57, (byte) (PAPER_LEFT % 256), (byte) (PAPER_LEFT / 256), (byte) (PAPER_TOP % 256), (byte) (PAPER_TOP / 256), 
									(byte) (PAPER_WIDTH % 256), (byte) (PAPER_WIDTH / 256), (byte) (PAPER_HEIGHT % 256), (byte) (PAPER_HEIGHT / 256) };
		int nResult = Print.WriteData(data, data.length);
		if (nResult != -1)
		{
			blnRes = true;
		}
		return blnRes;	
	}

	/**
	 * Sends the left margin first, and the BTP_width command carrying RightMargin only if that
	 * write succeeds.
	 */
	public boolean PRTSetPrintPosition(int LeftMargin, int RightMargin) {
		Log.d(TAG, "SetPrintPosition...");
		boolean blnResult = false;
		byte[] data = new byte[1];
		byte[] cmd = printerSetting.MakeComm(PrinterSetting.BTP_left, LeftMargin, 0, data);
		int nResult = Print.WriteData(cmd, data[0]);
		if (nResult != -1) {
			byte[] data1 = new byte[1];
			byte[] cmd1 = printerSetting.MakeComm(PrinterSetting.BTP_width, RightMargin, 0, data1);
			nResult = Print.WriteData(cmd1, data1[0]);
			if (nResult != -1) {
				blnResult = true;
			}
		}
		return blnResult;
	}

	public boolean PRTSetStandardPrintModel()
	{
		Log.d(TAG, "PRTSetStandardPrintModel...");	
		boolean blnRes = false;
		byte[] data = new byte[] { 0x1B, (byte) 0x53 };
		int nResult = Print.WriteData(data, data.length);
		if (nResult != -1)
		{
			blnRes = true;
		}
		return blnRes;
	}
	
	public int ReadData(byte[] buffer, int offset, int nSize) {
		return Print.ReadData(buffer, offset, nSize);

	}

	/**
	 * Buffers under 10240 bytes go out in one write, with no trailing form feed. Larger buffers
	 * are split at occurrences of the byte pattern in data: every third match ends a chunk, and a
	 * pause follows each chunk. The leftover tail is sent last, then a form feed.
	 */
	public void SendDataSplitByCmd(byte[] buffer, byte[] data, int iDelayTime)  throws InterruptedException
	{
		//Define temp buffer
		int i = 0;
		int j = 0;
		int dataLen = buffer.length;
		// temp is as long as buffer, so any chunk fits.
		byte[] temp = new byte[dataLen];
		boolean blnContain = false;

		// Define way
		int intLength = 0;
		if (dataLen < 10 * 1024)
		{
			Print.WriteData(buffer,dataLen);
		}
		else 
		{
			int num = 0;
			int intPos = 0;
			int start = 0;
			int end = 0;
			do
			{
				blnContain = false;
				// Searching from intPos + 1 skips the match found last time, and on the first pass
				// it also skips index 0. A match must satisfy j + data.length < buffer.length, so
				// a pattern ending on the final byte is not found.
				for (j = intPos + 1; j < buffer.length; j++)
				{
					if ((buffer[j] == data[0]) && (j + data.length < buffer.length))
					{
						for (int k = 0; k < data.length; k++)
						{
							if (buffer[j + k] != data[k])
							{
								blnContain = false;
								break;
							}
							else
								blnContain = true;
						}
					}
					if (blnContain)
						break;
				}

				if (blnContain)
				{
					intPos = j;
				}
				else
				{
					intPos = -1;
				}

				if (intPos < 0)
					break;

				end = intPos;
				num++;

				// Send every three command blocks at once
				if (num % 3 == 0)
				{
					// The chunk runs from start up to, but not including, the matched pattern,
					// which then opens the next chunk. With matches at 100, 4000 and 9000, the
					// third match sends bytes 0 to 8999 and sleeps iDelayTime * 8 ms. Because of
					// integer division, chunks under 1024 bytes get no pause.
					intLength = end - start;
					for (i = 0; i < intLength; i++)
					{
						temp[i] = buffer[start + i];
					}
					Print.WriteData(temp, 0, intLength);
					Thread.sleep(iDelayTime * (intLength / 1024));
					start = intPos;
					num = 0;
				}
			} while (true);

			// Sends everything after the last chunk boundary, including matches that did not
			// complete a group of three.
			if (start < buffer.length)
			{
				intLength = buffer.length - start;
				for (i = 0; i < intLength; i++)
				{
					temp[i] = buffer[start + i];
				}
				Print.WriteData(temp, 0, intLength);
			}

			// Form feed
			byte[] formFeed = new byte[] { 0x0C };
			Print.WriteData(formFeed, 1);
		}
	}
	
	/**
	 * These three overloads pass straight through to the port; the other methods treat -1 as a
	 * failed write.
	 */
	public int WriteData(byte[] buffer) {
		return Print.WriteData(buffer);
	}

	public int WriteData(byte[] buffer, int nSize) {
		return Print.WriteData(buffer, nSize);
	}

	public int WriteData(byte[] buffer, int offset,int nSize) {
		return Print.WriteData(buffer,offset,nSize);
	}
	
	/**
	 * Each step writes one command and returns false on a -1 write, on an alignType outside the
	 * AT_ range, or on a barWidth outside 0..48. Any exception, such as an unknown Language, also
	 * gives false. The font command is skipped when the port reports the model "MPT58".
	 */
	private boolean printMptBarcode(int alignType, int barWidth, int barHeight,  int textPosition, int textFont, String barcode) {
		boolean ret = false;
		try {
			byte[] buffer = new byte[9];

			if (alignType < AT_LEFT || alignType > AT_RIGHT) return ret;
			
			buffer[0] = 0x1B;
			buffer[1] = 0x61;
			buffer[2] = (byte) alignType;				

			if (-1 == Print.WriteData(buffer, 3)) return ret;
			
			if (barWidth < 0 || barWidth > 48) return ret;
			buffer[0] = 0x1D;
			buffer[1] = 0x4C;
			// barWidth * 8 is split low byte then high byte; 48 gives 384, sent as 0x80 and 0x01.
			buffer[2] = (byte) (barWidth * 8);			
			buffer[3] = (byte) ((barWidth * 8 >> 8) & 0xff);					

			if (-1 == Print.WriteData(buffer, 4)) return ret;
			
			if (!GetPrinterName().equals("MPT58")) {
				buffer[0] = 0x1D;
				buffer[1] = 0x28;
				buffer[2] = 0x6B;
				buffer[3] = (byte) 0x04;					
				buffer[4] = (byte) 0x00;
				buffer[5] = (byte) 0x31;
				buffer[6] = (byte) 0x41;					
				buffer[7] = (byte) textFont;
				buffer[8] = (byte) 0x00;		

				if (-1 == Print.WriteData(buffer, 9)) return ret;
			}
			
			buffer[0] = 0x1D;
			buffer[1] = 0x28;
			buffer[2] = 0x6B;
			buffer[3] = (byte) 0x03;					
			buffer[4] = (byte) 0x00;
			buffer[5] = (byte) 0x31;
			buffer[6] = (byte) 0x43;					
			buffer[7] = (byte) barHeight;					

			if (-1 == Print.WriteData(buffer, 8)) return ret;
			
			buffer[0] = 0x1D;
			buffer[1] = 0x28;
			buffer[2] = 0x6B;
			buffer[3] = (byte) 0x03;					
			buffer[4] = (byte) 0x00;
			buffer[5] = (byte) 0x31;
			buffer[6] = (byte) 0x45;					
			buffer[7] = (byte) textPosition;						

			if (-1 == Print.WriteData(buffer, 8)) return ret;

			// After these fixed bytes, the encoded text and a single 0 byte complete the data.
			byte[] codeIndex = new byte[] {0x1D, 0x6B, 0x20, 0x01, 0x01}; 
			if (-1 == Print.WriteData(codeIndex, codeIndex.length)) return ret;

			byte[] outStr = barcode.getBytes(Language);
			if (-1 == Print.WriteData(outStr, outStr.length)) return ret;

			byte[] buffer44 = new byte[] {0x00};
			if (-1 == Print.WriteData(buffer44, 1)) return ret;

			ret = true;
		} catch (Exception e) {

		}
		return ret;
	}

	// Builds one ESC * strip of the bitmap starting at the given row, or null past the end
	private byte[] getBitmapData(Bitmap bmp, int bmpWidth, int bmpHeight, int offset, boolean appendLineFeed) {
		if (offset >= bmpHeight) {
			return null;
		}
		// The last strip may have fewer rows than rows; its unused bits stay 0 because Java
		// zero-fills new arrays, and dataLength still covers a full strip.
		int stripHeight = bmpHeight - offset;
		byte rows = (byte) (highDensity ? 24 : 8);
		if (stripHeight > rows) {
			stripHeight = rows;
		}
		// Each column takes rows / 8 bytes, plus 5 header bytes and an optional line feed. Width
		// 384 needs 384 + 6 = 390 bytes at 8 rows, and 3 * 384 + 6 = 1158 at 24.
		int dataLength = rows / 8 * bmpWidth + (appendLineFeed ? 6 : 5);
		byte[] data = new byte[dataLength];
		// ESC *
		data[0] = 0x1B;
		data[1] = 0x2A;
		// mode - 1 - 8 Dots , 33 - 24 Dots
		data[2] = highDensity ? (byte) 0x21 : (byte) 0x01;
		// Width goes low byte first: 384 becomes 128 and 1.
		data[3] = (byte) (bmpWidth % 256);
		data[4] = (byte) (bmpWidth / 256);
		int[] pixels = new int[bmpWidth * stripHeight];
		bmp.getPixels(pixels, 0, bmpWidth, 0, offset, bmpWidth, stripHeight);
		int pos = 5;
		for (int x = 0; x < bmpWidth; x++) {
			int bit = 0;
			for (int y = 0; y < stripHeight; y++) {
				// bit counts 1..8 within the current byte, and mask = 1 << (8 - bit), so row 0
				// sets 0x80 and row 7 sets 0x01. Row 8 wraps bit back to 1 and moves pos to the
				// next byte of the same column.
				bit++;
				int pixel = pixels[y * bmpWidth + x];
				if (bit > 8) {
					bit = 1;
					pos++;
				}
				// non-white pixels darker than mid grey become dots
				if (pixel != -1) {
					int mask = 1 << 8 - bit;
					// -1 is opaque white 0xFFFFFFFF and is skipped before any arithmetic. Alpha is
					// not consulted, so a fully transparent black pixel still prints. A grey of
					// (100 + 100 + 100) / 3 = 100 sets the bit; 128 does not.
					int red = Color.red(pixel);
					int green = Color.green(pixel);
					if ((Color.blue(pixel) + (red + green)) / 3 < 128) {
						data[pos] |= mask;
					}
				}
			}
			// Resets pos to the first byte of the next column, 5 plus (x + 1) times rows / 8,
			// whatever byte the inner loop ended on.
			pos = (x + 1) * (rows / 8) + 5;
		}
		if (appendLineFeed) {
			data[data.length - 1] = 0x0A;
		}
		return data;
	}
	
	/**
	 * Shares its first steps with printMptBarcode but always sends the font command. It then
	 * stores the data under a length byte of text length + 3 and sends a second command to print
	 * it.
	 */
	private boolean printTpBarcode(int alignType, int barWidth, int barHeight,  int textPosition, int textFont, String barcode) {
		boolean ret = false;
		try {

			byte[] buffer = new byte[9];
			if (alignType < AT_LEFT || alignType > AT_RIGHT) return ret;
			
			buffer[0] = 0x1B;
			buffer[1] = 0x61;
			buffer[2] = (byte) alignType;

			if (-1 == Print.WriteData(buffer, 3)) return ret;
			
			if (barWidth < 0 || barWidth > 48) return ret;
			buffer[0] = 0x1D;
			buffer[1] = 0x4C;
			buffer[2] = (byte) (barWidth * 8);			
			buffer[3] = (byte) ((barWidth * 8 >> 8) & 0xff);					

			if (-1 == Print.WriteData(buffer, 4)) return ret;
			
			buffer[0] = 0x1D;
			buffer[1] = 0x28;
			buffer[2] = 0x6B;
			buffer[3] = (byte) 0x04;					
			buffer[4] = (byte) 0x00;
			buffer[5] = (byte) 0x31;
			buffer[6] = (byte) 0x41;					
			buffer[7] = (byte) textFont;
			buffer[8] = (byte) 0x00;					

			if (-1 == Print.WriteData(buffer, 9)) return ret;

			buffer[0] = 0x1D;
			buffer[1] = 0x28;
			buffer[2] = 0x6B;
			buffer[3] = (byte) 0x03;					
			buffer[4] = (byte) 0x00;
			buffer[5] = (byte) 0x31;
			buffer[6] = (byte) 0x43;					
			buffer[7] = (byte) barHeight;				

			if (-1 == Print.WriteData(buffer, 8)) return ret;
			
			buffer[0] = 0x1D;
			buffer[1] = 0x28;
			buffer[2] = 0x6B;
			buffer[3] = (byte) 0x03;					
			buffer[4] = (byte) 0x00;
			buffer[5] = (byte) 0x31;
			buffer[6] = (byte) 0x45;					
			buffer[7] = (byte) textPosition;					

			if (-1 == Print.WriteData(buffer, 8)) return ret;

			String barcodeString = barcode;
			buffer[0] = 0x1D;
			buffer[1] = 0x28;
			buffer[2] = 0x6B;
			// The length is one byte built from the char count, barcodeString.length() + 3, so
			// "ABC" gives 6.
			buffer[3] = (byte) (barcodeString.length() + 3);					
			buffer[4] = (byte) 0x00;
			buffer[5] = (byte) 0x31;
			buffer[6] = (byte) 0x50;					//80
			buffer[7] = (byte) 0x30;					//48					

			if (-1 == Print.WriteData(buffer, 8)) return ret;
			
			byte[] outStr = barcodeString.getBytes(Language);
			if (-1 == Print.WriteData(outStr, outStr.length)) return ret;

			// Reuses buffer from the store command, changing only bytes 3 and 6. All nine bytes go
			// out, so buffer[8], still 0 from the font command, follows the eight command bytes.
			buffer[3] = (byte) 0x03;					
			buffer[6] = (byte) 0x51;					//81

			if (-1 == Print.WriteData(buffer, buffer.length)) return ret;

			ret = true;
		} catch (Exception e) {

		}

		return ret;
	}

}
