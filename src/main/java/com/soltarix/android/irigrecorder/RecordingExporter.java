package com.soltarix.android.irigrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.soltarix.android.irigrecorder.menu.AppStorage;

import java.util.ArrayList;

/**
 * Holds the state shared by the share and export dialogs: the target recording, the output paths,
 * the current progress dialog and the cancelled flag read by the conversion finishers.
 */
public final class RecordingExporter {

    String tag; // Log tag
    AppStorage settings; // App settings
    Activity activity; // Parent activity

    Recording recording; // The recording to export

    private AppStateManager recordingLibrary;
    String wavPath; // path for the exported wave file
    String oggPath; // ^^ for ogg
    String sdOutputPath;

    public ProgressDialog progressDialog;


    /**
     * Set by the cancel listeners. Read and then reset to false by the conversion finishers on the
     * UI thread.
     */
    boolean cancelled;

    /**
     * Vorbis quality presets. The OGG branch compares the stored preference to these exactly, only
     * to label the progress message.
     */
    public static float qualityLow = -0.1f, qualityMid = 0.4f, qualityHigh = 1.0f;



    public RecordingExporter(Activity activity) {
        tag = this.getClass().getName();
        this.activity = activity;
        settings = AppStorage.getInstance(this.activity);
        recordingLibrary = AppStateManager.getInstance(this.activity);
        // Default output paths. They are replaced with names built from the recording once a
        // format is chosen.
        oggPath = settings.getExportFolder() + "export.ogg";
        wavPath = settings.getExportFolder() + "export.wav";
        if (recording==null){
            // Falls back to the last recording of the selected day. If the day is empty, no
            // recording is set.
            ArrayList<Recording> dayRecordings = recordingLibrary.getSelectedDayRecordings();
            if (dayRecordings.size()>0)
                setRecording(dayRecordings.get(dayRecordings.size()-1));
        }else
            setRecording(recording);
    }

    /**
     * <p>Check weather the SoundCloud android application is installed on the device,
     * returning true if and only if the version is supported.</p>
     *
     * @param context Context object from which to get the application package information.
     * @return True if the SoundCloudAndroid package is installed and the version code
     *         is sufficient to support the "share" feature; false otherwise.
     */
    static boolean isSoundCloudInstalled(Context context) {
        boolean result;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.soundcloud.android", PackageManager.GET_META_DATA);
            // A null package info or a version code below 0x16 counts as unsupported.
            result = (packageInfo != null) && (packageInfo.versionCode >= 0x16);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * <p>Create and display a prompt with the available sharing methods.</p>
     */
    public final void showShareChooser() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Display a prompt to choose the sharing method
        builder
                .setTitle(activity.getString(R.string.prompt_msg_choose_share_method_title))
                .setItems(R.array.choice_share_method, new ShareMethodListener(this))
                .show();
    }

    /**
     * <p>Set the recording to export.</p>
     *
     * @param replacement The new recording; ignored if null.
     */
    public final void setRecording(Recording replacement) {
        // Null is ignored, so the current recording is kept.
        if (replacement != null) {
            this.recording = replacement;
        }
    }

}
