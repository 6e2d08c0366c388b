/*
 * Checks ChangeSite with a second site, PLANT, that has or has not been activated. Each test logs
 * in with the multisite box ticked, opens ChangeSite from SRInitiator and clicks its only row,
 * which reads name:number:state. The result is read from the transfer_SRTracking preference, from
 * whether the screen finishes, and from the rows of the current database.
 */
package com.JaldeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

/** Job 11: ChangeSite lists the other sites and swaps in the database of an available one. */
public class ChangeSiteTest extends ScreenTestBase {
	/** Logs in to TOWER with several sites allowed and opens ChangeSite from SRInitiator. */
	private static ChangeSite changeSite() {
		// downloaded activates TOWER and downloads its data last, so TOWER is the current site and
		// PLANT is the only other one listed.
		downloaded();
		return changeSite(siteRequests());
	}

	/** Logs in with several sites allowed; returns the screen the login opened. */
	private static SRInitiator siteRequests() {
		// The login screen is built with no intent rather than with the one the download produced.
		return next(login(null, "jsmith", "pass123", R.id.checkboxUseMultisite), SRInitiator.class);
	}

	private static ChangeSite changeSite(SRInitiator sr) {
		click(sr, R.id.ChangeSite);
		return next(sr, ChangeSite.class);
	}

	/**
	 * Row 0 is always the one other site in these tests.
	 */
	private static String item(ChangeSite screen) {
		return ((ListView) screen.findViewById(R.id.ListViewItem)).getItemAtPosition(0).toString();
	}

	@Test
	public void anActivatedSiteIsAvailableAndChosen() {
		// PLANT is activated and downloaded first and TOWER after it, which makes PLANT an
		// Available other site.
		click(next(activate("demo", "PLANT", "jsmith", "pass123"), DownloadDB.class), R.id.DownloadData);
		ChangeSite screen = changeSite();
		assertEquals("demo", text(screen, R.id.btnWebSite));
		assertEquals("TOWER:101", text(screen, R.id.btnSite));
		assertEquals(1, ((ListView) screen.findViewById(R.id.ListViewItem)).getCount());
		assertEquals("PLANT:102:Available", item(screen));
		shadowOf((ListView) screen.findViewById(R.id.ListViewItem)).performItemClick(0);
		// Choosing the available site switches the preference to PLANT's site file and closes the
		// screen.
		assertEquals("demo_SRTracking_102", preference());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aSiteNotActivatedIsNotChosen() {
		ChangeSite screen = changeSite();
		assertEquals("PLANT:102:Not Activated", item(screen));
		shadowOf((ListView) screen.findViewById(R.id.ListViewItem)).performItemClick(0);
		// A site that is not activated leaves the preference on TOWER's file and keeps the screen
		// open with its row unchanged.
		assertEquals("demo_SRTracking_101", preference());
		assertFalse(screen.isFinishing());
		assertEquals("PLANT:102:Not Activated", item(screen));
	}

	@Test
	public void choosingASiteSwapsInItsDatabaseAndKeepsTheOther() {
		downloaded();
		click(next(activate("demo", "PLANT", "jsmith", "pass123"), DownloadDB.class), R.id.DownloadData);
		SRInitiator sr = siteRequests();
		// The request is saved while PLANT, activated last, is the current site.
		ServiceRequestTest.saveRequest(sr, "Pump leaks", "20240105093000");
		ChangeSite screen = changeSite(sr);
		assertEquals("TOWER:101:Available", item(screen));
		shadowOf((ListView) screen.findViewById(R.id.ListViewItem)).performItemClick(0);
		assertEquals("TOWER", appDb("SELECT Site FROM tblUserInfo"));
		assertEquals("TOWER", appDb("SELECT ID FROM tblFacility"));
		// Switching to TOWER shows TOWER's own data, which has no requests; switching back brings
		// PLANT's request again, so each site keeps its own database.
		assertEquals("0", appDb("SELECT COUNT(*) FROM tblWorkTracking"));
		screen = changeSite(siteRequests());
		assertEquals("PLANT:102:Available", item(screen));
		shadowOf((ListView) screen.findViewById(R.id.ListViewItem)).performItemClick(0);
		assertEquals("PLANT", appDb("SELECT Site FROM tblUserInfo"));
		assertEquals("Pump leaks", appDb("SELECT Description FROM tblWorkTracking"));
	}
}
