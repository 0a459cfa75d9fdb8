/*
 * Applies a name typed into a dialog's text field. The store renames the recording, then on
 * success the index file is saved and the list refreshed, and otherwise a short toast reports the
 * failure.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

final class RenameRecordingClickListener implements DialogInterface.OnClickListener {

    final RecordingsFragment fragment;
    final EditText input;
    final Recording recording;

    RenameRecordingClickListener(RecordingsFragment fragment, EditText input, Recording recording) {
        this.fragment = fragment;
        this.input = input;
        this.recording = recording;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Editable value = input.getText();
        // The text is read when the button is pressed, so it holds the final edit. The index is
        // saved only after a successful rename.
        if (fragment.recordingStore.renameRecording(recording, value.toString())) {
            // rename succeeded, refresh the recording list
            fragment.recordingStore.saveToFile(new File(fragment.settings.getRecordingsIndexPath()));
            fragment.refreshRecordingsList();
        } else {
            // tell the user we weren't able to rename
            Toast.makeText(fragment.activity, fragment.getString(R.string.prompt_error_rename_recording_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
