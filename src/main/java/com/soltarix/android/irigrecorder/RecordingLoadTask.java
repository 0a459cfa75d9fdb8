package com.soltarix.android.irigrecorder;

final class RecordingLoadTask implements Runnable {

	final CropRecordingRunnable dialog;
	
	final Recording recording;
	
	RecordingLoadTask(CropRecordingRunnable dialog, Recording recording){
		this.dialog = dialog;
		this.recording = recording;
	}
	
	@Override
	public void run() {
		// While playing, this only stops playback and skips loading. The toggle reset, dialog
		// dismissal and audioReady flag below run either way.
		if(ActivityState.getInstance().playing){
			//Stop playing if user is playing
			ActivityState.getInstance().playing = false;
		} else {
			dialog.editFragment.loadRecording(recording);
		}
		//Disable all playback toggle buttons
		dialog.editFragment.cutButton.setChecked(false);
		dialog.editFragment.loopButton.setChecked(false);
		dialog.editFragment.processButton.setChecked(false);
		dialog.progressDialog.dismiss();
		AudioEditFragment.clearProcessingDialog(dialog.editFragment);
		AudioEditFragment.clearCropping(dialog.editFragment);
		ActivityState.getInstance().audioReady = true;
	}

}
