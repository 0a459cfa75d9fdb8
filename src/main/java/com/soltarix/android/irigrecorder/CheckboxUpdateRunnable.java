/*
 * Sets the fragment's pause button to the checked state captured at construction.
 */
package com.soltarix.android.irigrecorder;

final class CheckboxUpdateRunnable implements Runnable {

    final RecordingsFragment fragment;
    final boolean checked;

    CheckboxUpdateRunnable(RecordingsFragment fragment, boolean checked) {
        this.fragment = fragment;
        this.checked = checked;
    }

    @Override
    public void run() {
        // A null button is skipped, so the runnable then does nothing.
        if (fragment.pauseButton != null) {
            fragment.pauseButton.setChecked(checked);
        }
    }
}
