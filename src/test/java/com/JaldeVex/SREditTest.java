/*
 * Drives SREdit, opened from a row of ViewWorkTrackingData that SRInitiator started. The note,
 * photos and deletion of a request are checked through its views and the app's tblWorkTracking
 * rows. The camera helpers of ServiceRequestTest answer each capture, and they need MediaHost
 * registered before every test.
 */
package com.JaldeVex;

import static com.JaldeVex.ServiceRequestTest.camera;
import static com.JaldeVex.ServiceRequestTest.cameraTurned;
import static com.JaldeVex.ServiceRequestTest.saveRequest;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Job 9: SREdit shows the chosen request, updates its note and photos while unsent, deletes it. */
public class SREditTest extends ScreenTestBase {
	@Before
	public void hostMediaStore() {
		ServiceRequestTest.mediaStore();
	}

	/** Opens the list from SRInitiator and the request in the given row. */
	static SREdit edit(SRInitiator sr, int row) {
		click(sr, R.id.ViewRequests);
		ViewWorkTrackingData list = next(sr, ViewWorkTrackingData.class);
		click(list, 120000 + row);
		return next(list, SREdit.class);
	}

	@Test
	public void editShowsTheRequestAndSavesItsNoteAndPhotos() throws Exception {
		SRInitiator sr = loggedIn();
		saveRequest(sr, "Older one", "20240104080000");
		// The first request is sent, so the photo taken next belongs to the unsaved request that
		// the next save stores.
		click(sr, R.id.SendRequests);
		click(sr, R.id.btnTakePic);
		String first = camera(sr, 40, 20);
		saveRequest(sr, "Leak in lobby", "20240106100000");
		SREdit edit = edit(sr, 1);
		// The key 20240106100000 is shown as 10:00:00 01/06/2024.
		assertEquals("Requested Date : 10:00:00 01/06/2024", text(edit, R.id.textStartTime2));
		assertEquals("Leak in lobby", text(edit, R.id.EditNote));
		assertEquals("Take\nPictures (Pic 1)", text(edit, R.id.btnTakePic));
		type(edit, R.id.EditNote, "");
		click(edit, R.id.btnUpdateTicket);
		// An empty note is refused with a message and the stored note is kept.
		assertEquals("There is no data.", text(edit, R.id.textmessage));
		type(edit, R.id.EditNote, "Leak in lobby, near door");
		click(edit, R.id.btnUpdateTicket);
		assertEquals("Your request is saved.", text(edit, R.id.textStartTime2));
		click(edit, R.id.btnTakePic);
		String second = camera(edit, 40, 20);
		assertEquals("Take\nPictures (Pic 2)", text(edit, R.id.btnTakePic));
		// Ordered by key, newest first: the updated request holds both photos in slots A and B,
		// and the sent one holds none.
		assertEquals("Leak in lobby, near door|" + first + "|" + second + "|\nOlder one|||",
				appDb("SELECT Description, ImagePictureA, ImagePictureB, ImagePictureC FROM tblWorkTracking ORDER BY TypeKey DESC"));
		click(edit, R.id.btnGoList);
		ViewWorkTrackingData list = next(edit, ViewWorkTrackingData.class);
		click(list, 120002);
		edit = next(list, SREdit.class);
		assertEquals("Older one", text(edit, R.id.EditNote));
		// Row 2 is the older, already sent request, and the update button is hidden for it.
		assertEquals(View.GONE, edit.findViewById(R.id.btnUpdateTicket).getVisibility());
		click(edit, R.id.btnDelete);
		// Deleting removes only that row and returns to the list.
		assertEquals("20240106100000", appDb("SELECT TypeKey FROM tblWorkTracking"));
		next(edit, ViewWorkTrackingData.class);
	}

	@Test
	public void aPhotoTakenWhileThePhoneTurnsIsSavedWithTheRequest() throws Exception {
		SRInitiator sr = loggedIn();
		saveRequest(sr, "Leak in lobby", "20240106100000");
		click(sr, R.id.ViewRequests);
		ViewWorkTrackingData list = next(sr, ViewWorkTrackingData.class);
		click(list, 120001);
		// Keeping the controller lets cameraTurned recreate SREdit while the camera is open; the
		// photo still lands in the request's first slot.
		ActivityController<SREdit> edit = turnable(list, SREdit.class);
		click(edit.get(), R.id.btnTakePic);
		String photo = cameraTurned(edit);
		assertEquals("Take\nPictures (Pic 1)", text(edit.get(), R.id.btnTakePic));
		assertEquals(photo, appDb("SELECT ImagePictureA FROM tblWorkTracking"));
	}
}
