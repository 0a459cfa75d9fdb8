package com.soltarix.android.irigrecorder;

import android.widget.SeekBar;

final class InputGainListener implements SeekBar.OnSeekBarChangeListener {

	final SetupFragment fragment;
	
	InputGainListener(SetupFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * Progress maps to dB with a -15 offset: 0 gives -15 dB, 15 gives 0, 27 gives +12. Only user
	 * moves reach the audio service and settings.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		//If from user then forward gain changes to the audio engine
		float Gain = ((float)progress)*1.0f - 15.0f;
		int nGain = (int) Gain;
		String InG = "In ";
		if(nGain > 0) InG = "In +";
		InG += nGain+" dB";
		fragment.inputGainLabel.setText(InG);
		
		if(fromUser){
			//User has triggered this event
			fragment.activity.getAudioService().setInputGain(Gain);
			// Save Input Gain
			SetupFragment.saveInputGain(fragment, Gain);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

}
