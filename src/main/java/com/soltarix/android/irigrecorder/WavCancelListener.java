/*
 * Cancel button of the WAV progress dialog: it sets the exporter's cancelled flag, so the finisher
 * skips result handling, and asks the native library to abort the conversion.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

import com.soltarix.android.audiocore.AudioCoreWrapper;

final class WavCancelListener implements DialogInterface.OnClickListener {

    final RecordingExporter exporter;

    WavCancelListener(RecordingExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        exporter.cancelled = true;
        AudioCoreWrapper.workingTaskAbort();
    }
}
