/*
 * Background runnable that converts the recording's raw file to Ogg Vorbis at exporter.oggPath
 * through the native library, using the chosen quality. It then posts an OggConversionFinisher to
 * the UI thread.
 */
package com.soltarix.android.irigrecorder;

import android.app.ProgressDialog;

import com.soltarix.android.audiocore.AudioCoreWrapper;

import java.io.File;

final class OggConversionTask implements Runnable {

    final RecordingExporter exporter;
    final Recording recording;
    final float quality;
    final ProgressDialog progressDialog;
    final int formatIndex;

    OggConversionTask(RecordingExporter exporter, Recording recording, float quality, ProgressDialog progressDialog, int formatIndex) {
        this.exporter = exporter;
        this.recording = recording;
        this.quality = quality;
        this.progressDialog = progressDialog;
        this.formatIndex = formatIndex;
    }

    @Override
    public final void run() {
        File out;

        // Before initiating the native code, clean up the destination file
        out = new File(exporter.oggPath);
        // Removing an earlier file means the finisher's existence check reflects only this
        // conversion's output.
        if (out.exists()) {
            out.delete();
        }

        // Launch the conversion
        AudioCoreWrapper.rawToOgg(recording.getFilePath(), exporter.oggPath, quality);

        // Having finished the conversion, update the UI thread
        exporter.activity.runOnUiThread(new OggConversionFinisher(this));
    }

}
