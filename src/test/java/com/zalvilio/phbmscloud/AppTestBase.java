package com.zalvilio.phbmscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.listadapter.DbAccessAdapter;
import com.zalvilio.listadapter.LoginInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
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
 * holds only that station's identity, and MediaPlayer plays any sound (Robolectric has no decoder). A test
 * due to start in a day's last minute waits for the next day: document lists show today's documents (by the
 * device's date), so a test must not make its data on one day and list it on the next.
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
 *
 * <p>Screen helpers (views of SCREEN by id; its list is its listViewOfData):
 * <ul>
 * <li>{@code text(screen, id)}: the text of that TextView;
 * <li>{@code type(screen, id, text)}: types TEXT into that EditText;
 * <li>{@code click(screen, id)}: clicks that view and runs what it posted: SCREEN;
 * <li>{@code list(screen)} / {@code rows(screen)}: its list / the list's DbAccessAdapter;
 * <li>{@code shown(screen, columns...)}: its list's rows a line each: cells of COLUMNS (none: the visible) joined by '|';
 * <li>{@code tapRow(screen, row)} / {@code longPressRow(screen, row)}: taps / long-presses that row of its list: SCREEN;
 * <li>{@code search(screen, input)}: types INPUT into its goods box (editText) and presses 确定 (btnEnter);
 * <li>{@code answer(caller, input)}: answers the dialog CALLER opened with OK (INPUT typed first unless null);
 * <li>{@code confirm(screen, button)}: clicks BUTTON and answers the DialogYesNo it opens: the toast then shown;
 * <li>{@code send(list, draft)}: confirms the draft's 发送 and hands its result to LIST: the toast of the send;
 * <li>{@code span(report, y1, m1, d1, y2, m2, d2)}: picks that span in the report's 时间段 (SelectTimeSpan);
 * <li>{@code goodsMenu(screen, row, button)}: long-presses the goods row, picks BUTTON in GoodsInfoGo: the screen opened;
 * <li>{@code logout(modules)}: leaves Modules by its back button (a logout) to m_main's login page.
 * </ul>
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
		long leftToday = Duration.between(LocalDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay()).toMillis();
		if (leftToday < 60000)
			Thread.sleep(leftToday + 1000);		// the screens list today's documents: no test runs across midnight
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

	/** Clicks the Modules button ID (attached to no view) through Modules' own onClickListener_OfModuals,
	 * its login check and permission gate: the screen it opened, or null when refused. */
	protected static <T extends Activity> T openFromModuleButton(Modules modules, int id) {
		View button = new View(modules);
		button.setId(id);
		listener(modules, "onClickListener_OfModuals").onClick(button);
		return next(modules);
	}

	/** SCREEN's private View.OnClickListener field NAME (one attached to no view). */
	protected static View.OnClickListener listener(Activity screen, String name) {
		try {
			Field field = screen.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (View.OnClickListener) field.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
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

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static Activity click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
		return screen;
	}

	protected static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listViewOfData);
	}

	protected static DbAccessAdapter rows(Activity screen) {
		return (DbAccessAdapter) list(screen).getAdapter();
	}

	protected static String shown(Activity screen, String... columns) {
		DbAccessAdapter adapter = rows(screen);
		StringBuilder out = new StringBuilder();
		for (int r = 0; r < adapter.getCount(); r++) {
			StringBuilder cells = new StringBuilder();
			for (String column : columns)
				cells.append('|').append(adapter.getFormatedItemTextByColumnNameInDb(r, column));
			for (int c = 0; columns.length == 0 && c < adapter.GetColumnCount(); c++)
				if (adapter.GetColumnWidth(c) > 0)
					cells.append('|').append(adapter.getFormatedItemText(r, c));
			out.append(r > 0 ? "\n" : "").append(cells.substring(Math.min(1, cells.length())));
		}
		return out.toString();
	}

	protected static Activity tapRow(Activity screen, int row) {
		ListView list = list(screen);
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		idle();
		return screen;
	}

	protected static Activity longPressRow(Activity screen, int row) {
		ListView list = list(screen);
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, list.getItemIdAtPosition(row));
		idle();
		return screen;
	}

	protected static void search(Activity screen, String input) {
		type(screen, R.id.editText, input);
		click(screen, R.id.btnEnter);
	}

	protected static void answer(Activity caller, String input) {
		Activity dialog = next(caller);
		if (input != null)
			type(dialog, R.id.editInput, input);
		click(dialog, R.id.btnOK);
		returnResult(caller, dialog);
	}

	protected static String confirm(Activity screen, int button) {
		click(screen, button);
		answer(screen, null);
		return toast();
	}

	protected static String send(Activity list, Activity draft) {
		String sent = confirm(draft, R.id.btnSend);
		returnResult(list, draft);
		return sent;
	}

	protected static void span(Activity report, int... fromTo) {
		click(report, R.id.btnTimeSpan);
		SelectTimeSpan select = next(report);
		((DatePicker) select.findViewById(R.id.date_picker1)).updateDate(fromTo[0], fromTo[1] - 1, fromTo[2]);
		((DatePicker) select.findViewById(R.id.date_picker2)).updateDate(fromTo[3], fromTo[4] - 1, fromTo[5]);
		click(select, R.id.btnOk);
		returnResult(report, select);
	}

	protected static <T extends Activity> T goodsMenu(Activity screen, int row, int button) {
		GoodsInfoGo menu = next(longPressRow(screen, row));
		click(menu, button);
		returnResult(screen, menu);
		return next(screen);
	}

	protected void logout(Modules modules) {
		click(modules, R.id.btnGoBack);
		returnResult(m_main, modules);
	}

	/** Runs SQL on this class's account set: the rows, one a line, cells joined by '|'. Several
	 * statements run in one transaction and give their rows in turn. */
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
