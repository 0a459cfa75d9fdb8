/*
 * Builds a new recording that is the current one with an effect applied, off the UI thread, then
 * posts ApplyEffectsFinishTask to the fragment's root view so the finish runs on the UI thread.
 * The new recording is registered in appState first, named after the source with " (FX)", and
 * given raw, stat and cache paths keyed by its UUID text. Effect parameters are pushed to the
 * audio service, the effect is selected, and cropAudio writes the processed output. The shared
 * ActivityState.taskAborted flag then decides whether the result is indexed or deleted.
 */
package com.soltarix.android.irigrecorder;

import android.app.ProgressDialog;
import android.location.Location;

import com.soltarix.android.irigrecorder.menu.AppStorage;

import java.io.File;

final class ApplyEffectsTask implements Runnable {
	
	final AudioEditFragment fragment;
	final Location location;
	final String label;
	final EffectSetting effects;
	final ProgressDialog progressDialog;
	
	ApplyEffectsTask(AudioEditFragment f, Location l, String s, EffectSetting fxSetting, ProgressDialog d)
	{
		this.fragment = f;
		this.location = l;
		this.label = s;
		this.effects = fxSetting;
		this.progressDialog = d;
	}
	
	@Override
	public final void run() {

		Recording effectsRecording = new Recording();
		// Registered before any file exists, so the abort branch must remove it again with
		// deleteRecording.
		fragment.appState.addRecording(effectsRecording);
		String recFolder = fragment.settings.getRecordingsFolder();
		String indexPath = fragment.settings.getAppDataFolder();
		
		(new File(recFolder)).mkdirs();
		(new File(indexPath)).mkdirs();
		
		effectsRecording.setName(fragment.recording.getName() + " (FX)");

		String file = recFolder + effectsRecording.getUuidText() + ".raw";
		String stat = indexPath + effectsRecording.getUuidText() + ".stat";
		String cache = indexPath + effectsRecording.getUuidText() + ".cache3";

		effectsRecording.setTimestamp(System.currentTimeMillis());

		if (location != null) {
			effectsRecording.setLocation(location.getLatitude(), location.getLongitude());
		}

		if (label != null) {
			effectsRecording.setTitle(label);
		}
		
		//Length in samples derived from the file size
		int sampleLength
			= (int)(AppStorage.getFileLength(fragment.recording.getFilePath()) / 2);

		EffectType type = effects.effect;
		
		for(EffectParameter p : effects.parameters.keySet())
		{
			// The effect and each parameter are sent as enum ordinals, so reordering EffectType or
			// EffectParameter changes what the service receives.
			fragment.activity.getAudioService().setFxParam(type.ordinal(), p.ordinal(),
					effects.parameters.get(p));
		}
		
		// Parameters are set before the effect is selected and before cropAudio runs.
		fragment.activity.getAudioService().selectFx(effects.effect.ordinal());
		
		// Cropping from 0 to sampleLength covers the whole source; dividing the byte size by 2
		// treats each sample as two bytes, e.g. 88200 bytes give 44100 samples.
		fragment.activity.getAudioService().cropAudio(fragment.recording.getFilePath(), 0, sampleLength, file, stat, cache);

		// If taskAborted was set meanwhile, the output is deleted and the recording removed; otherwise,
		// as in the crop task, the index is saved once the paths are set.
		if (ActivityState.getInstance().taskAborted) {
			(new File(file)).delete();
			(new File(stat)).delete();
			File c = new File(cache);
			fragment.appState.deleteRecording(effectsRecording, false);
			c.delete();
		} else {
			// Paths are set only on success, so an aborted recording never points at its deleted
			// files.
			effectsRecording.setFilePath(file);
			effectsRecording.setStatPath(stat);
			effectsRecording.setCachePath(cache);

			fragment.appState.saveToFile(new File(fragment.settings.getRecordingsIndexPath()));
		}
		
		//Short pause before finishing on the UI thread
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e) {}

		// Posting to rootView moves the dialog and button updates onto the UI thread.
		fragment.rootView.post(new ApplyEffectsFinishTask(this, effectsRecording));
	}

}
