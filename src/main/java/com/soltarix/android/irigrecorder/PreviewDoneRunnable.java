/*
 * Finishes the preview path after optimization succeeds. It loads the current recording's
 * waveform, marks the preview loaded, closes the progress dialog, switches to the edit tab and
 * stops playback.
 */
package com.soltarix.android.irigrecorder;

final class PreviewDoneRunnable implements Runnable {

    final PreviewRunnable parent;

    PreviewDoneRunnable(PreviewRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // load the waveform preview for the current recording
        parent.fragment.loadWaveformPreview(parent.fragment.currentRecording);
        parent.fragment.waveformPreview.loaded = true;

        parent.fragment.progressDialog.cancel();
        parent.fragment.activity.goToEditTab(parent.fragment.currentRecording);
        parent.fragment.stopPlaying();
    }
}
