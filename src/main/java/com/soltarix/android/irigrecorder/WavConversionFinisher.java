/*
 * Runs on the UI thread after the WAV conversion task returns. Unless the user cancelled, it hands
 * the file at exporter.wavPath to the share method in formatIndex: a text share with attachment, a
 * move to the SD path, an FTP upload, a SoundCloud share or a generic audio share. It then shows a
 * non-cancelable alert saying whether the exported file exists.
 */
package com.soltarix.android.irigrecorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class WavConversionFinisher implements Runnable {

    final WavConversionTask task;

    WavConversionFinisher(WavConversionTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        String path = "";
        Intent intent;
        File myFile;

        // Dismissed before the cancelled check, so the progress dialog closes whether or not the
        // export went through.
        task.progressDialog.dismiss();
        if(!task.exporter.cancelled){
            myFile = new File(task.exporter.wavPath);

            // A missing WAV file skips every share method; the alert below then shows the error
            // with wavPath.
            if (myFile != null && myFile.exists()) {
                switch (task.formatIndex) {
                    case 0: { // Text
                        // Create a send-to-other-app intent as you normally would
                        path = myFile.getAbsolutePath();
                        File file = new File(path);
                        String currentFileName = file.getName();
                        // The text share carries a subject and a greeting body naming the file,
                        // with the WAV attached as the stream, and opens through a "Share to"
                        // chooser.
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                "iRig Recorder - " + currentFileName);
                        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                "Hi,\n\n" + "Here is your iRig Recorder file, " + currentFileName + ".");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        task.exporter.activity.startActivity(Intent.createChooser(intent, "Share to"));
                    }
                    break;
                    case 1: { // SD card
                        path = myFile.getAbsolutePath();
                        //save file back to external memory
                        File to = new File(task.exporter.sdOutputPath);
                        // The move's return value is ignored; the alert below tells success by
                        // whether sdOutputPath exists.
                        myFile.renameTo(to);
                    }
                    break;
                    case 2: { // FTP
                        path = myFile.getAbsolutePath();
                        // Shown as indeterminate; it stays up until FtpUploadTask posts its
                        // success or failure runnable, each of which dismisses it.
                        final ProgressDialog ftpProgressDialog = ProgressDialog.show(task.exporter.activity, "FTP export", "Uploading file", true);
                        new Thread(new FtpUploadTask(task.exporter, path, ftpProgressDialog)).start();
                    }
                    break;
                    case 3: { // SoundCloud
                        path = myFile.getAbsolutePath();
                        // The share intent is used only when RecordingExporter finds a SoundCloud
                        // package new enough. Otherwise the install prompt opens, and its action
                        // button goes to the store listing.
                        if (RecordingExporter.isSoundCloudInstalled(task.exporter.activity)) {
                            File file = new File(path);
                            intent = new Intent("com.soundcloud.android.SHARE");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            // The recording's name goes into the title extra and its title into
                            // the "where" extra.
                            intent.putExtra("com.soundcloud.android.extra.title", task.recording.getName());
                            intent.putExtra("com.soundcloud.android.extra.where", task.recording.getTitle());
                            task.exporter.activity.startActivity(intent);
                        } else {
                            new AlertDialog.Builder(task.exporter.activity)
                                    .setTitle(task.exporter.activity.getString(R.string.prompt_msg_install_sc_title))
                                    .setMessage(task.exporter.activity.getString(R.string.prompt_msg_install_sc_body))
                                    .setPositiveButton(task.exporter.activity.getString(R.string.prompt_but_install_sc_action), new ScInstallListener(task.exporter))
                                    .setNegativeButton(task.exporter.activity.getString(R.string.prompt_but_install_sc_cancel), new ScInstallCancelListener(task.exporter))
                                    .show();
                        }
                    }
                    break;
                    case 4: { // Other
                        // Create a send-to-other-app intent as you normally would
                        path = myFile.getAbsolutePath();
                        File file = new File(path);
                        intent = new Intent(android.content.Intent.ACTION_SEND).setType("audio/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        task.exporter.activity.startActivity(Intent.createChooser(intent, "Share to"));
                    }
                    break;
                }
            }


            AlertDialog.Builder alert = new AlertDialog.Builder(task.exporter.activity);
            File exportedFile = new File(task.exporter.wavPath);
            // For share method 1 the WAV was moved away from wavPath, so the existence check uses
            // the SD path instead.
            if (task.formatIndex==1) // SD
                exportedFile = new File(task.exporter.sdOutputPath);
            if (exportedFile.exists()) {
                // Show confirmation message on export or copy to sd
                if (task.formatIndex==1){

                    alert.setMessage("Recording saved in "+task.exporter.sdOutputPath).setCancelable(false)
                            .setPositiveButton("OK", new WavSavedOkListener(this));
                }
                else{
                    // Shown once the file exists, even though a chooser or an FTP upload started
                    // above may not have finished.
                    alert.setMessage("File exported correctly.");
                    alert.setCancelable(false);
                    alert.setPositiveButton("OK", null);
                }
            } else {
                // Show an error to the user
                alert.setMessage("Error saving  "+exportedFile.getPath()).setCancelable(false)
                        .setPositiveButton("Close", new WavErrorCloseListener(this));
            }
            alert.create().show();
        }
        // Reset after every run, cancelled or not, so a later export is not skipped.
        task.exporter.cancelled = false;
    }
}
