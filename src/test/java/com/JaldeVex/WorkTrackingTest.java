/*
 * These tests cover WorkTracking, the month screen with its ticket spinner, Download, Send and
 * Tracking buttons, and the ViewWorkTrackingSR list. request() saves a service request that leaves
 * one row in tblWorkTracking. tracking() reaches WorkTracking through WorkGroupInitiator's
 * SendReceive button. The month offset lives in tblFilter.AddMonth: Download fills tblPW with that
 * month's work orders from the service, and a newly opened WorkTracking lists the tblPW tickets
 * for the month it shows.
 */
package com.JaldeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.widget.Spinner;

import org.junit.Test;

/** Jobs 15 and 19: the SR tracking list, and the month's tickets with download, send and tracking. */
public class WorkTrackingTest extends ScreenTestBase {
	/**
	 * loggedIn() hands back an SRInitiator; saving a note there adds one tblWorkTracking row,
	 * which the tests read back by TypeKey.
	 */
	private static void request(String note) {
		SRInitiator sr = loggedIn();
		type(sr, R.id.EditNote, note);
		click(sr, R.id.SaveRequest);
	}

	private static WorkTracking tracking() {
		WorkGroupInitiator start = open(WorkGroupInitiator.class);
		click(start, R.id.SendReceive);
		return next(start, WorkTracking.class);
	}

	/**
	 * Each spinner item reads "key : rest", so element 0 of the split is the key. For example,
	 * items for WO1001 and WO1002 give "WO1001 WO1002", and an empty spinner gives "".
	 */
	private static String tickets(WorkTracking w) {
		Spinner s = w.findViewById(R.id.SpinnerType);
		StringBuilder keys = new StringBuilder();
		for (int i = 0; i < s.getCount(); i++)
			keys.append(s.getItemAtPosition(i).toString().split(" : ")[0]).append(' ');
		return keys.toString().trim();
	}

	@Test
	public void srListShowsTimesAndLocationAndARowOpensItsEdit() {
		request("Broken window");
		// split takes a regex, so '|' must be escaped; unescaped it would split between every
		// character.
		String[] row = appDb("SELECT TypeKey, ScheduledDate, StartDateTime FROM tblWorkTracking").split("\\|");
		WorkGroupWorker worker = open(WorkGroupWorker.class);
		click(worker, R.id.ViewWorkTracking);
		ViewWorkTrackingSR list = next(worker, ViewWorkTrackingSR.class);
		// "Out:" is empty because the request has not ended. The location comes from the service's
		// fixture data.
		assertEquals("SR: " + row[0] + ": Broken window\nSchedule: " + row[1] + ": Not Sent\nIn: " + row[2]
				+ "\nOut: \nLocation: Building A / 1st Floor / Lobby / 101", text(list, 120001));
		// Clicking a row stores its key in tblUserInfo, starts WorkGroupEdit and finishes the
		// list.
		click(list, 120001);
		assertEquals(row[0], appDb("SELECT PWScheduleKey FROM tblUserInfo"));
		next(list, WorkGroupEdit.class);
		assertTrue(list.isFinishing());
	}

