package com.soltarix.android.irigrecorder;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ScInstallListener implements DialogInterface.OnClickListener {

    final RecordingExporter exporter;

    ScInstallListener(RecordingExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Opens the store page through a market URI. With no installed app for that scheme the
        // prompt only closes.
        try {
            exporter.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soundcloud.android")));
        } catch (ActivityNotFoundException e) {
        }
    }
}
