/*
 * Runs on the UI thread after a failed FTP upload, dismissing the task's progress dialog and
 * showing a long toast that points to the FTP settings.
 */
package com.soltarix.android.irigrecorder;

import android.widget.Toast;

final class FtpUploadFailureRunnable implements Runnable {

    final FtpUploadTask task;

    FtpUploadFailureRunnable(FtpUploadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.progressDialog.dismiss();
        Toast.makeText(task.exporter.activity, "Upload error!\nPlease check your FTP settings.", Toast.LENGTH_LONG).show();
    }
}
