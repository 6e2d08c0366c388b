/*
 * Takes the soap.url property if it is set; otherwise it starts its own Service1 and publishes
 * that service's url under the same name for the screens. Each launcher activity found in the
 * package manager is then built, made visible, and walked by print. It is then measured, laid out
 * and drawn into a bitmap of the same size, and written as a PNG. Only a service this run started
 * is stopped at the end.
 */
package com.JaldeVex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import service1.Service1;

/**
 * The start (mvn -B test -Dtest=Launch): the host's part and no more. It makes the app's database
 * folder, starts Service1 unless soap.url is given, starts each launcher screen of the manifest as
 * the first screen of a new process, prints the texts on it and draws it to target/screens/Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		new File("/data/data/com.JaldeVex/databases").mkdirs();
		Service1 service = null;
		if (System.getProperty("soap.url") == null) {
			service = Service1.start(0);
			System.setProperty("soap.url", service.url());
		}
		System.out.println("Web service: " + System.getProperty("soap.url"));
		File screens = new File("target/screens");
		screens.mkdirs();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.JaldeVex");
		// Asks the package manager for every activity of this package that answers MAIN with the
		// LAUNCHER category.
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			// The thread policy is reset before each screen, so network use on its main thread
			// throws as in a fresh process.
			ScreenTestBase.newProcess();
			Activity activity = Robolectric.buildActivity(screen).setup().visible().get();
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + screen.getSimpleName());
			print(root);
			// Measuring and laying out at exactly 480 by 800 pixels matches the bitmap's size, so
			// the whole window lands in the image.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(new File(screens, screen.getSimpleName() + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// A service given through soap.url was not started here, so it is left running.
		if (service != null)
			service.stop();
	}

	/**
	 * Walks the view tree depth first, printing each shown TextView's text, or its hint in
	 * brackets when the text is empty; a TextView with neither is skipped. Every ViewGroup's
	 * children are walked.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			if (text.length() == 0 && text.getHint() == null)
				return;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
