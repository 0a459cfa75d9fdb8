/*
 * Starts the app through AppHost and checks that it opens on the Recordings tab with the audio
 * service running. It then visits all three tabs through the radio bar, ending back on Recordings.
 * Finally it prints the screen's texts, plus any showing dialog's, and draws the decor view into a
 * 480 by 800 PNG under target/. Native graphics mode lets the drawing produce real pixels.
 */
package com.soltarix.android.irigrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The start job: SplashActivity, AudioService, then IRRActivity on its Recordings tab. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	final AppHost host = new AppHost();

	@After
	public void stop() throws Exception {
		host.stop();
	}

	@Test
	public void startsOnRecordingsTabWithThreeTabs() throws Exception {
		IRRActivity activity = host.start();
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals("Recordings", tabs.getCurrentTabTag());
		assertTrue(IRRActivity.currentFragment instanceof RecordingsFragment);
		assertTrue(AudioService.isRunning());

		// The three tabs, chosen on the radio bar; the first is shown again for the screenshot.
		android.widget.RadioGroup bar = (android.widget.RadioGroup) ((android.view.ViewGroup) activity.findViewById(R.id.tabs_bar)).getChildAt(0);
		String[] tags = {"Edit", "Setup", "Recordings"};
		Class<?>[] fragments = {AudioEditFragment.class, SetupFragment.class, RecordingsFragment.class};
		for (int i = 0; i < 3; i++) {
			// Child (i + 1) % 3 maps i = 0, 1, 2 to children 1, 2, 0: Edit, Setup, then back to
			// Recordings, the tab the screenshot shows.
			bar.getChildAt((i + 1) % 3).performClick();
			AppHost.idle(100);
			assertEquals(tags[i], tabs.getCurrentTabTag());
			assertTrue(fragments[i].isInstance(IRRActivity.currentFragment));
		}

		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + AppHost.texts(root));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
		// Measures and lays out the view tree at exactly the bitmap's size, so the drawing fills
		// the 480 by 800 image.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screenshot-start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
