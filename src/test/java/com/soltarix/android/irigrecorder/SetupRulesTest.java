package com.soltarix.android.irigrecorder;

import static com.soltarix.android.irigrecorder.SetupTest.broadcast;
import static com.soltarix.android.irigrecorder.SetupTest.engine;
import static com.soltarix.android.irigrecorder.SetupTest.prefs;
import static com.soltarix.android.irigrecorder.SetupTest.tab;
import static com.soltarix.android.irigrecorder.SetupTest.text;
import static com.soltarix.android.irigrecorder.SetupTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Checkable;
import android.widget.SeekBar;

import com.soltarix.android.irigrecorder.menu.AppStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The rules the Setup jobs rest on: gain mapping, stored quality and tone match, headset states, screen off. */
@RunWith(RobolectricTestRunner.class)
public class SetupRulesTest {
	final AppHost host = new AppHost();

	@After
	public void stop() throws Exception {
		host.stop();
		SetupTest.endProcess();
	}

	@Test
	public void storedSettingsShowOnTheTabAndUnknownQualityFallsBackToMid() throws Exception {
		AppStorage.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit()
				.putFloat(AppStorage.PREF_INPUT_GAIN_LEVEL, -12f).putFloat(AppStorage.PREF_OUTPUT_GAIN_LEVEL, 5f)
				.putFloat(AppStorage.PREF_OGG_QUALITY, RecordingExporter.qualityLow)
				.putInt(AppStorage.PREF_INPUT_TONE_MATCH, 1).commit();
		host.start();
		assertEquals(1, engine("toneMatch"));
		tab(2);
		SetupFragment f = IRRActivity.setupFragment;
		// Gains shown from the engine, offset by 15 dB: +5 dB is the output bar's end.
		assertEquals(3, ((SeekBar) view(f, R.id.input_gain_selector)).getProgress());
		assertEquals("In -12 dB", text(f, R.id.label_input_gain_level));
		assertEquals(20, ((SeekBar) view(f, R.id.output_gain_selector)).getProgress());
		assertEquals("Out +5 dB", text(f, R.id.label_output_gain_level));
		assertEquals("LOW", text(f, R.id.ogg_quality_settings));

		// Tone match stored on shows checked; a click turns it off in the engine and the store.
		assertTrue(((Checkable) view(f, R.id.input_tone_match)).isChecked());
		view(f, R.id.input_tone_match).performClick();
		assertFalse(((Checkable) view(f, R.id.input_tone_match)).isChecked());
		assertEquals(0, engine("toneMatch"));
		assertEquals(0, prefs().getInt(AppStorage.PREF_INPUT_TONE_MATCH, -1));

		// A stored quality that is none of the three shows and stores mid, and cycles on from it.
		prefs().edit().putFloat(AppStorage.PREF_OGG_QUALITY, 0.7f).commit();
		tab(0);
		tab(2);
		f = IRRActivity.setupFragment;
		assertEquals("MID", text(f, R.id.ogg_quality_settings));
		assertEquals(RecordingExporter.qualityMid, prefs().getFloat(AppStorage.PREF_OGG_QUALITY, 0f), 0f);
		view(f, R.id.ogg_quality_settings).performClick();
		assertEquals("HIGH", text(f, R.id.ogg_quality_settings));
		// Showing the stored gains moved no bar as a user: nothing was written back.
		assertEquals(-12f, prefs().getFloat(AppStorage.PREF_INPUT_GAIN_LEVEL, 0f), 0f);
		assertEquals(-12f, AudioService.getInputGain(), 0f);
	}

	@Test
	public void headsetStatesFromStickyBroadcastAndUnplug() throws Exception {
		host.start();
		// Plugged with a microphone before the tab opens: the tab reads the sticky broadcast.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1).putExtra("microphone", 1));
		AppHost.idle(200);
		assertEquals(true, engine("headset"));
		tab(2);
		SetupFragment f = IRRActivity.setupFragment;
		assertEquals("Analog Input ", text(f, R.id.device_settings));

		broadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
		assertEquals("Built-In Mic ", text(f, R.id.device_settings));
		assertEquals(false, engine("headset"));
	}

	@Test
	public void screenOffKeepsTheEngineWhileRecordingWithoutBackgroundAudio() throws Exception {
		ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 50000, 50000);
		AppStorage.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit()
				.putBoolean(AppStorage.PREF_BACKGROUND_AUDIO, false).commit();
		host.start();
		IRRActivity.recordingsFragment.recordButton.performClick();
		AppHost.idle(300);
		assertTrue(host.service.isRecording());
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(AudioService.isRunning());
	}
}
