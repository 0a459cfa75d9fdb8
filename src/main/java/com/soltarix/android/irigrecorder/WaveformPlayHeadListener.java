package com.soltarix.android.irigrecorder;

import com.soltarix.android.irigrecorder.view.WaveformListener;

final class WaveformPlayHeadListener implements WaveformListener {
    final AudioEditFragment fragment;

    WaveformPlayHeadListener( final AudioEditFragment fragment ) {
        this.fragment = fragment;
    }

    /**
     * Start marker moves are not handled by this listener.
     *
     * @param ypx   Not used here, but waveform calls method with this argument.
     * @param index Not used here, but waveform calls method with this argument.
     */
    @Override
    public final void waveformSetStartMarkerPosition( final float ypx, final int index ) {
    }

    /**
     * End marker moves are not handled by this listener.
     *
     * @param ypx   Not used here, but waveform calls method with this argument.
     * @param index Not used here, but waveform calls method with this argument.
     */
    @Override
    public final void waveformSetEndMarkerPosition( final float ypx, final int index ) {
    }

    /**
     * Seeks playback and moves playhead to selected place.
     *
     * @param ypx   Coordinate of playhead in px
     * @param index Coordinate of playhead in array index coordinate system
     */
    @Override
    public final void waveformSetPlayHead( final float ypx, final int index ) {
        // Each index stands for 256 samples. The product here uses int arithmetic, while the clock
        // below uses long.
        fragment.activity.getAudioService().seekPlayback( index * 256 );

        // During playback the playhead is left where it is; only a stopped view is moved.
        if ( !fragment.playing ) {
            fragment.previewWaveform.setPlayHeadPosition( index );
            fragment.editWaveform.setPlayHeadPosition( index );
        }

        final long curSamplePosition = index * 256L;
        // Divides the sample count by 44.1, e.g. index 100 gives 25600 samples and 25600 * 10 /
        // 441 = 580.
        final long curTens = curSamplePosition * 10 / 441;
        fragment.playbackClock.setText( Recording.formatShortDuration( curTens ) );
    }
}
