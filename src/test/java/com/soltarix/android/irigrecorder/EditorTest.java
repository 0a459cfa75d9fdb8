package com.soltarix.android.irigrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.soltarix.android.irigrecorder.exceptions.Paid;
import com.soltarix.android.irigrecorder.menu.AppStorage;
import com.soltarix.android.irigrecorder.view.WaveformView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The editor's jobs, each from the app's start, driven through the views. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	AppHost host = new AppHost();
	int frames; // waveform frames (256 samples each) of the recording placed before start
	IRRActivity a;
	AudioEditFragment f;
	static long time = 1000;

	@After
	public void stop() throws Exception {
		Paid.set();
		host.stop();
	}

	static void until(Callable<Boolean> c, long millis) throws Exception {
		assertTrue("timed out", AppHost.idleUntil(c, millis));
	}

	/** Starts the app with a recording in the recordings folder (recovered at start); opens it in the editor. */
	void startAndOpen(int seconds, String... skus) throws Exception {
		Paid.set(skus);
		frames = seconds * 44100 / 256;
		ByteBuffer b = ByteBuffer.allocate(frames * 1024).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < frames * 256; i++) b.putFloat((float) (0.5 * Math.sin(i * 0.05)));
		FileOutputStream out = new FileOutputStream(new File(AppStorage.getInstance(RuntimeEnvironment.getApplication()).getRecordingsFolder(), "take.raw"));
		out.write(b.array());
		out.close();
		a = host.start();
		draw();
		((ListView) a.findViewById(R.id.list_view_recordings)).getChildAt(0).performClick(); // the row's action
		AppHost.idle(300);
		f = IRRActivity.audioEditFragment;
		draw();
	}

	/** Lays out and draws the screen, as a frame would (the waveform maps pixels to frames when drawn). */
	void draw() {
		View root = a.getWindow().getDecorView();
		int w = root.getWidth(), h = root.getHeight();
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		root.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
	}

	static MotionEvent event(int action, float y, float... xs) {
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			(p[i] = new MotionEvent.PointerProperties()).id = i;
			(c[i] = new MotionEvent.PointerCoords()).x = xs[i];
			c[i].y = y;
		}
		return MotionEvent.obtain(1000, time += 50, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** One finger from x0 to x1, held before lifting (no fling); gestures a second apart (no double tap). */
	static void drag(View v, float y, float x0, float x1) {
		time += 1000;
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, y, x0));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y, (x0 + x1) / 2));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y, x1));
		time += 1000;
		v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y, x1));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, y, x1));
	}

	static void tap(View v, float x) {
		time += 1000;
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, v.getHeight() / 2f, x));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, v.getHeight() / 2f, x));
	}

	static String clock(int frame) {
		return Recording.formatShortDuration(frame * 2560L / 441);
	}

	static String index() throws Exception {
		File index = new File(AppStorage.getInstance(RuntimeEnvironment.getApplication()).getRecordingsIndexPath());
		return !index.exists() ? "" : new String(Files.readAllBytes(index.toPath()), "UTF-8");
	}

	int flipperChild() {
		return ((ViewFlipper) f.rootView.findViewById(R.id.editprocess_flipper)).getDisplayedChild();
	}

	static final String ALL = "allfunctionalities";

	static void register() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(AppStorage.PREF_USERNAME, "user").commit();
	}

	ListView fxList() {
		return (ListView) f.rootView.findViewById(R.id.list_view_process_fx);
	}

	static String menuPage() throws Exception {
		until(() -> IRRActivity.currentFragment instanceof MenuFragment, 5000);
		AppHost.idle(200);
		return shadowOf(((MenuFragment) IRRActivity.currentFragment).secondaryWebView).getLastLoadedUrl();
	}

	void closeMenu() throws Exception {
		a.toggleGlobalMenu(null);
		until(() -> IRRActivity.currentFragment == f, 5000);
		AppHost.idle(200);
	}

	String tab() {
		return ((TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	/** Clicks the progress dialog's Cancel; the UI timer passes the cancel on to the task. */
	static void cancelTask() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
	}

	static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void openInEditorUnpaidForcesProcessList() throws Exception {
		startAndOpen(8);
		assertEquals("Edit", tab());
		assertEquals(frames, f.previewWaveform.getSelectionEnd());
		assertEquals(frames, f.editWaveform.getSelectionEnd());
		assertTrue(f.processButton.isChecked());
		assertEquals(1, flipperChild());
		// Leaving the process list stays refused without the waveform editor.
		f.processButton.performClick();
		assertTrue(f.processButton.isChecked());
		assertEquals(1, flipperChild());
	}

	@Test
	public void playInEditor() throws Exception {
		startAndOpen(8, ALL);
		assertEquals(0, flipperChild());
		WaveformView w = f.editWaveform;
		float W = w.getWidth(), H = w.getHeight(), spp = frames / W;
		// Start marker (bottom left) to the middle, end marker (top right) to 55%.
		drag(w, H - 12, 8, W / 2);
		int s = w.getSelectionStart();
		assertEquals((W / 2 - 8) * spp, s, 1);
		assertEquals(s, f.previewWaveform.getSelectionStart());
		draw();
		drag(w, 12, W - 8, W * 0.55f);
		int e = w.getSelectionEnd();
		assertEquals((W * 0.55f + 8) * spp, e, 1);
		assertEquals(e, f.previewWaveform.getSelectionEnd());

		// Plays within the selection and stops at its end; the clock follows.
		f.playButton.performClick();
		AppHost.idle(150);
		int pos = AudioService.getPlayPosition();
		assertTrue(pos >= s * 256 && pos < e * 256);
		String shown = f.playbackClock.getText().toString();
		assertTrue(shown, shown.compareTo(clock(s - 1)) >= 0 && shown.compareTo(clock(e + 1)) <= 0);
		until(() -> !f.playButton.isChecked(), 3000);
		// Loop repeats the selection.
		f.loopButton.performClick();
		f.playButton.performClick();
		AppHost.idle(1200);
		assertTrue(f.playButton.isChecked());
		pos = AudioService.getPlayPosition();
		assertTrue(pos >= s * 256 && pos < e * 256);
		// A tap seeks the playback.
		draw();
		int t = (int) ((s + e) / 2 / spp);
		tap(w, t);
		pos = AudioService.getPlayPosition();
		assertTrue("" + pos, pos >= (int) (t * spp) * 256 && pos < (int) (t * spp) * 256 + 4410);
		f.playButton.performClick();
		AppHost.idle(100);
		assertFalse(f.playButton.isChecked());
		// Stopped, a tap moves both play heads and the clock.
		tap(w, W / 4);
		int head = (int) (W / 4 * spp);
		assertEquals(head, w.getPlayHeadPosition());
		assertEquals(head, f.previewWaveform.getPlayHeadPosition());
		assertEquals(clock(head), f.playbackClock.getText().toString());

		// A pinch (span 200, 240, 480) zooms 2x around the middle: the left edge is a quarter in.
		float m = W / 2, y = H / 2;
		time += 1000;
		w.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, y, m - 100));
		w.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, m - 100, m + 100));
		w.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y, m - 120, m + 120));
		w.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y, m - 240, m + 240));
		w.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, m - 240, m + 240));
		w.dispatchTouchEvent(event(MotionEvent.ACTION_UP, y, m - 240));
		draw();
		tap(w, 0);
		assertEquals(frames / 4, w.getPlayHeadPosition(), 2);
		// A drag by a quarter of the width scrolls by an eighth of the recording.
		drag(w, y, W * 0.75f, W / 2);
		draw();
		tap(w, 0);
		assertEquals(frames * 3 / 8, w.getPlayHeadPosition(), 2);
	}

	@Test
	public void cropAndCutIntoNewRecordings() throws Exception {
		startAndOpen(120, ALL); // long, so Cancel reaches the task while it still writes
		String name = f.recording.getName();
		WaveformView w = f.editWaveform;
		float W = w.getWidth(), H = w.getHeight();
		// The whole recording selected: nothing to crop.
		f.cutButton.performClick();
		choose(1);
		assertEquals("Crop area is empty", ShadowToast.getTextOfLatestToast());
		assertFalse(f.cutButton.isChecked());

		// Cancel aborts and keeps nothing.
		int files = new File(f.recording.getFilePath()).getParentFile().list().length;
		drag(w, H - 12, 8, W - 40); // a short selection, so the cut has most of the recording to write
		f.cutButton.performClick();
		choose(0);
		cancelTask();
		until(() -> !f.cutting, 10000);
		AppHost.idle(200);
		assertEquals(name, f.recording.getName());
		assertFalse(index().contains("(Cut)"));
		assertEquals(files, new File(f.recording.getFilePath()).getParentFile().list().length);

		// Crop keeps the selection (from the middle).
		draw();
		drag(w, H - 12, W - 40, W / 2);
		int s = w.getSelectionStart();
		f.cutButton.performClick();
		choose(1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		until(() -> f.recording.getName().equals(name + " (Crop)") && !ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals(frames - s, w.getSelectionEnd());
		assertTrue(index().contains(name + " (Crop)"));

		// Cut drops the selection (the second half of the crop).
		draw();
		drag(w, H - 12, 8, W / 2);
		s = w.getSelectionStart();
		f.cutButton.performClick();
		choose(0);
		until(() -> f.recording.getName().equals(name + " (Crop) (Cut)") && !ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals(s, w.getSelectionEnd());
		assertTrue(index().contains(name + " (Crop) (Cut)"));

		// An end marker dragged onto the start leaves nothing to cut.
		draw();
		drag(w, H - 12, 8, W / 2);
		draw();
		drag(w, 12, W - 8, W / 4);
		assertEquals(1, w.getSelectionEnd() - w.getSelectionStart());
		f.cutButton.performClick();
		choose(0);
		assertEquals("Cut area is empty", ShadowToast.getTextOfLatestToast());
		assertFalse(f.cutButton.isChecked());
	}

	@Test
	public void effectsUnpaidAskToRegisterOrOpenStore() throws Exception {
		startAndOpen(1);
		ListView list = fxList();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("More Processors...", list.getAdapter().getItem(1));
		// Optimize Volume without a registered user asks to register; Register opens the account page.
		list.performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("Please register"));
		until(() -> a.isMenuReady, 10000); // Register acts once the menu is ready
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(menuPage().endsWith("/account.html"));
		// Back to the editor; More Processors... opens the menu's store page.
		closeMenu();
		fxList().performItemClick(null, 1, 1);
		assertTrue(menuPage().endsWith("/store.html"));
		// Registered, Optimize Volume opens unpaid (the other processors stay locked).
		closeMenu();
		register();
		fxList().performItemClick(null, 0, 0);
		assertEquals(2, flipperChild());
	}

	@Test
	public void effectsPaidPreviewApplyCancel() throws Exception {
		register(); // so Optimize Volume opens
		startAndOpen(120, ALL); // long, so Cancel reaches the task while it still writes
		f.processButton.performClick();
		assertEquals(1, flipperChild());
		ListView list = fxList();
		assertEquals(8, list.getAdapter().getCount());
		View seek = f.fxView.findViewById(R.id.float_parameter_value_1);
		for (int i = 0; i < 8; i++) {
			list.performItemClick(null, i, i);
			assertEquals(2, flipperChild());
			assertTrue(AppHost.texts(f.fxView).contains(list.getAdapter().getItem(i)));
			assertTrue(seek.getVisibility() == View.VISIBLE || f.fxView.findViewById(R.id.boolean_paramenter_value_1).getVisibility() == View.VISIBLE);
			if (i == 0) { // on/off: "For music: On" is saved as 1
				f.fxView.findViewById(R.id.radiobutton_boolean_1b).performClick();
				assertEquals(1f, AppStorage.getInstance(a).getPreferences().getFloat("OPTIMIZE_VOLUME_ForMusic", 0), 0);
			}
			a.onBackPressed();
		}
		// Slow Down: the seek bar moved by the user to 50 shows 75%, is saved and renders at half speed.
		list.performItemClick(null, 6, 6);
		draw();
		float left = seek.getPaddingLeft(), span = seek.getWidth() - left - seek.getPaddingRight();
		drag(seek, seek.getHeight() / 2f, left + span * 0.3f, left + span * 0.5f);
		assertTrue(AppHost.texts(f.fxView).contains("Speed 75%"));
		assertEquals(0.5f, AppStorage.getInstance(a).getPreferences().getFloat("SLOW_DOWN_Ratio", 0), 0.001f);
		// Preview plays through the effect: half a second of source in a second.
		f.fxView.previewButton.performClick();
		long t0 = System.currentTimeMillis();
		AppHost.idle(1000);
		int pos = AudioService.getPlayPosition();
		assertTrue("" + pos, pos > 0 && pos < (System.currentTimeMillis() - t0) * 44100 / 1000 * 0.75);
		f.fxView.previewButton.performClick();
		AppHost.idle(100);
		assertEquals(-1, AudioService.getPlayPosition());

		// Cancel aborts: nothing kept, still in the editor.
		String name = f.recording.getName();
		int count = AppStateManager.getInstance(a).getSelectedDayRecordings().size();
		View apply = f.fxView.findViewById(R.id.button_apply);
		apply.performClick();
		cancelTask();
		until(() -> !f.applyingFx, 10000);
		AppHost.idle(200);
		assertEquals(name, f.recording.getName());
		assertEquals(count, AppStateManager.getInstance(a).getSelectedDayRecordings().size());
		assertEquals("Edit", tab());

		// Apply renders the whole recording into "<name> (FX)" and goes to the Recordings tab.
		a.onBackPressed();
		list.performItemClick(null, 6, 6);
		apply.performClick();
		until(() -> f.recording.getName().equals(name + " (FX)"), 20000);
		AppHost.idle(200);
		assertEquals("Recordings", tab());
		assertEquals(count + 1, AppStateManager.getInstance(a).getSelectedDayRecordings().size());
		assertEquals(2 * frames, new File(f.recording.getCachePath()).length() / 4, 2);
		// A new start lists it under its name.
		host = host.restart();
		a = host.activity;
		draw();
		assertTrue(AppHost.texts(a.findViewById(R.id.list_view_recordings)).contains(name + " (FX)"));
	}
}
