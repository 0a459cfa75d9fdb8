/*
 * Robolectric tests for the parts the recordings flows rely on: the state manager's index and
 * folder scan, the XML index round trip and its handling of malformed input, Recording's formats
 * and ordering, and AppStorage's space text, sample reading and unzip. Each test calls
 * AppHost.newProcess() before taking the application and AppStorage. Files and the index are laid
 * out with RecordingsTest's static helpers.
 */
package com.soltarix.android.irigrecorder;

import static com.soltarix.android.irigrecorder.RecordingsTest.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import com.soltarix.android.irigrecorder.menu.AppStorage;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.xmlpull.v1.XmlPullParserException;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.*;

/** The rules the recordings jobs rest on: AppStateManager's index and scan, the index XML, Recording's formats, AppStorage. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsRulesTest {
	Application app;
	AppStorage storage;

	@Before
	public void fresh() throws Exception {
		AppHost.newProcess();
		app = RuntimeEnvironment.getApplication();
		storage = AppStorage.getInstance(app);
	}

	/**
	 * Day keys as yyyyMMdd strings, the form selectDay takes and the parsed map uses; parse gives
	 * local midnight of that day.
	 */
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd");

	@Test
	public void scanRebuildsMissingCacheDropsLostAndRecoversRawOnly() throws Exception {
		// Kept is 0.5 s, so 22050 samples at 44100 Hz; Lost's .raw is deleted next, though the
		// index still names it.
		Recording kept = put("Kept", "20240704 14:30", 0.5), lost = put("Lost", "20240801 10:00", 0.1);
		new File(lost.getFilePath()).delete();
		saveIndex(kept, lost);
		String folder = storage.getRecordingsFolder();
		// The upper-case .RAW file is picked up and note.wav is not: the two days counted are
		// Kept's and X.RAW's.
		writeTone(folder + "X.RAW", 300);
		writeTone(folder + "note.wav", 300);
		// One hour into the day after Kept, so the recovered file gets a day of its own.
		new File(folder + "X.RAW").setLastModified(DAY.parse("20240705").getTime() + 3600000);
		AppStateManager m = AppStateManager.getInstance(app);
		m.scanRecordings();
		// Sample count and peak: 22050 samples of a tone with amplitude 0.5.
		assertEquals("22050 0.5", readText(kept.getStatPath()));
		// One 4-byte cache entry per 256 samples: 22050 / 256 = 86, plus one gives 87.
		assertEquals(22050 / 256 + 1, new File(kept.getCachePath()).length() / 4);
		assertEquals(2, m.getDayCount());
		assertEquals(DAY.parse("20240705"), m.getSelectedDate());
		assertEquals(1, m.getSelectedDayRecordings().size());
		assertEquals("Kept", ((Recording) m.selectDay("20240704").get(0)).getName());
	}

	@Test
	public void indexAddRenameDelete() throws Exception {
		AppStateManager m = AppStateManager.getInstance(app);
		// They are added out of time order, yet selectDay returns the earliest first.
		Recording late = put("late", "20240704 18:00", 0.1), early = put("early", "20240704 08:00", 0.1), next = put("next", "20240705 08:00", 0.1);
		m.addRecording(late);
		m.addRecording(early);
		m.addRecording(next);
		assertEquals(early, m.selectDay("20240704").get(0));
		assertEquals(2, m.getRecordingCountForDay(DAY.parse("20240704")));
		assertFalse(m.renameRecording(new Recording(), "x"));
		assertTrue(m.renameRecording(late, "renamed"));
		m.selectDay("20240705");
		// Next is the only recording on its day, so deleting it drops that day too.
		assertTrue(m.deleteRecording(next, false));
		assertNull(m.getRecordingById(next.getUuidText())); // its day, still selected, is gone
		assertFalse(m.deleteRecording(next, false));
		assertEquals(1, m.getDayCount());
		assertFalse(m.deleteRecordingsOfDay(DAY.parse("20240705")));
		assertTrue(m.deleteRecordingsOfDay(DAY.parse("20240704")));
		assertEquals(0, m.getDayCount());
		// With no day left, the selection becomes null.
		assertNull(m.getSelectedDate());
		assertFalse(new File(early.getFilePath()).exists());
	}

	@Test
	public void indexXmlRoundTripAndMalformed() throws Exception {
		Recording r = new Recording();
		// Markup characters and quotes must survive toXml's escaping and the parse back.
		r.setName("A <b> & \"c\"");
		r.setLocation(45.5, -4.25);
		r.setTitle("Lyon");
		r.setDuration(1234);
		r.setStatPath("s.stat");
		r.setCachePath("c.cache3");
		r.setFilePath("/none/a.raw");
		HashMap<String, ArrayList<Recording>> map = new HashMap<String, ArrayList<Recording>>();
		map.put(r.getDate(), new ArrayList<Recording>(Arrays.asList(r)));
		AppStateManager m = AppStateManager.getInstance(app);
		Recording b = (Recording) ((ArrayList<?>) parse(m, AppStateManager.toXml(map)).get(r.getDate())).get(0);
		assertEquals(Arrays.asList(r.getUuidText(), r.getName(), r.getTimestamp(), 45.5, -4.25, "Lyon", 1234L, "s.stat", "c.cache3", "/none/a.raw"),
				Arrays.asList(b.getUuidText(), b.getName(), b.getTimestamp(), b.getLatitude(), b.getLongitude(), b.getTitle(), b.getDuration(),
						b.getStatPath(), b.getCachePath(), b.getFilePath()));

		// Entries without an id are dropped, other elements skipped.
		HashMap<?, ?> two = parse(m, "<recordings><meta><x/></meta><recording name='no id'/><recording id='" + r.getUuidText()
				+ "' timestamp='0'/></recordings>");
		assertEquals(1, two.size());
		// Timestamp 0 files the entry under the local day of the epoch.
		assertEquals(1, ((ArrayList<?>) two.get(DAY.format(new Date(0)))).size());
		// A root other than recordings, or a child element inside a recording, makes the parser
		// throw.
		for (String bad : new String[] {"<index/>", "<recordings><recording id='" + r.getUuidText() + "'><x/></recording></recordings>"})
			try {
				parse(m, bad);
				fail(bad);
			} catch (XmlPullParserException expected) {
			}
	}

	static HashMap<?, ?> parse(AppStateManager m, String xml) throws Exception {
		return new RecordingsXmlParser(m).parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void recordingFormats() throws Exception {
		// 3723500 ms is 1 h 2 min 3.5 s, and the half second is dropped.
		assertEquals("01:02:03", Recording.formatHoursMinutesSeconds(3723500));
		// 2 min 3.456 s shows tenths cut to .4, not rounded to .5.
		assertEquals("02:03.4", Recording.formatShortDuration(123456));
		assertEquals("01:00:00", Recording.formatShortDuration(3600000));
		Recording r = put("two", "20240704 23:59", 2);
		assertEquals("00:00:02", r.getFormattedDuration());
		assertEquals("20240704", r.getDate());
		Recording older = put("one", "20240704 00:00", 0.1);
		assertTrue(Recording.comparator.compare(older, r) < 0 && r.compareTo(older) > 0);
	}

	@Test
	public void storageSpaceSamplesAndUnzip() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 768000, 768000);
		// 768000 free blocks of 4096 bytes are 3145728000 bytes, which is exactly 3000 MB.
		assertEquals("3,000MB", AppStorage.getAvailableSpaceText());
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1, 1);
		assertEquals("4KB", AppStorage.getAvailableSpaceText());
		String raw = storage.getAppDataFolder() + "s.raw";
		writeTone(raw, 2500);
		float[] s = AppStorage.readFloatSamples(raw);
		assertEquals(2500, s.length);
		// Sample 2475 is three quarters through its 100-sample period, so its value is -0.5.
		assertEquals(0.5f * (float) Math.sin(2 * Math.PI * 2475 / 100.0), s[2475], 1e-6f);
		// A missing file gives null, not an exception.
		assertNull(AppStorage.readFloatSamples(raw + "none"));

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		// A directory, a file inside it, and an entry whose name climbs above the target folder.
		for (String name : new String[] {"d/", "d/a.txt", "../evil.txt"}) {
			out.putNextEntry(new ZipEntry(name));
			if (!name.endsWith("/")) out.write(1);
		}
		out.close();
		String to = storage.getAppDataFolder() + "unz/";
		assertTrue(AppStorage.unzip(new ByteArrayInputStream(zip.toByteArray()), to));
		assertEquals(1, new File(to + "d/a.txt").length());
		// Unzip still reports success, yet nothing is written above the target folder.
		assertFalse(new File(to + "../evil.txt").exists());
	}
}
