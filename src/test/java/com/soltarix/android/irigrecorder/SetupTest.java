/*
 * Tests that start the whole app through AppHost, open the Setup tab by clicking its radio button,
 * and drive each control as a user would: key presses on seek bars, clicks on toggles, typed text
 * and system broadcasts. Each test checks what the tab shows, what SharedPreferences stores, and
 * what the engine holds, read through AudioService or by reflection on AudioCoreWrapper's static
 * fields. The engine settings and the source label are statics, so the @After step resets them.
 * restart() replaces the host, so a second start can only recover what was persisted.
 */
package com.soltarix.android.irigrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltarix.android.audiocore.AudioCoreWrapper;
import com.soltarix.android.irigrecorder.menu.AppStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/** The Setup tab's jobs, each driven through its views from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	/**
	 * Not final, because restart() swaps in a new host partway through a test.
	 */
	AppHost host = new AppHost();

	@After
	public void stop() throws Exception {
		host.stop();
		// The engine settings and the label are static, so without this reset a gain or headset
		// flag set here would carry into the next test.
		endProcess();
	}

	/**
	 * What else ends with the app's process (AppHost.stop ends the service and the singletons):
	 * the engine's settings and the static source label.
	 */
	static void endProcess() {
		AudioService.setInputGain(0f);
		AudioService.setOutputGain(0f);
		AudioService.setInputMonitoring(false);
		AudioService.setInputToneMatch(0);
		AudioService.setHeadsetPlugged(0);
		// The headset test turns this label into "Headphones", and a later test expects the
		// built-in label on a fresh start.
		SetupFragment.audioSourceLabel = "Built-In Mic";
	}

	/** Starts the app and opens the Setup tab on the radio bar. */
	SetupFragment openSetup() throws Exception {
		// The device has room for recordings.
		ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 50000, 50000);
		// The tab bar and IRRActivity.setupFragment only exist after start, so this must run
		// before tab(2).
		host.start();
		tab(2);
		return IRRActivity.setupFragment;
	}

	static void tab(int index) {
		// The bar's first child is the radio group. As StartTest's loop shows, child 0 is
		// Recordings, 1 is Edit and 2 is Setup.
		ViewGroup bar = (ViewGroup) ((ViewGroup) ActivityState.getInstance().activity.findViewById(R.id.tabs_bar)).getChildAt(0);
		bar.getChildAt(index).performClick();
		// Gives the tab switch time to create the fragment's views before callers read
		// IRRActivity.setupFragment.
		AppHost.idle(100);
	}

	/** The first app ends with its process; the next start is a new host on the same device. */
	void restart() throws Exception {
		// Runs the old activity through its full lifecycle end before stop() clears the statics,
		// so the new host starts with nothing but stored preferences.
		host.controller.pause().stop().destroy();
		stop();
		host = new AppHost();
		host.start();
	}

	static View view(SetupFragment f, int id) {
		return f.getView().findViewById(id);
	}

	static String text(SetupFragment f, int id) {
		return ((TextView) view(f, id)).getText().toString();
	}

	static SharedPreferences prefs() {
		// The storage singleton is looked up from whichever activity is current, so after
		// restart() it reads the new app's view of the same store.
		return AppStorage.getInstance(ActivityState.getInstance().activity).getPreferences();
	}

	/** A user's key presses on a focused seek bar (each moves it by one step). */
	static void press(SeekBar bar, int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			// Each down and up pair is one press. Three right presses move the input gain from 0
			// dB to +3 dB, and the bar's progress from 15 to 18.
			bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			bar.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	static Object engine(String field) throws Exception {
		java.lang.reflect.Field f = AudioCoreWrapper.class.getDeclaredField(field);
		f.setAccessible(true);
		// The fields are static, so there is no instance, and the value comes back boxed; the
		// callers compare it with assertEquals(true, …), not assertTrue.
		return f.get(null);
	}

	static void broadcast(Intent intent) {
		ActivityState.getInstance().activity.sendBroadcast(intent);
		// Lets the app's receivers run before the caller asserts on their effect.
		AppHost.idle(200);
	}

	@Test
	public void gainSlidersSetEngineAndPersistForNextStart() throws Exception {
		SetupFragment f = openSetup();
		// Reads 0 dB because endProcess left the engine gains at 0.
		assertEquals("In 0 dB", text(f, R.id.label_input_gain_level));
		press((SeekBar) view(f, R.id.input_gain_selector), KeyEvent.KEYCODE_DPAD_RIGHT, 3);
		press((SeekBar) view(f, R.id.output_gain_selector), KeyEvent.KEYCODE_DPAD_LEFT, 2);
		assertEquals("In +3 dB", text(f, R.id.label_input_gain_level));
		assertEquals("Out -2 dB", text(f, R.id.label_output_gain_level));
		assertEquals(3f, AudioService.getInputGain(), 0f);
		assertEquals(-2f, AudioService.getOutputGain(), 0f);

		restart();
		// stop() zeroed both gains, so finding 3 and -2 here proves the start path reapplied the
		// stored values before any tab was opened.
		assertEquals(3f, AudioService.getInputGain(), 0f);
		assertEquals(-2f, AudioService.getOutputGain(), 0f);
		tab(2);
		f = IRRActivity.setupFragment;
		assertEquals("In +3 dB", text(f, R.id.label_input_gain_level));
		// Progress 18 is +3 dB, so 0 dB sits at progress 15 on this bar.
		assertEquals(18, ((SeekBar) view(f, R.id.input_gain_selector)).getProgress());
		assertEquals("Out -2 dB", text(f, R.id.label_output_gain_level));
	}

	@Test
	public void autoRecordStartsARecordingAtNextStart() throws Exception {
		SetupFragment f = openSetup();
		view(f, R.id.auto_rec_selector).performClick();
		assertTrue(prefs().getBoolean(AppStorage.PREF_AUTO_REC, false));
		// Turning auto record on only stores the choice; it does not start a recording in the
		// running app.
		assertFalse(host.service.isRecording());

		restart();
		// After the new start the recording begins without a click; idleUntil polls for up to 3000
		// ms.
		assertTrue(AppHost.idleUntil(() -> host.service.isRecording(), 3000));
		assertTrue(IRRActivity.recordingsFragment.recording);
	}

	@Test
	public void backgroundAudioDecidesWhetherScreenOffPausesTheEngine() throws Exception {
		SetupFragment f = openSetup();
		assertTrue(AudioService.isRunning());
		view(f, R.id.background_audio_selector).performClick();
		// The read defaults to true, so a stored false shows the click turned background audio
		// off.
		assertFalse(prefs().getBoolean(AppStorage.PREF_BACKGROUND_AUDIO, true));
		// With background audio off, screen off pauses the engine and screen on resumes it.
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(AudioService.isRunning());
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(AudioService.isRunning());

		// The second click turns background audio back on, and screen off then leaves the engine
		// running.
		view(f, R.id.background_audio_selector).performClick();
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(AudioService.isRunning());
	}

	@Test
	public void inputMonitoringAndToneMatchPersistAndReachTheEngine() throws Exception {
		SetupFragment f = openSetup();
		view(f, R.id.input_monitoring).performClick();
		assertTrue(prefs().getBoolean(AppStorage.PREF_INPUT_MONITORING, false));
		assertEquals(true, engine("monitoring"));

		((TextView) view(f, R.id.device_settings)).setText("");
		// The label was blanked first, so the assertion below proves the tone-match click rewrote
		// it. Note the trailing space in the expected text.
		view(f, R.id.input_tone_match).performClick();
		assertEquals(1, prefs().getInt(AppStorage.PREF_INPUT_TONE_MATCH, 0));
		assertEquals(1, engine("toneMatch"));
		assertEquals("Built-In Mic ", text(f, R.id.device_settings));

		// Shown again from the stored values when the tab comes back.
		tab(0);
		// Leaving the tab and coming back rebuilds the views, so the checked states must come from
		// storage.
		tab(2);
		f = IRRActivity.setupFragment;
		assertTrue(((android.widget.Checkable) view(f, R.id.input_monitoring)).isChecked());
		assertTrue(((android.widget.Checkable) view(f, R.id.input_tone_match)).isChecked());
	}

	@Test
	public void oggQualityCyclesIsStoredAndUsedByTheOggExport() throws Exception {
		SetupFragment f = openSetup();
		View quality = view(f, R.id.ogg_quality_settings);
		assertEquals("MID", text(f, R.id.ogg_quality_settings));
		// Starting from MID, each click steps HIGH, LOW, MID, HIGH, and each step stores the
		// exporter's matching quality constant.
		String[] labels = {"HIGH", "LOW", "MID", "HIGH"};
		float[] values = {RecordingExporter.qualityHigh, RecordingExporter.qualityLow, RecordingExporter.qualityMid, RecordingExporter.qualityHigh};
		for (int i = 0; i < 4; i++) {
			quality.performClick();
			assertEquals(labels[i], text(f, R.id.ogg_quality_settings));
			assertEquals(values[i], prefs().getFloat(AppStorage.PREF_OGG_QUALITY, 0f), 0f);
		}

		// A short recording, shared to the SD card as OGG.
		tab(0);
		RecordingsFragment r = IRRActivity.recordingsFragment;
		// About 1.2 seconds of recording between the two clicks.
		r.recordButton.performClick();
		AppHost.idle(1200);
		r.recordButton.performClick();
		// The recordings fragment clears progressDialog once the finished recording is processed;
		// sharing must wait for that.
		assertTrue(AppHost.idleUntil(() -> r.progressDialog == null, 10000));
		((com.soltarix.android.irigrecorder.view.ActionsBarView) r.getView().findViewById(R.id.actions_bar)).shareButton.performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		ListView methods = share.getListView();
		// Item 1 of the method list is the SD card choice, and item 1 of the next list is the OGG
		// format.
		methods.performItemClick(methods.getChildAt(1), 1, 1);
		AppHost.idle(100);
		ListView formats = ShadowAlertDialog.getLatestAlertDialog().getListView();
		formats.performItemClick(formats.getChildAt(1), 1, 1);
		AppHost.idle(100);
		Dialog progress = r.shareTask.progressDialog;
		// The converting message names HIGH, the quality left selected by the loop above.
		assertTrue(AppHost.texts(progress.getWindow().getDecorView()).contains("Converting to Ogg Vorbis HIGH quality"));
		assertTrue(AppHost.idleUntil(() -> !progress.isShowing(), 10000));
		assertTrue(new java.io.File(r.shareTask.sdOutputPath).exists());
	}

	@Test
	public void ftpFieldsShowHideSaveAndRestore() throws Exception {
		SetupFragment f = openSetup();
		View selector = view(f, R.id.ftp_settings_selector);
		View panel = view(f, R.id.ftp_settings_container);
		assertEquals(View.GONE, panel.getVisibility());
		selector.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		int[] ids = {R.id.ftp_settings_server, R.id.ftp_settings_server_port, R.id.ftp_settings_username,
				R.id.ftp_settings_password, R.id.ftp_settings_path};
		String[] keys = {AppStorage.PREF_FTP_SERVER, AppStorage.PREF_FTP_SERVER_PORT, AppStorage.PREF_FTP_USERNAME,
				AppStorage.PREF_FTP_PASSWORD, AppStorage.PREF_FTP_PATH};
		String[] typed = {"127.0.0.1", "2121", "user", "secret", "/up"};
		for (int i = 0; i < 5; i++) ((EditText) view(f, ids[i])).setText(typed[i]);
		// Closing the panel saves all five fields, each under its own key.
		selector.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		for (int i = 0; i < 5; i++) assertEquals(typed[i], prefs().getString(keys[i], null));

		// Unsaved edits give way to the stored values when the panel is shown again.
		((EditText) view(f, ids[0])).setText("lost");
		// Reopening reloads the stored values, so the unsaved "lost" edit is dropped.
		selector.performClick();
		assertEquals("127.0.0.1", text(f, ids[0]));

		// Leaving the tab saves, and closes the panel.
		((EditText) view(f, ids[4])).setText("/other");
		// Switching tabs saves the edited path even though the panel was never closed.
		tab(0);
		assertEquals("/other", prefs().getString(AppStorage.PREF_FTP_PATH, null));
		tab(2);
		f = IRRActivity.setupFragment;
		assertEquals("/other", text(f, ids[4]));
		assertEquals(View.GONE, view(f, R.id.ftp_settings_container).getVisibility());
	}

	@Test
	public void deviceInfoListsBuildAndAudioAndVersionLabelReads() throws Exception {
		SetupFragment f = openSetup();
		String version = host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), 0).versionName;
		// Expects "Ver ", the version name with its dots escaped for the regex, then a bracketed
		// digit, a letter A to L and two digits. The first argument prints the actual label on
		// failure.
		assertTrue(text(f, R.id.build_number), text(f, R.id.build_number).matches("Ver " + version.replace(".", "\\.") + " \\(\\d[A-L]\\d\\d\\)"));

		view(f, R.id.btn_debug_info).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		List<String> items = new java.util.ArrayList<String>();
		// The dialog's list items are gathered as strings so each expected entry can be found by
		// exact text.
		for (int i = 0; i < dialog.getListView().getCount(); i++) items.add(dialog.getListView().getItemAtPosition(i).toString());
		assertTrue(items.toString(), items.contains("MODEL " + android.os.Build.MODEL));
		assertTrue(items.toString(), items.contains("OS VERSION SDK_INT " + android.os.Build.VERSION.SDK_INT));
		assertTrue(items.toString(), items.contains("JNI BUFFER SIZE 256"));
		assertTrue(items.toString(), items.contains("PROPERTY_OUTPUT_SAMPLE_RATE " + host.activity.PROPERTY_OUTPUT_SAMPLE_RATE));
	}

	@Test
	public void headsetPlugChangesSourceLabelAndTellsTheEngine() throws Exception {
		SetupFragment f = openSetup();
		assertEquals("Built-In Mic ", text(f, R.id.device_settings));
		// A plug broadcast with state 1 and microphone 0 is a headset without a microphone, so the
		// label becomes "Headphones" and the engine's headset flag is set.
		broadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1).putExtra("microphone", 0));
		assertEquals("Headphones ", text(f, R.id.device_settings));
		assertEquals(true, engine("headset"));
	}
}
