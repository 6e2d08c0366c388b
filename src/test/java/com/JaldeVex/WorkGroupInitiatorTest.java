/*
 * Tests WorkGroupInitiator, the work group launcher whose tickets carry WorkType SI. It covers
 * listing tickets by building, creating a ticket from a note, start, save note, end, work and
 * cancel, sending rows with their photos, month filtering, the Show options, barcode filtering,
 * and the buttons that open other screens. It reuses WorkGroupAllTest's helpers and checks the app
 * database, the service's tables and the spinner texts.
 */
package com.JaldeVex;

import static com.JaldeVex.WorkGroupAllTest.buildingsDownloaded;
import static com.JaldeVex.WorkGroupAllTest.choose;
import static com.JaldeVex.WorkGroupAllTest.idle;
import static com.JaldeVex.WorkGroupAllTest.items;
import static com.JaldeVex.WorkGroupAllTest.loginWithOptions;
import static com.JaldeVex.WorkGroupAllTest.opened;
import static com.JaldeVex.WorkGroupAllTest.scan;
import static com.JaldeVex.WorkGroupAllTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.Map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import org.junit.Test;

/** Job 12: WorkGroupInitiator, the launcher for work group tickets (WorkType SI). */
public class WorkGroupInitiatorTest extends ScreenTestBase {
	/**
	 * Finds the key the app gave to a ticket created from a note, by matching the note as its
	 * description.
	 */
	private static final String TICKET = "SELECT PWScheduleKey FROM tblPW WHERE Description = ?";

	@Test
	public void listsTicketsByBuildingAndCreatesOneFromANote() throws Exception {
		// Only the downloaded tickets are needed here; the WorkGroupAll screen that this helper
		// opens is left unused, and the launcher is opened afresh below.
		buildingsDownloaded(service);
		WorkGroupInitiator w = open(WorkGroupInitiator.class);
		idle();
		assertEquals("Building A|Building B", items(w, R.id.SpinnerBuilding));
		choose(w, R.id.SpinnerBuilding, "Building B");
		choose(w, R.id.SpinnerType, "2 : ");
		// The description shows the key, the date and status, the task, the location path and the
		// date again.
		assertEquals("2 : \n" + today() + " Open\n\nCheck pump seals\nBuilding B / 1st Floor / Dock / B101\n" + today(),
				text(w, R.id.textdescription));
		click(w, R.id.CreateTicket);
		// CreateTicket with an empty note is refused with "There is no data.".
		assertEquals("There is no data.", text(w, R.id.textmessage));

		type(w, R.id.EditNote, "Leak in lobby");
		click(w, R.id.CreateTicket);
		String key = appDb(TICKET, "Leak in lobby");
		// A ticket created here gets the facility, today's date, status New, the default location
		// Building A / 1st Floor / Lobby / 101, WorkType SI and the user's prefixed ID as its
		// barcode.
		assertEquals("TOWER|" + today() + "|New|Building A|1st Floor|Lobby|101|SI|demo.jsmith", appDb("SELECT FacilityID, ScheduledDate,"
				+ " Status, Building, Floor, Zone, Room, WorkType, Barcode FROM tblPW WHERE PWScheduleKey = ?", key));
		assertEquals("the tracking row has the new ticket's location",
				"SI|Building A|1st Floor|Lobby|101|" + text(w, R.id.textStartTime) + "||Leak in lobby|Not Sent|John Smith",
				appDb("SELECT WorkType, Building, Floor, Zone, Room, StartTime, EndTime, Description, Status, UserName"
						+ " FROM tblWorkTracking WHERE TypeKey = ?", key));
		idle();
		// The check uses contains because the list also holds the downloaded tickets.
		assertTrue(items(w, R.id.SpinnerType).contains(key + " : \n" + today() + " New\n\nLeak in lobby"));
	}

