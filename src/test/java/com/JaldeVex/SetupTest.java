/*
 * Tests the first three steps a user takes: activating on Activate, downloading the site's data
 * with DownloadDB, and logging in on UserLoginV2. Each test starts from the emptied database
 * folder and fresh service that ScreenTestBase gives it and drives the screens through its
 * helpers. The tests then check the started intent, the screen's error text, rows read through
 * appDb and the stored preference.
 */
package com.JaldeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1-3: activate, download the site's data, log in. */
public class SetupTest extends ScreenTestBase {
	@Test
	public void activateOpensDownloadWithTheServicesFacility() {
		// The site is typed as "Main Tower", yet the intent below carries "TOWER", so the facility
		// ID the next screen gets is not the text typed into the field.
		Activate a = activate("demo", "Main Tower", "jsmith", "pass123");
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(DownloadDB.class.getName(), intent.getComponent().getClassName());
		assertEquals("TOWER", intent.getStringExtra("Site"));
		assertEquals("demo", intent.getStringExtra("WebSite"));
		assertEquals("jsmith", intent.getStringExtra("UserID"));
		assertEquals("pass123", intent.getStringExtra("Password"));
		// The preference is already written at activation, before any download has run.
		assertEquals("demo_SRTracking_101", preference());
	}

	@Test
	public void activateRefusesShortFieldsAndWrongUsers() {
		// The error texts differ by one dot: a two-letter site gives "Validation Failed..", while
		// a wrong password or an unknown user gives "Validation Failed.".
		assertEquals("Validation Failed..", text(activate("demo", "TO", "jsmith", "pass123"), R.id.errormsg));
		Activate refused = activate("demo", "TOWER", "jsmith", "wrong");
		assertEquals("Validation Failed.", text(refused, R.id.errormsg));
		// A refused activation starts no screen.
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertEquals("Validation Failed.", text(activate("demo", "PLANT", "nobody", "pass123"), R.id.errormsg));
	}

	@Test
	public void downloadBuildsTheSiteDatabaseAndItsCopy() {
		// downloaded() returns the intent that DownloadDB started, and that intent must open the
		// login screen.
		assertEquals(UserLoginV2.class.getName(), downloaded().getComponent().getClassName());
		assertEquals("TOWER", appDb("SELECT ID FROM tblFacility WHERE ID = ?", "TOWER"));
		assertEquals("demo|TOWER|jsmith|JAMS", appDb("SELECT WebSite, Site, UserID, UDF1 FROM tblUserInfo"));
		assertEquals("101", appDb("SELECT SiteNo FROM tblSite WHERE SiteID = 'TOWER'"));
		String users = appDb("SELECT UserID FROM tblUser ORDER BY UserID");
		// The user IDs carry the website as a prefix; one user must be downloaded and another left
		// out.
		assertTrue(users, users.contains("demo.jsmith") && !users.contains("demo.guest"));
		assertEquals("Building A\nBuilding B", appDb("SELECT Building FROM tblFirstLocation ORDER BY Building"));
		// COUNT of a column counts only non-null values, so a sum of 0 means no tblPW row has a
		// Barcode or a PMGuideKey.
		assertEquals("0", appDb("SELECT COUNT(Barcode) + COUNT(PMGuideKey) FROM tblPW"));
		assertEquals("0", appDb("SELECT COUNT(*) FROM tblWorkTracking"));
		assertEquals("0", appDb("SELECT AddMonth FROM tblFilter"));
		assertEquals("demo_SRTracking_101", preference());
		// The copy's file name is the preference value plus ".db"; a length above zero shows that
		// the copy was written.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "demo_SRTracking_101.db").length() > 0);
	}

	@Test
	public void loginSavesOptionsAndOpensServiceRequests() {
		UserLoginV2 login = Robolectric.buildActivity(UserLoginV2.class, downloaded()).setup().get();
		((CheckBox) login.findViewById(R.id.checkboxUseBarcode)).setChecked(true);
		((CheckBox) login.findViewById(R.id.checkboxUsePassword)).setChecked(true);
		type(login, R.id.userid, "jsmith");
		type(login, R.id.password, "pass123");
		click(login, R.id.btnlogin);
		// UseBarcode is "Active" and SavedPassword is filled because the Use Barcode and Use
		// Password boxes were ticked above.
		assertEquals("jsmith|pass123|Active|pass123",
				appDb("SELECT EmpID, EmpPassword, UseBarcode, SavedPassword FROM tblUserInfo"));
		assertTrue(next(login, SRInitiator.class).findViewById(R.id.SaveRequest).isShown());
	}

	@Test
	public void loginRefusesShortAndWrongPasswords() {
		Intent intent = downloaded();
		// Both logins reuse the same intent, and login() builds a new screen each time; a
		// too-short password gives one "!" and a wrong password gives two.
		assertEquals("Login Failed!", text(login(intent, "jsmith", "pa"), R.id.errormsg));
		UserLoginV2 wrong = login(intent, "jsmith", "wrong1");
		assertEquals("Login Failed!!", text(wrong, R.id.errormsg));
		assertNull(shadowOf(wrong).getNextStartedActivity());
	}

	@Test
	public void aPasswordInOtherCaseIsRefusedAndTheScreenStaysForAnotherTry() {
		// A password that differs only in letter case is refused, so the comparison is
		// case-sensitive.
		UserLoginV2 login = login(downloaded(), "jsmith", "PASS123");
		assertEquals("Login Failed!!", text(login, R.id.errormsg));
		assertNull(shadowOf(login).getNextStartedActivity());
		// After a refusal the screen stays open, so the user can type again on the same screen.
		assertFalse(login.isFinishing());
		type(login, R.id.password, "pass123");
		click(login, R.id.btnlogin);
		assertTrue(next(login, SRInitiator.class).findViewById(R.id.SaveRequest).isShown());
		// A successful login finishes the login screen once SRInitiator has started.
		assertTrue(login.isFinishing());
	}
}
