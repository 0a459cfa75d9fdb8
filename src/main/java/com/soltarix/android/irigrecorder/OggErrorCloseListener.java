/*
 * Close button of the Ogg save-error alert; the click runs no code of its own, so pressing it only
 * closes the alert.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class OggErrorCloseListener implements DialogInterface.OnClickListener {

    final OggConversionFinisher finisher;

    OggErrorCloseListener(OggConversionFinisher finisher) {
        this.finisher = finisher;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
