/*
 * Checks that the manifest's launcher entries are exactly Activate, ViewData and
 * WorkGroupInitiator. Each one starts without finishing and shows its content, and each has a view
 * that only its own layout is expected to hold.
 */
package com.JaldeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LauncherTest extends ScreenTestBase {
	@Test
	public void launcherEntriesOpenTheirScreens() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.JaldeVex");
		List<String> names = new ArrayList<>();
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0))
			names.add(info.activityInfo.name);
		// Sorting by natural order makes the comparison and the indexes below independent of the
		// order the package manager returns.
		names.sort(null);
		assertEquals(List.of("com.JaldeVex.Activate", "com.JaldeVex.ViewData", "com.JaldeVex.WorkGroupInitiator"), names);

		Activity activate = start(names.get(0));
		assertEquals("Activate", ((Button) activate.findViewById(R.id.btnlogin)).getText().toString());
		assertNotNull(start(names.get(1)).findViewById(R.id.Next));
		assertNotNull(start(names.get(2)).findViewById(R.id.CreateTicket));
	}

	@SuppressWarnings("unchecked")
	private Activity start(String name) throws Exception {
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup().get();
		assertFalse(name, activity.isFinishing());
		View content = activity.findViewById(android.R.id.content);
		assertTrue(name, content.isShown());
		return activity;
	}
}
