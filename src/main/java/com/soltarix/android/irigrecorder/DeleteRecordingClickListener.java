/*
 * Confirms deletion of one recording from a dialog button. The fragment's recording store deletes
 * it, then on success the index file is saved and the views refreshed, and on failure a short
 * toast is shown.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

final class DeleteRecordingClickListener implements DialogInterface.OnClickListener {
    final RecordingsFragment fragment;
    final Recording recording;

    DeleteRecordingClickListener(RecordingsFragment fragment, Recording recording) {
        this.fragment = fragment;
        this.recording = recording;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is written only when the store reports success, so a failed delete leaves the
        // saved index as it was.
        if (fragment.recordingStore.deleteRecording(recording, true)) {
            // refresh the recording list
            fragment.recordingStore.saveToFile(new File(fragment.settings.getRecordingsIndexPath()));
            // clear any active
            fragment.loadWaveformPreview(null);
            // The preview is cleared with null before the list is rebuilt.
            fragment.refreshRecordingsList();
        } else {
            // tell the user we weren't able to delete
            Toast.makeText(fragment.activity, fragment.getString(R.string.prompt_error_delete_recording_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
