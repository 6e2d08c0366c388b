/*
 * Drives the building screens as a user would, starting from loggedIn, and checks both the views
 * and the app's SQLite rows through appDb. The helpers chain in a fixed order: buildings opens the
 * list from the work groups screen, and download must get that list screen because it follows its
 * chain of started screens to the ticket screen. The buildings marked active decide which
 * locations and PM tickets are stored. A started ticket is then edited, ended and sent through the
 * worker screen, and the service's rows are read back through service.query.
 */
package com.JaldeVex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-18: the site's buildings, their locations and PM tickets, and a ticket's end and note. */
public class BuildingTest extends ScreenTestBase {
	/**
	 * Copies the adapter's items in position order, so a whole list or spinner can be compared
	 * with one equals; an empty adapter gives an empty list.
	 */
	private static List<Object> items(AdapterView<?> v) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < v.getCount(); i++)
			items.add(v.getItemAtPosition(i));
		return items;
	}

	private static ListView list(DownloadBuilding b) {
		return b.findViewById(R.id.ListViewItem);
	}

	/** Logs in, then the work groups screen's Buildings button. */
	private static DownloadBuilding buildings() {
		// loggedIn activates, downloads and logs in jsmith of site TOWER, so the work groups
		// screen opened next works on that user's data.
		loggedIn();
		WorkGroupInitiator start = open(WorkGroupInitiator.class);
		click(start, R.id.DownloadBuilding);
		return next(start, DownloadBuilding.class);
	}

	/** Download on the buildings screen, then on the data screen; returns the ticket screen it opens. */
	private static WorkGroupAll download(DownloadBuilding b) {
		click(b, R.id.btnWebSite);
		DownloadBuildingData data = next(b, DownloadBuildingData.class);
		// The buildings screen finishes itself once it has started the data screen.
		assertTrue(b.isFinishing());
		click(data, R.id.DownloadData);
		WorkGroupAll all = next(data, WorkGroupAll.class);
		// Idling the main looper lets work the ticket screen posted while starting run before a
		// test reads its spinners.
		shadowOf(getMainLooper()).idle();
		return all;
	}

	@Test
	public void buildingsToggleOneOrAll() {
		DownloadBuilding b = buildings();
		assertEquals("TOWER", text(b, R.id.btnSite));
		assertEquals(List.of("Building A:Active", "Building B:Active"), items(list(b)));
		// Clicking row 1 (Building B) marks it inactive; the list then shows Building B first, and
		// the flag is kept in tblFirstLocation.IsDownload.
		shadowOf(list(b)).performItemClick(1);
		assertEquals(List.of("Building B:Inactive", "Building A:Active"), items(list(b)));
		assertEquals("Building A|Active\nBuilding B|Inactive",
				appDb("SELECT Building, IsDownload FROM tblFirstLocation ORDER BY Building"));
		// The site button alternates: the first click here marks every building active, the second
		// marks every one inactive.
		click(b, R.id.btnSite);
		assertEquals(List.of("Building A:Active", "Building B:Active"), items(list(b)));
		click(b, R.id.btnSite);
		assertEquals(List.of("Building A:Inactive", "Building B:Inactive"), items(list(b)));
	}

	@Test
	public void downloadFillsLocationsAndTicketsOfActiveBuildings() {
		DownloadBuilding b = buildings();
		// With Building B made inactive, only Building A's locations and tickets are expected in
		// tblLocation and tblPW.
		shadowOf(list(b)).performItemClick(1);
		WorkGroupAll all = download(b);
		assertEquals("TOWER|Building A|1st Floor|Lobby|101|10A1L101\nTOWER|Building A|2nd Floor|East|201|10A2E201",
				appDb("SELECT FacilityID, Building, Floor, Zone, Room, Barcode FROM tblLocation ORDER BY Barcode"));
		assertEquals("1\n3", appDb("SELECT PWScheduleKey FROM tblPW ORDER BY PWScheduleKey"));
		// ScheduledDate is checked as the device's current date in MM/dd/yyyy form.
		assertEquals("TOWER|" + new SimpleDateFormat("MM/dd/yyyy").format(new Date())
				+ "|AHU-1|Replace AHU filters|Open|Building A|1st Floor|Lobby|101|SR",
				appDb("SELECT FacilityID, ScheduledDate, WorkGroup, Description, Status, Building, Floor, Zone, Room, WorkType"
						+ " FROM tblPW WHERE PWScheduleKey = '1'"));
		// The building spinner holds only the one active building.
		assertEquals(List.of("Building A"), items(all.findViewById(R.id.SpinnerBuilding)));
		assertTrue(items(all.findViewById(R.id.SpinnerType)).toString().contains("Replace AHU filters"));
		type(all, R.id.EditNote, "Door sticks");
		click(all, R.id.CreateTicket);
		// A ticket created with a note is stored in tblPW, and its Barcode column holds the text
		// "Barcode".
		assertEquals("Barcode", appDb("SELECT Barcode FROM tblPW WHERE Description = 'Door sticks'"));
	}

	/** The service fails the location queries (a table of theirs is gone); its PM replies come through. */
	@Test
	public void aFailedLocationDownloadStoresNoOtherReplyAndStaysOnTheScreen() throws Exception {
		DownloadBuilding b = buildings();
		click(b, R.id.btnWebSite);
		DownloadBuildingData data = next(b, DownloadBuildingData.class);
		// Dropping tblFloor in the service's own database makes its location queries fail while
		// its other tables still answer.
		service.db().createStatement().execute("DROP TABLE tblFloor");
		click(data, R.id.DownloadData);
		assertEquals("0", appDb("SELECT COUNT(*) FROM tblLocation"));
		assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
		// No next screen is started, so the user stays on the data screen.
		assertNull(shadowOf(data).getNextStartedActivity());
	}

	@Test
	public void editRecordsTheNoteAndEndOfAStartedTicket() {
		WorkGroupAll all = download(buildings());
		click(all, R.id.StartTime);
		// Pressing Start on the ticket screen writes an SR row; started holds its TypeKey and
		// StartTime, split at "|".
		String[] started = appDb("SELECT TypeKey, StartTime FROM tblWorkTracking WHERE WorkType = 'SR'").split("\\|");
		WorkGroupWorker worker = open(WorkGroupWorker.class);
		click(worker, R.id.ViewWorkTracking);
		ViewWorkTrackingSR rows = next(worker, ViewWorkTrackingSR.class);
		// Rows of the tracking list use view ids of 120000 plus the row number counted from 1, so
		// this is the first row.
		click(rows, 120001);
		WorkGroupEdit edit = next(rows, WorkGroupEdit.class);
		shadowOf(getMainLooper()).idle();
		Spinner tickets = edit.findViewById(R.id.SpinnerType);
		assertEquals(1, tickets.getCount());
		// The edit screen offers only the started ticket, labelled with its key followed by " : ".
		assertTrue(tickets.getSelectedItem().toString().startsWith(started[0] + " : "));
		assertEquals(started[1], text(edit, R.id.textStartTime));
		assertFalse(edit.findViewById(R.id.StartTime).isEnabled());
		// Saving with an empty note is refused with a message rather than stored.
		click(edit, R.id.SaveNote);
		assertEquals("There is no data.", text(edit, R.id.textmessage));
		type(edit, R.id.EditNote, "Filters replaced");
		click(edit, R.id.SaveNote);
		assertEquals("Filters replaced", appDb("SELECT Description FROM tblWorkTracking WHERE TypeKey = ?", started[0]));
		click(edit, R.id.EndTime);
		assertFalse(edit.findViewById(R.id.EndTime).isEnabled());
		// Ending the ticket stores EndTime and EndDateTime as the two end labels show them, and
		// sets the joined tblPW ticket to Completed.
		assertEquals(text(edit, R.id.textEndTime) + "|" + text(edit, R.id.textEndTime3) + "|Completed",
				appDb("SELECT EndTime, EndDateTime, P.Status FROM tblWorkTracking JOIN tblPW P ON PWScheduleKey = TypeKey"));
		// A newly opened list shows the end date-time on an "Out:" line of the ticket's row.
		assertTrue(text(open(ViewWorkTrackingSR.class), 120001).contains("\nOut: " + text(edit, R.id.textEndTime3) + "\n"));
	}

	@Test
	public void anEndRecordedAfterASendIsSentAgain() throws Exception {
		WorkGroupAll all = download(buildings());
		click(all, R.id.StartTime);
		WorkGroupWorker worker = open(WorkGroupWorker.class);
		click(worker, R.id.SendTimestamps);
		// Sending marks the tracking row Sent before the end is recorded.
		assertEquals("Sent", appDb("SELECT Status FROM tblWorkTracking"));
		click(worker, R.id.ViewWorkTracking);
		ViewWorkTrackingSR rows = next(worker, ViewWorkTrackingSR.class);
		click(rows, 120001);
		WorkGroupEdit edit = next(rows, WorkGroupEdit.class);
		shadowOf(getMainLooper()).idle();
		click(edit, R.id.EndTime);
		click(open(WorkGroupWorker.class), R.id.SendTimestamps);
		// After the end is recorded and the timestamps are sent a second time, the service holds
		// exactly one row with that end time.
		assertEquals(1, service.query("SELECT * FROM tblWorkTrackingAllData WHERE EndTime = ?", text(edit, R.id.textEndTime)).size());
	}
}
