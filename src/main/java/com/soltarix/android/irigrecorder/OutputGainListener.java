/*
 * Turns output gain seek bar progress into decibels and relabels the control. Only moves made by
 * the user send the gain to the audio service and save it.
 */
package com.soltarix.android.irigrecorder;

import android.widget.SeekBar;

final class OutputGainListener implements SeekBar.OnSeekBarChangeListener {

	final SetupFragment fragment;
	
	OutputGainListener(SetupFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 gives -15 dB and each step adds 1 dB: progress 20 gives +5 dB, labelled "Out
		// +5 dB", and progress 15 gives "Out 0 dB".
		float Gain = ((float)progress)*1.0f - 15.0f;
		int nGain = (int) Gain;
		String OutG = "Out ";
		if(nGain > 0) OutG = "Out +";
		OutG += nGain+" dB";
		fragment.outputGainLabel.setText(OutG);
		
		// Changes not made by the user only relabel the control, so the gain is neither resent nor
		// resaved.
		if(fromUser){
			//User generated event
			//Forwarding gain
			fragment.activity.getAudioService().setOutputGain(Gain);
			/* Save Output Gain */
			SetupFragment.saveOutputGain(fragment, Gain);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

}
