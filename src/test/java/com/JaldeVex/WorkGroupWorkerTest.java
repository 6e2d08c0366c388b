/*
 * These tests drive the WorkGroupWorker screen, where SR tickets are created, started, ended,
 * cancelled and sent. Each test reaches the screen through worker(), makes a ticket by typing a
 * note and pressing CreateTicket, then picks that ticket from the spinner by its key. The checks
 * read two stores: the app's own tables through appDb, which joins a row's columns with '|', and
 * the fake service's database through service.query. Sending moves tracking rows from the app's
 * tblWorkTracking into the service's tblWorkTrackingAllData.
 */
package com.JaldeVex;

import static com.JaldeVex.WorkGroupAllTest.choose;
import static com.JaldeVex.WorkGroupAllTest.idle;
import static com.JaldeVex.WorkGroupAllTest.loginWithOptions;
import static com.JaldeVex.WorkGroupAllTest.opened;
import static com.JaldeVex.WorkGroupAllTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import service1.Service1;

/** Job 13: WorkGroupWorker, the SR tickets screen that WorkGroupInitiator's Switch opens. */
public class WorkGroupWorkerTest extends ScreenTestBase {
	/**
	 * Logs in, opens WorkGroupInitiator, presses Switch and takes the WorkGroupWorker it started.
	 * All five tests start here, so a change to the route into the screen belongs only here.
	 */
	private static WorkGroupWorker worker() {
		loginWithOptions();
		WorkGroupInitiator launcher = open(WorkGroupInitiator.class);
		click(launcher, R.id.Switch);
		WorkGroupWorker w = next(launcher, WorkGroupWorker.class);
		idle();
		return w;
	}

	@Test
	public void createWorkEndAndSendAnSRTicket() throws Exception {
		WorkGroupWorker w = worker();
		// No ticket has been started yet, so SaveNote refuses with the start-time message.
		click(w, R.id.SaveNote);
		assertEquals("Please set the start time first.", text(w, R.id.textmessage));
		type(w, R.id.EditNote, "Broken door");
		click(w, R.id.CreateTicket);
		// A new ticket's key is not known in advance, so it is read back by the description just
		// typed.
		String key = appDb("SELECT PWScheduleKey FROM tblPW WHERE Description = 'Broken door'");
		// A fresh ticket is New, has work type SR and its own key as PMGuideKey, and has no
		// tracking row yet (the trailing 0).
		assertEquals("New|Building|SR|Barcode|" + key + "|0", appDb("SELECT Status, Building, WorkType, Barcode, PMGuideKey,"
				+ " (SELECT COUNT(*) FROM tblWorkTracking) FROM tblPW WHERE PWScheduleKey = ?", key));
		idle();
		choose(w, R.id.SpinnerType, key + " : ");
		click(w, R.id.Picture);
		// Picture asks for a start time just as SaveNote does.
		assertEquals("Please set the start time first.", text(w, R.id.textmessage));

		type(w, R.id.EditNote, "Fixed the hinge");
		// Work appends "Action: " and the note to the description on a new line, sets the ticket
		// to Worked and writes a Not Sent tracking row. That row's start time is the one the
		// screen shows.
		click(w, R.id.Work);
		String start = text(w, R.id.textStartTime);
		assertEquals("Broken door\nAction: Fixed the hinge|Worked", appDb("SELECT Description, Status FROM tblPW WHERE PWScheduleKey = ?", key));
		assertEquals("Work starts the tracking row", "SR|Building|" + start + "|Fixed the hinge|Not Sent",
				appDb("SELECT WorkType, Building, StartTime, Description, Status FROM tblWorkTracking WHERE TypeKey = ?", key));
		idle();
		choose(w, R.id.SpinnerType, key + " : ");
		// Choosing the ticket again shows the same start time, so the stored start is read back
		// and not reset.
		assertEquals(start, text(w, R.id.textStartTime));
		click(w, R.id.EndTime);
		assertEquals("Completed", appDb("SELECT Status FROM tblPW WHERE PWScheduleKey = ?", key));

		// Sending puts the record on the service with today's date and the user's name. The
		// service then opens a work order with UDF1 equal to the ticket key, and both local tables
		// end up empty.
		click(w, R.id.SendTimestamps);
		assertEquals("Data is Sent!", text(w, R.id.textmessage2));
		assertEquals("[{WorkType=SR, ScheduledDate=" + today() + ", StartTime=" + start + ", EndTime=" + text(w, R.id.textEndTime)
				+ ", Description=Fixed the hinge, UserName=John Smith}]", service.query("SELECT WorkType, ScheduledDate, StartTime,"
						+ " EndTime, Description, UserName FROM tblWorkTrackingAllData WHERE TypeKey = ?", key).toString());
		assertEquals("Open", service.query("SELECT Status FROM tblWO WHERE UDF1 = ?", key).get(0).get("Status"));
		assertEquals("0|0", appDb("SELECT (SELECT COUNT(*) FROM tblPW), (SELECT COUNT(*) FROM tblWorkTracking)"));
	}

