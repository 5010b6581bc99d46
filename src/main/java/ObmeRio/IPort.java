/*
 * Declares the port contract that a printer connection implements: open with a setting string,
 * write bytes, read with a timeout, query status and close.
 */
package ObmeRio;

public abstract interface IPort  
{
	/**
	 * Interface fields are implicitly static and final, so these three are constants shared by
	 * every implementation; open state is read through IsOpen().
	 */
	public String PortType="";
	public String paramPortSetting="";
	public boolean IsPortOpen=false;
	
	public abstract void InitPort();
	public abstract boolean OpenPort(String paramPortSetting);
	public abstract boolean CloseProt();
	//WriteData Fuction
	public abstract int WriteData(byte[] buffer);
	public abstract int WriteData(byte[] buffer, int size);
	public abstract int WriteData(byte[] buffer, int offset, int size);
	public abstract int ReadData(byte[] buffer, int timeout, int size);
	public abstract String GetPrinterModel();
	//Get IsPortOpen value
	public abstract boolean IsOpen();
	public abstract String GetPrinterName();
	public abstract String GetPortType();
	public abstract int QueryStatusW(byte[] buffer, int size);
	public abstract int QueryStatusR(byte[] buffer, int size);
}
