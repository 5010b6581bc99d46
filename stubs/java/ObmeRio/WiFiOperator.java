package ObmeRio;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the HPRT printer SDK's WiFi port: a TCP connection to "host" or "host:port"
 * (default 9100, the raw printing port). The program itself builds only the Bluetooth port.
 */
public class WiFiOperator extends StreamPort {
	public WiFiOperator(Context context, String printerName, HPRTPrinter printer) {
		super(printerName, "WiFi");
	}

	public boolean OpenPort(String hostAndPort) {
		CloseProt();
		String[] parts = hostAndPort.split(":");
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 9100), 3000);
			setStreams(socket, socket.getInputStream(), socket.getOutputStream());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
