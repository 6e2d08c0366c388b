/*
 * Drives TakeButtonImage. A TakePic button labelled "Take n" captures a photo into slot n and is
 * then relabelled "View n"; clicking "View n" shows the stored photo again. Rotate and delete act
 * on the photo that was taken or shown last. Photo paths are checked in the slot columns of
 * tblUserInfo and, when the screen is opened from the edit screen of a saved request, in that
 * request's tblWorkTracking row. camera, cameraTurned, pictures, saveRequest and choose are shared
 * helpers from ServiceRequestTest.
 */
package com.JaldeVex;

import static com.JaldeVex.ServiceRequestTest.camera;
import static com.JaldeVex.ServiceRequestTest.cameraTurned;
import static com.JaldeVex.ServiceRequestTest.choose;
import static com.JaldeVex.ServiceRequestTest.pictures;
import static com.JaldeVex.ServiceRequestTest.saveRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Job 10: TakeButtonImage takes, shows, rotates and deletes the photos of the current request. */
public class TakeButtonImageTest extends ScreenTestBase {
	@Before
	public void hostMediaStore() {
		// Each test here takes photos through ServiceRequestTest.camera, so ServiceRequestTest's
		// media store setup runs before each of them.
		ServiceRequestTest.mediaStore();
	}

	/** The photo file's width x height. */
	private static String size(String photo) {
		// inJustDecodeBounds makes decodeFile read only the image header, filling outWidth and
		// outHeight without decoding any pixels.
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// With bounds-only decoding the call returns no bitmap, so its return value is ignored.
		BitmapFactory.decodeFile(photo, size);
		return size.outWidth + "x" + size.outHeight;
	}

	@Test
	public void takeViewRotateAndDeleteAPhotoOfTheRequest() throws Exception {
		SRInitiator sr = loggedIn();
		saveRequest(sr, "Leak in lobby", "20240106100000");
		SREdit edit = SREditTest.edit(sr, 1);
		TakeButtonImage pictures = pictures(edit);
		click(pictures, R.id.TakePic1);
		// The photo is made 40 by 20 so that a rotation, which swaps the sides, shows up in size()
		// as "20x40".
		String photo = camera(pictures, 40, 20);
		assertEquals("View 1", text(pictures, R.id.TakePic1));
		assertEquals(photo, appDb("SELECT ImagePictureA FROM tblUserInfo"));
		assertEquals(photo, appDb("SELECT ImagePictureA FROM tblWorkTracking WHERE TypeKey = '20240106100000'"));
		ImageButton shown = pictures.findViewById(R.id.ImageButton);
		// Clearing the drawable forces the next click to load the image again; the non-null
		// drawable checked afterwards proves that "View 1" showed the stored photo.
		shown.setImageDrawable(null);
		click(pictures, R.id.TakePic1);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertNotNull(shown.getDrawable());
		click(pictures, R.id.btnRotate);
		assertEquals("20x40", size(photo));
		click(pictures, R.id.DeletePictureButton);
		assertFalse(new File(photo).exists());
		assertEquals("Take 1", text(pictures, R.id.TakePic1));
		// After the delete both columns hold empty strings: appDb appends a SQL NULL as "null",
		// which would have printed "null|null".
		assertEquals("|", appDb("SELECT U.ImagePictureA, W.ImagePictureA FROM tblUserInfo U, tblWorkTracking W"));
		click(pictures, R.id.GoTracking);
		// GoTracking closes the photo screen.
		assertTrue(pictures.isFinishing());
	}

	@Test
	public void rotateAndDeleteRightAfterATakeActOnTheNewPhoto() throws Exception {
		SRInitiator sr = loggedIn();
		// This screen is opened straight from SRInitiator, with no saved request behind it.
		TakeButtonImage pictures = pictures(sr);
		click(pictures, R.id.TakePic2);
		String photo = camera(pictures, 40, 20);
		// Rotating right after a take acts on the new photo without the user first viewing it.
		click(pictures, R.id.btnRotate);
		assertEquals("20x40", size(photo));
		click(pictures, R.id.DeletePictureButton);
		assertFalse(new File(photo).exists());
		assertEquals("Take 2", text(pictures, R.id.TakePic2));
	}

	@Test
	public void aPhotoTakenWhileThePhoneTurnsIsStoredInItsSlot() throws Exception {
		SRInitiator sr = loggedIn();
		// The long click and the choice of menu item 1 start TakeButtonImage; turnable keeps its
		// controller so that cameraTurned can recreate the screen while the photo is being
		// captured.
		sr.findViewById(R.id.btnTakePic).performLongClick();
		choose(sr, R.id.SpinnerPicMenus, 1);
		ActivityController<TakeButtonImage> pictures = turnable(sr, TakeButtonImage.class);
		click(pictures.get(), R.id.TakePic2);
		String photo = cameraTurned(pictures);
		// Even though the screen was recreated during the capture, the photo lands in slot 2.
		assertEquals("View 2", text(pictures.get(), R.id.TakePic2));
		assertEquals(photo, appDb("SELECT ImagePictureB FROM tblUserInfo"));
	}

	@Test
	public void deleteBeforeAPhotoIsChosenDeletesNone() throws Exception {
		SRInitiator sr = loggedIn();
		TakeButtonImage pictures = pictures(sr);
		click(pictures, R.id.TakePic3);
		String photo = camera(pictures, 40, 20);
		click(pictures, R.id.GoTracking);
		// Reopening the screen gives a fresh one on which no photo has been chosen, so the delete
		// below has nothing to act on and must leave both the file and the slot alone.
		pictures = pictures(sr);
		click(pictures, R.id.DeletePictureButton);
		assertTrue(new File(photo).exists());
		assertEquals("View 3", text(pictures, R.id.TakePic3));
		assertEquals(photo, appDb("SELECT ImagePictureC FROM tblUserInfo"));
	}
}