	@Test
	public void monthsWalkAndDownloadFillsTheMonthsWorkOrders() throws Exception {
		// Adding 15 - DAY(today) days moves the date to the 15th of this month; on the 3rd that
		// adds 12. Then one year is taken off, so the order sits in this month's slot a year back.
		service.db().createStatement().execute("INSERT INTO tblWO (ID, FacilityID, Status, RequestDate, Description) VALUES"
				+ " ('WO0901', 'TOWER', 'Closed', DATEADD(YEAR, -1, DATEADD(DAY, 15 - DAY(CURRENT_DATE), CURRENT_DATE)), 'Old leak')");
		loggedIn();
		WorkTracking w = tracking();
		// Both the names array and Calendar.MONTH count from 0 for January, so they index each
		// other directly.
		String[] months = new DateFormatSymbols(Locale.ENGLISH).getMonths();
		int now = Calendar.getInstance().get(Calendar.MONTH);
		assertEquals(months[now], text(w, R.id.Today));
		// Twelve clicks walk a full year and wrap. With now = 10 (November), i = 3 gives (13 % 12)
		// = 1, February, and i = 12 comes back to the current month.
		for (int i = 1; i <= 12; i++) {
			click(w, R.id.NextDay);
			assertEquals(months[(now + i) % 12], text(w, R.id.Today));
		}
		click(w, R.id.Today);
		click(w, R.id.PrevDay);
		// Adding 11 and taking % 12 gives the previous month without a negative index: January (0)
		// gives 11, December. AddMonth holds the offset, here -1.
		assertEquals(months[(now + 11) % 12] + "|-1", text(w, R.id.Today) + "|" + appDb("SELECT AddMonth FROM tblFilter"));
		click(w, R.id.Today);
		assertEquals("0", appDb("SELECT AddMonth FROM tblFilter"));
		click(w, R.id.btnDownload);
		next(w, SRInitiator.class);
		SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Only this month's orders come down. WO1001 is dated today and WO1002 on the 1st, both as
		// MM/dd/yyyy.
		assertEquals("WO1001|" + day.format(new Date()) + "|Open|Building A|1st Floor|Lobby|101|alee|Ann Lee\nWO1002|"
				+ day.format(first.getTime()) + "|Completed|Building A|2nd Floor|East|201|jsmith|Ann Lee",
				appDb("SELECT PWScheduleKey, ScheduledDate, Status, Building, Floor, Zone, Room, Barcode, PMGuideKey"
						+ " FROM tblPW ORDER BY PWScheduleKey"));
		WorkTracking again = open(WorkTracking.class);
		assertEquals("WO1001 WO1002", tickets(again));
		click(again, R.id.NextDay);
		assertEquals("", tickets(again));
		// From offset +1, thirteen PrevDay clicks reach -12, the month a year back, where WO0901
		// sits.
		for (int i = 0; i < 13; i++)
			click(again, R.id.PrevDay);
		click(again, R.id.btnDownload);
		next(again, SRInitiator.class);
		WorkTracking lastYear = open(WorkTracking.class);
		assertEquals("WO0901", tickets(lastYear));
		click(lastYear, R.id.Today);
		assertEquals("this month's list leaves last year's", "WO1001 WO1002", tickets(lastYear));
	}

	@Test
	public void sendKeepsAPhotoTheServiceDidNotTake() throws Exception {
		// Dropping tblImages makes the service's image insert fail. The send still reports
		// success, and the photo file is kept.
		ServiceRequestTest.mediaStore();
		SRInitiator sr = loggedIn();
		click(sr, R.id.btnTakePic);
		File photo = new File(ServiceRequestTest.camera(sr, 40, 20));
		ServiceRequestTest.saveRequest(sr, "Broken window", "20240106100000");
		service.db().createStatement().execute("DROP TABLE tblImages");
		WorkTracking w = tracking();
		click(w, R.id.SendWorkTracking);
		assertEquals("Data is Sent!", text(w, R.id.textmessage));
		assertTrue("a photo that did not reach the service is kept", photo.exists());
	}

	@Test
	public void sendKeepsOldRequestsItCouldNotSendAndClearsThemOnceSent() {
		ServiceRequestTest.saveRequest(loggedIn(), "Broken window", "2024106100000");
		WorkTracking w = tracking();
		// Nothing answers on port 1 of the loopback address, so the send fails: no message, and
		// the row stays Not Sent.
		System.setProperty("soap.url", "http://127.0.0.1:1/service1.asmx");
		click(w, R.id.SendWorkTracking);
		assertEquals("|Not Sent", text(w, R.id.textmessage) + "|" + appDb("SELECT Status FROM tblWorkTracking"));
		System.setProperty("soap.url", service.url());
		click(w, R.id.SendWorkTracking);
		// The 13-digit stamp must still parse as an old date, or the sent row would not be
		// cleared.
		assertEquals("a one-digit month's stamp is read as that month", "0", appDb("SELECT COUNT(*) FROM tblWorkTracking"));
	}

	@Test
	public void sendSendsTheTrackingRowsAndTrackingOpensRequests() throws Exception {
		// The ';' in the note is sent as ':'. This row was just made, so unlike the old stamps
		// above it stays, marked Sent.
		request("Broken window; glass out");
		String key = appDb("SELECT TypeKey FROM tblWorkTracking");
		WorkTracking w = tracking();
		click(w, R.id.SendWorkTracking);
		assertEquals("Data is Sent!", text(w, R.id.textmessage));
		assertEquals("Sent", appDb("SELECT Status FROM tblWorkTracking"));
		List<Map<String, Object>> sent = service.query("SELECT WorkType, TypeKey, Description, UserName FROM tblWorkTrackingAllData");
		assertEquals(List.of(Map.of("WorkType", "SR", "TypeKey", key, "Description", "Broken window: glass out", "UserName", "John Smith")), sent);
		click(w, R.id.Tracking);
		next(w, SRInitiator.class);
	}
}
