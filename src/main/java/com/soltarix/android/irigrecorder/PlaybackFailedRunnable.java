/*
 * Posted after optimizeCurrentRecording fails, and only cancels the fragment's progress dialog.
 */
package com.soltarix.android.irigrecorder;

final class PlaybackFailedRunnable implements Runnable {

    final PlaybackStartRunnable parent;

    PlaybackFailedRunnable(PlaybackStartRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.fragment.progressDialog.cancel();
    }
}
