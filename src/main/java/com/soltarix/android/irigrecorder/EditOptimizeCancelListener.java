/*
 * Cancel handler for a dialog: cancelling aborts the audio core's current working task through a
 * static call that reads no fragment state.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

import com.soltarix.android.audiocore.AudioCoreWrapper;

final class EditOptimizeCancelListener implements DialogInterface.OnCancelListener {

    final RecordingsFragment fragment;

    EditOptimizeCancelListener(RecordingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        AudioCoreWrapper.workingTaskAbort();
    }
}
