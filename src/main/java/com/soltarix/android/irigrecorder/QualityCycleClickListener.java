/*
 * Cycles the Ogg quality button through LOW, MID and HIGH, keeping the index 0 to 2 in the view's
 * tag, and saves it.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;
import android.widget.Button;

final class QualityCycleClickListener implements View.OnClickListener {
	
	final SetupFragment fragment;

	QualityCycleClickListener(SetupFragment f)
	{
		fragment = f;
	}
	
	@Override
	public final void onClick(View v)
	{
		int tag = ((Integer)v.getTag());
		// Modulo 3 wraps HIGH (2) back to LOW (0).
		int newTag = (tag + 1) % 3;
		String label = "";
		
		switch(newTag)
		{
		case 0:  label = "LOW";  break;
		case 1:  label = "MID";  break;
		case 2:  label = "HIGH"; break;
		}
		
		v.setTag(newTag);
		((Button)v).setText(label);
		
		SetupFragment.saveOggQuality(fragment);
	}
	
}
