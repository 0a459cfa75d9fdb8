/*
 * Opens the cut/crop prompt for the fragment's current recording when clicked, and does nothing
 * while no recording is loaded.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;

final class CutClickListener implements View.OnClickListener {
	
	final AudioEditFragment fragment;
	
	CutClickListener(AudioEditFragment f)
	{
		this.fragment = f;
	}
	
	@Override
	public final void onClick(View v) {
		if (this.fragment.recording != null) {
			AudioEditFragment.showCutCropPrompt(this.fragment, this.fragment.recording);
		}
	}

}
