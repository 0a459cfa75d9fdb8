/*
 * Button handler for a dialog that aborts the audio core's current working task, the same call
 * EditOptimizeCancelListener makes when the dialog is cancelled.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

import com.soltarix.android.audiocore.AudioCoreWrapper;

final class EditOptimizeDismissListener implements DialogInterface.OnClickListener {

    final RecordingsFragment fragment;

    EditOptimizeDismissListener(RecordingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        AudioCoreWrapper.workingTaskAbort();
    }
}
