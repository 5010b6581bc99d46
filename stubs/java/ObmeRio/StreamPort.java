package ObmeRio;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of the stand-ins for the HPRT printer SDK's ports (BTOperator, WiFiOperator, USBOperator):
 * the IPort of a printer reached through a pair of byte streams; each port type opens them its
 * own way.
 */
abstract class StreamPort implements IPort {
	private final String m_strPrinterName;
	private final String m_strPortType;
	private Closeable m_connection = null;
	private InputStream m_in = null;
	private OutputStream m_out = null;

	StreamPort(String printerName, String portType) {
		m_strPrinterName = printerName;
		m_strPortType = portType;
	}

	void setStreams(Closeable connection, InputStream in, OutputStream out) {
		m_connection = connection;
		m_in = in;
		m_out = out;
	}

	public void InitPort() {
	}

	public boolean CloseProt() {
		try {
			if (m_connection != null)
				m_connection.close();
		} catch (IOException e) {
			return false;
		}
		setStreams(null, null, null);
		return true;
	}

	public int WriteData(byte[] buffer) {
		return WriteData(buffer, 0, buffer.length);
	}

	public int WriteData(byte[] buffer, int size) {
		return WriteData(buffer, 0, size);
	}

	// The number of bytes written, -1 on failure.
	public int WriteData(byte[] buffer, int offset, int size) {
		if (m_out == null)
			return -1;
		try {
			m_out.write(buffer, offset, size);
			m_out.flush();
			return size;
		} catch (IOException e) {
			return -1;
		}
	}

	// Reads the printer's answer, waiting timeout ms at most (0 means 300 ms): the number of bytes read, -1 on failure.
	public int ReadData(byte[] buffer, int timeout, int size) {
		if (m_in == null)
			return -1;
		long lEnd = System.currentTimeMillis() + (timeout > 0 ? timeout : 300);
		int n = 0;
		try {
			while (n < size && System.currentTimeMillis() < lEnd) {
				int iAvailable = m_in.available();
				if (iAvailable > 0)
					n += m_in.read(buffer, n, Math.min(size - n, iAvailable));
				else
					Thread.sleep(10);
			}
		} catch (IOException | InterruptedException e) {
			return -1;
		}
		return n;
	}

	public String GetPrinterModel() {
		return m_strPrinterName;
	}

	public boolean IsOpen() {
		return m_out != null;
	}

	public String GetPrinterName() {
		return m_strPrinterName;
	}

	public String GetPortType() {
		return m_strPortType;
	}

	public int QueryStatusW(byte[] buffer, int size) {
		return WriteData(buffer, size);
	}

	public int QueryStatusR(byte[] buffer, int size) {
		return ReadData(buffer, 0, size);
	}
}
