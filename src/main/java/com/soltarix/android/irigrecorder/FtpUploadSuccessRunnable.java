/*
 * Runs on the UI thread after a successful FTP upload, dismissing the task's progress dialog and
 * showing a short confirmation toast.
 */
package com.soltarix.android.irigrecorder;

import android.widget.Toast;

final class FtpUploadSuccessRunnable implements Runnable {

    final FtpUploadTask task;

    FtpUploadSuccessRunnable(FtpUploadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.progressDialog.dismiss();
        Toast.makeText(task.exporter.activity, "File uploaded!", Toast.LENGTH_SHORT).show();
    }
}
