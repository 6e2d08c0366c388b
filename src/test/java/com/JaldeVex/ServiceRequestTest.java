/*
 * Covers the request screen: saving a note with pending photos, sending unsent requests to
 * Service1, the photo slots, the picture menu and the product choice, and the list of requests.
 * MediaHost stands in for MediaStore, so the app's capture inserts name files under Pictures. The
 * camera helpers write a JPEG to the file of the uri the screen passed, then deliver the result.
 * saveRequest rewrites each saved request's key to a fixed timestamp so later saves and orderings
 * are predictable. Results are read from the app's database through appDb and from the service's
 * tables through service.query.
 */
package com.JaldeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4-8: SRInitiator saves, sends, takes photos and switches the product; ViewWorkTrackingData lists the requests. */
public class ServiceRequestTest extends ScreenTestBase {
	/** The host's MediaStore: each insert names a new file under Pictures, the file the camera writes. */
	public static class MediaHost extends ContentProvider {
		/**
		 * The counter is static and never reset, so ids keep rising across tests; the first insert
		 * gives the id 1 and the file Pictures/1.jpg.
		 */
		static int next;

		/**
		 * Derives the file from the numeric id at the end of the uri, under external storage.
		 */
		static File file(Uri uri) {
			return new File(Environment.getExternalStorageDirectory(), "Pictures/" + ContentUris.parseId(uri) + ".jpg");
		}

		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++next); }
		/**
		 * Whatever the projection or selection, this returns one row whose DATA column holds the
		 * file's path.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}
		/**
		 * Opens the file read-only whatever mode is asked for.
		 */
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Nothing is deleted or changed, and 0 rows are reported.
		 */
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The camera: answers the capture the screen started last with a width x height JPEG; returns its path. */
	static String camera(Activity a, int width, int height) throws Exception {
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		String photo = shoot(capture, width, height);
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
		return photo;
	}

	private static String shoot(Intent capture, int width, int height) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File f = MediaHost.file((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The Pictures folder may not exist yet in a fresh test.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getPath();
	}

	/** The camera while the phone turns: the screen is made anew from its saved state before the 40 x 20 photo comes back. */
	static String cameraTurned(ActivityController<? extends Activity> screen) throws Exception {
		String photo = shoot(shadowOf(screen.get()).getNextStartedActivityForResult().intent, 40, 20);
		// recreate destroys the screen and builds a new one from its saved state; the result, with
		// request code 0, goes to that new instance.
		screen.recreate();
		shadowOf(screen.get()).callOnActivityResult(0, Activity.RESULT_OK, new Intent());
		return photo;
	}

	@Before
	public void hostMediaStore() {
		mediaStore();
	}

	/**
	 * Registering under the authority "media", MediaStore's own, routes the app's MediaStore
	 * inserts and queries to MediaHost.
	 */
	static void mediaStore() {
		Robolectric.setupContentProvider(MediaHost.class, "media");
	}

	/** Saves a request with the note, then dates it back to key (the clock is the host's), so the next save gets its own key. */
	static void saveRequest(SRInitiator sr, String note, String key) {
		type(sr, R.id.EditNote, note);
		click(sr, R.id.SaveRequest);
		appDb("UPDATE tblWorkTracking SET TypeKey = ?, StartTime = ? WHERE Description = ?", key, key, note);
	}

	/**
	 * The selection is set without animation, then the looper is idled so the selection callback
	 * posted for it runs.
	 */
	static void choose(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position, false);
		shadowOf(getMainLooper()).idle();
	}

	/** Opens TakeButtonImage through the screen's picture menu ("Edit Pitures"). */
	static TakeButtonImage pictures(Activity a) {
		// The long click opens the picture menu; its position 1 starts TakeButtonImage.
		a.findViewById(R.id.btnTakePic).performLongClick();
		choose(a, R.id.SpinnerPicMenus, 1);
		return next(a, TakeButtonImage.class);
	}

	@Test
	public void saveMakesAnUnsentRequestWithThePhotosAndTheDefaultLocation() throws Exception {
		SRInitiator sr = loggedIn();
		click(sr, R.id.SaveRequest);
		// With no note, nothing is stored.
		assertEquals("There is no data.", text(sr, R.id.textmessage));
		assertEquals("0", appDb("SELECT COUNT(*) FROM tblWorkTracking"));
		click(sr, R.id.btnTakePic);
		String photo = camera(sr, 40, 20);
		type(sr, R.id.EditNote, "Leak in lobby");
		click(sr, R.id.SaveRequest);
		assertEquals("Your request is saved.", text(sr, R.id.textStartTime2));
		// The photo taken before saving fills slot A; the request gets the default location,
		// product JAMS in UDF4, and status Not Sent.
		assertEquals("SR|TOWER|Building A|1st Floor|Lobby|101|Leak in lobby|" + photo + "||Not Sent|John Smith|demo.jsmith|JAMS",
				appDb("SELECT WorkType, FacilityID, Building, Floor, Zone, Room, Description, ImagePictureA, ImagePictureB, Status,"
						+ " UserName, UserID, UDF4 FROM tblWorkTracking"));
		assertEquals("Take\nPictures (Pic 0)", text(sr, R.id.btnTakePic));
		// After saving, the photo count returns to 0 and the note is cleared.
		assertEquals("", text(sr, R.id.EditNote));
	}

	@Test
	public void sendStoresEachUnsentRequestItsPhotosAndAWorkOrder() throws Exception {
		SRInitiator sr = loggedIn();
		saveRequest(sr, "Door sticks", "20240105093000");
		click(sr, R.id.btnTakePic);
		String photo = camera(sr, 40, 20);
		saveRequest(sr, "Broken window", "20240106100000");
		click(sr, R.id.SendRequests);
		assertEquals("Data is Sent!", text(sr, R.id.textmessage2));
		assertEquals("Sent\nSent", appDb("SELECT Status FROM tblWorkTracking"));
		// A second send finds nothing unsent, so the service still holds exactly the two rows
		// below.
		click(sr, R.id.SendRequests);
		assertEquals("[{TypeKey=20240105093000, Description=Door sticks, ImagePictureA=, UDF4=JAMS, UserID=demo.jsmith},"
				+ " {TypeKey=20240106100000, Description=Broken window, ImagePictureA=" + photo + ", UDF4=JAMS, UserID=demo.jsmith}]",
				service.query("SELECT TypeKey, Description, ImagePictureA, UDF4, UserID FROM tblWorkTrackingAllData ORDER BY TypeKey").toString());
		List<Map<String, Object>> images = service.query("SELECT FileName, WorkType, ImageData FROM tblImages");
		assertEquals(1, images.size());
		// An image's FileName joins "_", the request key, "_" and the photo's path.
		assertEquals("_20240106100000_" + photo, images.get(0).get("FileName"));
		assertTrue(((byte[]) images.get(0).get("ImageData")).length > 0);
		// Each sent request gets one work order whose UDF1 holds its key.
		assertEquals("[{UDF1=20240105093000, Status=Open, FacilityID=TOWER}, {UDF1=20240106100000, Status=Open, FacilityID=TOWER}]",
				service.query("SELECT UDF1, Status, FacilityID FROM tblWO WHERE UDF1 IS NOT NULL ORDER BY UDF1").toString());
	}

	@Test
	public void aNoteWithASemicolonIsSent() throws Exception {
		SRInitiator sr = loggedIn();
		saveRequest(sr, "Door sticks; hinge loose", "20240105093000");
		click(sr, R.id.SendRequests);
		assertEquals("Sent", appDb("SELECT Status FROM tblWorkTracking"));
		// The service stores the note with the semicolon turned into a colon.
		assertEquals("[{Description=Door sticks: hinge loose}]", service.query("SELECT Description FROM tblWorkTrackingAllData").toString());
	}

	@Test
	public void aRequestWhosePhotoFailsToGoStaysUnsentAndGoesWithItNextTime() throws Exception {
		SRInitiator sr = loggedIn();
		click(sr, R.id.btnTakePic);
		String photo = camera(sr, 40, 20);
		saveRequest(sr, "Broken window", "20240106100000");
		// Renaming the service's image table makes the photo upload fail while the rest of the
		// service still answers.
		service.db().createStatement().execute("ALTER TABLE tblImages RENAME TO tblImagesDown");
		click(sr, R.id.SendRequests);
		assertEquals("", text(sr, R.id.textmessage2));
		// The failed send shows no message and leaves the request Not Sent, so the next send
		// retries it with its photo.
		assertEquals("Not Sent", appDb("SELECT Status FROM tblWorkTracking"));
		service.db().createStatement().execute("ALTER TABLE tblImagesDown RENAME TO tblImages");
		click(sr, R.id.SendRequests);
		assertEquals("Data is Sent!", text(sr, R.id.textmessage2));
		assertEquals("Sent", appDb("SELECT Status FROM tblWorkTracking"));
		// The retried send stores the photo once.
		assertEquals("[{FileName=_20240106100000_" + photo + "}]", service.query("SELECT FileName FROM tblImages").toString());
	}

	@Test
	public void photosFillTheFreeSlotsAndThePictureMenuEditsOrRecounts() throws Exception {
		SRInitiator sr = loggedIn();
		String[] photos = new String[3];
		// Each photo fills the next free slot, and the button counts 1, 2, 3.
		for (int n = 0; n < 3; n++) {
			click(sr, R.id.btnTakePic);
			photos[n] = camera(sr, 40, 20);
			assertEquals("Take\nPictures (Pic " + (n + 1) + ")", text(sr, R.id.btnTakePic));
		}
		click(sr, R.id.btnTakePic);
		camera(sr, 40, 20);
		// A fourth photo is refused with a toast, and the three slots kept in tblUserInfo are
		// unchanged.
		assertEquals("There are already 3 photos.", ShadowToast.getTextOfLatestToast());
		assertEquals(String.join("|", photos), appDb("SELECT ImagePictureA, ImagePictureB, ImagePictureC FROM tblUserInfo"));
		TakeButtonImage pictures = pictures(sr);
		click(pictures, R.id.TakePic2);
		click(pictures, R.id.DeletePictureButton);
		click(pictures, R.id.GoTracking);
		// In TakeButtonImage, the second photo is deleted, and GoTracking closes the screen.
		assertTrue(pictures.isFinishing());
		sr.findViewById(R.id.btnTakePic).performLongClick();
		// Position 2 of the picture menu recounts the photos into the button's label.
		choose(sr, R.id.SpinnerPicMenus, 2);
		assertEquals("Take\nPictures (Pic 1)", text(sr, R.id.btnTakePic));
	}

	@Test
	public void aPhotoTakenWhileThePhoneTurnsFillsTheFirstSlot() throws Exception {
		// turnable is used for the screen the login started, so the phone can turn while the
		// camera is open.
		ActivityController<SRInitiator> sr = turnable(login(downloaded(), "jsmith", "pass123"), SRInitiator.class);
		click(sr.get(), R.id.btnTakePic);
		String photo = cameraTurned(sr);
		assertEquals("Take\nPictures (Pic 1)", text(sr.get(), R.id.btnTakePic));
		// The pending photo lands in slot A of tblUserInfo, not in any request.
		assertEquals(photo, appDb("SELECT ImagePictureA FROM tblUserInfo"));
	}

	@Test
	public void picturesOfANewRequestLeaveTheRequestOpenedBefore() throws Exception {
		SRInitiator sr = loggedIn();
		saveRequest(sr, "Leak in lobby", "20240106100000");
		// Opening a saved request in SREdit and going back through the list to a new SRInitiator
		// must not tie that screen's photos to the request.
		SREdit edit = SREditTest.edit(sr, 1);
		click(edit, R.id.btnGoList);
		ViewWorkTrackingData list = next(edit, ViewWorkTrackingData.class);
		click(list, R.id.Refresh);
		sr = next(list, SRInitiator.class);
		TakeButtonImage pictures = pictures(sr);
		click(pictures, R.id.TakePic1);
		String photo = camera(pictures, 40, 20);
		assertEquals(photo, appDb("SELECT ImagePictureA FROM tblUserInfo"));
		// The photo stays pending in tblUserInfo, and the request opened before keeps an empty
		// slot A.
		assertEquals("", appDb("SELECT ImagePictureA FROM tblWorkTracking"));
	}

	@Test
	public void productButtonTogglesAndThePickerStoresTheChoice() {
		SRInitiator sr = loggedIn();
		// The product button alternates between JAMS and FAMS and stores the choice in
		// tblUserInfo.UDF1.
		click(sr, R.id.btnProduct);
		assertEquals("FAMS", text(sr, R.id.btnProduct));
		assertEquals("FAMS", appDb("SELECT UDF1 FROM tblUserInfo"));
		click(sr, R.id.btnProduct);
		assertEquals("JAMS", appDb("SELECT UDF1 FROM tblUserInfo"));
		sr.findViewById(R.id.ViewRequests).performLongClick();
		// A long click on ViewRequests opens the product picker; position 2 picks FAMS and shows a
		// toast.
		choose(sr, R.id.SpinnerPicProduct, 2);
		assertEquals("Current Product is changed to FAMS.", ShadowToast.getTextOfLatestToast());
		assertEquals("FAMS", appDb("SELECT UDF1 FROM tblUserInfo"));
		saveRequest(sr, "Check the dock", "20240105093000");
		// With FAMS chosen, a saved request takes product FAMS and a Building B default location.
		assertEquals("FAMS|Building B|1st Floor|Dock|B101", appDb("SELECT UDF4, Building, Floor, Zone, Room FROM tblWorkTracking"));
	}

	private static String row(Activity list, int n) {
		return text(list, 120000 + n);
	}

	/**
	 * The drawable the row's background was made from shows the row's state by colour.
	 */
	private static int background(Activity list, int n) {
		return shadowOf(list.findViewById(120000 + n).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listShowsTheRequestsNewestFirstWithTheirWorkOrders() throws Exception {
		SRInitiator sr = loggedIn();
		saveRequest(sr, "Sent one", "20240105093000");
		click(sr, R.id.SendRequests);
		saveRequest(sr, "Kept one", "20240106100000");
		click(sr, R.id.ViewRequests);
		ViewWorkTrackingData list = next(sr, ViewWorkTrackingData.class);
		// The work order's id and open date are read from the service to build the expected row
		// text.
		Map<String, Object> wo = service.query("SELECT ID, FORMATDATETIME(OpenDate, 'MM/dd/yyyy') AS D FROM tblWO WHERE UDF1 = '20240105093000'").get(0);
		assertEquals("\nReturn To Main Menu\n", text(list, R.id.Refresh));
		assertEquals("SR: 20240106100000: Kept one\nStatus: Not Sent : Requested \nProduct : JAMS\nRequested Date: 01/06/2024 10:00:00\nPic: (Pic 0)", row(list, 1));
		// An unsent request's row is grey, and a sent one with an open work order is green.
		assertEquals(R.drawable.btn_grey, background(list, 1));
		assertTrue(row(list, 2), row(list, 2).startsWith("SR: 20240105093000: Sent one\nStatus: Sent : Open  : " + wo.get("D") + " "));
		assertTrue(row(list, 2), row(list, 2).contains("\nProduct : JAMS (" + wo.get("ID") + ")\nRequested Date: 01/05/2024 09:30:00"));
		assertEquals(R.drawable.btn_green, background(list, 2));
		// After the service cancels the order, a newly opened list shows Canceled on a red row.
		service.db().createStatement().execute("UPDATE tblWO SET Status = 'Cancel' WHERE UDF1 = '20240105093000'");
		list = open(ViewWorkTrackingData.class);
		assertTrue(row(list, 2), row(list, 2).contains("Status: Sent : Canceled \nProduct : JAMS (" + wo.get("ID") + ")"));
		assertEquals(R.drawable.btn_red, background(list, 2));
		// Completing the order a day after it opened adds the close date and an Action line, and
		// the row turns black.
		service.db().createStatement().execute("UPDATE tblWO SET Status = 'Completed', CloseDate = DATEADD(DAY, 1, OpenDate),"
				+ " DelayDesc = 'Glass replaced' WHERE UDF1 = '20240105093000'");
		list = open(ViewWorkTrackingData.class);
		String closed = (String) service.query("SELECT FORMATDATETIME(CloseDate, 'MM/dd/yyyy') AS D FROM tblWO WHERE UDF1 = '20240105093000'").get(0).get("D");
		assertTrue(row(list, 2), row(list, 2).matches("(?s).*Status: Sent : Completed  : " + closed + " [0-9:]{8}\nAction: Glass replaced \nProduct.*"));
		assertEquals(R.drawable.btn_black, background(list, 2));
		// With a soap.url that nothing answers, the list marks its button "(No Internet)" and
		// still shows the last known Completed status.
		System.setProperty("soap.url", "http://127.0.0.1:1/service1.asmx");
		list = open(ViewWorkTrackingData.class);
		assertEquals("\nReturn To Main Menu (No Internet)\n", text(list, R.id.Refresh));
		assertTrue(row(list, 2), row(list, 2).contains("Status: Sent : Completed  : " + closed));
		click(list, 120001);
		// Clicking a row stores its key in tblUserInfo.PWScheduleKey before SREdit starts; Refresh
		// then returns to SRInitiator.
		assertEquals("20240106100000", appDb("SELECT PWScheduleKey FROM tblUserInfo"));
		next(list, SREdit.class);
		click(list, R.id.Refresh);
		next(list, SRInitiator.class);
	}
}
