package com.soltarix.android.irigrecorder.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gestures on a WaveformView: scroll moves the viewport, fling keeps it moving with a decaying
 * velocity, a single tap moves the play head and a pinch zooms around its focus. Without audio
 * data (live recording) nothing is handled. Scroll and tap are ignored while a marker is dragged.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener
		implements ScaleGestureDetector.OnScaleGestureListener {
	final WaveformView view;

	GestureListener(WaveformView view) {
		this.view = view;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (view.audioData == null || view.startMarkerDragged || view.endMarkerDragged)
			return false;
		WaveformView.scrollViewport(view, distanceX);
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (view.audioData == null || view.startMarkerDragged || view.endMarkerDragged)
			return false;
		view.cancelScroll();
		// velocityX is in px/s and positive for a finger moving right, which shows earlier audio,
		// so the step per timer tick is its negated share of one scroll interval.
		view.velocity = -velocityX * view.scrollInterval / 1000f;
		view.showScrollbar = true;
		view.scrollTimer = new Timer();
		view.scrollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The step is taken on the UI thread; the velocity is slowed down for the next one.
				WaveformView.postUpdate(view);
				WaveformView.decayVelocity(view);
			}
		}, 0, view.scrollInterval);
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		if (view.audioData == null || view.startMarkerDragged || view.endMarkerDragged)
			return false;
		view.setCurrentPlayHeadPosition(e.getX());
		return true;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		if (view.audioData == null)
			return false;
		// Zoom 1 shows the whole audio data, so the zoom never goes below it.
		view.zoom = Math.max(1f, view.zoom * detector.getScaleFactor());
		view.zoomAt(view.zoom, detector.getFocusX());
		return true;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
	}
}
