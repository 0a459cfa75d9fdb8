/*
 * Handles the share-method pick and then asks for the conversion format, passing the chosen share
 * index to ConversionFormatListener as formatIndex.
 */
package com.soltarix.android.irigrecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soltarix.android.irigrecorder.menu.AppStorage;

final class ShareMethodListener implements DialogInterface.OnClickListener {

    final RecordingExporter exporter;

    ShareMethodListener(RecordingExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Index 2 is the FTP method. With no server saved it shows a prompt whose Setup button
        // opens the settings, and nothing is converted. Every other index, and FTP with a server
        // set, reaches the format chooser.
        if(exporter.settings.getPreferences().getString(AppStorage.PREF_FTP_SERVER, "").isEmpty() && which == 2){ // no ftp server set!
            AlertDialog.Builder failedUploadDialog=new AlertDialog.Builder(exporter.activity);
            failedUploadDialog.setMessage("Unable to Upload your recording. Please setup an FTP Server Login Data")
                    .setPositiveButton("Setup", new FtpSetupListener(exporter))
                    .setNegativeButton("Cancel", new FtpSetupCancelListener(exporter));
            failedUploadDialog.create();
            failedUploadDialog.show();
        }
        else{
            // Display a prompt to choose one of the supported conversion formats
            new AlertDialog.Builder(exporter.activity)
                    .setTitle(exporter.activity.getString(R.string.prompt_msg_choose_conversion_format_title))
                    .setItems(R.array.choice_conversion_format, new ConversionFormatListener(exporter, exporter.recording, which))
                    .show();
        }
    }

}