	@Test
	public void startSaveNoteEndWorkAndCancel() throws Exception {
		buildingsDownloaded(service);
		WorkGroupInitiator w = open(WorkGroupInitiator.class);
		idle();
		choose(w, R.id.SpinnerType, "1 : ");
		type(w, R.id.EditNote, "Filters swapped");
		click(w, R.id.SaveNote);
		assertEquals("Please set the start time first.", text(w, R.id.textmessage));

		click(w, R.id.StartTime);
		String start = text(w, R.id.textStartTime);
		// StartTime is disabled once it is used, so the start cannot be set twice.
		assertFalse(w.findViewById(R.id.StartTime).isEnabled());
		click(w, R.id.SaveNote);
		click(w, R.id.EndTime);
		String end = text(w, R.id.textEndTime);
		// The row keeps the note stored by SaveNote together with the start and end, and
		// EndDateTime matches the third end label.
		assertEquals("SI|Building A|" + start + "|" + end + "|Filters swapped|" + text(w, R.id.textEndTime3),
				appDb("SELECT WorkType, Building, StartTime, EndTime, Description, EndDateTime FROM tblWorkTracking WHERE TypeKey = '1'"));
		assertEquals("Completed", appDb("SELECT Status FROM tblPW WHERE PWScheduleKey = '1'"));
		click(w, R.id.CancelWork);
		assertEquals("a downloaded ticket stays", "1", appDb("SELECT COUNT(*) FROM tblPW WHERE PWScheduleKey = '1'"));

		type(w, R.id.EditNote, "Leak");
		click(w, R.id.CreateTicket);
		idle();
		String key = appDb(TICKET, "Leak");
		choose(w, R.id.SpinnerType, key + " : ");
		type(w, R.id.EditNote, "Fixed the pipe");
		click(w, R.id.Work);
		assertEquals("Leak\nAction: Fixed the pipe|Worked", appDb("SELECT Description, Status FROM tblPW WHERE PWScheduleKey = ?", key));
		idle();
		// The refreshed list entry shows the Worked status and the appended action.
		assertTrue(items(w, R.id.SpinnerType).contains(key + " : \n" + today() + " Worked\n\nLeak\n\nAction: Fixed the pipe"));
		choose(w, R.id.SpinnerType, key + " : ");
		click(w, R.id.CancelWork);
		// The numbered parameter ?1 is bound twice from the single argument.
		assertEquals("0|0", appDb("SELECT (SELECT COUNT(*) FROM tblPW WHERE PWScheduleKey = ?1),"
				+ " (SELECT COUNT(*) FROM tblWorkTracking WHERE TypeKey = ?1)", key));
	}

	@Test
	public void sendSendsTheUnsentRowsAndTheirPhotos() throws Exception {
		loginWithOptions();
		WorkGroupInitiator w = open(WorkGroupInitiator.class);
		idle();
		// The first Picture click only asks for storage permission; the result is fed in by hand,
		// with request code 1, and the camera intent starts without a ticket.
		click(w, R.id.Picture);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(w).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(w).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		w.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(w).getNextStartedActivity().getAction());
		// Once a start exists, the second click is refused until a start time is set.
		click(w, R.id.Picture);
		assertEquals("Please set the start time first.", text(w, R.id.textmessage));

		type(w, R.id.EditNote, "Broken window; glass out");
		click(w, R.id.CreateTicket);
		idle();
		String key = appDb(TICKET, "Broken window; glass out");
		click(w, R.id.Picture);
		// Picture records the ticket key in tblUserInfo before it opens TakeButtonImage, so the
		// photo below lands in that ticket's tracking row.
		assertEquals(key, appDb("SELECT PWScheduleKey FROM tblUserInfo"));
		TakeButtonImage pictures = next(w, TakeButtonImage.class);
		ServiceRequestTest.mediaStore();
		click(pictures, R.id.TakePic1);
		File photo = new File(ServiceRequestTest.camera(pictures, 40, 30));
		assertEquals(photo.getPath(), appDb("SELECT ImagePictureA FROM tblWorkTracking WHERE TypeKey = ?", key));

