package com.soltarix.android.irigrecorder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

final class RecordingsSaveTask implements Runnable {

	final AppStateManager owner;
	
	final File file;
	
	RecordingsSaveTask(AppStateManager c, File f){
		owner = c;
		file = f;
	}
	
	/*
	 * Writes the recordings index as XML to the file.
	 */
	@Override
	public void run() {
		FileWriter writer;
        try {
			// FileWriter truncates, so each save rewrites the whole index. An IOException is
			// dropped without notice.
			writer = new FileWriter(file);
			try {
				writer.append(AppStateManager.toXml(owner.recordingsByDay));
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// cannot write. Take no action on that case.			
		}
	}	
	
}
