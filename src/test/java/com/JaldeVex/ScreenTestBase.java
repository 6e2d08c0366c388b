package com.JaldeVex;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import service1.Service1;

/**
 * The host's part for every screen test: the app's database folder, emptied before each test, and a
 * fresh Service1 with soap.url pointing at it. Each screen starts as Android starts the first screen
 * of a new process (a launcher, or a screen restored after its process was killed): network use on
 * the main thread throws. The helpers drive the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
	static final File DATABASES = new File("/data/data/com.JaldeVex/databases");
	static final String DB = DATABASES + "/SRTracking.db";
	protected Service1 service;

	@Before
	public void hostSetUp() throws Exception {
		DATABASES.mkdirs();
		File[] files = DATABASES.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
		service = Service1.start(0);
		System.setProperty("soap.url", service.url());
		newProcess();
	}

	@After
	public void hostTearDown() throws Exception {
		service.stop();
		System.clearProperty("soap.url");
	}

	/** The main thread's policy as Android sets it in a new process of an app that targets 11 or later. */
	static void newProcess() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeathOnNetwork().build());
	}

	/** Starts the screen that the given screen started last, as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		return turnable(from, screen).get();
	}

	/** As next, but keeps the screen's controller so that the phone can turn. */
	static <T extends Activity> ActivityController<T> turnable(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName()))
			throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
		newProcess();
		return Robolectric.buildActivity(screen, intent).setup();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		newProcess();
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static Activate activate(String webSite, String site, String user, String password) {
		Activate a = open(Activate.class);
		type(a, R.id.website, webSite);
		type(a, R.id.site, site);
		type(a, R.id.atuserid, user);
		type(a, R.id.atpassword, password);
		click(a, R.id.btnlogin);
		return a;
	}

	/** Activates jsmith of site TOWER and downloads its data; returns what opens the login screen. */
	protected static Intent downloaded() {
		DownloadDB download = next(activate("demo", "TOWER", "jsmith", "pass123"), DownloadDB.class);
		click(download, R.id.DownloadData);
		return shadowOf(download).getNextStartedActivity();
	}

	/** Logs in on a new login screen with the given option boxes ticked; returns that screen. */
	protected static UserLoginV2 login(Intent intent, String user, String password, int... options) {
		newProcess();
		UserLoginV2 login = Robolectric.buildActivity(UserLoginV2.class, intent).setup().get();
		for (int id : options)
			((CheckBox) login.findViewById(id)).setChecked(true);
		type(login, R.id.userid, user);
		type(login, R.id.password, password);
		click(login, R.id.btnlogin);
		return login;
	}

	/** Activates, downloads and logs in as jsmith of site TOWER; returns the screen the login opened. */
	protected static SRInitiator loggedIn() {
		return next(login(downloaded(), "jsmith", "pass123"), SRInitiator.class);
	}

	/** The site file the app keeps in the transfer_SRTracking preference. */
	protected static String preference() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SR_Tracking", Context.MODE_PRIVATE)
				.getString("transfer_SRTracking", null);
	}

	/** The first column of the app's database rows for the query, joined with "|" across a row. */
	protected static String appDb(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE);
		try (Cursor c = db.rawQuery(sql, args)) {
			StringBuilder out = new StringBuilder();
			while (c.moveToNext()) {
				if (out.length() > 0)
					out.append('\n');
				for (int i = 0; i < c.getColumnCount(); i++)
					out.append(i > 0 ? "|" : "").append(c.getString(i));
			}
			return out.toString();
		} finally {
			db.close();
		}
	}
}
