package com.gprinterio;

import java.util.Vector;

import ObmeRio.BTOperator;
import ObmeRio.HPRTPrinter;

/**
 * Stand-in for the Gprinter SDK's GpDevice: sends the bytes of an EscCommand over a Bluetooth
 * serial (RFCOMM) connection to the chosen printer, through the BTOperator stand-in.
 */
public class GpDevice {
	private BTOperator m_port = null;

	public boolean openBluetoothPort(String address) {
		closePort();
		m_port = new BTOperator(null, "Gprinter", new HPRTPrinter());
		return m_port.OpenPort(address);
	}

	public void closePort() {
		if (m_port != null)
			m_port.CloseProt();
		m_port = null;
	}

	public boolean isDeviceOpen() {
		return m_port != null && m_port.IsOpen();
	}

	public int sendDataImmediately(Vector<Byte> data) {
		byte[] bytes = new byte[data.size()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = data.get(i);
		return isDeviceOpen() ? m_port.WriteData(bytes) : -1;
	}
}
