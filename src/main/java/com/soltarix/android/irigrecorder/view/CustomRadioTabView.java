package com.soltarix.android.irigrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.soltarix.android.irigrecorder.R;

/**
 * 
 * This component shows a series of tabs as a radiogroup
 *
 */
public class CustomRadioTabView extends LinearLayout {
	
	/**
	 * View id of each RadioButton to its position in the group, filled once in init.
	 */
	private SparseIntArray tabIndexById; 
	private RadioGroup radioGroup;
	
	
	public CustomRadioTabView(final Context context, AttributeSet attrs) {
	    super(context, attrs);
	    tabIndexById = new SparseIntArray(4);
	    init(context);
	}

	public CustomRadioTabView(final Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    tabIndexById = new SparseIntArray(4);
	    init(context);
	}
	
	public CustomRadioTabView(final Context context) {
	    super(context);
	    tabIndexById = new SparseIntArray(4);
	    init(context);
	}
	
	
	/**
	 * Inflates the tabs and maps each button id to its index.
	 * The context is used as the checked change listener.
	 * 
	 */
	private void init(final Context context) {
	    // Inflate it ONCE 
	    View view = View.inflate(context,
	            R.layout.tabs_bar, this);

	    // The first child of tabs_bar must be the RadioGroup, and all its children RadioButtons,
	    // or these casts throw ClassCastException.
	    radioGroup = (RadioGroup) this.getChildAt(0);
	    
	    // The hosting Context must implement OnCheckedChangeListener, or this cast throws
	    // ClassCastException.
	    setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) context);
	    
	    for (int i=0; i<radioGroup.getChildCount(); i++) {
	    	RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
	    	tabIndexById.put(rb.getId(), i);
	    }
	}
	
	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		radioGroup.setOnCheckedChangeListener(listener);
	}
	
	
}
