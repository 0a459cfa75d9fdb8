/*
 * Uploads one local file, on a background thread, to the FTP server stored in the app preferences.
 * It connects, logs in and changes to the remote folder. Only when that reply contains 250 does it
 * store the file in binary mode under its own base name. The outcome is posted to the UI thread as
 * a success or failure runnable, either of which dismisses the progress dialog passed in.
 */
package com.soltarix.android.irigrecorder;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import android.app.ProgressDialog;
import android.content.SharedPreferences;

import com.soltarix.android.irigrecorder.menu.AppStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

final class FtpUploadTask implements Runnable {

    final RecordingExporter exporter;
    final String path;
    final ProgressDialog progressDialog;


    FtpUploadTask(RecordingExporter exporter, String path, ProgressDialog progressDialog) {
        this.exporter = exporter;
        this.path = path;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        // Start uploading


        boolean transferFailed = true;
        FTPClient ftpClient = new FTPClient();
        File myFile = new File(path);
        String currentFileName = myFile.getName();

        // transferFailed starts true and only storeFile's result clears it, so any exception or a
        // rejected folder change reports failure. An exception from close, logout or disconnect
        // after a successful store still reports success.
        try {
            SharedPreferences prefs = exporter.settings.getPreferences();
            String server = prefs.getString(AppStorage.PREF_FTP_SERVER, "");
            String sport = prefs.getString(AppStorage.PREF_FTP_SERVER_PORT, "21");
            String username = prefs.getString(AppStorage.PREF_FTP_USERNAME, "");
            String password = prefs.getString(AppStorage.PREF_FTP_PASSWORD, "");
            String remotePath = prefs.getString(AppStorage.PREF_FTP_PATH, "");
            BufferedInputStream fileIs;
            int port;
            try {
                port = Integer.parseInt(sport);
            } catch (NumberFormatException e) {
                // A port that does not parse, such as "abc", and an explicit "0" both end up as
                // 21.
                port = 0;
            }
            if (port == 0){
                port = 21;
            }
            ftpClient.connect(InetAddress.getByName(server), port);
            ftpClient.login(username, password);
            ftpClient.changeWorkingDirectory(remotePath);
            String stringFtpReply = ftpClient.getReplyString();
            // The reply string is the text of the last reply, the one from the directory change,
            // and this is a substring test for "250" rather than a parsed reply code.
            if ((stringFtpReply.contains("250"))) {
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                fileIs = new BufferedInputStream(new FileInputStream(path));

                if (prefs.getBoolean(AppStorage.PREF_FTP_PASSIVE_MODE, false)) {
                    ftpClient.enterLocalPassiveMode();
                } else {
                    ftpClient.enterLocalActiveMode();
                }

                boolean status = ftpClient.storeFile(currentFileName, fileIs);
                transferFailed = !status;
                fileIs.close();
                ftpClient.logout();
                ftpClient.disconnect();
            }
        } catch (SocketException e) {
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!transferFailed) {
            exporter.activity.runOnUiThread(new FtpUploadSuccessRunnable(this));
        } else {
            exporter.activity.runOnUiThread(new FtpUploadFailureRunnable(this));
        }
    }
}
