/*
 * Final UI step after playback stops: resets the preview selection, sets its mode to 2, dismisses
 * and clears the progress dialog, then returns to the recordings view.
 */
package com.soltarix.android.irigrecorder;

final class StopPlaybackDoneRunnable implements Runnable {

    final StopPlaybackWaitRunnable parent;

    StopPlaybackDoneRunnable(StopPlaybackWaitRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.fragment.waveformPreview.resetSelection();
        parent.fragment.waveformPreview.setMode(2);

        parent.fragment.progressDialog.dismiss();
        RecordingsFragment.clearProgressDialog(parent.fragment);
        parent.fragment.goToRecordings();
    }
}
