/*
 * OK button of the alert confirming the Ogg file was saved to the SD path; the click runs no code,
 * so the alert simply closes.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class OggSavedOkListener implements DialogInterface.OnClickListener {

    final OggConversionFinisher finisher;

    OggSavedOkListener(OggConversionFinisher finisher) {
        this.finisher = finisher;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
