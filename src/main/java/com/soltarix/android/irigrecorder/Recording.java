/*
 * Holds one audio recording's metadata: a UUID, a name, a timestamp with its derived yyyyMMdd
 * date, location, title, duration and file paths. It also offers static formatters for durations.
 * Recordings sort by ascending timestamp through both compareTo and the shared comparator. Setting
 * the file path also sets the duration from the file's size and the writable flag from the file's
 * permission.
 */
package com.soltarix.android.irigrecorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class Recording implements Comparable {
	/**
	 * Shared comparator giving the same ascending timestamp order as compareTo.
	 */
	public static Comparator<Recording> comparator = new RecordingComparator();

	private UUID uuid = null;
	private String uuidText = null;
	private String name = null;
	private long timestamp = 0;
	private String date = null;
	private double latitude = 0.0;
	private double longitude = 0.0;
	private String title = "";
	private long duration = 0;
	private String iconPath = "";
	private String statPath = "";
	private String cachePath = "";
	private String filePath = "";

	private boolean writable = false;
	/**
	 * Each instance has its own formatter; it keeps date in step with timestamp in setTimestamp.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private String tempPath;

	/**
	 * A new recording gets a random UUID and the current time, and its name defaults to the UUID
	 * text.
	 */
	public Recording() {
		// Create a new UUID.
		uuid = UUID.randomUUID();
		uuidText = uuid.toString();
		setTimestamp(System.currentTimeMillis());
		name = uuidText;
	}

	/**
	 * Create a recording with an existing UUID.
	 * @param uuidString the UUID in its string form
	 */
	public Recording(String uuidString) {
		uuid = UUID.fromString(uuidString);
		uuidText = uuid.toString();
	}

	/**
	 * Takes whole hours off first, then minutes, then seconds: 3,725,000 ms gives 1 h, 2 min, 5 s,
	 * formatted as "01:02:05". Hours are never wrapped, so 100 hours prints as "100".
	 */
	public static String formatHoursMinutesSeconds(long durationInMilliseconds) {
		long hours = TimeUnit.MILLISECONDS.toHours(durationInMilliseconds);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMilliseconds - TimeUnit.HOURS.toMillis(hours));
		long seconds = TimeUnit.MILLISECONDS.toSeconds(durationInMilliseconds - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Below one hour, the result shows minutes, seconds and tenths: 65,432 ms gives 0 h, 1 min, 5
	 * s with 432 ms left over, which is 4 tenths, formatted as "01:05.4". From one hour up, the
	 * tenths are dropped.
	 */
	public static String formatShortDuration(long durationInMilliseconds) {
		long hours = TimeUnit.MILLISECONDS.toHours(durationInMilliseconds);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMilliseconds - TimeUnit.HOURS.toMillis(hours));
		long seconds = TimeUnit.MILLISECONDS.toSeconds(durationInMilliseconds - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
		long deciseconds = TimeUnit.MILLISECONDS.toMillis(durationInMilliseconds - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.SECONDS.toMillis(seconds)) / 100;

		String timerText;
		if (hours > 0) {
			timerText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			timerText = String.format("%02d:%02d.%1d", minutes, seconds, deciseconds);
		}
		return timerText;
	}

	/**
	 * The result is only -1, 0 or 1, found by comparing the values rather than subtracting the
	 * longs.
	 */
	public int compareByTimestamp(Recording other) {
		long that_timestamp = other.timestamp;
		return (this.timestamp < that_timestamp ? -1
			: (this.timestamp == that_timestamp ? 0 : 1));
	}

	public String getUuidText() {
		return uuidText;
	}

	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * The date string is formatted in the device's default time zone, so one timestamp can give
	 * different dates on different devices.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		Date date = getDateTime();
		this.date = dateFormat.format(date);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public Date getDateTime() {
		return new Date(timestamp);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	@Override
	public int compareTo(Object another) {
		// The raw Comparable type means a non-Recording argument throws ClassCastException at the
		// cast.
		return compareByTimestamp((Recording)another);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public String getDate() {
		return date;
	}

	public void setStatPath(String statPath) {
		this.statPath = statPath;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * The path must be stored before updateDurationFromFile runs, because that method reads the
	 * field; writable is then reset from the file and becomes false if the file is missing.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
		updateDurationFromFile();
		File file = new File(this.filePath);
		writable = file.canWrite();
	}

	public double getLongitude() {
		return longitude;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public String getTitle() {
		return title;
	}

	public long getDuration() {
		return duration;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getCachePath() {
		return cachePath;
	}

	public String getStatPath() {
		return statPath;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * For example, 176,400 bytes is 44,100 frames, which is 1000 ms. When the file is missing, the
	 * duration keeps its last value.
	 */
	public void updateDurationFromFile() {
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				// Four bytes per frame at 44.1 frames per millisecond.
				duration = (long) (file.length() / 4 / 44.1F);
			}
		}
	}

	public String getFormattedDuration() {
		return Recording.formatHoursMinutesSeconds(duration);
	}
}
