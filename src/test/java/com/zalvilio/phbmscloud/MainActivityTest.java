/*
 * Covers MainActivity from the station lookup in the phbms_cloud database to login, the Modules
 * grid and logout. startMain and login drive m_main, while sql reads the account set's database
 * and psql reads the named cloud database. Login state sits in MainActivity's static fields, which
 * the tests read directly; login returns the Modules screen, or null when login fails.
 */
package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The start: cloud lookup, login, Modules and its permission gate, logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
	@Test
	public void freshDeviceIsExpiredRegistersNothingAndCannotLogIn() throws Exception {
		// Removing the station file makes the device unknown; startMain writes a fresh key into
		// it, which is read back below.
		new File(DEVICE_DIR, "station").delete();
		startMain();
		assertEquals("本站点授权已到期!", toast());
		String key = new String(Files.readAllBytes(new File(DEVICE_DIR, "station").toPath()), StandardCharsets.UTF_8);
		// The new key has no row in the cloud's t_station, so nothing was registered for it.
		assertEquals("0", psql("phbms_cloud", "select count(*) from t_station where c_station_key = '" + key + "'"));
		assertEquals("注册号: \n账    套: ", text(m_main, R.id.textDbName));
		assertNull(login("01", "01"));
		assertEquals("未注册账套!", toast());
	}

	@Test
	public void registeredStationShowsItsAccountSetAndLogsInToModules() throws Exception {
		startMain();
		assertTrue(text(m_main, R.id.textDbName).endsWith("账    套: " + s_dbName));
		assertEquals("剩余0天", text(m_main, R.id.textLeftDays));
		Modules modules = login("01", "01");
		// User 01 sees all 32 module tiles.
		assertEquals(32, ((GridView) modules.findViewById(R.id.gridview)).getCount());
		assertEquals("示例商务云系统      用户: 01", text(modules, R.id.txtTitle));
		assertEquals("系统管理员", MainActivity.m_dbAccess.m_loginInfo.mUserName);
		assertTrue(MainActivity.m_dbAccess.m_loginInfo.mShowInPrice);
		// m_lStationId is the id of the station row that has a registration number.
		assertEquals(sql("select c_station_id from t_station where c_regist_no <> ''"), Long.toString(MainActivity.m_lStationId));
	}

	@Test
	public void aStartImageOfferedByTheCloudShowsOnTheFirstPage() throws Exception {
		// The finally block removes the offered image and the cached StartImg.jpg even if
		// startMain throws, so later tests start without one.
		psql("phbms_cloud", "insert into t_start_image (c_image) values (decode('89504e470d0a1a0a0000000d494844520000000200000002080600000072b60d24"
				+ "000000114944415478da63f8cfc0f01f8419600c0047ca07f91ab6f1a90000000049454e44ae426082', 'hex'))");
		try {
			startMain();
		} finally {
			psql("phbms_cloud", "delete from t_start_image");
			new File("/sdcard/PHBMSCloud/StartImg.jpg").delete();
		}
		assertEquals(0, ((ViewFlipper) m_main.findViewById(R.id.viewFlipper)).getDisplayedChild());
		assertNotNull(((ImageView) m_main.findViewById(R.id.imgStart)).getDrawable());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysOnTheLoginPage() {
		assertNull(login("01", "02"));
		assertEquals("用户号或密码错误!", toast());
		// The flipper stays on child 2, the login page, after the error.
		assertEquals(2, ((ViewFlipper) m_main.findViewById(R.id.viewFlipper)).getDisplayedChild());
	}

	@Test
	public void userOfAnotherGroupOpensOnlyTheTilesItsGroupMayUse() throws Exception {
		// The new group 营业员 is expected to get id 2, which the employee and permission rows use;
		// it may use only 客户资料 and 货品品牌.
		sql("insert into t_usergroup (c_usergroup_name) values ('营业员');"
				+ "insert into t_emp (c_emp_no, c_emp_name, c_password, c_usergroup_id) values ('05', '张三', '05', 2);"
				+ "insert into t_subpopedom (c_usergroup_id, c_submodule_id, c_enable)"
				+ " select 2, c_submodule_id, 1 from t_submodule where c_submodule_name in ('客户资料', '货品品牌')");
		Modules modules = login("05", "05");
		// tapTile returns the intent the tile starts, or null when nothing starts.
		Intent intent = tapTile(modules, "客  户");
		assertEquals(Client.class.getName(), intent.getComponent().getClassName());
		assertEquals(BaseInfo.class.getName(), tapTile(modules, "品  牌").getComponent().getClassName());
		assertNull(tapTile(modules, "牌价打印"));
		assertEquals("没有权限!", toast());
		assertNull(tapTile(modules, "供应商"));
		assertEquals("没有权限!", toast());
	}

	@Test
	public void loginActivityLogsInWithTheTypedServerAndAccountSetAndKeepsThem() {
		startMain();
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(form, R.id.editServerIp, s_server);
		type(form, R.id.editDbName, s_dbName);
		type(form, R.id.editUserNo, "01");
		type(form, R.id.editPsw, "01");
		form.findViewById(R.id.btnOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(1, MainActivity.m_lUserGroupId);
		// A new instance shows the account set typed before, so it is kept between instances.
		form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(s_dbName, text(form, R.id.editDbName));
	}

	@Test
	public void leavingModulesLogsOut() {
		Modules modules = login("01", "01");
		logout(modules);
		assertEquals(0, MainActivity.m_lUserId);
		// After logout a tile starts nothing and shows a not-logged-in toast.
		assertNull(tapTile(modules, "客  户"));
		assertEquals("未登录!!0", toast());
	}
}
