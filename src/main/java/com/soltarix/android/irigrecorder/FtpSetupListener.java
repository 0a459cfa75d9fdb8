/*
 * Setup button of the missing-FTP-server prompt: it sets the shared activity state's paused flag
 * and then calls goToSettings on the exporter's activity, cast to IRRActivity.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class FtpSetupListener implements DialogInterface.OnClickListener {

    final RecordingExporter exporter;

    FtpSetupListener(RecordingExporter exporter) {
        this.exporter = exporter;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityState.getInstance().paused = true;
        ((IRRActivity) exporter.activity).goToSettings();
    }
}
