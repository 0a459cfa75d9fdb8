/*
 * Opens the effect screen matching the tapped row of the effects list in the audio edit fragment.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;
import android.widget.AdapterView;

final class FxItemClickListener implements AdapterView.OnItemClickListener {
	
	final AudioEditFragment fragment;

	FxItemClickListener(AudioEditFragment f)
	{
		this.fragment = f;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View v, int position,
			long id) 
	{
		// Rows are shifted by one, so row 0 opens effect 1.
		fragment.goToFx(position + 1);
	}

}
