package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.zalvilio.listadapter.LoginInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Base of the tests that run the program the way it joins: MainActivity, login, Modules, a tile, the
 * screen, against PostgreSQL (bin/db-setup is run once per JVM when the template or the cloud
 * stand-in is missing; run it again after changing SQL).
 *
 * <p>Each test class gets its own station, registered through the native cloudRegist before any
 * MainActivity starts (behind the licence check, as a station registered before), with its own
 * account set (a fresh copy of the template: user 01/01 in group 1); the account set is dropped
 * after the class. Before each test the device storage (PHBMS_DEVICE_DIR: login info, drafts)
 * holds only that station's identity, and MediaPlayer plays any sound (Robolectric has no decoder).
 *
 * <pre>
 * &#64;RunWith(RobolectricTestRunner.class)
 * public class ClientTest extends AppTestBase {
 *     &#64;Test
 *     public void addsAClient() {
 *         Modules modules = login("01", "01");          // null when refused, see toast()
 *         Client client = openTile(modules, "客  户");    // the tile's label as Modules shows it
 *         client.findViewById(R.id.btnAdd).performClick();
 *         NewClient form = next(client);                // the screen it started
 *         ...
 *         assertEquals("1", sql("select count(*) from t_client where c_client_name = '张三'"));
 *     }
 * }
 * </pre>
 */
public abstract class AppTestBase {
	/** The account set of this class's station, and the server it is on. */
	protected static String s_dbName, s_server;
	private static Class<?> s_stationOf;
	private static byte[] s_stationKey;
	private static boolean s_dbReady;

	/** The MainActivity that login started (null before). */
	protected MainActivity m_main;

	protected static final File DEVICE_DIR = new File(System.getenv().getOrDefault("PHBMS_DEVICE_DIR", "/sdcard/PHBMSCloud"));

	@Before
	public void prepareStation() throws Exception {
		if (s_stationOf != getClass()) {
			if (!s_dbReady && !psql("postgres", "select count(*) from pg_database where datname in ('phbms_template', 'phbms_cloud')").equals("2"))
				run("bin/db-setup");
			s_dbReady = true;
			clearDevice();
			MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
			assertEquals("cloudRegist", 1, main.cloudRegist(MainActivity.m_strAppName, "20260101", "", "", ""));
			LoginInfo info = new LoginInfo("", "", "", "");
			assertEquals(1, main.cloudGetServerAndDbName(MainActivity.m_strAppName, info));
			s_server = info.mServer;
			s_dbName = info.mDbName;
			s_stationKey = Files.readAllBytes(new File(DEVICE_DIR, "station").toPath());
			s_stationOf = getClass();
		}
		clearDevice();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());	// beeps play
		Files.write(new File(DEVICE_DIR, "station").toPath(), s_stationKey);
	}

	@AfterClass
	public static void dropAccountSet() throws Exception {
		if (s_dbName != null && !s_dbName.isEmpty())
			psql("postgres", "DROP DATABASE IF EXISTS \"" + s_dbName + "\" WITH (FORCE)");
		s_stationOf = null;
	}

	private static void clearDevice() {
		File[] files = DEVICE_DIR.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}

	/** Starts MainActivity as the launcher does (it shows the login page). */
	protected MainActivity startMain() {
		m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return m_main;
	}

	/** Types the user number and password into MainActivity's login page (started if needed) and
	 * presses OK: the Modules it opens, or null when the login was refused (see toast()). */
	protected Modules login(String userNo, String psw) {
		if (m_main == null)
			startMain();
		((EditText) m_main.findViewById(R.id.editUserNo)).setText(userNo);
		EditText editPsw = (EditText) m_main.findViewById(R.id.editPsw);
		editPsw.requestFocus();
		shadowOf(m_main).setCurrentFocus(editPsw);	// Robolectric keeps the activity's focus apart
		editPsw.setText(psw);
		m_main.findViewById(R.id.btnOK).performClick();
		return next(m_main);
	}

	/** Taps the Modules tile with this label: the Intent it started (a notice shown before is passed
	 * over), or null when refused. */
	protected static Intent tapTile(Modules modules, String label) {
		while (shadowOf(modules).getNextStartedActivity() != null)
			;
		GridView grid = (GridView) modules.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getCount(); i++)
			if (label.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("ItemText"))) {
				grid.performItemClick(null, i, grid.getItemIdAtPosition(i));
				idle();
				return shadowOf(modules).getNextStartedActivity();
			}
		fail("no tile " + label);
		return null;
	}

	/** Taps the tile and starts the screen it opens (null when refused). */
	protected static <T extends Activity> T openTile(Modules modules, String label) {
		return start(tapTile(modules, label));
	}

	/** Starts CLS from MODULES as Modules' onClickListener_OfModuals (attached to no view) does
	 * for a user of group 1: its extras, startActivity without a request code. The screen opened. */
	protected static <T extends Activity> T openFromModuleButton(Modules modules, Class<T> cls) {
		Intent intent = new Intent(modules, cls);
		intent.putExtra("edit", true);
		intent.putExtra("approve", true);
		intent.putExtra("print", true);
		intent.putExtra("export", true);
		intent.putExtra("docu_limit", false);
		modules.startActivity(intent);
		return next(modules);
	}

	/** The next activity FROM started (the oldest not yet taken), created and resumed; null when none. */
	protected static <T extends Activity> T next(Activity from) {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Creates and resumes the activity of INTENT (null gives null). */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		if (intent == null)
			return null;
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands CHILD's result (after it finished) to PARENT's onActivityResult. */
	protected static void returnResult(Activity parent, Activity child) {
		ShadowActivity shadow = shadowOf(child);
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	/** The text of the latest toast (null when none). */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs SQL on this class's account set: the rows, one a line, cells joined by '|'. Several
	 * statements run in one transaction and give the last one's rows. */
	protected static String sql(String query) throws Exception {
		return psql(s_dbName, query);
	}

	protected static String psql(String db, String query) throws Exception {
		return run("psql", "-XAtq", "-v", "ON_ERROR_STOP=1", "-d", db, "-c", query);
	}

	private static String run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (p.waitFor() != 0)
			throw new AssertionError(String.join(" ", command) + ": " + out);
		return out;
	}
}
