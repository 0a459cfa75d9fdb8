/*
 * Builds a title bar from XML attributes: it reads the title, the button drawables, the share flag
 * and the left and right onClick strings, inflates the bar layout into itself and wires its
 * toggles. The menu toggle always gets a listener, the share toggle only when the flag is set, and
 * the left and right toggles only when their onClick string splits into a target and a method. The
 * public methods change the title, the background and the menu toggle after construction.
 */
package com.soltarix.android.irigrecorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soltarix.android.irigrecorder.R;
import com.soltarix.android.irigrecorder.StyleableIds;

/**
 * 
 * 
 * Group multiple actions using a main title.
 * 
 *
 */
public class ActionsBarView extends RelativeLayout {
	
	Context context;	
	RelativeLayout backgroundLayout;	
	
	private TextView titleView;
	
	public ToggleButton shareButton;
	public ToggleButton rightButton;
	public ToggleButton leftButton;
	public ToggleButton menuButton;

	public ActionsBarView(Context ctx, AttributeSet attrs) {
		super(ctx,attrs);
		
		this.context=ctx;

		//Read XML values
		TypedArray itemAttrs = ctx.obtainStyledAttributes(attrs,
				StyleableIds.ActionsBarView, 0, 0);
	
		Drawable defaultLeft = itemAttrs.getDrawable(StyleableIds.ActionsBarView_left_button_drawable);
		Drawable defaultRight = itemAttrs.getDrawable(StyleableIds.ActionsBarView_right_button_drawable);
		String leftOnClick = itemAttrs.getString(StyleableIds.ActionsBarView_left_button_onClick);		
		String rightOnClick = itemAttrs.getString(StyleableIds.ActionsBarView_right_button_onClick);		
		boolean shareButtonEnabled = itemAttrs.getBoolean(StyleableIds.ActionsBarView_share_current_recording,false);
		String title = itemAttrs.getString(StyleableIds.ActionsBarView_title);
		// Every attribute is read into locals before this, since the array must not be used after
		// it is recycled.
		itemAttrs.recycle();
		
		// Inflate it ONCE 
		View view = View.inflate(ctx,
				R.layout.view_actions_bar, this);
		
		backgroundLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayout1);
	
		shareButton = (ToggleButton) view.findViewById(R.id.share_button);
		rightButton = (ToggleButton) view.findViewById(R.id.right_toggle_button);
		leftButton = (ToggleButton) view.findViewById(R.id.left_toggle_button);
		menuButton = (ToggleButton) view.findViewById(R.id.menu_button);

		menuButton.setOnClickListener(new MenuClickListener( this));
		
		// The share flag defaults to false, so without the attribute the toggle is gone and has no
		// check listener.
		if (shareButtonEnabled) {
			shareButton.setVisibility(VISIBLE);
			shareButton.setOnCheckedChangeListener(new ShareCheckListener( this));
		} else
			shareButton.setVisibility(GONE);
		
		// These find the same views as leftButton and rightButton.
		Button leftToggle = (ToggleButton) view.findViewById(R.id.left_toggle_button);
		Button rightToggle = (ToggleButton) view.findViewById(R.id.right_toggle_button);
		titleView = (TextView) view.findViewById(R.id.actions_bar_title);
		
		// setBackground exists only from API 16, so older versions go through
		// setBackgroundDrawable. The right toggle keeps its own background unless a drawable is set.
		if ((Build.VERSION.SDK_INT < 16)) { 
			// The left background is set even when no drawable is given, so a null drawable clears
			// it.
			leftToggle.setBackgroundDrawable(defaultLeft);
			if (defaultRight != null) rightToggle.setBackgroundDrawable(defaultRight);
		} else {
			leftToggle.setBackground(defaultLeft);
			if (defaultRight != null) rightToggle.setBackground(defaultRight);
		}
		
		titleView.setText(title);
		
		if (leftOnClick != null) 
		{
			// A restricted context with an onClick configured throws IllegalStateException, which
			// aborts building the view.
			if (!ctx.isRestricted()) 
			{
			    // The value must be "target.method" with exactly one dot (escaped because split
			    // takes a regex). Any other form leaves the button without a click listener.
			    String[] parts = leftOnClick.split("\\.");
			    // For example "player.onLeft" gives target "player" and method "onLeft", while
			    // "a.b.c" gives three parts and no listener.
			    if (parts.length == 2) 
			    {
	                String target = parts[0];
	                String method = parts[1];
	                
			    	leftToggle.setOnClickListener(new LeftButtonListener( this, target, method, leftToggle));
			    }
			}
			else 
			{   
		        throw new IllegalStateException();
			}
		}
		
		
		if (rightOnClick != null) 
		{
			if (!ctx.isRestricted()) 
			{
			    String[] parts = rightOnClick.split("\\.");
			    if (parts.length == 2) 
			    {
	                String target = parts[0];
	                String method = parts[1];
	                
				    // The right listener takes the toggle before the target and method, the
				    // reverse of the left one.
				    rightToggle.setOnClickListener(new RightButtonListener( this, rightToggle, target, method));
			    }
			}
			else 
			{   
		        throw new IllegalStateException();
			}			
		}
	}
	
	/**
	 * Only the inner layout found in the constructor gets the new background, not this view.
	 */
	public void alternativeBackground() {
		backgroundLayout.setBackgroundResource(R.drawable.bg_gradient_navbar);
	}

	public void setTitle(String string) {
		titleView.setText(string);
	}

	/**
	 * GONE also frees the toggle's space in the layout.
	 */
	public void hideMenu() {
		menuButton.setVisibility(GONE);	
	}	
	
	public void showMenu() {
		menuButton.setVisibility(VISIBLE);	
	}
}
