/*
 * Exercises the OtherMenu screens: password change and reset, station management and joining an
 * account set, recharge payment, day transfer and shop info. otherMenu() logs in and opens the
 * menu, keeping the Modules screen in m_modules so a menu result can later be passed back through
 * it. Tests that log in a second time set m_main to null first. The station test swaps the
 * device's station file between two devices' contents and restores this device's in finally.
 */
package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.zalvilio.listadapter.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** OtherMenu's jobs: password, stations and joining an account set, recharge, day transfer, shop info (the printer
 * choice is driven by SalesTest's receipt test). */
@RunWith(RobolectricTestRunner.class)
public class OtherMenuTest extends AppTestBase {
	/**
	 * This device's station file; its bytes decide which registered station the app acts as.
	 */
	private static final File STATION = new File(DEVICE_DIR, "station");

	/**
	 * Set by otherMenu(), so a test can hand a menu's result back to Modules.
	 */
	private Modules m_modules;

	/** Logs in and opens OtherMenu from Modules' header (m_modules). */
	private OtherMenu otherMenu(String userNo, String psw) {
		m_modules = login(userNo, psw);
		return next(click(m_modules, R.id.btnOtherMenu));
	}

	/** Types FIRST into the box FIRST_ID and the new password twice, presses OK: the toast shown. */
	private static String passwords(Activity form, int firstId, String first, String newPsw) {
		// FIRST is the old password or the registration password, depending on the form. The toast
		// is the only outcome read.
		type(form, firstId, first);
		type(form, R.id.editNewPsw, newPsw);
		type(form, R.id.editNewPsw1, newPsw);
		form.findViewById(R.id.btnOK).performClick();
		return toast();
	}

	/**
	 * A wrong old password is refused and the right one changes it. After that the old password no
	 * longer logs in (login gives null) and the new one does.
	 */
	@Test
	public void passwordChangedThenTheNewOneLogsIn() throws Exception {
		sql("insert into t_emp (c_emp_no, c_emp_name, c_password, c_usergroup_id) values ('06', '张三', '06', 1)");
		OtherMenu menu = otherMenu("06", "06");
		ChangePassword form = next(click(menu, R.id.textChangePsw));
		assertEquals("原密码错误!", passwords(form, R.id.editOldPsw, "01", "abc"));
		assertEquals("密码更改成功!", passwords(form, R.id.editOldPsw, "06", "abc"));
		m_main = null;
		assertNull(login("06", "06"));
		assertTrue(login("06", "abc") != null);
	}

	/**
	 * The reset form refuses a registration password that does not match and accepts the matching
	 * one, after which the new password logs in.
	 */
	@Test
	public void passwordResetWithTheRegistrationPasswordFromTheLoginPage() throws Exception {
		sql("insert into t_emp (c_emp_no, c_emp_name, c_password, c_usergroup_id) values ('07', '李四', '07', 1)");
		startMain();
		type(m_main, R.id.editUserNo, "07");
		listener(m_main, "onClickListener_OfResetPsw").onClick(null);	// attached to no view
		ResetPassword form = next(m_main);
		assertEquals("找回密码失败,请输入正确的用户号和注册密码!", passwords(form, R.id.editRegistPsw, "20260102", "xyz"));
		assertEquals("更改密码成功!", passwords(form, R.id.editRegistPsw, "20260101", "xyz"));
		assertTrue(login("07", "xyz") != null);
	}

	/**
	 * Registering afresh gives device two its own station file and account set. With this device's
	 * file back in place, device two's registration number is added as a station, which yields a
	 * check code. With device two's file swapped in, joining by name and code asks for a relogin.
	 * After going back through Modules to the main screen, the account set shown and the station
	 * id after login are those of the added station.
	 */
	@Test
	public void aStationJoinsTheAccountSetFromASecondDeviceWithTheCheckCode() throws Exception {
		byte[] own = Files.readAllBytes(STATION.toPath());
		STATION.delete();	// the second device: registered before, with an account set of its own
		MainActivity device2 = Robolectric.buildActivity(MainActivity.class).get();
		// A return of 1 counts as registered. The next call fills info2 with device two's
		// registration number and database name.
		assertEquals(1, device2.cloudRegist(MainActivity.m_strAppName, "20260102", "", "", ""));
		LoginInfo info2 = new LoginInfo("", "", "", "");
		device2.cloudGetServerAndDbName(MainActivity.m_strAppName, info2);
		byte[] second = Files.readAllBytes(STATION.toPath());
		try {
			Files.write(STATION.toPath(), own);
			Stations stations = next(click(otherMenu("01", "01"), R.id.textStations));
			AddStation add = next(click(stations, R.id.btnAdd));
			type(add, R.id.editRegistNo, info2.mStationRegistNo);
			add.findViewById(R.id.btnOK).performClick();
			returnResult(stations, add);
			AddStationNotify notify = next(stations);
			assertEquals("账套名: " + s_dbName, text(notify, R.id.textDbsName));
			String code = text(notify, R.id.textCheckCode).substring("验证码: ".length());

			Files.write(STATION.toPath(), second);
			m_main = null;
			OtherMenu menu = otherMenu("01", "01");
			AddToDbs join = next(click(menu, R.id.textAddToDbs));
			type(join, R.id.editDbsName, s_dbName);
			type(join, R.id.editCheckCode, code);
			join.findViewById(R.id.btnOK).performClick();
			assertEquals("加入账套成功,需要重新登录!", toast());
			returnResult(menu, join);
			assertEquals(OtherMenu.RESULT_RELOGIN, shadowOf(menu).getResultCode());
			returnResult(m_modules, menu);
			returnResult(m_main, m_modules);	// logged out, the cloud asked again
			assertTrue(text(m_main, R.id.textDbName).endsWith("账    套: " + s_dbName));
			login("01", "01");
			assertEquals(sql("select c_station_id from t_station where c_regist_no = '" + info2.mStationRegistNo + "'"),
					Long.toString(MainActivity.m_lStationId));
		} finally {
			Files.write(STATION.toPath(), own);
			// Device two's database is dropped whatever the outcome.
			psql("postgres", "DROP DATABASE IF EXISTS \"" + info2.mDbName + "\" WITH (FORCE)");
		}
	}

