/*
 * Negative button of the missing-FTP-server prompt; the click runs no code of its own, so the
 * prompt just closes.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class FtpSetupCancelListener implements DialogInterface.OnClickListener {

    final RecordingExporter exporter;

    FtpSetupCancelListener(RecordingExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing to do
    }
}
