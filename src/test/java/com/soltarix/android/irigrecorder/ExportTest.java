/*
 * Robolectric tests that drive a WAV export to the export folder and an FTP upload from the share
 * button, plus the static helpers ExportRulesTest reuses. A raw float recording is placed in the
 * recordings folder before the activity starts. share() clicks through the method and format
 * lists, and finish() waits for the progress dialog and returns the result dialog. The WAV header
 * and samples are checked against the placed tone, and the upload byte for byte on an embedded FTP
 * server. The After method stops the server, clears settings and the export- recordings, then
 * stops the host.
 */
package com.soltarix.android.irigrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.soltarix.android.irigrecorder.menu.AppStorage;
import com.soltarix.android.irigrecorder.view.ActionsBarView;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collections;

/** The export job (share button → method → format → progress → result) and the FTP upload job. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
	/**
	 * At 44.1 kHz this is half a second, and it gives a WAV of 44 + 2 × 22050 = 44144 bytes.
	 */
	static final int SAMPLES = 22050;
	final AppHost host = new AppHost();
	FtpServer ftp;

	@After
	public void stop() throws Exception {
		if (ftp != null) ftp.stop();
		cleanUp();
		host.stop();
	}

	/** A tone left in the recordings folder, as an interrupted take; start recovers it. */
	static float[] placeRecording(int n) throws Exception {
		float[] x = new float[n];
		// Four bytes per sample: the raw file holds little-endian 32-bit floats.
		ByteBuffer b = ByteBuffer.allocate(4 * n).order(ByteOrder.LITTLE_ENDIAN);
		// A quarter-amplitude sine stepping 0.05 rad per sample, about 126 samples a cycle; each
		// value goes both into the returned array and into the buffer.
		for (int i = 0; i < n; i++) b.putFloat(x[i] = (float) (0.25 * Math.sin(i * 0.05)));
		// The export- prefix lets cleanUp find these files, and the nanosecond stamp keeps names
		// apart when one test places several.
		File raw = new File(AppStorage.getInstance(RuntimeEnvironment.getApplication()).getRecordingsFolder(), "export-" + System.nanoTime() + ".raw");
		FileOutputStream out = new FileOutputStream(raw);
		out.write(b.array());
		out.close();
		return x;
	}

	/** Leaves no settings or recordings of these tests to the next start. */
	static void cleanUp() {
		AppStorage storage = AppStorage.getInstance(RuntimeEnvironment.getApplication());
		// Clearing every preference also drops FTP and OGG quality settings written by a test.
		storage.getPreferences().edit().clear().commit();
		for (File f : new File(storage.getRecordingsFolder()).listFiles())
			if (f.getName().startsWith("export-")) f.delete();
	}

	static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String text(AlertDialog d) {
		// The helper's list form gives strings like [title, message, button], which tests compare
		// whole or by prefix.
		return AppHost.texts(d.getWindow().getDecorView()).toString();
	}

	/** Share button, then the method's item; then the format's item, when format >= 0. */
	static void share(IRRActivity a, int method, int format) {
		((ActionsBarView) a.findViewById(R.id.actions_bar)).shareButton.performClick();
		// Each click picks an item in the list dialog shown most recently. The method list opens
		// the format list unless the method shows a prompt instead, as FTP does with no server
		// set.
		shadowOf(latest()).clickOnItem(method);
		if (format >= 0) shadowOf(latest()).clickOnItem(format);
	}

	/** Waits for the progress dialog to close; returns the dialog shown after it. */
	static AlertDialog finish(final ProgressDialog p) throws Exception {
		// Fails if the dialog still shows after 10 s of idling. latest() is then the last dialog
		// the job opened, or the progress dialog itself when none followed.
		assertTrue(AppHost.idleUntil(() -> !p.isShowing(), 10000));
		return latest();
	}

	/**
	 * Port 0 makes the listener take a free port, read back later from the listener named default.
	 * The one user gets write permission and the given home, and the server is already started
	 * when returned, so callers must stop it.
	 */
	static FtpServer ftpServer(File home, int port) throws Exception {
		FtpServerFactory f = new FtpServerFactory();
		ListenerFactory l = new ListenerFactory();
		l.setServerAddress("127.0.0.1");
		l.setPort(port);
		f.addListener("default", l.createListener());
		BaseUser u = new BaseUser();
		u.setName("rec");
		u.setPassword("pw");
		u.setHomeDirectory(home.getAbsolutePath());
		u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		f.getUserManager().save(u);
		FtpServer s = f.createServer();
		s.start();
		return s;
	}

	@Test
	public void exportsWavToSdCard() throws Exception {
		float[] x = placeRecording(SAMPLES);
		IRRActivity a = host.start();
		share(a, 1, 0);
		ProgressDialog p = (ProgressDialog) latest();
		assertEquals("[Converting audio file, Converting to WAV, Cancel]", text(p));
		AlertDialog done = finish(p);
		// Index 0 relies on the folder holding only this export.
		File wav = new File(AppStorage.getInstance(a).getExportFolder()).listFiles()[0];
		assertEquals("[Recording saved in " + wav.getPath() + ", OK]", text(done));

		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(b.array(), 0, 4, "US-ASCII"));
		assertEquals("WAVEfmt ", new String(b.array(), 8, 8, "US-ASCII"));
		// PCM, mono, 44.1 kHz, 16 bits, then the samples
		assertEquals(1, b.getShort(20));
		assertEquals(1, b.getShort(22));
		assertEquals(44100, b.getInt(24));
		assertEquals(16, b.getShort(34));
		// The data chunk size at offset 40 is 2 bytes per sample, 2 × 22050 = 44100, so the file
		// is 44 + 44100 = 44144 bytes.
		assertEquals(2 * SAMPLES, b.getInt(40));
		assertEquals(44 + 2 * SAMPLES, wav.length());
		// Every 97th sample from 32 is compared with the float scaled to 16 bits, within one step;
		// at 0.25 amplitude that peaks near 8192.
		for (int i = 32; i < SAMPLES; i += 97) // past the unlicensed engine's click
			assertEquals(x[i] * 32767, b.getShort(44 + 2 * i), 1.0);
	}

	@Test
	public void uploadsExportToFtpServer() throws Exception {
		// Clearing here means no server is configured, so the FTP share shows the setup prompt.
		AppStorage.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit().clear().commit();
		placeRecording(SAMPLES);
		IRRActivity a = host.start();

		// No server yet: the prompt's Setup opens the Setup tab.
		share(a, 2, -1);
		// A format of -1 makes share skip the format pick, since the FTP method shows this prompt
		// instead of the format list.
		assertTrue(text(latest()).startsWith("[Unable to Upload your recording."));
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(200);
		assertEquals("Setup", ((TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTabTag());

		File home = Files.createTempDirectory("ftp").toFile();
		new File(home, "up").mkdir();
		// The up folder is the upload path; port 0 takes a free port, which the settings read back
		// from the listener.
		ftp = ftpServer(home, 0);
		// The selector opens the FTP settings form. After the fields are filled and passive mode
		// toggled, clicking it again leaves the passive flag stored, as the assertion checks.
		a.findViewById(R.id.ftp_settings_selector).performClick();
		String[] values = {"127.0.0.1", "" + ((DefaultFtpServer) ftp).getListener("default").getPort(), "rec", "pw", "/up"};
		int[] ids = {R.id.ftp_settings_server, R.id.ftp_settings_server_port, R.id.ftp_settings_username, R.id.ftp_settings_password, R.id.ftp_settings_path};
		for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
		a.findViewById(R.id.ftp_passive_mode).performClick();
		a.findViewById(R.id.ftp_settings_selector).performClick();
		assertTrue(AppStorage.getInstance(a).getPreferences().getBoolean(AppStorage.PREF_FTP_PASSIVE_MODE, false));
		((RadioGroup) ((android.view.ViewGroup) a.findViewById(R.id.tabs_bar)).getChildAt(0)).getChildAt(0).performClick();
		// The tabs bar click just before switches back to the recordings tab; idling lets that
		// view settle before sharing.
		AppHost.idle(200);

		share(a, 2, 0);
		finish((ProgressDialog) latest());
		// The upload runs after the progress dialog closes, so the success toast is awaited on its
		// own for up to 10 s.
		assertTrue(AppHost.idleUntil(() -> "File uploaded!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		File wav = new File(AppStorage.getInstance(a).getExportFolder()).listFiles()[0];
		// The copy under up/ must match the exported WAV byte for byte.
		assertArrayEquals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(new File(home, "up/" + wav.getName()).toPath()));
	}
}