	/** Opens the station with this id from the Stations list and presses 删除. */
	private static StationEdit deleteStation(Stations stations, String id) {
		// Taps each row whose item id equals ID; the station form opened by the tap is then
		// fetched with next().
		ListView list = list(stations);
		for (int i = 0; i < list.getCount(); i++)
			if (Long.toString(list.getItemIdAtPosition(i)).equals(id))
				tapRow(stations, i);
		StationEdit edit = next(stations);
		edit.findViewById(R.id.btnDelete).performClick();
		return edit;
	}

	@Test
	public void anotherStationIsRemovedFromTheAccountSetButNotTheOwnOne() throws Exception {
		String registNo = psql("phbms_cloud", "insert into t_station (c_station_key, c_regist_no, c_account_set_id)"
				+ " select md5(random()::text), 'T' || floor(random() * 1e9), c_account_set_id from t_account_set"
				+ " where c_db_name = '" + s_dbName + "' returning c_regist_no");
		String id = sql("insert into t_station (c_regist_no) values ('" + registNo + "') returning c_station_id");
		Stations stations = next(click(otherMenu("01", "01"), R.id.textStations));
		assertEquals(sql("select count(*) from t_station where c_regist_no <> ''"), Integer.toString(list(stations).getCount()));
		deleteStation(stations, Long.toString(MainActivity.m_lStationId));
		assertEquals("不能删除本机站点!", toast());
		StationEdit edit = deleteStation(stations, id);
		answer(edit, null);
		returnResult(stations, edit);
		assertEquals("删除成功!", toast());
		assertEquals("0", sql("select count(*) from t_station where c_station_id = " + id));
		assertEquals("", psql("phbms_cloud", "select c_account_set_id from t_station where c_regist_no = '" + registNo + "'"));
	}

	/** Presses the pay button and waits for the answer of the payment thread: the toast it shows. */
	private static String pay(RechargeConfirm confirm) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart (about 5 seconds), running the main looper each time
		// until a new toast appears. If none does, it returns whatever toast() last reports.
		int count = ShadowToast.shownToastCount();
		confirm.findViewById(R.id.btnOK).performClick();
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == count; i++) {
			Thread.sleep(10);
			idle();
		}
		return toast();
	}

	@Test
	public void rechargeIsUnpaidAndAPaidOneIsNotConfirmed() throws Exception {
		Recharge recharge = next(click(otherMenu("01", "01"), R.id.textRecharge));
		assertEquals("本机剩余天数:0天", text(recharge, R.id.textLeftDays));
		recharge.findViewById(R.id.radio1).performClick();
		RechargeConfirm confirm = next(click(recharge, R.id.btnAlipay));
		String billNo = text(confirm, R.id.textBillNo);
		assertEquals("50", psql("phbms_cloud", "select c_amount from t_recharge_bill where c_bill_no = '" + billNo + "'"));
		assertEquals("支付失败", pay(confirm));
		try {
			// A static flag, reset in finally so other tests see it unpaid.
			ShadowPayTask.s_paid = true;
			assertEquals("授权服务器拒绝确认充值!", pay(confirm));
		} finally {
			ShadowPayTask.s_paid = false;
		}
		assertFalse(confirm.isFinishing());
		// the order went to the payment with the bill's number and amount
		String order = ShadowPayTask.s_payInfo;
		assertTrue(order.contains("&out_trade_no=\"" + billNo + "\"&") && order.contains("&total_fee=\"50.00\"&"));
	}

	@Test
	public void dayTransferIsRefused() {
		DaysTransfer transfer = next(click(otherMenu("01", "01"), R.id.textTransferValidDays));
		assertEquals("转让天数(不超过0天):", text(transfer, R.id.textTransferDays));
		type(transfer, R.id.editRegistNo, "0000000001");
		type(transfer, R.id.editDays, "1");
		transfer.findViewById(R.id.btnOK).performClick();
		assertEquals("转让天数不能超过本机剩余天数!", toast());
	}

	@Test
	public void shopInfoIsSavedAndComesBackAtTheNextLogin() {
		ShopInfo shop = next(click(otherMenu("01", "01"), R.id.textShopInfo));
		type(shop, R.id.editShopName, "好又多便利店");
		type(shop, R.id.editAddress, "中山路8号");
		type(shop, R.id.editTelNumber, "0591-1234567");
		shop.findViewById(R.id.btnOK).performClick();
		assertEquals("保存商家信息成功!", toast());
		m_main = null;
		login("01", "01");
		assertEquals("好又多便利店|中山路8号|0591-1234567",
				m_main.mSysPara.mShopName + "|" + m_main.mSysPara.mAddress + "|" + m_main.mSysPara.mPhoneNumber);
	}
}
