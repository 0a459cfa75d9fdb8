/*
 * Close button of the WAV save-error alert; the click runs no code of its own, so pressing it only
 * closes the alert.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class WavErrorCloseListener implements DialogInterface.OnClickListener {

    final WavConversionFinisher finisher;

    WavErrorCloseListener(WavConversionFinisher finisher) {
        this.finisher = finisher;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
