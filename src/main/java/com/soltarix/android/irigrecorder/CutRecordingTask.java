package com.soltarix.android.irigrecorder;

import android.app.ProgressDialog;
import android.location.Location;

import java.io.File;

/**
 * Cuts the selected waveform range into a new recording off the UI thread, then hands it to
 * CutRecordingFinishTask on the UI thread.
 */
final class CutRecordingTask implements Runnable {
	
	final AudioEditFragment fragment;
	final Location location;
	final String label;
	final ProgressDialog progressDialog;
	
	CutRecordingTask(AudioEditFragment f, Location l, String s, ProgressDialog d)
	{
		this.fragment = f;
		this.location = l;
		this.label = s;
		this.progressDialog = d;
	}

	@Override
	public final void run() {
		// The recording is registered before its files exist, so the discard branch has to remove
		// it again.
		Recording cropRecording = new Recording();
		fragment.appState.addRecording(cropRecording);
		
		String recordingsFolder = fragment.settings.getRecordingsFolder();
		String indexPath = fragment.settings.getAppDataFolder();

		// mkdirs returns false when the folders already exist, so the result only tells whether
		// they were created.
		(new File(recordingsFolder)).mkdirs();
		(new File(indexPath)).mkdirs();
		
		cropRecording.setName(fragment.recording.getName() + " (Cut)");
		
		// The folder strings are used as plain prefixes, so they must end with a path separator.
		String file = recordingsFolder +  cropRecording.getUuidText() + ".raw";
		String stat = indexPath + cropRecording.getUuidText() + ".stat";
		String cache = indexPath + cropRecording.getUuidText() + ".cache3";
		
		cropRecording.setTimestamp(System.currentTimeMillis());
		
		if(location != null)
		{
			cropRecording.setLocation(location.getLatitude(), location.getLongitude());
		}
		
		if(this.label != null)
		{
			cropRecording.setTitle(this.label);
		}
		
		// The selection is in waveform units of 256 samples; a selection of 10 to 20 cuts samples
		// 2560 to 5120.
		fragment.activity.getAudioService().cutAudio(fragment.recording.getFilePath(), fragment.editWaveform.getSelectionStart() * 256, fragment.editWaveform.getSelectionEnd() * 256,
				file, stat, cache);
		
		// If taskAborted was set during the cut, the new files are deleted and the recording removed.
		// Otherwise its paths are stored and the index is saved.
		if(ActivityState.getInstance().taskAborted)
		{
			(new File(file)).delete();
			(new File(stat)).delete();
			File c = new File(cache);
			fragment.appState.deleteRecording(cropRecording, false);
			c.delete();
		}
		else
		{
			cropRecording.setFilePath(file);
			cropRecording.setStatPath(stat);
			cropRecording.setCachePath(cache);

			fragment.appState.saveToFile(new File(fragment.settings.getRecordingsIndexPath()));
		}
		
		//Short pause before finishing on the UI thread
		try
		{
			// An interrupt is swallowed and the finish task is still posted.
			Thread.sleep(500);
		}
		catch (InterruptedException e) {}
		
		fragment.rootView.post(new CutRecordingFinishTask(this, cropRecording));
	}

}
