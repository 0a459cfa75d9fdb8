/*
 * Dialog click handler that takes no action in onClick; it only keeps a reference to the fragment.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class RenameRecordingCancelListener implements DialogInterface.OnClickListener {
    final RecordingsFragment fragment;

    RenameRecordingCancelListener(RecordingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