		click(w, R.id.EndTime);
		click(w, R.id.SendTimestamps);
		assertEquals("Data is Sent!", text(w, R.id.textmessage2));
		List<Map<String, Object>> sent = service.query("SELECT WorkType, Building, EndTime, Description, ImagePictureA, UserName"
				+ " FROM tblWorkTrackingAllData WHERE TypeKey = ?", key);
		// The sent row carries the ticket's WorkType and location, the note with its semicolon
		// turned into a colon, the photo path and the user's name.
		assertEquals("[{WorkType=SI, Building=Building A, EndTime=" + text(w, R.id.textEndTime) + ", Description=Broken window: glass out, ImagePictureA="
				+ photo.getPath() + ", UserName=John Smith}]", sent.toString());
		// The service stores the image under "_" + key + "_" + the photo path.
		assertEquals(1, service.query("SELECT * FROM tblImages WHERE FileName = ?", "_" + key + "_" + photo.getPath()).size());
		assertFalse("the photo of finished work is deleted", photo.exists());
		assertEquals("finished work is removed once sent", "0|0", appDb("SELECT (SELECT COUNT(*) FROM tblPW),"
				+ " (SELECT COUNT(*) FROM tblWorkTracking)"));
	}

	@Test
	public void anEndAfterASendIsSentAndAPhotoTheServiceRefusedStays() throws Exception {
		loginWithOptions();
		WorkGroupInitiator w = open(WorkGroupInitiator.class);
		// Granting the permission up front lets Picture open TakeButtonImage directly.
		shadowOf(w).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		type(w, R.id.EditNote, "Broken window");
		click(w, R.id.CreateTicket);
		idle();
		String key = appDb(TICKET, "Broken window");
		click(w, R.id.Picture);
		TakeButtonImage pictures = next(w, TakeButtonImage.class);
		ServiceRequestTest.mediaStore();
		click(pictures, R.id.TakePic1);
		File photo = new File(ServiceRequestTest.camera(pictures, 40, 30));
		// A send before End marks the row Sent but keeps it.
		click(w, R.id.SendTimestamps);
		assertEquals("Sent", appDb("SELECT Status FROM tblWorkTracking WHERE TypeKey = ?", key));

		click(w, R.id.EndTime);
		service.db().createStatement().execute("DROP TABLE tblImages");
		// The End set after the first send still goes out on this second send, even though the
		// image upload fails with tblImages dropped.
		click(w, R.id.SendTimestamps);
		assertEquals("the end reaches the service", 1, service.query("SELECT * FROM tblWorkTrackingAllData WHERE TypeKey = ?"
				+ " AND EndTime = ?", key, text(w, R.id.textEndTime)).size());
		assertTrue("a photo the service refused stays", photo.exists());
	}

	@Test
	public void aMonthAYearAheadListsNoTicketOfThisMonth() {
		loginWithOptions();
		WorkGroupInitiator w = open(WorkGroupInitiator.class);
		type(w, R.id.EditNote, "Leak");
		click(w, R.id.CreateTicket);
		// SendReceive opens WorkTracking, and twelve NextDay clicks select the same month a year
		// ahead.
		click(w, R.id.SendReceive);
		WorkTracking months = next(w, WorkTracking.class);
		for (int i = 0; i < 12; i++)
			click(months, R.id.NextDay);
		w = open(WorkGroupInitiator.class);
		idle();
		// A fresh launcher then lists neither buildings nor tickets.
		assertEquals("", items(w, R.id.SpinnerBuilding) + items(w, R.id.SpinnerType));
	}

	@Test
	public void showOptionsAndABarcodeChangeTheList() throws Exception {
		loginWithOptions();
		WorkGroupInitiator w = open(WorkGroupInitiator.class);
		type(w, R.id.EditNote, "Leak");
		click(w, R.id.CreateTicket);
		idle();
		String key = appDb(TICKET, "Leak");
		click(w, R.id.ShowTwo);
		idle();
		// ShowTwo puts the date on the key's line and adds the location and status lines; ShowOne
		// returns to the default layout.
		assertEquals(key + " : " + today() + "\nLeak\n(Building A : 1st Floor : Lobby : 101)\nStatus: New", items(w, R.id.SpinnerType));
		click(w, R.id.ShowOne);
		idle();
		assertEquals(key + " : \n" + today() + " New\n\nLeak", items(w, R.id.SpinnerType));
		click(w, R.id.EndTime);
		// ShowThree toggles whether completed tickets are hidden; the ticket ended above
		// disappears and then returns.
		click(w, R.id.ShowThree);
		idle();
		assertEquals("completed tickets are hidden", "", items(w, R.id.SpinnerBuilding));
		click(w, R.id.ShowThree);
		idle();
		assertEquals("Building A", items(w, R.id.SpinnerBuilding));

		// A barcode that matches no ticket empties the list, while the ticket's own barcode brings
		// it back with status Completed.
		scan(w, "ANOTHER");
		assertEquals("", items(w, R.id.SpinnerBuilding));
		scan(w, "demo.jsmith");
		assertEquals(key + " : \n" + today() + " Completed\n\nLeak", items(w, R.id.SpinnerType));
	}

	@Test
	public void theOtherButtonsOpenTheirScreens() {
		loginWithOptions();
		WorkGroupInitiator w = open(WorkGroupInitiator.class);
		// These buttons are shown because loginWithOptions ticked the options.
		for (int id : new int[] { R.id.ChangeSite, R.id.DownloadBuilding, R.id.ScanBarcode, R.id.Switch })
			assertTrue(w.findViewById(id).isShown());
		assertEquals(".ViewWorkTrackingData", opened(w, R.id.ViewWorkTracking));
		assertEquals(".DownloadBuilding", opened(w, R.id.DownloadBuilding));
		assertEquals(".WorkTracking", opened(w, R.id.SendReceive));
		assertEquals(".ChangeSite", opened(w, R.id.ChangeSite));
		assertEquals(".WorkGroupWorker", opened(w, R.id.Switch));
	}
}
