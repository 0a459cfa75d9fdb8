package com.soltarix.android.irigrecorder;

import java.util.TimerTask;

/**
 * Each run alternates the flag passed to postRecordingPanelActive, starting with true. It runs on the Timer's
 * own thread, not the UI thread.
 */
final class BlinkTask extends TimerTask {

    final RecordingsFragment fragment;
    private boolean blinkOn = true;

    BlinkTask(RecordingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (blinkOn) {
            RecordingsFragment.postRecordingPanelActive(fragment, blinkOn);
            blinkOn = false;
        } else {
            RecordingsFragment.postRecordingPanelActive(fragment, blinkOn);
            blinkOn = true;
        }
    }
}
