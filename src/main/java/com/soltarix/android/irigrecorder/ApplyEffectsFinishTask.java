package com.soltarix.android.irigrecorder;

final class ApplyEffectsFinishTask implements Runnable {
	
	final ApplyEffectsTask task;
	final Recording recording;
	
	ApplyEffectsFinishTask(ApplyEffectsTask t, Recording r)
	{
		this.task = t;
		this.recording = r;
	}

	/**
	 * On success it loads the new recording and switches to the recordings tab. A discarded result
	 * only clears taskAborted. audioReady is set either way.
	 */
	@Override
	public final void run() {
		if (!ActivityState.getInstance().taskAborted) {
			task.fragment.loadRecording(recording);
		}
		
		task.progressDialog.dismiss();
		AudioEditFragment.clearProcessingDialog(task.fragment);
		AudioEditFragment.clearApplyingFx(task.fragment);
		task.fragment.cutButton.setChecked(false);
		task.fragment.loopButton.setChecked(false);
		task.fragment.processButton.setChecked(false);
		
		if(ActivityState.getInstance().taskAborted)
		{
			ActivityState.getInstance().taskAborted = false;
		}
		else
		{
			task.fragment.activity.goToRecordingsTab(null);
		}
		
		ActivityState.getInstance().audioReady = true;
	}

}
