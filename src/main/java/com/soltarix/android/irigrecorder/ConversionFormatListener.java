/*
 * Handles the pick in the conversion-format list. Index 0 converts the recording to WAV, index 1
 * converts it to Ogg Vorbis, and any other index does nothing. Each branch writes its target paths
 * into the shared RecordingExporter and opens a horizontal progress dialog that it stores on the
 * exporter. It then starts a background thread running the matching conversion task, which later
 * hands its result to a finisher on the UI thread.
 */
package com.soltarix.android.irigrecorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.soltarix.android.irigrecorder.menu.AppStorage;

final class ConversionFormatListener implements DialogInterface.OnClickListener {

final RecordingExporter exporter;
final Recording recording;
        /**
         * Share-method index from the previous prompt (0 text, 1 SD card, 2 FTP, 3 SoundCloud, 4
         * other). It is only handed on to the conversion task, whose finisher switches on it.
         */
        final int formatIndex;
        ConversionFormatListener(RecordingExporter exporter, Recording recording, int formatIndex) {
        this.exporter = exporter;
        this.recording = recording;
        this.formatIndex = formatIndex;
        }
@Override
public final void onClick(DialogInterface dialog, int which) {
        switch (which) {

            case 0: { // WAV
                // Both paths turn spaces into underscores, and the SD path also turns colons into
                // underscores. A recording named "Take 1 10:30" becomes "Take_1_10:30.wav" in the
                // export folder and "Take_1_10_30.wav" in the default export folder.
                exporter.wavPath = exporter.settings.getExportFolder()
                        + recording.getName().replace(' ', '_') + ".wav";
                exporter.sdOutputPath = exporter.settings.getDefaultExportFolder()
                        + recording.getName().replace(' ', '_').replace(":","_") + ".wav";
                ProgressDialog progressDialog;

                progressDialog = new ProgressDialog(exporter.activity);
                // Cleared before the task starts so the finisher handles the result unless the
                // Cancel button sets it again.
                exporter.cancelled = false;
                exporter.progressDialog = progressDialog;
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle("Converting audio file");
                progressDialog.setMessage("Converting to WAV");
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new WavCancelListener(exporter));
                progressDialog.show();
                Thread conversionTaskThread = new Thread(new WavConversionTask(exporter, recording, progressDialog, formatIndex));
                conversionTaskThread.start();
            }
            break;
            case 1: { // OGG
                exporter.oggPath = exporter.settings.getExportFolder()
                        + recording.getName().replace(' ', '_') + ".ogg";
                exporter.sdOutputPath = exporter.settings.getDefaultExportFolder()
                        + recording.getName().replace(' ', '_').replace(":","_")+ ".ogg";
                ProgressDialog progressDialog;
                // Exact float comparisons against the exporter's three quality constants pick the
                // message suffix. A stored value matching none of them leaves the message bare but
                // still goes to the encoder unchanged.
                float quality = exporter.settings.getPreferences().getFloat(AppStorage.PREF_OGG_QUALITY, exporter.qualityMid);
                String coded = "Converting to Ogg Vorbis";
                if (quality==exporter.qualityLow)
                    coded+= " LOW quality";
                else if (quality==exporter.qualityMid)
                    coded+= " MID quality";
                else if (quality==exporter.qualityHigh)
                    coded+= " HIGH quality";

                progressDialog = exporter.progressDialog = new ProgressDialog(exporter.activity);
                progressDialog.setIndeterminate(false);
                // The back key and outside touches cannot close this dialog, so the Cancel button
                // is the only way to stop the conversion early.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle("Converting audio file");
                progressDialog.setMessage(coded);
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new OggCancelListener(exporter));
                progressDialog.show();
                Thread conversionTaskThread = new Thread(new OggConversionTask(exporter, recording, quality, progressDialog, formatIndex));
                conversionTaskThread.start();
            }
            break;

        }
}
}
