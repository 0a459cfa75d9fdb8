/*
 * Cancel listener for a dialog of the recordings fragment: whenever that dialog is cancelled, it
 * asks the native audio library to abort its current working task.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

import com.soltarix.android.audiocore.AudioCoreWrapper;

final class PlaybackOptimizeCancelListener implements DialogInterface.OnCancelListener {

    final RecordingsFragment fragment;

    PlaybackOptimizeCancelListener(RecordingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Notify the native audio library of the cancellation request
        AudioCoreWrapper.workingTaskAbort();
    }
}
