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

	// ESC E n: bold on/off.
	public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
		add((byte) 0x1b, (byte) 0x45, (byte) enable.ordinal());
	}

	// ESC ! n: font B 0x01, bold 0x08, double height 0x10, double width 0x20, underline 0x80.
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
