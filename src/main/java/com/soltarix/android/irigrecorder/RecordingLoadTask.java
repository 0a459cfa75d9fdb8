package com.soltarix.android.irigrecorder;

final class RecordingLoadTask implements Runnable {

	final CropRecordingRunnable task;
	
	final Recording recording;
	
	RecordingLoadTask(CropRecordingRunnable task, Recording recording){
		this.task = task;
		this.recording = recording;
	}
	
	@Override
	public void run() {
		// After an abort, this only clears the flag and skips loading. The toggle reset, dialog
		// dismissal and audioReady flag below run either way.
		if(ActivityState.getInstance().taskAborted){
			ActivityState.getInstance().taskAborted = false;
		} else {
			task.editFragment.loadRecording(recording);
		}
		//Disable all playback toggle buttons
		task.editFragment.cutButton.setChecked(false);
		task.editFragment.loopButton.setChecked(false);
		task.editFragment.processButton.setChecked(false);
		task.progressDialog.dismiss();
		AudioEditFragment.clearProcessingDialog(task.editFragment);
		AudioEditFragment.clearCropping(task.editFragment);
		ActivityState.getInstance().audioReady = true;
	}

}
