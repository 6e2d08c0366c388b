/*
 * Tests WorkGroupAll, reached from WorkGroupInitiator through DownloadBuilding and
 * DownloadBuildingData, on PM tickets that the service marks as due today. The tests cover
 * starting, ending and sending work, creating, working and cancelling tickets, a photo whose
 * upload fails, month filtering and the clearing of old sent rows. The static helpers here are
 * shared with WorkGroupInitiatorTest. Screens post spinner refreshes to the main looper, so tests
 * call idle before reading the spinners.
 */
package com.JaldeVex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Test;

import service1.Service1;

/** Job 14: WorkGroupAll, opened by DownloadBuildingData with the PM tickets of the active buildings. */
public class WorkGroupAllTest extends ScreenTestBase {
	/**
	 * Runs every task queued on Robolectric's main looper, so that posted list refreshes and
	 * selection callbacks have taken effect before the test reads the screen.
	 */
	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Logs in with Use Barcode, Use Multisite and Use Building on (the work group screens show their buttons). */
	static void loginWithOptions() {
		login(downloaded(), "jsmith", "pass123", R.id.checkboxUseBarcode, R.id.checkboxUseMultisite, R.id.checkboxUseBuilding);
	}

	/** PM tickets all due today; the launcher's Buildings -> Download -> Download Data opens WorkGroupAll. */
	static WorkGroupAll buildingsDownloaded(Service1 service) throws Exception {
		// Setting the dates through the service's own database puts every qryPM ticket on today
		// before the download asks for them.
		service.db().createStatement().execute("UPDATE qryPM SET ScheduledDate = CURRENT_DATE");
		// The Use Building option has to be on for the launcher to show its DownloadBuilding
		// button.
		loginWithOptions();
		WorkGroupInitiator launcher = open(WorkGroupInitiator.class);
		click(launcher, R.id.DownloadBuilding);
		DownloadBuilding buildings = next(launcher, DownloadBuilding.class);
		click(buildings, R.id.btnWebSite);
		DownloadBuildingData data = next(buildings, DownloadBuildingData.class);
		click(data, R.id.DownloadData);
		WorkGroupAll all = next(data, WorkGroupAll.class);
		// The list of buildings is filled in a posted task, so the looper is drained before the
		// screen is handed back.
		idle();
		return all;
	}

