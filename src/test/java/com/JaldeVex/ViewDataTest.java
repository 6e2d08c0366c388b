/*
 * Tests ViewData as it steps through, marks, searches and shows or hides the tblAutoJobLog entries
 * the download stored, and checks that TAMSPMTracking shows its layout. The current entry is kept
 * in tblUserInfo.PWScheduleKey, read here through bookmark(), and survives reopening the screen.
 */
package com.JaldeVex;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import android.view.View;

import org.junit.Test;

/** Jobs 20-21: ViewData steps, marks and searches the service's AutoJobLog entries; TAMSPMTracking opens. */
public class ViewDataTest extends ScreenTestBase {
	private static String bookmark() {
		return appDb("SELECT PWScheduleKey FROM tblUserInfo");
	}

	@Test
	public void viewDataStepsMarksAndSearchesTheServicesEntries() {
		downloaded();
		ViewData v = open(ViewData.class);
		// The download stored three entries, and a first visit opens on entry 1 with its Visit
		// count at 1.
		assertEquals("1: Sheet uploaded\n12 rows", text(v, R.id.English));
		assertEquals("1|GoogleDoc_Pro Upload|1|GoogleDoc_Pro|1\n2|GoogleDoc_Pro Upload|1|GoogleDoc_Pro|0\n"
				+ "3|GoogleDoc_Pro Export|1|GoogleDoc_Pro|0",
				appDb("SELECT AutoKey, JobName, PassFail, JobType, Visit FROM tblAutoJobLog ORDER BY AutoKey"));
		assertEquals("1", bookmark());

		click(v, R.id.Next);
		click(v, R.id.Two);
		assertEquals("3: Report exported\n3 files", text(v, R.id.MyData));
		// Marking with Two writes PassFail 2 on entry 2, while the bookmark already points at 3.
		assertEquals("2|3", appDb("SELECT PassFail, PWScheduleKey FROM tblAutoJobLog, tblUserInfo WHERE AutoKey = 2"));
		click(v, R.id.ShowTwo);
		click(v, R.id.Prev);
		assertEquals("2: Sheet upload failed\nTimeout", text(v, R.id.English));
		click(v, R.id.Korean);
		assertEquals("2", bookmark());

		click(v, R.id.ShowZero);
		type(v, R.id.EditSearch, "exported");
		// With a search text set, Next and then Prev stay on entry 3, the only entry that matches
		// "exported".
		click(v, R.id.Next);
		click(v, R.id.Prev);
		assertEquals("3: Report exported\n3 files", text(v, R.id.English));
		click(v, R.id.Reset);
		click(v, R.id.MyData);
		assertEquals("2: Sheet upload failed\nTimeout", text(v, R.id.English));

		click(v, R.id.ShowEnglish);
		// ShowEnglish toggles the English view between gone and visible.
		assertEquals(View.GONE, v.findViewById(R.id.English).getVisibility());
		click(v, R.id.ShowEnglish);
		assertEquals(View.VISIBLE, v.findViewById(R.id.English).getVisibility());

		ViewData again = open(ViewData.class);
		assertEquals("2: Sheet upload failed\nTimeout", text(again, R.id.English));
		// Entry 2's Visit count has risen to 4 over its showings, and the log still holds three
		// rows, so stepping through entries adds none.
		assertEquals("2|4|3", appDb("SELECT PassFail, Visit, (SELECT COUNT(*) FROM tblAutoJobLog) FROM tblAutoJobLog WHERE AutoKey = 2"));
		assertEquals("2", bookmark());
	}

	@Test
	public void tamsPmTrackingShowsItsLayout() {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches text regardless of case, searching every view under the
		// content root; exactly one view must carry the text.
		open(TAMSPMTracking.class).findViewById(android.R.id.content)
				.findViewsWithText(found, "PM Tracking", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}
}
