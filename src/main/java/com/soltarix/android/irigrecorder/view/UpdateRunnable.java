package com.soltarix.android.irigrecorder.view;

/**
 * One fling step on the UI thread: scrolls the viewport by the current velocity and stops the
 * fling once it is slower than one pixel per step.
 */
final class UpdateRunnable implements Runnable {
	final WaveformView view;

	UpdateRunnable(WaveformView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		WaveformView.scrollViewport(view, view.velocity);
		if (Math.abs(view.velocity) < 1f)
			view.cancelScroll();
	}
}
