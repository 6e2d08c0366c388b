package com.JaldeVex;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host's part for every screen test: the app's database folder, emptied before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
	static final File DATABASES = new File("/data/data/com.JaldeVex/databases");

	@Before
	public void hostSetUp() {
		DATABASES.mkdirs();
		File[] files = DATABASES.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
