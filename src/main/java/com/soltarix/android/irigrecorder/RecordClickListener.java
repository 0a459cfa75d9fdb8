/*
 * Toggles recording from the record button. The button's checked state when the click is handled
 * decides whether a new recording starts or the current one finishes.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;

public final class RecordClickListener implements View.OnClickListener {

    final RecordingsFragment fragment;

    public RecordClickListener(RecordingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.recordButton.isChecked()) {
            // start recording
            fragment.startNewRecording();
        } else {
            // finish recording
            fragment.finishRecording();
        }
    }
}
