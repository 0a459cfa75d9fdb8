package com.soltarix.android.irigrecorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.soltarix.android.irigrecorder.AudioData;
import com.soltarix.android.irigrecorder.R;
import com.soltarix.android.irigrecorder.menu.ColorUtils;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class WaveformView extends View {

	private final String className = getClass().getName();

	//=============== View Properties ===============

	int mode = 3;

	int width = 0;
	private int height = 0;

	// Forces the cached background bitmap to be redrawn on the next draw.
	public boolean needsRedraw = false;

	private boolean samplesDirty = true;
	private boolean selectionDirty = false;

	private boolean showWaveform=true;
	private boolean rectifySamples = true;

	boolean showOverview = true;
	private boolean showTimeGrid = false;
	private boolean showMarkers = true;
	boolean showScrollbar = true;
	private boolean showPlayHead = true;

	AudioData audioData = null;
	private short[] peakSamples = null;

	/**
	 * Number of audio samples per pixel in the viewport at the current zoom level
	 */
	float samplesPerPixel = 1;

	/**
	 * Current zoom factor.
	 */
	float zoom = 1f;

	//=============== UI Configuration ===============

	private int backgroundColor;
	private int unselectedOverlayColor;
	private Paint gridPaint;
	private Paint selectedPaint;
	private Paint unselectedPaint;
	private Paint backgroundPaint;
	private Paint overlayPaint;
	private Paint markerPaint;
	private Paint playHeadPaint;

	/**
	 * Number of samples between consecutive grid lines
	 */
	private float gridGranularity = 0f;

	private Bitmap cacheBitmap;

	private boolean firstDraw = true;

	final int scrollInterval = 40;

	//=============== Stuff for off screen rendering ===============

	private ArrayDeque waveformQueue = null;

	//================ Stuff For Markers and Start/End Selection ==========

	private float startMarkerOffset = 0f;
	private float endMarkerOffset = 0f;
	private int playHeadPosition = 0;

	private Rect startMarkerRect;
	private Rect endMarkerRect;

	boolean startMarkerDragged = false;
    boolean endMarkerDragged = false;
    boolean dragging = false;
	private float startMarkerX = 1;
	private float endMarkerX = 1;
	private int startPointerId = -1;
	private int endPointerId = -1;
	private int lastPointerId = -1;
	private int startPointerIndex = -1;
	private int endPointerIndex = -1;
	private float touchX = -1;
	
	float pendingSeekX = -1f;

	/**
	 * Set by the owners once the waveform of the current recording has been loaded.
	 */
	public boolean loaded = false;

	private Bitmap startMarkerOff;
	private Bitmap startMarkerOn;
	private Bitmap endMarkerOff;
	private Bitmap endMarkerOn;

	final Handler handler = new Handler();
	float velocity = 0f;
	
	int viewStart;
	int viewEnd;

    private int selectionStart;
    private int selectionEnd;

	//================ Stuff For Detecting User Gestures on the Screen  ==========

	/**
	 * Listener that gets notified when the user moves the play head or one of the markers on the
	 * waveform display.
	 */
	private WaveformListener listener = null;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	//================ Stuff For Supporting Methods ==========

	private static int findPointerInRect( MotionEvent event, Rect rect ){
		for(int pointerIndex=0 ;pointerIndex < event.getPointerCount(); pointerIndex++){
			if( rect != null && rect.contains((int)event.getX(pointerIndex), (int)event.getY(pointerIndex) ) )
				return pointerIndex;
		}
		return -1; // Will be -1 so the caller (onTouch) does nothing
	}

	private void drawTimeGrid(Canvas canvas, Paint paint) {

		// Can't construct a timeline if we don't have any data!
		if( audioData.getFrameCount() <= 0 )
			return;

		int center = canvas.getHeight() / 2;

		// touchX is set by zoomAt and reset to -1 on touch up, so the dot marks the current zoom
		// focus.
		if( touchX != -1 ) {
			paint.setAntiAlias( true );
			canvas.drawCircle(touchX, center, 5, paint);
			paint.setAntiAlias( false );
		}

		// The base spacing is computed once and then kept until it is reset to 0. With scale
		// 44100, mgg is 441; a view of 441000 frames gives 1000 grids, and (1000 / 5) * 441 =
		// 88200 samples per line. Under 5 grids the integer division yields 0, so the spacing
		// stays 0 and is computed again on the next draw.
		if( gridGranularity == 0f) {
			int delta = viewEnd - viewStart;
			float mgg = getMaxGridGranularity();
			int numGrids = (int)((float)delta / mgg);
			gridGranularity = (numGrids / 5) * mgg;
		}

		// Grid spacing halves each time the zoom doubles: zoom 3 gives floor(log2 3) = 1, so gg =
		// gridGranularity / 2; zoom 4 gives gridGranularity / 4.
		float zoomLog = (float)Math.floor(Math.log(zoom)/Math.log(2.0));
		int gg = (int)(gridGranularity/Math.pow(2,zoomLog));
		// A spacing of 0 would break the modulo below, so no grid or centerline is drawn then.
		if (gg > 0) {
			// Even when viewStart is already on a multiple of gg, this moves to the next one:
			// viewStart 1000, gg 300 gives 1200, and viewStart 900 also gives 1200.
			int firstGridline = viewStart + (gg - (viewStart % gg)); // Draw the first grid line at the next integer interval.
			double gridSep = ((double)gg * 1.0)/samplesPerPixel;
			// This is the same first line converted to a pixel offset: (300 - 100) /
			// samplesPerPixel.
			int firstGridlineOnScreen = (int)(((double)(((double)gg - ((double)viewStart * 1.0)%(double)gg))/(double)samplesPerPixel));

			// Draw the waveform centerline
			canvas.drawLine( 0, canvas.getHeight()/2, canvas.getWidth(), canvas.getHeight()/2, paint );

			int s = 0; // Counter for drawing each grid line
			for( int x=firstGridlineOnScreen; x < canvas.getWidth(); x=(int)(x+gridSep)) {

				int sample = firstGridline + (s * gg);

				// Convert the sample number to a time stamp
				long mills = 0;
				if( audioData != null )
					mills = (long) sample * 1000 / audioData.getScale();

				// This splits the time into h/m/s/ms. For example, 5250 ms gives "0:5:250", and
				// 62500 ms gives "1:2" because milliseconds are shown only under one minute.
				// Fields are not zero-padded.
				long hours = TimeUnit.MILLISECONDS.toHours(mills);
				long minutes = TimeUnit.MILLISECONDS.toMinutes(mills) - TimeUnit.HOURS.toMinutes(hours);
				long seconds = TimeUnit.MILLISECONDS.toSeconds(mills) - TimeUnit.MINUTES.toSeconds(minutes) - TimeUnit.HOURS.toSeconds(hours);
				long millis = TimeUnit.MILLISECONDS.toMillis( mills ) - TimeUnit.SECONDS.toMillis(seconds) - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.HOURS.toMillis(hours);
				String label = "";
				if( hours > 0 )
					label = hours + ":";
				label += minutes + ":" + seconds;
				// Under one minute, also display milliseconds.
				if( hours == 0 && minutes == 0 )
					label += ":" + millis;

				canvas.drawLine( x, 0, x, canvas.getHeight(), paint );

				canvas.drawText( label, x+4, 14, paint );
				s++;
			}
		}

	}

	/**
	 * Scrolls the viewport by the given distance in pixels, keeping it inside the audio data.
	 */
	static void scrollViewport(WaveformView view, float distanceX) {
		// The view width in samples (delta) is kept, and only the window moves.
		int delta = view.viewEnd - view.viewStart;
		view.viewStart = (int)((double)(view.samplesPerPixel * distanceX) + view.viewStart);
		// Hitting either end stops any running fling and hides the scrollbar.
		if( view.viewStart < 0 ) {
			view.viewStart = 0;
			view.cancelScroll();
			view.showScrollbar = false;
		}
		view.viewEnd = view.viewStart + delta;
		if( view.viewEnd > view.audioData.getFrameCount() ) {
			view.cancelScroll();
			view.showScrollbar = false;
			view.viewEnd = view.audioData.getFrameCount();
			// When the data is shorter than delta, viewStart would go negative here, so it is
			// pinned to 0.
			view.viewStart = view.viewEnd - delta;
			if( view.viewStart < 0 )
				view.viewStart = 0;
		}
		view.invalidateSamples();
	}

	private void drawWaveform(float[] frameGains, Canvas canvas, Paint settings) {

		int centerY = canvas.getHeight() / 2;

		// Draw the input waveform
		if( samplesDirty ) {

			int columns = canvas.getWidth();

			// The pixel mapping is recomputed on every sample rebuild, e.g. 441000 frames on a
			// 1000 px canvas gives 441 samples per pixel. Markers, the play head and touch
			// handling all reuse this value.
			samplesPerPixel = (float)((double)(viewEnd-viewStart)/(double)columns);

			short[] columnPeaks = new short[columns];

				float sppf = samplesPerPixel;

				// Reduce the samples to one peak value per pixel column of the viewport.
				if( rectifySamples ) {
					for( int x=0 ; x<columns; x++) {
						// Column x covers samples [viewStart + x*spp, viewStart + (x+1)*spp - 1].
						// With spp 441 and viewStart 0, column 2 covers 882..1322.
						int firstSample = (int)(viewStart + ( x * sppf ));
						int lastSample = (int)(viewStart + (( x+1 ) * sppf - 1 ));
						float val = 0;

						// Sanity check for short buffers or signal errors, otherwise the app crashes.
						if( firstSample < 0 || lastSample < 0 || frameGains.length <= lastSample )
							continue;

						// If the number of samples per pixel is close to 1, we can just use that one sample as the
						// value for this pixel, otherwise we need to process the samples, which tends to slow down
						// the display a bit.
						if( firstSample >= lastSample )
							val = Math.abs( frameGains[lastSample] );
						else {
							for( int ss = firstSample; ss < lastSample+1; ss++ ) {
								float gain = Math.abs( frameGains[ss] );
								if (val < gain)
									val = gain;
							}
						}

						// The peak is scaled to half the canvas height: with centerY 100, a gain
						// of 0.5 reaches 50 px and a gain of 1.0 reaches the top edge.
						columnPeaks[x] = (short)(centerY * val);
					}
				}

				else {
					for( int x=0 ; x<columns; x++) {
						int firstSample = (int)(viewStart + ( x * sppf ));
						int lastSample = (int)(viewStart + (( x+1 ) * sppf - 1 ));
						float val = 0;
						// The unrectified branch keeps the sign of the largest-magnitude sample,
						// so each column is drawn as a line above or below center.
						if( frameGains.length > lastSample) {
							if (firstSample >= lastSample) {
								val = frameGains[lastSample];
							} else {
								for (int ss = firstSample; ss < lastSample + 1; ss++) {
									if (Math.abs(val) < Math.abs(frameGains[ss]))
										val = frameGains[ss];
								}
							}
						}
						columnPeaks[x] = (short)(val * centerY);
					}
				}

			// Set the waveform display array to the newly computed set
			peakSamples = columnPeaks;

			samplesDirty = false;
		}

		canvas.drawLine(0, centerY, canvas.getWidth(), centerY, settings);
		if( rectifySamples ) {
			// The outline runs left to right along the top peaks, then right to left along the
			// mirrored bottom peaks, and closes into a single filled shape.
			Path wav = new Path();
			wav.setFillType(Path.FillType.EVEN_ODD);
			wav.moveTo(0, centerY);
			for (int i = 0; i < peakSamples.length; i++)
				wav.lineTo(i, centerY - peakSamples[i]);

			for (int i = peakSamples.length - 1; i >= 0; i--)
				wav.lineTo(i, centerY + peakSamples[i]);

			wav.close();

			canvas.drawPath(wav, settings);
		} else {
			for (int i = 0; i < peakSamples.length; i++ )
				canvas.drawLine(i, centerY, i, centerY - peakSamples[i], settings);
		}
	}

	/**
	 * Slows down the scroll velocity by 10% and returns the new value.
	 */
	static float decayVelocity(WaveformView view) {
		// Each call keeps 90% of the velocity, so after 10 calls about 35% of the start value
		// remains.
		return view.velocity = (float)(view.velocity * 0.9);
	}

	private void drawWaveformQueue(Canvas canvas, Paint settings) {
		synchronized( lock ) {
			// New peaks are appended at the tail, so iterating in descending order draws the
			// newest value at the right edge and older ones moving left. Columns beyond the queue
			// length are drawn at 0.
			Iterator<Float> it = waveformQueue.descendingIterator();
			if (it != null && it.hasNext()) {
				// Sanity check...need to have at least one value in the queue.

				int halfHeight = canvas.getHeight() / 2;

				canvas.drawLine(0, halfHeight, canvas.getWidth(), halfHeight, settings);

				Path posWave = new Path();
				Path negWave = new Path();
				float current = it.next() * halfHeight;
				float high = 0;
				posWave.moveTo(canvas.getWidth() - 1, halfHeight);
				negWave.moveTo(canvas.getWidth() - 1, halfHeight);
				for (int x = canvas.getWidth() - 1; x >= 0; x--) {
					if (it.hasNext()) {
						current = it.next();
						high = current * halfHeight;
					} else {
						high = 0;
					}

					posWave.lineTo(x, halfHeight - high);
					negWave.lineTo(x, halfHeight + high);
				}

				posWave.lineTo(0, halfHeight);
				negWave.lineTo(0, halfHeight);

				posWave.addPath(negWave);
				posWave.close();

				canvas.drawPath(posWave, settings);
			}
		}
	}


	//====== Clamping of the selection markers ======

    private int clampSelectionStart( int pos ) {
        // This keeps the start in [0, frameCount-2] and pushes the end past it, so that start <
        // end always holds after the call.
        if (pos < 0) pos = 0;
        if (pos > audioData.getFrameCount()-2) pos = audioData.getFrameCount()-2;
        selectionStart = pos;
        if (selectionStart >= selectionEnd) selectionEnd = selectionStart+1;

		return selectionStart;
    }

	final void cancelScroll() {
		if( scrollTimer != null ) {
			showScrollbar = false;
			scrollTimer.cancel();
		}
	}

	private int clampSelectionEnd(int pos) {
		// This keeps the end in [1, frameCount] and pulls the start below it, so that start < end
		// always holds after the call.
		if( pos <= 0) pos = 1;
		if( pos > audioData.getFrameCount()) pos = audioData.getFrameCount();
		selectionEnd = pos;
		if( selectionEnd <= selectionStart )
			selectionStart = selectionEnd - 1;

		return selectionEnd;
	}

	/**
	 * Clearing selectionDirty makes draw() rebuild the cached background bitmap, including
	 * waveform, grid and scrollbar.
	 */
	final void invalidateSamples(){
		samplesDirty = true;
		selectionDirty = false;
		invalidate(); // Causes complete redraw
	}

	static void postUpdate(WaveformView view) {
		view.handler.post(view.updateRunnable);
	}

	/**
	 * Setting selectionDirty makes draw() reuse the cached bitmap and repaint only the overlay,
	 * markers and play head.
	 */
	private void invalidateSelection(){
		selectionDirty = true;
		invalidate();
	}

	private float getMaxGridGranularity() {
		return audioData.getScale() / 100.0f;
	}

	/**
	 * Resets the zoom and shows the whole audio data.
	 */
	static void resetZoom(WaveformView view) {
		if( view.audioData != null ) {
			view.zoom = 1f;
			view.viewStart = 0;
			// This uses getSampleCount() rather than getFrameCount(), which the other range
			// setters use; for the mono data both are the same.
			view.viewEnd = view.audioData.getSampleCount();
			view.invalidateSamples();
		}
	}

	/**
	 * Construct a WaveformView object
	 */
	public WaveformView(Context context, AttributeSet attrs){
		super( context, attrs );

		setDrawingCacheEnabled(true);

	    mode = 3;
		height = 100;

			  backgroundColor =
					  this.getResources().getColor( R.drawable.waveform_background );

			  unselectedOverlayColor =
					  this.getResources().getColor( R.drawable.waveform_unselected_bkgnd_overlay );

			  // setShader() is set in the draw() method on the first run
			  gridPaint = new Paint();
			  gridPaint.setAntiAlias( false );
			  gridPaint.setColor( this.getResources().getColor( R.drawable.grid_line ) );
		    gridPaint.setTextSize( 14 );

			  selectedPaint = new Paint();
			  selectedPaint.setAntiAlias( false );
			  selectedPaint.setColor(	this.getResources().getColor( R.drawable.waveform_selected ) );

			  unselectedPaint = new Paint();
			  unselectedPaint.setAntiAlias( true );
			  unselectedPaint.setColor( this.getResources().getColor( R.drawable.waveform_unselected ) );

			  backgroundPaint = new Paint();
			  backgroundPaint.setAntiAlias( true );
			  backgroundPaint.setColor(
					  this.getResources().getColor( R.drawable.waveform_background ) );

			  overlayPaint = new Paint();
			  overlayPaint.setAntiAlias( false );
			  overlayPaint.setColor(
					  this.getResources().getColor( R.drawable.waveform_unselected_bkgnd_overlay ) );

			  markerPaint = new Paint();
		    markerPaint.setAntiAlias( true );
		    markerPaint.setColor( this.getResources().getColor( R.drawable.selection_border ) );
		    markerPaint.setTextSize( 20 );

			playHeadPaint = new Paint();
			playHeadPaint.setAntiAlias( true );
			playHeadPaint.setColor( this.getResources().getColor( R.drawable.playback_indicator ) );

	        // Load the marker images as ARGB_8888 bitmaps.
	        BitmapFactory.Options optsScalable = new BitmapFactory.Options();
	        optsScalable.inPreferredConfig = Bitmap.Config.ARGB_8888;

	        startMarkerOff = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.marker_start_off,
                    optsScalable
                    );

	        startMarkerOn = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.marker_start_on,
                    optsScalable
                    );

	        endMarkerOff = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.marker_end_off,
                    optsScalable
                    );

	        endMarkerOn = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.marker_end_on,
                    optsScalable
                    );

		// mode was just set to 3, so only this branch runs. setMode never creates detectors, so
		// the ones built here are kept.
		if( mode == 3 ) {
			gestureDetector = new GestureDetector( context, new GestureListener(this) );
			scaleDetector = new ScaleGestureDetector( context, new GestureListener(this));
		}
		else if( mode == 2 ) {
			scaleDetector = new ScaleGestureDetector( context, new GestureListener(this));
		}

	}

	/**
	 * Draw all the UI and data to the screen.
	 */
	@Override
	public void draw(Canvas canvas) {

		// First time through we need to init a few things. First drawn call is the first
		// time we'll know or get the canvas width.
		if( firstDraw ) {

			// The shaders and cacheBitmap are created only here, so they keep the size of the
			// first canvas drawn.
			firstDraw = false;

			width = canvas.getWidth();
			height = canvas.getHeight();

			// Gradient shader for the waveform
			int bhColor = unselectedPaint.getColor();
			int b1 = ColorUtils.darkenColor(bhColor, 1.5f);
			int b2 = ColorUtils.darkenColor(bhColor, 0.80f);
			int[] colors = { b1, b2, b1 };
			unselectedPaint.setShader(new LinearGradient(0, 0, 0, height,
					colors, null, Shader.TileMode.CLAMP));

			// Gradient shader for the background
			int bkgndHColor = backgroundPaint.getColor();
			b1 = ColorUtils.darkenColor(bkgndHColor, 1.20f);
			b2 = ColorUtils.darkenColor(bkgndHColor, 0.95f);
			colors[0] = b1;
			colors[1] = b2;
			colors[2] = b1;
			backgroundPaint.setShader(new LinearGradient(0, 0, 0, height,
					colors, null, Shader.TileMode.CLAMP));

			cacheBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			selectionDirty = false;
		}


		Canvas cacheCanvas = new Canvas(cacheBitmap);

		// If we're displaying stored audio, draw that. Otherwise draw the live audio as it comes in. Logic is
		// here because we only want to redraw the background bitmap as little as possible, once to draw
		// the stored audio, then again if the user makes changes to things like the start or end markers. The
		// rest of the time we can draw the bitmap and use that.
		if (audioData != null) {
			// needsRedraw forces a rebuild even after a selection-only invalidation, and it is
			// cleared once the rebuild is done.
			if (!selectionDirty || needsRedraw) {
				cacheCanvas.drawPaint(backgroundPaint);

				if (showWaveform)
					drawWaveform( audioData.getSamples(), cacheCanvas, unselectedPaint);

				if (showTimeGrid)
					drawTimeGrid(cacheCanvas, gridPaint);

				if (showScrollbar) {
					Paint sbPaint = markerPaint;
					int scroll_rect_len = width-20;
					int scroll_rect_start = 10;
					int scroll_rect_height = 8;
					int scroll_rect_pd = 4;
					int numSamples = audioData.getFrameCount();
					// The thumb length is proportional to the visible fraction and at least 10 px.
					// With width 1020 the track is 1000 px, and a quarter of the data visible
					// gives 250 px. When the thumb would fill the track, nothing is drawn.
					int scrollbarWidth = (numSamples > 0) ? Math.max(10, (int) (((long) scroll_rect_len * (viewEnd - viewStart)) / numSamples)) : 0;

					if(numSamples > 0 && scrollbarWidth < scroll_rect_len) {
						// This is the thumb offset: viewStart at half the frames gives 10 + 500 =
						// 510 px.
						float sX = scroll_rect_start + ((long) scroll_rect_len * viewStart / audioData.getFrameCount());
						float sXe = sX + scrollbarWidth;
						float sbYsbe = cacheCanvas.getHeight() - scroll_rect_pd;
						float sbYsb = sbYsbe - scroll_rect_height;
						RectF scrollBarRect = new RectF(sX, sbYsb, sXe, sbYsbe);
						float rr = scroll_rect_pd;
						cacheCanvas.drawRoundRect(scrollBarRect, rr, rr, sbPaint);
					}

				}

				needsRedraw = false;
			}

			canvas.drawBitmap(cacheBitmap, 0, 0, new Paint());

			if (showMarkers) {

				int sx = (int)((selectionStart-viewStart)/samplesPerPixel);
				int ex = (int)((selectionEnd-viewStart)/samplesPerPixel);

				// Draw area outside of selection
				canvas.drawRect(0, 0, sx, canvas.getHeight(), overlayPaint);
				canvas.drawRect(ex, 0, canvas.getWidth(), canvas.getHeight(), overlayPaint);

				// Need to figure out whether to draw bitmap or fall back onto simple marker lines.
				Bitmap currentStartMarker = (startMarkerDragged) ? startMarkerOn : startMarkerOff;
				Bitmap currentEndMarker = (endMarkerDragged) ? endMarkerOn : endMarkerOff;

				int startX1 = (int)((selectionStart - viewStart)/samplesPerPixel);
				int startX2 = startX1+currentStartMarker.getWidth();
				int endX2 = (int)((selectionEnd - viewStart)/samplesPerPixel);
				int endX1 = endX2-currentEndMarker.getWidth();
				int startY1 = canvas.getHeight()-currentStartMarker.getHeight();
				int startY2 = startY1+currentStartMarker.getHeight();
				int endY1 = 0;
				int endY2 = currentEndMarker.getHeight();

				boolean useImages = false;
				// Marker images are used only when three times their height fits in the view.
				// Otherwise 2 px full-height lines are drawn.
				int sm_height = currentStartMarker.getHeight()*3;
				int em_height = currentEndMarker.getHeight()*3;
				if( sm_height < canvas.getHeight() && em_height < canvas.getHeight() ) {
					useImages = true;
				}
				else {
					startX1 += -1;
					startX2 = startX1 + 2;
					endX1 = endX2 - 1;
					endX2 += 1;
					startY1 = 0;
					startY2 = canvas.getHeight();
					endY1 = 0;
					endY2 = canvas.getHeight();
				}

				// Draw the start marker
				if (startX1 < canvas.getWidth() && startX2 >= 0) {
					// The rectangles are stored for hit-testing in onTouchEvent. They are set to
					// null when off screen, so that a touch cannot grab a hidden marker.
					startMarkerRect = new Rect(startX1, startY1, startX2, startY2);
					if( useImages )
						canvas.drawBitmap(currentStartMarker, startX1, startY1, null);
					else
						canvas.drawLine( startX1, startY1, startX1, startY2, markerPaint );
					canvas.drawRect(startX1,0,startX1+2,startY1,markerPaint);
				} else
					startMarkerRect = null;

				// Draw the end marker
				if (endX2 > 0 && endX1 <= canvas.getWidth() - 1) {
					endMarkerRect = new Rect(endX1, endY1, endX2, endY2);
					if( useImages )
						canvas.drawBitmap(currentEndMarker, endX1, endY1, null);
					else
						canvas.drawLine( endX1, endY1, endX1, endY2, markerPaint );
					canvas.drawRect(endX2-2,endY2,endX2,canvas.getHeight(),markerPaint);
				} else
					endMarkerRect = null;

			}

			if (showPlayHead) {

				int phX = (int)((playHeadPosition - viewStart)/samplesPerPixel);

				// The play head is drawn only for x in (0, width], so a play head exactly at
				// viewStart is not shown.
				if (phX > 0 && phX <= width) {
					canvas.drawRect(phX, 0f, phX + 3, canvas.getHeight(), playHeadPaint);
				}
			}

			// This is reset here so the next plain invalidate() rebuilds the cache unless
			// invalidateSelection() sets the flag again.
			selectionDirty = false;

		} else {

			// Draw from circular array....this is when doing an offscreen recording.
			if (mode == 1 ) {
				canvas.drawPaint(backgroundPaint); // clear the canvas
				drawWaveformQueue(canvas, unselectedPaint);
			}
		}

	}

	//===== Public methods to get and set controllable attributes ==========================

	public int getPlayHeadPosition(){
		return playHeadPosition;
	}
	public int getSelectionEnd(){
		return selectionEnd;
	}

	public int getSelectionStart(){
		return selectionStart;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		// A size of 0 in the spec keeps the previous value, which is 100 for height from the
		// constructor.
		if(measuredWidth > 0) {
			this.width = measuredWidth;
		}
		if(measuredHeight > 0) {
			this.height = measuredHeight;
		}
		setMeasuredDimension(width, height);

		// If the waveform queue was not initialized before we now know how big we need it to be.
		if( waveformQueue == null )
			resetQueue();
	}

	public final int setMode( int newMode ) {

		switch(newMode){
		case 3:
            mode = 3;
            this.showWaveform=true;
            this.showOverview = true;
            this.showTimeGrid=true;
            this.showMarkers=true;
            this.showScrollbar = true;
            this.showPlayHead = true;
            break;
		case 2:
            mode = 2;
            this.showWaveform=true;
            this.showOverview = false;
            this.showTimeGrid=false;
            this.showMarkers=true;
		    this.showScrollbar = false;
            this.showPlayHead = true;
            break;
        case 1:
            mode = 1;
            this.showWaveform=true;
            this.showOverview = false;
            this.showTimeGrid=false;
		    this.showMarkers = false;
            this.showScrollbar = false;
			this.showPlayHead = true;
            break;
		default:
            mode = 2;
            this.showWaveform=true;
            this.showOverview = false;
            this.showTimeGrid=false;
            this.showMarkers=true;
            this.showScrollbar = false;
            this.showPlayHead = true;
            break;
		}

		invalidateSamples();
		return mode;
	}

	public final void resetQueue() {
		synchronized( lock ) {
			waveformQueue = null;
			waveformQueue = new ArrayDeque(width);
			for (int i = 0; i < width; i++) {
				waveformQueue.add(0.0f);
			}
		}
	}

	public final void zoomAt( float newZoom, float x ) {
		touchX = x;
		// The sample under x stays at the same screen fraction. With 441000 frames, width 1000,
		// spp 441, viewStart 0, x = 500 and zoom 2: samplePos 220500, new delta 220500, view
		// 110250..330750.
		float samplePos = samplesPerPixel*x+viewStart;
		float percent = x/width;
		float newViewDelta = audioData.getFrameCount()/newZoom;
		viewStart = (int)(samplePos - (percent * newViewDelta));
		if( viewStart < 0 )
			viewStart = 0;
		viewEnd = (int)(viewStart + newViewDelta );
		if( viewEnd > audioData.getFrameCount() ) {
			viewEnd = audioData.getFrameCount();
			viewStart = (int)(viewEnd - newViewDelta);
			if( viewStart < 0 )
				viewStart = 0;
		}
		invalidateSamples();
	}

	private Object lock = new Object();
	public final void setWaveformData( Float[] peaks ) {
		synchronized( lock ) {
			// When width is still 0, the queue is sized to the peaks instead.
			int init_size = (this.width > 0) ? this.width : peaks.length;
			waveformQueue = null;
			waveformQueue = new ArrayDeque(init_size);
			int skip = 0;
			// With more peaks than columns, only the most recent ones are kept: 1500 peaks on 1000
			// px skips the first 500. With fewer, skip goes negative and the missing columns on the
			// left are zeros: 600 peaks on 1000 px give 400 zeros.
			if (peaks.length > init_size)
				skip = peaks.length - init_size;
			else
				skip = -(init_size - peaks.length);

			for (int i = 0; i < init_size; i++) {
				if (skip + i < 0)
					waveformQueue.add(0.0f);
				else
					waveformQueue.add(peaks[skip + i]);
			}

			invalidate();
		}

	}

	/**Sets the start sample index of the selected area of a waveform.*/
	public final int setSelectionStart(int pos) {

		pos = clampSelectionStart( pos );
		invalidateSelection();
		return pos;
	}

	public final boolean isSelectionTooSmall() {
		if( audioData == null || (this.selectionEnd-this.selectionStart < 2) )
			return true;
		else
			return false;
	}

	/**Sets the end sample index of the selected area of a waveform.*/
	public final int setSelectionEnd(int pos) {

		pos = clampSelectionEnd( pos );
		invalidateSelection();
		return pos;
	}

	public final boolean isSelectionFull() {
		if( audioData == null )  return true;
		else
			return (this.selectionStart <= 0 && this.selectionEnd >= audioData.getFrameCount());
	}

	public final void resetSelection(){
		if( audioData != null ) {
			selectionStart = 0;
			selectionEnd = audioData.getFrameCount();
			invalidateSamples();
		}
	}

	public final void setPlayHeadPosition(int pos){
		playHeadPosition = pos;
		invalidateSelection();
	}

	public void setPeak( float peak ) {

		synchronized( lock ) {

			// Each peak fills two columns. Every add is paired with a poll, so the queue length
			// stays equal to its initial size.
			if (mode == 1) {
				waveformQueue.poll();
				waveformQueue.add(peak);

				waveformQueue.poll();
				waveformQueue.add(peak);

				invalidate();
			}
		}
	}

	//=============== Gesture Detection ===============================

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Secondary pointers going down or up are treated like the first one, so each finger can
		// hold a marker.
		boolean DOWN = (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN );
		boolean MOVE = event.getActionMasked() == MotionEvent.ACTION_MOVE;
		boolean UP = (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP );

		float pointerX = 0;
		float grabOffset = 0;

		if( showMarkers && mode == 3 ) {

			if (DOWN) {
				cancelScroll();
				showScrollbar = true;
				// findPointerInRect returns a pointer index, which is turned into a stable pointer
				// id below for tracking across events.
				int pointerIndex = findPointerInRect(event, startMarkerRect);
				if (pointerIndex >= 0) {
					this.startPointerIndex = pointerIndex;
					// The grab offset is taken from the start marker's left edge, so the marker
					// does not jump to the finger.
					this.startMarkerOffset = event.getX(this.startPointerIndex) - startMarkerRect.left;
				}

				pointerIndex = findPointerInRect(event, endMarkerRect);
				if (pointerIndex >= 0) {
					this.endPointerIndex = pointerIndex;
					// The end offset is measured from the right edge, which is why the move
					// handler adds it instead of subtracting it.
					this.endMarkerOffset = this.endMarkerRect.right - event.getX(this.endPointerIndex);
				}
			}

			if (DOWN && this.startPointerIndex >= 0) {
				this.startMarkerDragged = true;
				this.startPointerId = event.getPointerId(this.startPointerIndex);
				this.startMarkerX = event.getX(this.startPointerIndex);
				this.invalidate();
			}

			if (DOWN && this.endPointerIndex >= 0) {
				this.endMarkerDragged = true;
				this.endPointerId = event.getPointerId(this.endPointerIndex);
				this.endMarkerX = event.getX(this.endPointerIndex);
				this.invalidate();
			}

			if (MOVE) {
				showScrollbar = true;

				if (this.startPointerId != -1) {
					int pi = event.findPointerIndex(this.startPointerId);
					// Sanity check, need to make sure the pointer is still active
					if (pi != -1) {
						// startMarkerX is -1 after release, so a pointer that is no longer
						// dragging moves nothing.
						if (this.startMarkerX != -1) {
							grabOffset = this.startMarkerOffset;
							pointerX = event.getX(pi);
							// Finger x minus the grab offset is converted to a sample with the
							// current pixel mapping.
							clampSelectionStart((int) (viewStart + ((pointerX - grabOffset) * samplesPerPixel)));
							if (this.listener != null)
								this.listener.waveformSetStartMarkerPosition(pointerX, this.getSelectionStart());
							this.invalidateSelection();
						}
						this.startMarkerX = event.getX(pi);
					}
				}
				if (this.endPointerId != -1) {
					int pi = event.findPointerIndex(this.endPointerId);
					// Sanity check, need to make sure the pointer is still active
					if (pi != -1) {
						if (this.endMarkerX != -1) {
							grabOffset = this.endMarkerOffset;
							pointerX = event.getX(pi);
							// Finger x plus the offset to the right edge gives the end sample.
							clampSelectionEnd((int) (viewStart + ((grabOffset + pointerX) * samplesPerPixel)));
							if (this.listener != null)
								this.listener.waveformSetEndMarkerPosition(pointerX, this.getSelectionEnd());
							this.invalidateSelection();
						}
						this.endMarkerX = event.getX(pi);
					}
				}
			}

			if (UP) {
				showScrollbar = false;
				touchX = -1f;
				this.startMarkerOffset = 0f;
				this.endMarkerOffset = 0f;
				// Only the pointer going up is compared, so on a secondary-pointer up a marker held
				// by another finger stays held.
				for (int p = 0; p < event.getPointerCount(); p++) {
					if (p != event.getActionIndex()) continue;
					if (event.getPointerId(p) == this.startPointerId) {
						this.lastPointerId = this.startPointerId;
						this.startPointerId = -1;
						this.startMarkerDragged = false;
						this.startMarkerX = -1;
						this.startPointerIndex = -1;
					}
					if (event.getPointerId(p) == this.endPointerId) {
						this.lastPointerId = this.endPointerId;
						this.endPointerId = -1;
						this.endMarkerDragged = false;
						this.endMarkerX = -1;
						this.endPointerIndex = -1;
					}
				}
				invalidate();
			}
		}

		// Both detectors receive every event, including marker drags. Returning true keeps the
		// rest of the gesture coming to this view.
		if( gestureDetector != null )
			gestureDetector.onTouchEvent( event );

		if( scaleDetector != null )
			scaleDetector.onTouchEvent( event );

		return true;
	}


		public void setAudioData( AudioData s ){
			// audioData is cleared first, so a null argument leaves all ranges at 0.
			audioData = null;
			if( s == null ){
				viewStart = 0;
				viewEnd = 0;
				selectionStart = 0;
				selectionEnd = 0;
			}
			else{
				audioData = s;
				viewStart = 0;
				viewEnd = audioData.getFrameCount();
				selectionStart = 0;
				selectionEnd = audioData.getFrameCount();
			}
			invalidateSamples();
		}


		Timer scrollTimer;
		final Runnable updateRunnable = new UpdateRunnable(this);

    public void setWaveformListener( WaveformListener listener ) {

        this.listener = listener;

    }

	    /**
	     * Set the play head x-coordinate on the waveform view, taking into account the samples per pixel.
	     *
	     * @param xPosition The x-coordinate of the touch event.
         */
        final void setCurrentPlayHeadPosition(float xPosition) {

            // Compute the play position for this newly touched position
            int current_play_position = (int)(xPosition * samplesPerPixel + viewStart);

            if( this.listener != null )
                this.listener.waveformSetPlayHead( xPosition, current_play_position );

            invalidate();
        }
}
