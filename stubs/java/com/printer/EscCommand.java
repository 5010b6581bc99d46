package com.printer;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Stand-in for the Gprinter SDK's EscCommand: collects ESC/POS command bytes for a 58 mm receipt
 * printer; text is GBK.
 */
public class EscCommand {
	public enum ENABLE { OFF, ON }
	public enum FONT { FONTA, FONTB }

	private Vector<Byte> m_command = new Vector<Byte>();

	private void add(byte... bytes) {
		for (byte b : bytes)
			m_command.add(b);
	}

	// ESC E n: 加粗开/关.
	public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
		add((byte) 0x1b, (byte) 0x45, (byte) enable.ordinal());
	}

	// ESC ! n: 字体B 0x01, 加粗 0x08, 倍高 0x10, 倍宽 0x20, 下划线 0x80.
	public void addPrintMode(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
		int n = font.ordinal() | emphasized.ordinal() << 3 | doubleHeight.ordinal() << 4
				| doubleWidth.ordinal() << 5 | underline.ordinal() << 7;
		add((byte) 0x1b, (byte) 0x21, (byte) n);
	}

	public void addText(String text) {
		add(text.getBytes(Charset.forName("GBK")));
	}

	public Vector<Byte> getCommand() {
		return m_command;
	}
}
