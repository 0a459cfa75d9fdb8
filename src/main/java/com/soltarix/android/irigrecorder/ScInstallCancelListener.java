/*
 * Negative button of the SoundCloud install prompt; the click runs no code of its own, so the
 * prompt just closes.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class ScInstallCancelListener implements DialogInterface.OnClickListener {

    final RecordingExporter exporter;

    ScInstallCancelListener(RecordingExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing to do
    }
}
