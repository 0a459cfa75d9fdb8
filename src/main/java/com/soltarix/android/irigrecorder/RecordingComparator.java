/*
 * Orders recordings by ascending timestamp, the same order as Recording.compareTo.
 */
package com.soltarix.android.irigrecorder;

import java.util.Comparator;

final class RecordingComparator implements Comparator<Recording> {
	@Override
	public int compare(Recording rec1, Recording rec2) {
		return rec1.compareByTimestamp(rec2);
	}
}
