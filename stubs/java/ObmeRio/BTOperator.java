package ObmeRio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the HPRT printer SDK's Bluetooth port: a serial-port (RFCOMM, SPP) connection to
 * the paired printer whose address OpenPort gets, through android.bluetooth.
 */
public class BTOperator extends StreamPort {
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public BTOperator(Context context, String printerName, HPRTPrinter printer) {
		super(printerName, "Bluetooth");
	}

	public boolean OpenPort(String address) {
		CloseProt();
		try {
			BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
					.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			setStreams(socket, socket.getInputStream(), socket.getOutputStream());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
