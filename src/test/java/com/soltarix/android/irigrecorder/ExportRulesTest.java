/*
 * Robolectric tests for the export branches that ExportTest leaves out. They reuse its static
 * helpers to place a raw recording, press the share button, pick list items and wait on the
 * progress dialog. Each test starts the activity through an AppHost. The After method stops any
 * FTP server, removes the test's recordings and settings, then stops the host. Activities started
 * at launch are drained first, so each getNextStartedActivity call sees only what a share step
 * started.
 */
package com.soltarix.android.irigrecorder;

import static com.soltarix.android.irigrecorder.ExportTest.finish;
import static com.soltarix.android.irigrecorder.ExportTest.latest;
import static com.soltarix.android.irigrecorder.ExportTest.share;
import static com.soltarix.android.irigrecorder.ExportTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.soltarix.android.irigrecorder.menu.AppStorage;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The branches the export and upload jobs rest on: each share method, OGG quality, cancel, a missing output, the FTP port. */
@RunWith(RobolectricTestRunner.class)
public class ExportRulesTest {
	final AppHost host = new AppHost();
	/**
	 * Only the FTP test sets this; in the other tests it stays null and the After method skips it.
	 */
	FtpServer ftp;

	@After
	public void stop() throws Exception {
		if (ftp != null) ftp.stop();
		ExportTest.cleanUp();
		host.stop();
	}

	/** The file a share intent carries, after checking the chooser around it. */
	static Intent chosen(IRRActivity a, String type) {
		// Pops the next recorded start, so calls must come in the same order as the shares that
		// caused them. The chooser must wrap an ACTION_SEND of the given MIME type, or the
		// assertions fail.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(type, send.getType());
		return send;
	}

	/**
	 * Empties Robolectric's queue of started activities, including any the launch started, so
	 * later checks see only intents from share steps; the loop has no body because the call itself
	 * pops.
	 */
	static void drain(IRRActivity a) {
		while (shadowOf(a).getNextStartedActivity() != null) ;
	}

