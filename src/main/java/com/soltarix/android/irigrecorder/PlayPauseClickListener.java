package com.soltarix.android.irigrecorder;

import android.view.View;

/**
 * Toggles between recording and paused. After each click, recording and paused always hold
 * opposite values.
 */
public final class PlayPauseClickListener implements View.OnClickListener {

    final RecordingsFragment fragment;

    public PlayPauseClickListener(RecordingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The branch follows fragment.recording, not the button state. Resuming resets
        // recordingStartTime, so time measured from it counts only since the last resume.
        if (fragment.recording) {
            // flip it over to paused
            fragment.recording = false;

            // also switch paused to true (but don't update UI)
            fragment.paused = true;

            // pause until user hits resume or stop
            fragment.activity.getAudioService().pauseRecording();

            // adjust state and user feedback
            RecordingsFragment.runStopwatch(fragment, true);
        } else {
            // flip the state of recording to true
            fragment.recording = true;

            // also switch paused to false (but don't update UI)
            fragment.paused = false;

            // resume recording
            fragment.activity.getAudioService().resumeRecording();
            // update start time to be now
            fragment.recordingStartTime = System.currentTimeMillis();

            // adjust button state and UI accordingly
            RecordingsFragment.runStopwatch(fragment, false);
        }
    }
}
