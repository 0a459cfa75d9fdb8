/*
 * Unlike EditorTest, these tests build WaveformView, ActionsBarView, FXView and BillingManager
 * directly on a bare Robolectric Activity without starting the app. The waveform is driven through
 * its public calls, EditorTest's tap and drag helpers, and one reflective call. Views are
 * measured, laid out and drawn on a bitmap before the pixel-based checks. Paid sets the purchased
 * SKUs per case.
 */
package com.soltarix.android.irigrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltarix.android.irigrecorder.exceptions.Paid;
import com.soltarix.android.irigrecorder.menu.BillingManager;
import com.soltarix.android.irigrecorder.view.ActionsBarView;
import com.soltarix.android.irigrecorder.view.FXView;
import com.soltarix.android.irigrecorder.view.WaveformListener;
import com.soltarix.android.irigrecorder.view.WaveformView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The rules the editor's jobs rest on: selection clamps and view limits, long recordings and live peaks on a wide view, the actions bar's drawables, FXView's parameter display, the unlock rules. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {
	final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Written by the listener set in selectionClampsAndViewLimits and read after each tap.
	 */
	int head;

	@After
	public void unpaid() {
		// Paid.set with no SKUs after every test, so unlockRules' purchases do not reach the next
		// test.
		Paid.set();
	}

	@Test
	public void selectionClampsAndViewLimits() {
		WaveformView w = new WaveformView(act, null);
		w.setAudioData(new AudioData(new float[100]));
		w.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		w.layout(0, 0, 100, 100);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// Drawing once before the selection and touch checks lets the 100 px view map pixels onto
		// its 100 frames.
		w.draw(canvas);
		assertEquals(0, w.setSelectionStart(-5));
		assertEquals(98, w.setSelectionStart(500)); // room for the end
		assertEquals(1, w.setSelectionEnd(0));
		assertEquals(0, w.getSelectionStart()); // pulled below the end
		assertTrue(w.isSelectionTooSmall());
		// The end was at 1, so moving the start to 60 pushes the end to 61, and a one-frame gap
		// still counts as too small.
		assertEquals(60, w.setSelectionStart(60));
		assertEquals(61, w.getSelectionEnd()); // pushed past the start
		assertTrue(w.isSelectionTooSmall());
		// 500 is clamped to the frame count of 100. With the start then set back to 0, the whole
		// recording is selected.
		assertEquals(100, w.setSelectionEnd(500));
		assertFalse(w.isSelectionTooSmall() || w.isSelectionFull());
		w.setSelectionStart(0);
		assertTrue(w.isSelectionFull());

		// Zoomed 2x at the middle, the view shows frames 25..75; scrolling stops at either end.
		w.setWaveformListener(new WaveformListener() {
			public void waveformSetStartMarkerPosition(float x, int i) {}
			public void waveformSetEndMarkerPosition(float x, int i) {}
			public void waveformSetPlayHead(float x, int i) { head = i; }
		});
		w.zoomAt(2, 50);
		w.draw(canvas);
		EditorTest.tap(w, 0);
		assertEquals(25, head);
		// The drags run at mid-height, away from the marker positions near the top and bottom
		// edges. At 2x, 100 px show 50 frames, so an 80 px drag moves 40 frames. Rightward from 25
		// it would reach -15 but stops at 0.
		EditorTest.drag(w, 50, 10, 90);
		EditorTest.tap(w, 0);
		assertEquals(0, head);
		// Each leftward drag adds 40 frames: 0 to 40, then 80, which stops at 50, the last start
		// that still shows 50 frames.
		EditorTest.drag(w, 50, 90, 10);
		EditorTest.drag(w, 50, 90, 10);
		EditorTest.tap(w, 0);
		assertEquals(50, head);
	}

	/** A 2560 px wide view: a 3,000,000-frame (4 h 50 min) recording zoomed 2x onto its second half; live peaks fewer than its columns. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wideViewLongRecordingAndFewPeaks() throws Exception {
		WaveformView w = new WaveformView(act, null);
		w.setMode(3);
		w.setAudioData(new AudioData(new float[3000000]));
		w.measure(View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		w.layout(0, 0, 2560, 100);
		Bitmap b = Bitmap.createBitmap(2560, 100, Bitmap.Config.ARGB_8888);
		w.draw(new Canvas(b));
		w.zoomAt(2, 2560);
		w.draw(new Canvas(b));
		// The scrollbar thumb covers the right half of its track (10..2550 px).
		assertEquals(act.getResources().getColor(R.drawable.selection_border), b.getPixel(1920, 92));
		// The grid lines fall about every 600,000 frames (58 min); the one near frame 2,400,000 reads 3:52:33.
		final List<String> labels = new ArrayList<String>();
		// drawTimeGrid is private, so it is called by reflection with a Canvas that records each
		// drawText string instead of drawing it.
		java.lang.reflect.Method grid = WaveformView.class.getDeclaredMethod("drawTimeGrid", Canvas.class, Paint.class);
		grid.setAccessible(true);
		grid.invoke(w, new Canvas(b) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				labels.add(text);
			}
		}, new Paint());
		// The message lists every label drawn, for a failure.
		assertTrue(labels.toString(), labels.contains("3:52:33"));

		// Recording: fewer peaks than columns are padded with zeros on the left.
		w.setMode(1);
		// No assertion follows; the case passes when the call throws nothing.
		w.setWaveformData(new Float[] {0.5f, 0.5f});
	}

	@Test
	public void actionsBarTakesBothButtonDrawables() {
		// Robolectric builds the attribute set, and both drawables are given as resource
		// references.
		ActionsBarView bar = new ActionsBarView(act, Robolectric.buildAttributeSet().addAttribute(R.attr.left_button_drawable, "@drawable/btn_back")
				.addAttribute(R.attr.right_button_drawable, "@drawable/btn_days").build());
		// getCreatedFromResId shows which drawable resource the background was loaded from.
		assertEquals(R.drawable.btn_back, shadowOf(bar.leftButton.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_days, shadowOf(bar.rightButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void fxViewShowsParameterValues() {
		FXView v = new FXView(act);
		RadioButton on = (RadioButton) v.findViewById(R.id.radiobutton_boolean_1b), off = (RadioButton) v.findViewById(R.id.radiobutton_boolean_1a);
		// Each row is the parameter, its stored value and the expected text. For example,
		// SLOW_DOWN_Ratio at 0.4 gives 0.4 × 50 + 50 = 70%, and pitch 0.25 gives 0.25 × 24 - 12 =
		// -6. The boolean rows 0.6 and 0.5 show that only values above 0.5 read as on.
		Object[][] cases = {{EffectParameter.SPEED_UP_Ratio, 0.25f, "Speed 125%"}, {EffectParameter.SLOW_DOWN_Ratio, 0.4f, "Speed 70%"},
				{EffectParameter.PITCH_SHIFT_Pitch, 0.75f, "Pitch 6"}, {EffectParameter.PITCH_SHIFT_Pitch, 0.25f, "Pitch -6"},
				{EffectParameter.CLEANUP_Strength, 0.3f, "Strength 30%"},
				{EffectParameter.OPTIMIZE_VOLUME_ForMusic, 0.6f, "For music: On"}, {EffectParameter.OPTIMIZE_TONE_ForMusic, 0.5f, "For music: Off"},
				{EffectParameter.BRIGHTEN_VOICE_Female, 1f, "Female: On"}};
		for (Object[] c : cases) {
			String name = c[0].toString();
			// The effect type is the parameter name up to its last underscore, so SLOW_DOWN_Ratio
			// gives SLOW_DOWN.
			EffectSetting e = new EffectSetting(EffectType.valueOf(name.substring(0, name.lastIndexOf('_'))));
			e.parameters.put((EffectParameter) c[0], (Float) c[1]);
			v.setEffect(e);
			if (name.contains("Female") || name.contains("ForMusic")) {
				// Exactly one of the two radios must be checked, and its text carries the expected
				// wording.
				assertTrue(on.isChecked() != off.isChecked());
				assertEquals(c[2], (on.isChecked() ? on : off).getText().toString());
			} else {
				assertEquals(c[2], ((TextView) v.findViewById(R.id.parameter_label_1)).getText().toString());
				// The seek position is the stored value times 100, rounded, so 0.25 gives 25.
				assertEquals(Math.round((Float) c[1] * 100), ((SeekBar) v.findViewById(R.id.float_parameter_value_1)).getProgress());
			}
		}
	}

	@Test
	public void unlockRules() {
		// Each row is the SKU, then whether the waveform editor and the processors are unlocked.
		// Only allfunctionalities opens both.
		String[][] cases = {{"other", "false", "false"}, {"waveformeditor", "true", "false"},
				{"processorsbundle", "false", "true"}, {"allfunctionalities", "true", "true"}};
		for (String[] c : cases) {
			Paid.set(c[0]);
			BillingManager billing = new BillingManager(act);
			// Runs what is queued on the main looper, so anything BillingManager posted there runs
			// before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			// The SKU as message names the failing row.
			assertEquals(c[0], Boolean.parseBoolean(c[1]), billing.hasWaveformEditor());
			assertEquals(c[0], Boolean.parseBoolean(c[2]), billing.hasProcessors());
		}
	}
}
