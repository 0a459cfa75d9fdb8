/*
 * Background step after playback stops. It refreshes the current recording's duration from its
 * file, sleeps 50 ms, then posts StopPlaybackDoneRunnable to the root view to finish the work
 * there.
 */
package com.soltarix.android.irigrecorder;

import android.util.Log;

final class StopPlaybackWaitRunnable implements Runnable {

    final RecordingsFragment fragment;

    StopPlaybackWaitRunnable(RecordingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // now update the file duration
        if (fragment.currentRecording != null) {
            fragment.currentRecording.updateDurationFromFile();
        } else {
            // A null current recording only logs a warning, and the done step is still posted.
            Log.w(fragment.tag, "Attempted to update currently playing recording duration but current recording was null!");
        }

        // pause briefly before posting back
        try {
            Thread.sleep(50);
        } catch (InterruptedException inte) {
            // ignore
        }

        fragment.rootView.post(new StopPlaybackDoneRunnable(this));
    }
}
