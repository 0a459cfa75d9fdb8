package com.soltarix.android.irigrecorder;

/**
 * Background step before playback. If optimizeCurrentRecording returns true it posts
 * StartPlaybackRunnable, otherwise PlaybackFailedRunnable, and both run on the UI thread.
 */
final class PlaybackStartRunnable implements Runnable {
    final RecordingsFragment fragment;
    final Recording recording;
    final int index;

    PlaybackStartRunnable(RecordingsFragment fragment, Recording recording, int index) {
        this.fragment = fragment;
        this.recording = recording;
        this.index = index;
    }

    @Override
    public void run() {
        final boolean optimized = RecordingsFragment.optimizeCurrentRecording(fragment);
        if (optimized) {
            fragment.rootView.post(new StartPlaybackRunnable(this));
        } else {
            fragment.rootView.post(new PlaybackFailedRunnable(this));
        }
    }
}
