package com.soltarix.android.irigrecorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.soltarix.android.irigrecorder.StyleableIds;

/**
 * Draws the image clipped to a share of its size given by level 0-100.
 */
public class AudioMeterView extends ImageView  {
	
	// 1 fills horizontally, any other value fills vertically
	private int orientation = 1;
	
	//
	// Current effect level 0-100
	private int level=0;
	private float peak=0;
	private int step=1;
	
	
	private boolean needsSizing = true;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int barWidth = 0;
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Size is read once on the first draw and cached. Later resizes are not picked up.
		if (needsSizing) {
			needsSizing = false;
			viewWidth = this.getWidth();
			viewHeight = this.getHeight();
			barWidth = viewWidth / step;
		}
		if (orientation == 1) {
			// Integer math truncates at each step, e.g. width 120 and step 3 give barWidth 40;
			// level 50 gives 50*40/100*3 = 60 pixels, half the width.
			canvas.clipRect(0, 0, level*barWidth/100*step, viewHeight);
		} else {
			// vertical fill from the bottom up
			int fillHeight = level*viewHeight/100*step;
			canvas.clipRect(0, viewHeight - fillHeight, viewWidth, viewHeight);
		}
		super.onDraw(canvas);
	}
	
	/**
	 * The step attribute is in dp. For example, 2 on a 320 dpi screen becomes 2*2 = 4 pixels; the
	 * default is 1.
	 */
	public AudioMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//Read XML values
		TypedArray itemAttrs = context.obtainStyledAttributes(attrs,
				StyleableIds.AudioMeterView, 0, 0);
		
		// step is given in dp and converted to pixels
		step = (int) (itemAttrs.getInteger(StyleableIds.AudioMeterView_step_thickness,1) * (getContext().getResources().getDisplayMetrics().densityDpi/160f));
		itemAttrs.recycle();

		// Starts full: peak 1 gives level 100.
		setPeak(1f);

	}
	/**
	 * Set the progress using a 0 to 1 value.
	 * 
	 * @param level
	 */
	public void setPercentage(float level) {
		// Not clamped, unlike setProgress. 0.5 gives 50.
		this.level = (int) (level*100);
		invalidate();
	}
	
	/** 
	 * 
	 * Set the level to be visualized from 0 to 100
	 * Clipped against external values.
	 *  
	 * @param value
	 */
	public void setProgress(int value) {
		this.level = value < 0 ? 0 : value > 100 ? 100 : value;
		invalidate();
	}
	
	/**
	 * 
	 * Set the step size in pixels
	 * 
	 * @param pixels
	 */
	public void setStep(int pixels) {
		this.step = pixels;
	}
	public void setPeak(float Lpeak, boolean redraw) {
		peak = Lpeak;
		// cube of the peak
		level = (int) (peak * peak * peak * 100);
		if (redraw) 
			invalidate();
	}
	
	/**
	 * 
	 * Set the current peak to be used by the renderer.
	 * 
	 * @param Lpeak
	 */
	public void setPeak(float Lpeak) {

		this.peak = Lpeak;

		// roughly the cube root of the 0-1 peak
		this.level = (int) (Math.pow(peak, 0.33) * 100f);
		
		invalidate();
	}
}