	@Test
	public void eachShareMethodHandsOnTheExport() throws Exception {
		// The stored quality is set before start, which is why the later OGG progress text reads
		// LOW.
		AppStorage.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit()
				.putFloat(AppStorage.PREF_OGG_QUALITY, RecordingExporter.qualityLow).commit();
		ExportTest.placeRecording(ExportTest.SAMPLES);
		IRRActivity a = host.start();
		String folder = AppStorage.getInstance(a).getExportFolder();
		drain(a);

		share(a, 0, 0); // Text, WAV
		assertEquals("[File exported correctly., OK]", text(finish((ProgressDialog) latest())));
		// Index 0 is the WAV just written, as the folder holds only this export here; the later
		// share to the installed app expects this same path.
		File wav = new File(folder).listFiles()[0];
		Intent send = chosen(a, "text/plain");
		assertEquals(Uri.fromFile(wav), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(wav.getName()));

		share(a, 4, 1); // Other, OGG at the stored quality
		assertEquals("[Converting audio file, Converting to Ogg Vorbis LOW quality, Cancel]", text(latest()));
		finish((ProgressDialog) latest());
		// The OGG is written beside the WAV with only the extension swapped; the length check
		// shows the encoder wrote more than 44 bytes.
		File ogg = new File(wav.getPath().replace(".wav", ".ogg"));
		assertTrue(ogg.length() > 44);
		assertEquals(Uri.fromFile(ogg), chosen(a, "audio/*").getParcelableExtra(Intent.EXTRA_STREAM));

		// SoundCloud missing: the install prompt's Install opens the store page; on a device with
		// no app store it only closes the prompt.
		for (boolean hasStore : new boolean[] {false, true}) {
			// Method 3 with format 0 exports a WAV, and with the app absent the install prompt
			// shows once the progress dialog closes.
			share(a, 3, 0);
			finish((ProgressDialog) latest());
			AlertDialog prompt = null;
			// Earlier prompts stay in the shown list across passes, so only dialogs still showing
			// with the prompt's text count, and the last match wins.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && text((AlertDialog) d).startsWith("[SoundCloud not installed")) prompt = (AlertDialog) d;
			// With checking on, starting an intent no registered activity resolves throws, as on a
			// device with no store; the first pass turns it on, and the second turns it off so the
			// store intent is recorded.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(!hasStore);
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.idle(100);
		}
		// Only the second pass recorded a start, so this is the single store intent.
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.soundcloud.android", store.getDataString());

		// SoundCloud installed: its SHARE intent carries the file.
		PackageInfo sc = new PackageInfo();
		sc.packageName = "com.soundcloud.android";
		sc.versionCode = 0x16;
		// Registering the package in the shadow package manager is what moves this share from the
		// install prompt to the app's own action.
		shadowOf(a.getPackageManager()).installPackage(sc);
		share(a, 3, 0);
		finish((ProgressDialog) latest());
		Intent scShare = shadowOf(a).getNextStartedActivity();
		assertEquals("com.soundcloud.android.SHARE", scShare.getAction());
		assertEquals(Uri.fromFile(wav), scShare.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void cancelShowsNothingAndMissingOutputShowsError() throws Exception {
		// 20 × 44100 samples is 20 seconds at 44.1 kHz, forty times the half second of SAMPLES.
		ExportTest.placeRecording(20 * 44100); // converts for long enough to be cancelled
		IRRActivity a = host.start();
		drain(a);

		share(a, 0, 0);
		ProgressDialog p = (ProgressDialog) latest();
		// Cancel is the negative button. After 1.5 s of idling the dialog must be closed with no
		// result dialog over it, hence the identity check against latest().
		p.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(1500);
		assertFalse(p.isShowing());
		assertSame(p, latest());
		assertNull(shadowOf(a).getNextStartedActivity());

		// The recording's audio is gone: no output, so the error shows and nothing is shared.
		assertTrue(new File(IRRActivity.recordingsFragment.currentRecording.getFilePath()).delete());
		share(a, 0, 0);
		assertTrue(text(finish((ProgressDialog) latest())).startsWith("[Error saving "));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void ftpUploadFallsBackToPort21AndReportsRefusedLogin() throws Exception {
		IRRActivity a = host.start();
		File home = Files.createTempDirectory("ftp").toFile();
		// The server binds port 21 because the stored port below is empty, so the upload must fall
		// back to it.
		ftp = ExportTest.ftpServer(home, 21);
		File file = File.createTempFile("export", ".wav");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		AppStorage.getInstance(a).getPreferences().edit().putString(AppStorage.PREF_FTP_SERVER, "127.0.0.1")
				.putString(AppStorage.PREF_FTP_SERVER_PORT, "").putString(AppStorage.PREF_FTP_USERNAME, "rec")
				.putString(AppStorage.PREF_FTP_PASSWORD, "pw").putString(AppStorage.PREF_FTP_PATH, "/")
				.putBoolean(AppStorage.PREF_FTP_PASSIVE_MODE, false).commit();
		ProgressDialog p = ProgressDialog.show(a, "FTP export", "Uploading file", true);
		// run() executes on the test thread; the idle then lets the main looper process what the
		// task left for it before the toast is read.
		new FtpUploadTask(new RecordingExporter(a), file.getPath(), p).run();
		AppHost.idle(100);
		assertEquals("File uploaded!", ShadowToast.getTextOfLatestToast());
		// The three bytes land under the same file name in the user's home, the target of path /.
		assertEquals(3, new File(home, file.getName()).length());
		assertFalse(p.isShowing());

		// Only the password changes, so the error toast comes from the server refusing this login.
		AppStorage.getInstance(a).getPreferences().edit().putString(AppStorage.PREF_FTP_PASSWORD, "wrong").commit();
		new FtpUploadTask(new RecordingExporter(a), file.getPath(), p).run();
		AppHost.idle(100);
		assertEquals("Upload error!\nPlease check your FTP settings.", ShadowToast.getTextOfLatestToast());
	}
}