	/**
	 * Joins the spinner's items with "|", for example "Building A|Building B", and returns "" for
	 * an empty spinner.
	 */
	static String items(Activity a, int spinner) {
		Spinner s = a.findViewById(spinner);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.getCount(); i++)
			b.append(i > 0 ? "|" : "").append(s.getItemAtPosition(i));
		return b.toString();
	}

	/** Selects the first item of the spinner that starts with the prefix. */
	static void choose(Activity a, int spinner, String prefix) {
		Spinner s = a.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).toString().startsWith(prefix)) {
				// Draining the looper after the selection lets the spinner's listener run, for
				// example refilling the SpinnerType list for the chosen building.
				s.setSelection(i);
				idle();
				return;
			}
		// When nothing matches, the failure message lists what the spinner held.
		throw new AssertionError(prefix + " not in " + items(a, spinner));
	}

	static String opened(Activity a, int button) {
		click(a, button);
		// getShortClassName returns the name relative to the package, such as
		// ".ViewWorkTrackingData".
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	static int sent(Service1 service, String typeKey) throws Exception {
		// Each send adds a row to tblWorkTrackingAllData, so this count is the number of times the
		// ticket was sent.
		return service.query("SELECT * FROM tblWorkTrackingAllData WHERE TypeKey = ?", typeKey).size();
	}

	@Test
	public void startEndAndSendThePMTicketsOfTheDownloadedBuildings() throws Exception {
		WorkGroupAll all = buildingsDownloaded(service);
		assertEquals("Building A|Building B", items(all, R.id.SpinnerBuilding));
		choose(all, R.id.SpinnerBuilding, "Building B");
		choose(all, R.id.SpinnerType, "2 : ");
		click(all, R.id.SaveNote);
		// Saving a note or taking a picture before the start time is set is refused with the same
		// message.
		assertEquals("Please set the start time first.", text(all, R.id.textmessage));
		click(all, R.id.Picture);
		assertEquals("Please set the start time first.", text(all, R.id.textmessage));

		click(all, R.id.StartTime);
		String start = text(all, R.id.textStartTime);
		// Start writes the tracking row with the ticket's location, the shown start time, an empty
		// EndTime and the status "Not Sent".
		assertEquals("SR|Building B|1st Floor|Dock|B101|" + start + "||Not Sent",
				appDb("SELECT WorkType, Building, Floor, Zone, Room, StartTime, EndTime, Status FROM tblWorkTracking WHERE TypeKey = '2'"));
		click(all, R.id.SendTimestamps);
		assertEquals("Data is Sent!", text(all, R.id.textmessage2));
		assertEquals(1, sent(service, "2"));
		assertEquals("Sent", appDb("SELECT Status FROM tblWorkTracking WHERE TypeKey = '2'"));

		type(all, R.id.EditNote, "Seals replaced");
		// End marks the ticket Completed in tblPW before any send.
		click(all, R.id.EndTime);
		String end = text(all, R.id.textEndTime);
		assertEquals("Completed", appDb("SELECT Status FROM tblPW WHERE PWScheduleKey = '2'"));
		click(all, R.id.SendTimestamps);
		assertEquals("this screen sends its started rows again, so the end reaches the service", 2, sent(service, "2"));
		assertEquals("Seals replaced", service.query("SELECT Description FROM tblWorkTrackingAllData WHERE EndTime = ?", end)
				.get(0).get("Description"));
		assertEquals("finished work is removed once sent", "0|0",
				appDb("SELECT (SELECT COUNT(*) FROM tblPW WHERE PWScheduleKey = '2'), (SELECT COUNT(*) FROM tblWorkTracking)"));
		assertEquals(".ViewWorkTrackingData", opened(all, R.id.ViewWorkTracking));
	}

	@Test
	public void createWorkCancelAndScanOnTheTicketsMadeHere() throws Exception {
		WorkGroupAll all = buildingsDownloaded(service);
		type(all, R.id.EditNote, "Door sticks");
		// A note typed before CreateTicket becomes the new ticket's description; idle lets the
		// ticket list refresh.
		click(all, R.id.CreateTicket);
		idle();
		String key = appDb("SELECT PWScheduleKey FROM tblPW WHERE Description = 'Door sticks'");
		// A ticket created on this screen gets the placeholder location "Building", "Floor",
		// "Zone", "Room" and the barcode "Barcode".
		assertEquals("New|Building|Floor|Zone|Room|SR|Barcode", appDb("SELECT Status, Building, Floor, Zone, Room, WorkType, Barcode"
				+ " FROM tblPW WHERE PWScheduleKey = ?", key));
		// Scanning "Barcode" narrows both lists to the ticket created here.
		scan(all, "Barcode");
		assertEquals("Building", items(all, R.id.SpinnerBuilding));
		assertEquals(key + " : \n" + today() + " New\n\nDoor sticks", items(all, R.id.SpinnerType));

		type(all, R.id.EditNote, "Planed the edge");
		click(all, R.id.Work);
		// Work appends the note to the description after "\nAction: " and sets the status to
		// Worked, without writing a tracking row.
		assertEquals("Door sticks\nAction: Planed the edge|Worked", appDb("SELECT Description, Status FROM tblPW WHERE PWScheduleKey = ?", key));
		assertEquals("0", appDb("SELECT COUNT(*) FROM tblWorkTracking"));
		idle();
		click(all, R.id.CancelWork);
		// Cancelling removes a ticket that was created on this screen.
		assertEquals("0", appDb("SELECT COUNT(*) FROM tblPW WHERE PWScheduleKey = ?", key));
	}

	@Test
	public void aPhotoWhoseUploadFailsStaysAndANoteMayHoldASemicolon() throws Exception {
		WorkGroupAll all = buildingsDownloaded(service);
		choose(all, R.id.SpinnerBuilding, "Building B");
		choose(all, R.id.SpinnerType, "2 : ");
		click(all, R.id.StartTime);
		click(all, R.id.Picture);
		TakeButtonImage pictures = next(all, TakeButtonImage.class);
		ServiceRequestTest.mediaStore();
		click(pictures, R.id.TakePic1);
		java.io.File photo = new java.io.File(ServiceRequestTest.camera(pictures, 40, 30));
		type(all, R.id.EditNote, "Seals replaced; pump runs");
		click(all, R.id.EndTime);
		// Dropping the service's image table makes the photo upload fail while the work row is
		// still accepted.
		service.db().createStatement().execute("DROP TABLE tblImages");
		click(all, R.id.SendTimestamps);
		assertEquals("Data is Sent!", text(all, R.id.textmessage2));
		// The semicolon typed in the note reaches the service as a colon.
		assertEquals("Seals replaced: pump runs", service.query("SELECT Description FROM tblWorkTrackingAllData WHERE TypeKey = '2'")
				.get(0).get("Description"));
		assertTrue("the service stored no image, so the photo stays", photo.exists());
	}

	@Test
	public void theMonthsTicketsLeaveOutTheSameMonthOfOtherYears() throws Exception {
		// On the service, WO1002's request date moves back one year and forward 14 days.
		service.db().createStatement().execute("UPDATE tblWO SET RequestDate = DATEADD(DAY, 14, DATEADD(YEAR, -1, RequestDate)) WHERE ID = 'WO1002'");
		loginWithOptions();
		WorkTracking tracking = open(WorkTracking.class);
		// Twelve PrevDay clicks step WorkTracking back to the same month a year earlier, and the
		// download then fetches that month's tickets.
		for (int i = 0; i < 12; i++)
			click(tracking, R.id.PrevDay);
		click(tracking, R.id.btnDownload);
		// A fresh WorkTracking and Today bring the selected month back to the current one.
		click(open(WorkTracking.class), R.id.Today);
		// The expected date is today's month one year back on day 15; for example, a run on 03/10
		// expects 03/15 of the year before.
		java.util.Calendar lastYear = java.util.Calendar.getInstance();
		lastYear.add(java.util.Calendar.YEAR, -1);
		lastYear.set(java.util.Calendar.DAY_OF_MONTH, 15);
		assertEquals("WO1002|" + new java.text.SimpleDateFormat("MM/dd/yyyy").format(lastYear.getTime()),
				appDb("SELECT PWScheduleKey, ScheduledDate FROM tblPW"));
		WorkGroupAll all = open(WorkGroupAll.class);
		idle();
		// Neither WorkGroupAll nor WorkGroupWorker lists the ticket, because only the current
		// month of the current year counts.
		assertEquals("", items(all, R.id.SpinnerBuilding));
		WorkGroupWorker worker = open(WorkGroupWorker.class);
		idle();
		assertEquals("", items(worker, R.id.SpinnerBuilding));
	}

	@Test
	public void sendClearsSentRowsStartedOverFiveDaysAgoInAOneDigitMonth() throws Exception {
		WorkGroupAll all = buildingsDownloaded(service);
		choose(all, R.id.SpinnerBuilding, "Building B");
		choose(all, R.id.SpinnerType, "2 : ");
		click(all, R.id.StartTime);
		// The start time is overwritten with a fixed value so that the row counts as started over
		// five days ago in a one-digit month; appDb runs the UPDATE through its cursor and the
		// empty result is ignored.
		appDb("UPDATE tblWorkTracking SET StartTime = '2024305093000'");
		// With the service stopped, the send fails, so the unsent row and its ticket must stay.
		service.stop();
		click(all, R.id.SendTimestamps);
		assertEquals("offline, the unsent row stays", "1|1",
				appDb("SELECT (SELECT COUNT(*) FROM tblPW WHERE PWScheduleKey = '2'), (SELECT COUNT(*) FROM tblWorkTracking)"));
		// The new service replaces the field, so hostTearDown stops this instance, and soap.url is
		// pointed at its new address.
		service = Service1.start(0);
		System.setProperty("soap.url", service.url());
		click(all, R.id.SendTimestamps);
		assertEquals(1, sent(service, "2"));
		// Once sent, the old row and its ticket are both cleared.
		assertEquals("0|0", appDb("SELECT (SELECT COUNT(*) FROM tblPW WHERE PWScheduleKey = '2'), (SELECT COUNT(*) FROM tblWorkTracking)"));
	}

	/** The scanner (the host's part) answers with the barcode. */
	static void scan(Activity a, String barcode) {
		// ScanBarcode must start the ZXing SCAN intent; receiveResult then hands the barcode back
		// as SCAN_RESULT with RESULT_OK, as the scanner app would.
		click(a, R.id.ScanBarcode);
		android.content.Intent scanner = shadowOf(a).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new android.content.Intent().putExtra("SCAN_RESULT", barcode));
		idle();
	}

	static String today() {
		// Today's date in the MM/dd/yyyy form that the ticket lists show.
		return new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date());
	}
}
