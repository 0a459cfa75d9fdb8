/*
 * Background runnable that converts the recording's raw file to WAV at exporter.wavPath through
 * the native library. It then posts a WavConversionFinisher to the UI thread, where dialogs and
 * intents are shown.
 */
package com.soltarix.android.irigrecorder;

import android.app.ProgressDialog;

import com.soltarix.android.audiocore.AudioCoreWrapper;

final class WavConversionTask implements Runnable {

    final RecordingExporter exporter;
    final Recording recording;
    final ProgressDialog progressDialog;
    final int formatIndex;

    WavConversionTask(RecordingExporter exporter, Recording recording, ProgressDialog progressDialog, int formatIndex) {
        this.exporter = exporter;
        this.recording = recording;
        this.progressDialog = progressDialog;
        this.formatIndex = formatIndex;
    }

    @Override
    public final void run() {
        // Launch the conversion
        AudioCoreWrapper.rawToWav(recording.getFilePath(), exporter.wavPath);

        // Having finished the conversion, update the UI thread
        exporter.activity.runOnUiThread(new WavConversionFinisher(this));
    }

}
