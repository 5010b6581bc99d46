package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import ObmeRio.HPRTPrinter;
import ObmeRio.PRTAndroidPrint;

/*
*	Other functions: change password, stations, join an account set, recharge, valid-day transfer, shop info, choose a
*	Bluetooth printer. After joining an account set it returns 119, and Modules and MainActivity log out.
*/

public class OtherMenu extends Activity {
	public final static int REQUEST_CODE_ADD_TO_DBS = 1211;
	public final static int RESULT_RELOGIN = 119;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_menu);

		((ImageButton) findViewById(R.id.btnGoBack)).setOnClickListener(onClickListener_OfGoBack);
		findViewById(R.id.textChangePsw).setOnClickListener(onClickListener_OfItem);
		findViewById(R.id.textStations).setOnClickListener(onClickListener_OfItem);
		findViewById(R.id.textAddToDbs).setOnClickListener(onClickListener_OfItem);
		findViewById(R.id.textRecharge).setOnClickListener(onClickListener_OfItem);
		findViewById(R.id.textTransferValidDays).setOnClickListener(onClickListener_OfItem);
		findViewById(R.id.textShopInfo).setOnClickListener(onClickListener_OfItem);
		((Button) findViewById(R.id.btnSelectBTPrint)).setOnClickListener(onClickListener_OfSelectBTPrint);
	}

	private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
		public void onClick(View v) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
	};

	private View.OnClickListener onClickListener_OfItem = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.textChangePsw:
				intent.setClass(OtherMenu.this, ChangePassword.class);
				break;
			case R.id.textStations:
				intent.setClass(OtherMenu.this, Stations.class);
				break;
			case R.id.textAddToDbs:
				intent.setClass(OtherMenu.this, AddToDbs.class);
				break;
			case R.id.textRecharge:
				intent.setClass(OtherMenu.this, Recharge.class);
				break;
			case R.id.textTransferValidDays:
				intent.setClass(OtherMenu.this, DaysTransfer.class);
				break;
			default:
				intent.setClass(OtherMenu.this, ShopInfo.class);
				break;
			}
			startActivityForResult(intent, v.getId() == R.id.textAddToDbs ? REQUEST_CODE_ADD_TO_DBS : 0);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Joined an account set: a new login is needed.
		if (requestCode == REQUEST_CODE_ADD_TO_DBS && resultCode == RESULT_OK) {
			setResult(RESULT_RELOGIN, new Intent());
			finish();
		}
	}

	// Chooses the printer among the paired Bluetooth devices.
	private View.OnClickListener onClickListener_OfSelectBTPrint = new View.OnClickListener() {
		public void onClick(View v) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null || !adapter.isEnabled()) {
				Toast.makeText(OtherMenu.this, "请先打开蓝牙!", Toast.LENGTH_SHORT).show();
				return;
			}
			final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
			if (devices.isEmpty()) {
				Toast.makeText(OtherMenu.this, "没有已配对的蓝牙设备!", Toast.LENGTH_SHORT).show();
				return;
			}
			String[] items = new String[devices.size()];
			for (int i = 0; i < items.length; i++)
				items[i] = devices.get(i).getName() + "\n" + devices.get(i).getAddress();
			new AlertDialog.Builder(OtherMenu.this).setTitle("选择蓝牙打印机")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openPrinter(devices.get(which));
					}
				}).show();
		}
	};

	// A printer whose name is in HPRT's supported list prints through m_PRT (type 2); any other as a Gprinter ESC/POS
	// printer through mGprinterDevice (type 1).
	private void openPrinter(BluetoothDevice device) {
		MainActivity main = MainActivity.m_mainActivity;
		if (main.m_PRT.IsOpen())
			main.m_PRT.CloseProt();
		main.mGprinterDevice.closePort();
		main.m_iPrinterType = 0;

		String strName = device.getName();
		boolean blOpen;
		if (strName != null && new HPRTPrinter().CheckPrinter(strName)) {
			blOpen = main.m_PRT.OpenPort(device.getAddress());
			if (blOpen)
				main.m_iPrinterType = 2;
		} else {
			blOpen = main.mGprinterDevice.openBluetoothPort(device.getAddress());
			if (blOpen)
				main.m_iPrinterType = 1;
		}
		Toast.makeText(this, blOpen ? "已连接打印机: " + strName : "连接打印机失败!", Toast.LENGTH_SHORT).show();
	}

	// Language -> character code page number (ESC t n).
	public static HashMap<String, Integer> getMapLanguage() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("Chinese", 23);
		return map;
	}

	// Language -> the encoding of the printed text.
	public static HashMap<String, String> getCodeLanguage() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Chinese", "GBK");
		return map;
	}

	// Prints one line in bold through m_PRT.
	public static void printText_Bold(String text) throws UnsupportedEncodingException {
		PRTAndroidPrint prt = MainActivity.m_mainActivity.m_PRT;
		prt.WriteData(new byte[] { 0x1b, 0x45, 1 }, 3);
		prt.PRTSendString(text + "\n");
		prt.WriteData(new byte[] { 0x1b, 0x45, 0 }, 3);
	}

	// Pads text with spaces to width print columns (a Chinese character takes 2); align is a Gravity value (5 right,
	// 3 left, 17/1 centre); text wider than that comes back as it is.
	public static String makeFixWidthText(String text, int width, int align) {
		int iColumns = 0;
		for (int i = 0; i < text.length(); i++)
			iColumns += text.charAt(i) < 0x80 ? 1 : 2;
		int iPad = Math.max(0, width - iColumns);
		int iLeft = 0;
		if (align == Gravity.RIGHT)
			iLeft = iPad;
		else if (align == Gravity.CENTER || align == Gravity.CENTER_HORIZONTAL)
			iLeft = iPad / 2;
		return spaces(iLeft) + text + spaces(iPad - iLeft);
	}

	private static String spaces(int n) {
		return new String(new char[n]).replace('\0', ' ');
	}
}
