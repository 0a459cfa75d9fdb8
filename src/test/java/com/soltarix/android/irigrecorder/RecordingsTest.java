/*
 * End-to-end Robolectric tests that start the app through AppHost and drive the recordings screen
 * by its views. They cover recovery at start, recording with pause and resume, refusal without
 * space, browsing by day, playback and seeking, rename, delete, and a new recording's place.
 * fresh() begins each test with AppHost.newProcess() and 500000 free blocks, and stop() stops the
 * host afterwards. The static helpers lay out .raw files and the index before the app starts, and
 * RecordingsRulesTest uses them too. The view helpers reach the fragment through
 * IRRActivity.recordingsFragment and wait by idling AppHost.
 */
package com.soltarix.android.irigrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.graphics.*;
import android.location.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.soltarix.android.irigrecorder.menu.AppStorage;
import com.soltarix.android.irigrecorder.view.ActionsBarView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Callable;

/** The recordings jobs, each from the app's start and driven through the views. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
	AppHost host = new AppHost();
	Application app;
	AppStorage storage;

	/** 441 Hz at 0.5: 100 samples a period. */
	static float tone(long n) {
		return (float) (0.5 * Math.sin(2 * Math.PI * n / 100.0));
	}

	static void writeTone(String path, int samples) throws Exception {
		// Four bytes per sample as little-endian floats, the layout that
		// AppStorage.readFloatSamples and the .raw check in recordPauseResumeStop read back.
		ByteBuffer b = ByteBuffer.allocate(samples * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < samples; i++) b.putFloat(tone(i));
		java.nio.file.Files.write(new File(path).toPath(), b.array());
	}

	static String readText(String path) throws Exception {
		// trim drops trailing whitespace, so a .stat file compares as a bare string such as "22050
		// 0.5".
		return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8").trim();
	}

	@Before
	public void fresh() throws Exception {
		AppHost.newProcess();
		app = RuntimeEnvironment.getApplication();
		storage = AppStorage.getInstance(app);
		// 500000 free 4 KB blocks are 2048000000 bytes, so recording is allowed unless a test
		// lowers this.
		space(500000);
	}

	/** Free 4 KB blocks of the data partition, as the device reports them. */
	static void space(int blocks) {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, blocks, blocks);
	}

	@After
	public void stop() throws Exception {
		host.stop();
	}

	static void until(Callable<Boolean> c) throws Exception {
		assertTrue("timed out", AppHost.idleUntil(c, 10000));
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones; setAccessible lets it read private ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A recording an earlier run left: a tone .raw; its .stat and .cache3 not made. */
	static Recording put(String name, String when, double seconds) throws Exception {
		Recording r = new Recording();
		r.setTimestamp(new SimpleDateFormat("yyyyMMdd HH:mm").parse(when).getTime());
		r.setName(name);
		AppStorage storage = AppStorage.getInstance(RuntimeEnvironment.getApplication());
		// The .stat and .cache3 files go in the app data folder, and the .raw goes in the
		// recordings folder.
		String base = storage.getAppDataFolder() + r.getUuidText();
		// The sample count is seconds × 44100, truncated: 0.1 s gives 4410 and 0.5 s gives 22050.
		writeTone(storage.getRecordingsFolder() + r.getUuidText() + ".raw", (int) (seconds * 44100));
		r.setFilePath(storage.getRecordingsFolder() + r.getUuidText() + ".raw");
		r.setStatPath(base + ".stat");
		r.setCachePath(base + ".cache3");
		return r;
	}

	/** RecordingsIndex.xml holding the recordings, as the app writes it. */
	static void saveIndex(Recording... rs) throws Exception {
		HashMap<String, ArrayList<Recording>> map = new HashMap<String, ArrayList<Recording>>();
		for (Recording r : rs) map.computeIfAbsent(r.getDate(), k -> new ArrayList<Recording>()).add(r);
		java.nio.file.Files.write(new File(AppStorage.getInstance(RuntimeEnvironment.getApplication()).getRecordingsIndexPath()).toPath(),
				AppStateManager.toXml(map).getBytes("UTF-8"));
	}

	String index() throws Exception {
		return readText(storage.getRecordingsIndexPath());
	}

	RecordingsFragment fragment() {
		return IRRActivity.recordingsFragment;
	}

	<T extends View> T view(int id) {
		return (T) fragment().rootView.findViewById(id);
	}

	/** The shown row of a list holding the text. */
	View row(int listId, String text) throws Exception {
		// Idles 100 ms first so the list lays out; only rows shown as children are searched, so an
		// off-screen row fails.
		AppHost.idle(100);
		ListView l = view(listId);
		for (int i = 0; i < l.getChildCount(); i++)
			if (AppHost.texts(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
		throw new AssertionError(text + " not in " + AppHost.texts(l));
	}

	int page() {
		// As the tests use it, 0 is the recordings list, 1 the days list and 2 the recording
		// panel.
		return ((ViewFlipper) view(R.id.lists_flipper)).getDisplayedChild();
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void recoveryAtStart() throws Exception {
		String orphan = storage.getRecordingsFolder() + "take.raw";
		writeTone(orphan, 22050);
		long modified = new SimpleDateFormat("yyyyMMdd HH:mm").parse("20240704 14:30").getTime();
		// The modification time sets both the recovered recording's day and its name.
		new File(orphan).setLastModified(modified);
		Recording gone = put("Gone", "20240701 10:00", 0.1);
		new File(gone.getFilePath()).delete();
		// Gone keeps a .stat file with no audio; recovery must drop the entry and delete that
		// file.
		new File(gone.getStatPath()).createNewFile();
		saveIndex(gone);
		host.start();
		// The recovered name is "Recovered " followed by the file time in MMM_dd-HH:mm.
		String name = "Recovered " + new SimpleDateFormat("MMM_dd-HH:mm").format(new Date(modified));
		row(R.id.list_view_recordings, name);
		AppStateManager store = AppStateManager.getInstance(app);
		assertEquals(1, store.getDayCount());
		Recording r = (Recording) store.getSelectedDayRecordings().get(0);
		assertEquals(name, r.getName());
		assertEquals("22050 0.5", readText(r.getStatPath()));
		assertEquals(22050 / 256 + 1, new File(r.getCachePath()).length() / 4);
		assertFalse(new File(gone.getStatPath()).exists());
	}

	@Test
	public void recordPauseResumeStop() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// n carries on across reads, so the recorded tone is one continuous sine with no jumps
			// between buffers.
			long n;

			@Override
			public int readInFloatArray(float[] a, int off, int size, boolean blocking) {
				for (int i = 0; i < size; i++) a[off + i] = tone(n++);
				return size;
			}
		});
		host.start();
		RecordingsFragment f = fragment();
		ActionsBarView bar = view(R.id.actions_bar);
		// The left button stays hidden until a recording exists.
		assertEquals(View.INVISIBLE, bar.leftButton.getVisibility());
		f.recordButton.performClick();
		final Recording r = f.currentRecording;
		String day = new SimpleDateFormat("MMM_dd-").format(new Date());
		// For the first recording of today, the MMM_dd- date has its first letter upper-cased and
		// is followed by the counter 001.
		assertEquals(day.substring(0, 1).toUpperCase() + day.substring(1) + "001", r.getName());
		// The .raw file, its .toProcess marker and the cache exist as soon as recording starts.
		for (String file : new String[] {r.getFilePath(), r.getFilePath() + ".toProcess", r.getCachePath()})
			assertTrue(file, new File(file).exists());
		until(() -> index().contains(r.getUuidText()));
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the elapsed time in the notification reaches one second.
		until(() -> "Recording in progress... 00:00:01".equals(
				shadowOf(nm).getNotification(AudioService.notificationId).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
		assertEquals(2, page());
		List<String> panel = AppHost.texts(f.rootView);
		// The first panel text is the elapsed time, between 00:00.1 and 00:09.9; the second is the
		// free-space line.
		assertTrue(panel.toString(), panel.get(0).matches("00:0(0\\.[1-9]|[1-9]\\.\\d)"));
		assertTrue(panel.toString(), panel.get(1).startsWith("Available recording space: "));
		// The meter's private peak field follows the tone's amplitude of 0.5.
		assertEquals(0.5f, (Float) field(field(f, "meterView"), "peak"), 0.01f);
		assertTrue(((java.util.Collection<?>) field(f.waveformPreview, "waveformQueue")).contains(0.5f));

		// Pause: nothing written, the pause button blinks, also after leaving and coming back;
		// resume goes on and the blinking stops.
		f.pauseButton.performClick();
		// The activity is paused, stopped, restarted and resumed while recording stays paused.
		host.controller.pause().stop().restart().start().resume();
		long count = AudioService.getLastRecordingSamplesCount();
		Set<Boolean> blink = new HashSet<Boolean>();
		// Twenty readings of the button's checked state, taken 50 ms apart; seeing both values
		// means it blinks.
		for (int i = 0; i < 20; i++, AppHost.idle(50)) blink.add(f.pauseButton.isChecked());
		assertEquals(count, AudioService.getLastRecordingSamplesCount());
		assertEquals(2, blink.size());
		f.pauseButton.performClick();
		AppHost.idle(500);
		// More than 10000 new samples within 500 ms shows that recording resumed.
		assertTrue(AudioService.getLastRecordingSamplesCount() > count + 10000);
		for (int i = 0; i < 10; i++, AppHost.idle(50)) assertFalse(f.pauseButton.isChecked());

		f.recordButton.performClick();
		assertEquals("Saving file", shadowOf((ProgressDialog) dialog()).getMessage());
		until(() -> !dialog().isShowing() && page() == 0);
		View row = row(R.id.list_view_recordings, r.getName());
		assertEquals(r.getFormattedDuration(), ((TextView) row.findViewById(R.id.second_line_right_label)).getText().toString());
		assertTrue(r.getDuration() >= 1400);
		assertEquals(View.VISIBLE, bar.leftButton.getVisibility());
		assertTrue(new File(r.getStatPath()).exists());

		// The tone is in the .raw: peak 0.5, a sign change every 50 samples.
		FloatBuffer s = ByteBuffer.wrap(java.nio.file.Files.readAllBytes(new File(r.getFilePath()).toPath())).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
		float peak = 0;
		int changes = 0;
		// Each sign flip between neighbouring samples counts, and the tone flips every 50 samples:
		// 66150 samples (1.5 s) should give about 1323 changes, within a tenth of that.
		for (int i = 1; i < s.limit(); i++) {
			peak = Math.max(peak, Math.abs(s.get(i)));
			if ((s.get(i) >= 0) != (s.get(i - 1) >= 0)) changes++;
		}
		assertEquals(0.5f, peak, 0.001f);
		assertEquals(s.limit() / 50.0, changes, s.limit() / 500.0);
	}

	@Test
	public void recordRefusedWithoutSpace() throws Exception {
		// With no free blocks, the record press must be refused.
		space(0);
		host.start();
		fragment().recordButton.performClick();
		assertEquals(app.getString(R.string.err_not_enough_space), ShadowToast.getTextOfLatestToast());
		assertFalse(host.service.isRecording());
		assertEquals(0, AppStateManager.getInstance(app).getDayCount());
		// The button is back on Rec; with space the next press records.
		assertFalse(fragment().recordButton.isChecked());
		assertEquals("Rec", fragment().recordButton.getText().toString());
		// Once space is restored, the same button starts recording.
		space(500000);
		fragment().recordButton.performClick();
		assertTrue(host.service.isRecording());
		assertTrue(fragment().recordButton.isChecked());
	}

	@Test
	public void browseByDay() throws Exception {
		Recording a = put("Talk", "20240704 14:30", 2), b = put("Song", "20240704 16:05", 2), c = put("Later", "20240705 09:00", 1);
		// The title replaces the date on Talk's second line, as the row checks below show.
		a.setTitle("Paris");
		saveIndex(a, b, c);
		host.start();
		// The app opens on the latest day, which is where Later is.
		row(R.id.list_view_recordings, "Later");
		((ActionsBarView) view(R.id.actions_bar)).leftButton.performClick();
		assertEquals(1, page());
		row(R.id.list_view_days, "Jul 05, 2024");
		assertEquals(2, ((ListView) view(R.id.list_view_days)).getChildCount());
		row(R.id.list_view_days, "Jul 04, 2024").performClick();
		AppHost.idle(300);
		assertEquals(0, page());
		// The row texts are name, 12-hour time, the title if set or else the date, and duration.
		assertEquals(Arrays.asList("Talk", "02:30 PM", "Paris", "00:00:02"), AppHost.texts(row(R.id.list_view_recordings, "Talk")));
		assertEquals(Arrays.asList("Song", "04:05 PM", "Jul 04, 2024", "00:00:02"), AppHost.texts(row(R.id.list_view_recordings, "Song")));
		assertEquals(2, ((ListView) view(R.id.list_view_recordings)).getChildCount());
		// Turned on that day (the activity made again), a recording still plays.
		host.controller.recreate();
		row(R.id.list_view_recordings, "Talk").findViewById(R.id.icon).performClick();
		until(() -> fragment().playing);
	}

	@Test
	public void playFromList() throws Exception {
		final Recording t = put("Tone", "20240704 14:30", 3);
		// The .toProcess marker makes playback begin with an optimizing dialog, after which the
		// marker is removed.
		new File(t.getFilePath() + ".toProcess").createNewFile();
		storage.getPreferences().edit().putInt(AppStorage.PREF_INPUT_TONE_MATCH, 1).commit();
		saveIndex(t, put("Last", "20240704 15:00", 0.2));
		host.start();
		final RecordingsFragment f = fragment();
		final TextView clock = (TextView) view(R.id.playback_clock);
		row(R.id.list_view_recordings, "Tone").findViewById(R.id.icon).performClick();
		assertEquals("Optimizing your recording", shadowOf(dialog()).getTitle());
		until(() -> f.playing && !dialog().isShowing());
		assertFalse(new File(t.getFilePath() + ".toProcess").exists());
		// 3 s is 132300 samples: 132300 / 256 = 516, plus one gives 517 waveform frames.
		assertEquals(132300 / 256 + 1, ((AudioData) field(f.waveformPreview, "audioData")).getFrameCount());
		until(() -> f.waveformPreview.getPlayHeadPosition() > 20 && !clock.getText().toString().equals("00:00.0"));

		// The screen draws the waveform; a touch near its end seeks there.
		int x = f.waveformPreview.getWidth() * 9 / 10;
		// Draws once onto a bitmap about as wide as the view; x * 10 / 9 may round a pixel short.
		f.waveformPreview.draw(new Canvas(Bitmap.createBitmap(x * 10 / 9, 100, Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		f.waveformPreview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		f.waveformPreview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
		// The position is past 80% of 132300, that is, beyond sample 105840.
		assertTrue(AudioService.getPlayPosition() > 132300 * 8 / 10);
		// Playback runs to the end, and then the clock and the play head reset to zero.
		until(() -> !f.playing);
		assertEquals("00:00.0", clock.getText().toString());
		assertEquals(0, f.waveformPreview.getPlayHeadPosition());
	}

	@Test
	public void renameKeptAfterRestart() throws Exception {
		saveIndex(put("Old", "20240704 14:30", 0.5));
		host.start();
		((ActionsBarView) view(R.id.actions_bar)).rightButton.performClick();
		// After the right button is pressed, a row click opens the rename dialog instead of
		// playing.
		row(R.id.list_view_recordings, "Old").performClick();
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText("Interview");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		row(R.id.list_view_recordings, "Interview");
		// Once the index is saved, the new name appears in it as a quoted attribute.
		until(() -> index().contains("\"Interview\""));
		// restart returns a new host; keeping it lets stop() in @After end that host.
		host = host.restart();
		row(R.id.list_view_recordings, "Interview");
	}

	@Test
	public void deleteRecordingAndDay() throws Exception {
		Recording a = put("A", "20240704 14:30", 0.5), b = put("B", "20240705 09:00", 0.5), c = put("C", "20240705 10:00", 0.5);
		saveIndex(a, b, c);
		host.start();
		RecordingsFragment f = fragment();
		((ActionsBarView) view(R.id.actions_bar)).rightButton.performClick();
		// The row's action button asks to delete B, and the positive button confirms it.
		row(R.id.list_view_recordings, "B").findViewById(R.id.action).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((ActionsBarView) view(R.id.actions_bar)).leftButton.performClick();
		((ActionsBarView) view(R.id.days_actions_bar)).rightButton.performClick();
		// The earlier day is deleted the same way, from the days list's edit mode.
		row(R.id.list_view_days, "Jul 04, 2024").findViewById(R.id.day_action).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(300);
		assertEquals(Arrays.asList("Jul 05, 2024"), AppHost.texts(view(R.id.list_view_days)));
		// A and B each lose their .raw, .stat and .cache3 files and their index entries.
		for (Recording r : new Recording[] {a, b}) {
			for (String file : new String[] {r.getFilePath(), r.getStatPath(), r.getCachePath()})
				assertFalse(file, new File(file).exists());
			until(() -> !index().contains(r.getUuidText()));
		}
		assertTrue(index().contains(c.getUuidText()));
	}

	/** The device's geocoder answers with a place. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Any coordinates resolve to one US address whose locality is Lyon.
			Address address = new Address(Locale.US);
			address.setLocality("Lyon");
			return Arrays.asList(address);
		}
	}

	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void placeOfNewRecording() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		final IRRActivity a = host.start();
		// A GPS fix at latitude 45.76, with the longitude left at its default of 0.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.76);
		shadowOf(lm).simulateLocation(here);
		// Waits until the activity has a non-null location string.
		until(() -> a.getLocationString() != null);
		RecordingsFragment f = fragment();
		f.recordButton.performClick();
		AppHost.idle(300);
		f.recordButton.performClick();
		until(() -> page() == 0);
		// The new recording's second line shows the locality that came from the geocoder.
		assertEquals("Lyon", ((TextView) row(R.id.list_view_recordings, f.currentRecording.getName()).findViewById(R.id.second_line_label)).getText().toString());
		assertEquals(45.76, f.currentRecording.getLatitude(), 1e-9);
	}
}
