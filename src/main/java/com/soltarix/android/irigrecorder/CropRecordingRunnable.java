package com.soltarix.android.irigrecorder;

import android.app.ProgressDialog;
import android.location.Location;
import android.util.Log;

import java.io.File;

/**
 * Runs off the UI thread. It builds a new Recording from the waveform selection of the edited
 * recording, then posts RecordingLoadTask back through rootView.
 */
final class CropRecordingRunnable implements Runnable {

    final AudioEditFragment editFragment;
    final Location location;
    final String label;
    final ProgressDialog progressDialog;

    CropRecordingRunnable(AudioEditFragment editFragment, Location location, String label, ProgressDialog progressDialog) {
        this.editFragment = editFragment;
        this.location = location;
        this.label = label;
        this.progressDialog = progressDialog;
    }



    @Override
    public void run() {
        // prepare a new recording instance
        final Recording croppedRecording = new Recording();
        // The recording is registered before the crop runs, so the discard branch below must
        // remove it again with deleteRecording.
        editFragment.appState.addRecording(croppedRecording);

        // get recording settings
        final String recordingsFolder = editFragment.settings.getRecordingsFolder();
        final String recordingStatDir = editFragment.settings.getAppDataFolder();

        Log.d(editFragment.logTag, "Cropping new recording to " + recordingsFolder);
        // mkdirs returns false when the folders already exist, so a false result only skips the
        // log line and is not treated as a failure.
        if (new File(recordingsFolder).mkdirs()) {
            Log.d(editFragment.logTag, "Created folders for " + recordingsFolder);
        }
        if (new File(recordingStatDir).mkdirs()) {
            Log.d(editFragment.logTag, "Created folders for " + recordingStatDir);
        }

        croppedRecording.setName(editFragment.recording.getName() + " (Crop)");

        // set up the cropped recording paths
        final String cropped_file_path = recordingsFolder + croppedRecording.getUuidText() + ".raw";
        final String cropped_stat_path = recordingStatDir + croppedRecording.getUuidText() + ".stat";
        final String cropped_cache_path = recordingStatDir + croppedRecording.getUuidText() + ".cache3";

        Log.d(editFragment.logTag, "FILE: " + cropped_file_path + " STAT:" + cropped_stat_path + " CACHE:" + cropped_cache_path);
        croppedRecording.setTimestamp(System.currentTimeMillis());

        if (location != null) {
            croppedRecording.setLocation(location.getLatitude(), location.getLongitude());
        }

        // attach the given label as the title if there is one
        if (label != null) {
            croppedRecording.setTitle(label);
        }

        // Selection positions are scaled by 256 before being passed on. For example, a selection
        // from 10 to 40 is sent as 2560 to 10240.
        Log.d(editFragment.logTag, "Launching audiocore cropping from " + editFragment.editWaveform.getSelectionStart() * 256 + " to " + editFragment.editWaveform.getSelectionEnd() * 256);

        editFragment.activity.getAudioService().cropAudio(editFragment.recording.getFilePath(), editFragment.editWaveform.getSelectionStart() * 256, editFragment.editWaveform.getSelectionEnd() * 256, cropped_file_path, cropped_stat_path, cropped_cache_path);

        // If playback is active once cropAudio returns, the cropped files and the new recording
        // are discarded. Otherwise the paths are stored and the index is saved to disk.
        if (ActivityState.getInstance().taskAborted) {
            // discard the cropped files and the recording
            new File(cropped_file_path).delete();
            new File(cropped_stat_path).delete();
            File cache = new File(cropped_cache_path);
            editFragment.appState.deleteRecording(croppedRecording, false);
            cache.delete();
        } else {
            croppedRecording.setFilePath(cropped_file_path);
            croppedRecording.setStatPath(cropped_stat_path);
            croppedRecording.setCachePath(cropped_cache_path);

            // now save the recording index
            editFragment.appState.saveToFile(new File(editFragment.settings.getRecordingsIndexPath()));
        }


        // wait briefly before posting back to the UI thread
        try {
            // An interrupt only cuts the wait short; the result is still posted.
            Thread.sleep(500);
        } catch (InterruptedException ie) {
        }

        // hand the cropped recording back to the UI thread
        editFragment.rootView.post(new RecordingLoadTask(this, croppedRecording));
    }
}
