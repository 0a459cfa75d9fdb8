/*
 * Shows a dialog that lists device build properties and audio settings when its view is clicked.
 * onClick gathers the Build fields, whether automatic gain control is available, and audio values
 * read through the SetupFragment's activity into one list. It then shows that list as the items of
 * an AlertDialog.
 */
package com.soltarix.android.irigrecorder;

import android.app.AlertDialog;
import android.media.audiofx.AutomaticGainControl;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class DeviceInfoClickListener implements View.OnClickListener {
	
	/**
	 * Supplies both the dialog's context, through getActivity, and the audio values, through its
	 * activity field, so it must be attached to an activity when onClick runs.
	 */
	final SetupFragment fragment;
	
	DeviceInfoClickListener(SetupFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * Reads the names of the fields declared by the runtime class of o, by reflection, into an
	 * array of the same length.
	 */
	private static String[] getFieldNames(Object o) {
	    Field[] fields = o.getClass().getDeclaredFields();
	    String[] info = new String[fields.length];
	    for (int i = 0; i < fields.length; i++) {
	        info[i] = fields[i].getName();
	    }
	    return info;
	}
	
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setTitle(Build.MANUFACTURER+" "+Build.MODEL);
	    List<CharSequence> pvalues = new ArrayList<CharSequence>();
	    pvalues.add("BOARD "+Build.BOARD);
	    pvalues.add("OS VERSION RELEASE "+Build.VERSION.RELEASE);
	    pvalues.add("OS VERSION SDK_INT "+Build.VERSION.SDK_INT);
	    pvalues.add("BOOTLOADER "+Build.BOOTLOADER);
	    pvalues.add("BRAND "+Build.BRAND);
	    pvalues.add("CPU_ABI "+Build.CPU_ABI);
	    pvalues.add("CPU_ABI2 "+Build.CPU_ABI2);
	    pvalues.add("DEVICE "+Build.DEVICE);
	    pvalues.add("DISPLAY "+Build.DISPLAY);
	    pvalues.add("FINGERPRINT "+Build.FINGERPRINT);
	    pvalues.add("HARDWARE "+Build.HARDWARE);
	    pvalues.add("HOST "+Build.HOST);
	    pvalues.add("ID "+Build.ID);
	    pvalues.add("MANUFACTURER "+Build.MANUFACTURER);
	    pvalues.add("MODEL "+Build.MODEL);
	    pvalues.add("PRODUCT "+Build.PRODUCT);
	    pvalues.add("RADIO "+Build.RADIO);
	    pvalues.add("SERIAL "+Build.SERIAL);
	    pvalues.add("TAGS "+Build.TAGS);
	    pvalues.add("TIME "+Build.TIME);
	    //API Level 16 and above
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	// AutomaticGainControl.isAvailable exists only from API level 16, so older platforms
	    	// get a fixed line instead of a call.
	    	pvalues.add("AUTOMATIC GAIN CONTROL AVAILABLE"+AutomaticGainControl.isAvailable() );
	    } else {
	    	pvalues.add("AUTOMATIC GAIN CONTROL NOT SUPPORTED FOR THIS PLATFORM");
	    }
	    // These three lines read from the hosting activity, so its audio service must already
	    // exist when the dialog is opened.
	    pvalues.add("JNI BUFFER SIZE "+fragment.activity.getAudioService().getBufferSize());
	    pvalues.add("PROPERTY_OUTPUT_SAMPLE_RATE "+fragment.activity.PROPERTY_OUTPUT_SAMPLE_RATE);
	    pvalues.add("PROPERTY_OUTPUT_FRAMES_PER_BUFFER "+fragment.activity.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
	    // setItems takes an array, so the list is copied into one sized to match.
	    CharSequence[] cpvalues = pvalues.toArray(new CharSequence[pvalues.size()]);
	    getFieldNames(Build.class);
	    // The null listener means the items are only displayed and have no click handler of their
	    // own.
	    builder.setItems(cpvalues, null);
	    AlertDialog alert = builder.create();
	    alert.show();
	}

}
