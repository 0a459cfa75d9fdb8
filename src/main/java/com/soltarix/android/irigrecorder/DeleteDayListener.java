/*
 * Confirms deletion of every recording of one day. On success the recording store is written back
 * to the index file and the day list is refreshed; otherwise a short error toast is shown.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

final class DeleteDayListener implements DialogInterface.OnClickListener {

    final RecordingsFragment fragment;
    final Date date;

    DeleteDayListener(RecordingsFragment fragment, Date date) {
        this.fragment = fragment;
        this.date = date;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (fragment.recordingStore.deleteRecordingsOfDay(date)) {
            // Writes the store to the index path right after the in-memory delete, so the index
            // file matches the store.
            fragment.recordingStore.saveToFile(new File(fragment.settings.getRecordingsIndexPath()));
            fragment.refreshDaysList();
            // Check if the days list was cleared (i.e., all
            // days were deleted)
            if (fragment.recordingStore.getDayCount() == 0) {
                fragment.refreshRecordingsList();
                fragment.goToRecordings();
            }
        } else {
            Toast.makeText(fragment.activity, fragment.getString(R.string.prompt_error_delete_day_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
