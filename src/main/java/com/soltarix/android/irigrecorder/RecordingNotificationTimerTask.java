/*
 * Runs on a timer while recording, feeding the current peak into the service's waveform buffer and
 * refreshing the ongoing notification with the elapsed time.
 */
package com.soltarix.android.irigrecorder;

import android.app.NotificationManager;

import com.soltarix.android.audiocore.AudioCoreWrapper;

import java.util.TimerTask;

final class RecordingNotificationTimerTask extends TimerTask {
	
	final AudioService service;
	final android.support.v4.app.NotificationCompat.Builder builder;
	final NotificationManager manager;
	
	RecordingNotificationTimerTask(AudioService s, android.support.v4.app.NotificationCompat.Builder b,
			NotificationManager m)
	{
		this.service = s;
		this.builder = b;
		this.manager = m;
	}
	
	@Override
	public final void run()
	{
        float peak = AudioService.getPeakValue();
        // On a non-empty buffer, each poll and add pair drops the oldest entry and appends the
        // peak, so its size stays the same.
        service.waveformBuffer.poll();
        service.waveformBuffer.add(peak);
        service.waveformBuffer.poll();
        service.waveformBuffer.add(peak);
        
        long sampleCount = AudioCoreWrapper.getLastRecordingSamplesCount();
        // Assumes 44100 samples per second and truncates, e.g. 132300 samples give 3 seconds,
        // passed on as 3000 ms.
        long time = sampleCount / 44100;
        
        builder.setContentText("Recording in progress... " + Recording.formatHoursMinutesSeconds(time * 1000));
        // Reusing notificationId updates one notification instead of posting new ones.
        manager.notify(AudioService.notificationId, builder.build());
	}

}