	@Test
	public void anEndRecordedAfterASendIsSentToo() throws Exception {
		WorkGroupWorker w = worker();
		type(w, R.id.EditNote, "Broken door");
		click(w, R.id.CreateTicket);
		idle();
		String key = appDb("SELECT PWScheduleKey FROM tblPW WHERE Description = 'Broken door'");
		choose(w, R.id.SpinnerType, key + " : ");
		click(w, R.id.StartTime);
		click(w, R.id.SendTimestamps);
		assertEquals("Sent", appDb("SELECT Status FROM tblWorkTracking WHERE TypeKey = ?", key));
		type(w, R.id.EditNote, "Fixed the hinge; oiled it");
		click(w, R.id.EndTime);
		click(w, R.id.SendTimestamps);
		// Ordered by EndTime, the start-only record comes first with an empty end and description.
		// The note's ';' arrives as ':', which keeps it from adding a field to the service's
		// ';'-split record, which must have 15 or 20 fields.
		assertEquals("[{EndTime=, Description=}, {EndTime=" + text(w, R.id.textEndTime) + ", Description=Fixed the hinge: oiled it}]",
				service.query("SELECT EndTime, Description FROM tblWorkTrackingAllData WHERE TypeKey = ? ORDER BY EndTime", key).toString());
		assertEquals("0|0", appDb("SELECT (SELECT COUNT(*) FROM tblPW), (SELECT COUNT(*) FROM tblWorkTracking)"));
	}

	@Test
	public void sendClearsSentRowsStartedOverFiveDaysAgoInAOneDigitMonth() throws Exception {
		WorkGroupWorker w = worker();
		// This key has 13 digits, one fewer than the 14-digit keys elsewhere in these tests; that
		// is the one-digit month the test name refers to.
		ServiceRequestTest.saveRequest(open(SRInitiator.class), "Door sticks", "2024305093000");
		// With the service stopped the send fails and the unsent row stays behind.
		service.stop();
		click(w, R.id.SendTimestamps);
		assertEquals("offline, the unsent row stays", "1", appDb("SELECT COUNT(*) FROM tblWorkTracking"));
		// The restart uses a free port, so soap.url has to be pointed at the new URL.
		// HttpTransportSE reads that property on every call.
		service = Service1.start(0);
		System.setProperty("soap.url", service.url());
		click(w, R.id.SendTimestamps);
		assertEquals(1, service.query("SELECT * FROM tblWorkTrackingAllData WHERE TypeKey = '2024305093000'").size());
		assertEquals("0", appDb("SELECT COUNT(*) FROM tblWorkTracking"));
	}

	@Test
	public void cancelWorkAndTheOtherButtons() {
		WorkGroupWorker w = worker();
		type(w, R.id.EditNote, "Squeaky fan");
		click(w, R.id.CreateTicket);
		idle();
		String key = appDb("SELECT PWScheduleKey FROM tblPW WHERE Description = 'Squeaky fan'");
		choose(w, R.id.SpinnerType, key + " : ");
		click(w, R.id.CancelWork);
		assertEquals("0", appDb("SELECT COUNT(*) FROM tblPW"));
		// opened gives the name of the screen a button starts, with a leading dot.
		assertEquals(".ViewWorkTrackingSR", opened(w, R.id.ViewWorkTracking));
		assertEquals(".WorkTracking", opened(w, R.id.SendReceive));
		assertEquals(".SRInitiator", opened(w, R.id.Switch));
	}

	@Test
	public void theRequestListKeepsTheRequestsAfterAStartedTicket() {
		WorkGroupWorker w = worker();
		SRInitiator sr = open(SRInitiator.class);
		ServiceRequestTest.saveRequest(sr, "Door sticks", "20240105093000");
		ServiceRequestTest.saveRequest(sr, "Broken window", "20240106100000");
		type(w, R.id.EditNote, "Broken door");
		click(w, R.id.CreateTicket);
		idle();
		String key = appDb("SELECT PWScheduleKey FROM tblPW WHERE Description = 'Broken door'");
		choose(w, R.id.SpinnerType, key + " : ");
		type(w, R.id.EditNote, "Fixed the hinge");
		click(w, R.id.Work);
		ViewWorkTrackingData list = open(ViewWorkTrackingData.class);
		// List rows have view ids from 120001 up, one per row.
		assertTrue(text(list, 120001).startsWith("SR: " + key + ": Fixed the hinge\nStatus: Not Sent"));
		assertTrue(text(list, 120002).startsWith("SR: 20240106100000: Broken window\n"));
		assertTrue(text(list, 120003).startsWith("SR: 20240105093000: Door sticks\n"));
	}
}
