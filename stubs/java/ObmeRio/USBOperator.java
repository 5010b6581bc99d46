package ObmeRio;

import android.content.Context;

/**
 * Stand-in for the HPRT printer SDK's USB port. No USB printer is reachable here, so it never
 * opens and every write fails (-1); the program itself builds only the Bluetooth port.
 */
public class USBOperator extends StreamPort {
	public USBOperator(Context context, String printerName, HPRTPrinter printer) {
		super(printerName, "USB");
	}

	public boolean OpenPort(String device) {
		return false;
	}
}
