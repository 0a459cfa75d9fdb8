package com.soltarix.android.irigrecorder.view;

/**
 * Notified by WaveformView when the user moves a selection marker or taps a new play head
 * position. Positions come as the touch x in pixels and the matching waveform index.
 */
public interface WaveformListener {

	void waveformSetStartMarkerPosition(float pixelIndex, int timeIndex);

	void waveformSetEndMarkerPosition(float pixelIndex, int timeIndex);

	void waveformSetPlayHead(float pixelIndex, int timeIndex);
}
