/*
 * Animation callback for the recordings fragment. When the animation ends and a current recording
 * is set, it loads that recording's waveform preview and then selects it; animation start and
 * repeat do nothing.
 */
package com.soltarix.android.irigrecorder;

import android.view.animation.Animation;

final class WaveformAnimationListener implements Animation.AnimationListener {

    final RecordingsFragment fragment;

    WaveformAnimationListener(RecordingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (fragment.currentRecording != null) {
            // Load the waveform after the animation is finished
            fragment.loadWaveformPreview(fragment.currentRecording);
            fragment.selectCurrentRecording();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // Not needed
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Not used
    }
}
