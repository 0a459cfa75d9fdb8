package com.soltarix.android.irigrecorder;

final class CutRecordingFinishTask implements Runnable {
	
	final CutRecordingTask task;
	final Recording recording;
	
	CutRecordingFinishTask(CutRecordingTask t, Recording c)
	{
		this.task = t;
		this.recording = c;
	}

	/**
	 * The UI-thread part of the cut. A discarded cut only clears taskAborted, and the buttons, dialog
	 * and audioReady are reset either way.
	 */
	@Override
	public final void run() {
		if(!ActivityState.getInstance().taskAborted)
		{
			task.fragment.loadRecording(recording);
		}
		else
		{
			ActivityState.getInstance().taskAborted = false;
		}
		
		task.fragment.cutButton.setChecked(false);
		task.fragment.loopButton.setChecked(false);
		task.fragment.processButton.setChecked(false);
		
		task.progressDialog.dismiss();
		AudioEditFragment.clearProcessingDialog(task.fragment);
		AudioEditFragment.clearCutting(task.fragment);
		
		ActivityState.getInstance().audioReady = true;
	}

}
