/*
 * Toggles the input tone match state kept in the view's tag between 0 and 1, applies it to the
 * audio service, saves it and refreshes the device label.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;

final class InputToneMatchClickListener implements View.OnClickListener {
	
	final SetupFragment fragment;
	
	InputToneMatchClickListener(SetupFragment f)
	{
		fragment = f;
	}
	
	@Override
	public final void onClick(View v)
	{
		// The tag must already hold an Integer; a null tag fails on unboxing.
		int oldstate = (Integer)v.getTag();
		int newstate = (oldstate + 1) % 2;
		v.setTag(newstate);
		
		this.fragment.activity.getAudioService().setInputToneMatch(newstate);
		
		SetupFragment.saveInputToneMatch(this.fragment);
		this.fragment.updateDeviceLabel();
	}

}
