/*
 * Button handler for a dialog of the recordings fragment. Pressing the button asks the native
 * audio library to abort its current working task, the same call made on cancel.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

import com.soltarix.android.audiocore.AudioCoreWrapper;

final class PlaybackOptimizeDismissListener implements DialogInterface.OnClickListener {

    final RecordingsFragment fragment;

    PlaybackOptimizeDismissListener(RecordingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Notify the native audio library of the cancellation request
        AudioCoreWrapper.workingTaskAbort();
    }
}
