package com.soltarix.android.irigrecorder;

import android.util.Log;

/**
 * UI-thread half of PlaybackStartRunnable. It closes the progress dialog and starts playing the
 * recording that the parent carries.
 */
final class StartPlaybackRunnable implements Runnable {

    final PlaybackStartRunnable parent;

    StartPlaybackRunnable(PlaybackStartRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.fragment.progressDialog.cancel();

        // make the selected recording the current one
        parent.fragment.currentRecording = parent.recording;

        // waveform preview coordinator
        parent.fragment.loadWaveformPreview(parent.fragment.currentRecording);
        // The flag is set only after loadWaveformPreview has run for the new current recording.
        parent.fragment.waveformPreview.loaded = true;

        RecordingsFragment.markPlaying(parent.fragment);

        Log.v(parent.fragment.tag, "Starting playback of " + parent.fragment.currentRecording.getFilePath());

        // reset the FX selection
        parent.fragment.activity.getAudioService().selectFx(0);

        // set start marker
        final int startMarker = 0;
        // stop marker at the maximum value
        final int stopMarker = Integer.MAX_VALUE;
        // Bounds from 0 to Integer.MAX_VALUE place no stop marker inside the file. They are set
        // before enablePlayback so they apply from the start.
        parent.fragment.activity.getAudioService().setPlayingBounds(startMarker, stopMarker, false);

        // then actually start playing
        parent.fragment.activity.getAudioService().enablePlayback(parent.fragment.currentRecording.getFilePath(), parent.fragment.currentRecording.getStatPath(), parent.index);

        // The list marks the recording as playing only after playback has been enabled.
        parent.fragment.recordingsAdapter.selectRecordingPending(parent.recording);
    }
}
