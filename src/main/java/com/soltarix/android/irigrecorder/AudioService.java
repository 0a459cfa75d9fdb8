/*
 * Runs as an Android service in front of the native audio engine. The static methods pass calls
 * straight through to AudioCoreWrapper. The instance methods keep the recording and paused flags
 * and drive the recording lifecycle. startRecording enables native recording, moves the service to
 * the foreground with a notification, builds a zero-filled waveform deque sized to the screen
 * width, and starts a 50 ms timer task that is given the notification builder and manager.
 * stopRecording cancels that timer and drops the foreground state, so it must follow
 * startRecording. onCreate passes activation-derived values to the native core, and onDestroy
 * cancels any timer and closes audio.
 */
package com.soltarix.android.irigrecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.Display;
import android.view.WindowManager;

import com.soltarix.android.audiocore.AudioCoreWrapper;

import java.util.ArrayDeque;
import java.util.Timer;

public class AudioService extends Service
{
	/**
	 * Id under which startForeground posts the recording notification; stopForeground(true) in
	 * stopRecording removes it.
	 */
	public static int notificationId = 12345;
	/**
	 * One float per horizontal screen pixel, rebuilt by initWaveformBuffer at each recording
	 * start; null until the first startRecording.
	 */
	ArrayDeque<Float> waveformBuffer;
	private final IBinder binder = new AudioServiceBinder(this);
	private String logTag = this.getClass().getName();
    private boolean recording = false, paused = false;
    /**
     * Raised in onBind and lowered in onUnbind.
     */
    private int bindCount = 0;
    /**
     * Created anew by each startRecording and cancelled in stopRecording and onDestroy.
     */
    private Timer timer;

    public AudioService()
	{
		super();
	}

	public static void setInputGain(float inputGain) { AudioCoreWrapper.setInputGain(inputGain); }
	public static void seekPlayback(int position) { AudioCoreWrapper.seekPlaying(position); }
	public static void setFxParam(int fxId, int paramId, float value) { AudioCoreWrapper.setFXParam(fxId, paramId, value); }
	public static void setPlayingBounds(int leftSample, int rightSample, boolean isLoop) { AudioCoreWrapper.setPlayingBounds(leftSample, rightSample, isLoop); }
	public static void cropAudio(String sourcePath, int leftSample, int rightSample, String rawPath, String statPath, String cachePath) { AudioCoreWrapper.crop(sourcePath, leftSample, rightSample, rawPath, statPath, cachePath); }
	public static void enablePlayback(String rawPath, String statPath, int startSample) { AudioCoreWrapper.enablePlaying(rawPath, statPath, startSample); }
	/**
	 * The native call takes an int flag, so true becomes 1 and false becomes 0.
	 */
	public static void setInputMonitoring(boolean shouldMonitor) { AudioCoreWrapper.setInputMonitorMonitoring(shouldMonitor ? 1 : 0); }
	/**
	 * Processing always starts at sample 0 and covers length samples of the source.
	 */
	public static boolean postRecordProcess(String sourcePath, int length, String tempPath, String statPath, String cachePath) { return AudioCoreWrapper.postRecordProcess(sourcePath, 0, length, tempPath, statPath, cachePath); }
	public static void setOutputGain(float outputGain) { AudioCoreWrapper.setOutputGain(outputGain); }
	public static void selectFx(int audioProgramId) { AudioCoreWrapper.selectFX(audioProgramId); }
	public static void cutAudio(String sourcePath, int leftSample, int rightSample, String rawPath, String statPath, String cachePath) { AudioCoreWrapper.cut(sourcePath, leftSample, rightSample, rawPath, statPath, cachePath); }
	public static void generateRecordingCache(String rawPath, String statPath, String cachePath) { AudioCoreWrapper.generateRecordingCache(rawPath, statPath, cachePath); }
	public static int openAudio() { return AudioCoreWrapper.openAudio(1, 1, 44100, 256); }
	public static void setInputToneMatch(int shouldToneMatch) { AudioCoreWrapper.setInputToneMatch(shouldToneMatch); }
	public static void closeAudio() { AudioCoreWrapper.closeAudio(); }
	public static void setHeadsetPlugged(int hasHeadset) { AudioCoreWrapper.headSetPlugged(hasHeadset); }
	public static boolean isRunning() { return AudioCoreWrapper.isRunning(); }
	public static int startAudio() { return AudioCoreWrapper.startAudio(); }
	public static int pauseAudio() { return AudioCoreWrapper.pauseAudio(); }
	public static void disablePlayback() { AudioCoreWrapper.disablePlaying(); }
	public static float getInputMeterValue() { return AudioCoreWrapper.getInputMeterValue(); }
	public static float getOutputMeterValue() { return AudioCoreWrapper.getOutputMeterValue(); }
	public static float getPeakValue() { return AudioCoreWrapper.getPeakValue(); }
	public static void disableRealTimeMonitoring() { AudioCoreWrapper.disableRealTimeMonitoring(); }
	public static int getPlayPosition() { return AudioCoreWrapper.getPlayPosition(); }
	public static float getInputGain() { return AudioCoreWrapper.getInputGain(); }
	public static float getOutputGain() { return AudioCoreWrapper.getOutputGain(); }
	public static long getLastRecordingSamplesCount() { return AudioCoreWrapper.getLastRecordingSamplesCount(); }
	public static float getWorkingTaskProgress() { return AudioCoreWrapper.workingTaskProgress(); }
	public static void abortWorkingTask() { AudioCoreWrapper.workingTaskAbort(); }
	public static int getBufferSize() { return AudioCoreWrapper.getBufferSize(); }
    public static boolean hasFilterForCurrentDevice() { return AudioCoreWrapper.hasFilterForCurrentDevice(); }

	private void initWaveformBuffer()
	{
		waveformBuffer = null;
		// One slot per pixel column: a 1080-pixel-wide display gives a deque of 1080 zeros.
		int screenWidth = getScreenSize().x;
		waveformBuffer = new ArrayDeque<Float>(screenWidth);
		for (int i = 0; i < screenWidth; i++)
			waveformBuffer.add(0.0f);
	}

	/**
	 * Reads the default display's size in pixels through the window manager; callers here use only
	 * x.
	 */
	private Point getScreenSize()
	{
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display  display = wm.getDefaultDisplay();
		final Point screenSize = new Point();
		display.getSize(screenSize);
		return screenSize;
	}
	
	public final void startRecording(String rawPath, String statPath, String cachePath)
	{
		// The flags and native recording come first, and the waveform buffer is rebuilt before the
		// timer is scheduled with no initial delay.
		recording = true;
		paused = false;
		AudioCoreWrapper.enableRecording(rawPath, statPath, cachePath);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder;
		notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(android.R.drawable.presence_audio_online)
				.setContentTitle("iRig Recorder")
				.setContentText("Recording in progress... ");
		// Tapping the notification reopens IRRActivity, and the TaskStackBuilder adds its declared
		// parent stack behind it for Back navigation.
		Intent notificationIntent = new Intent(this, IRRActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(IRRActivity.class);

		stackBuilder.addNextIntent(notificationIntent);
		// FLAG_UPDATE_CURRENT lets each later recording reuse request code 0 and refresh the
		// existing PendingIntent instead of creating a second one.
		notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
		Notification notification = notificationBuilder.build();
		// Foreground status ties the notification to the service for as long as recording runs.
		startForeground(notificationId, notification);

		initWaveformBuffer();
		this.timer = new Timer();
		// First run at 0 ms, then every 50 ms (20 times a second), using the same builder and
		// manager that built the notification.
		this.timer.schedule(new RecordingNotificationTimerTask(this, notificationBuilder, notificationManager), 0, 50);
	}

	public final boolean isRecording()
	{
		return recording;
	}

    public final boolean isPaused()
    {
        return paused;
    }

    /**
     * Copies the buffer into an array sized to the current screen width. If the deque holds more
     * elements, ArrayDeque.toArray allocates a larger array; if it holds fewer, the slot after the
     * last element is set to null. Requires startRecording to have built the buffer.
     */
    public final Float[] getWaveformSamples()
	{
        Point screenSize = this.getScreenSize();
        Float[] samples = new Float[screenSize.x];
        return waveformBuffer.toArray(samples);
	}

	/**
	 * Requires an earlier startRecording, since timer is used without a null check. A cancelled
	 * Timer cannot take new tasks, which is why startRecording creates a fresh one.
	 */
	public final void stopRecording()
	{
		recording = false;
		paused = false;
		timer.cancel();
		AudioCoreWrapper.disableRecording();
		stopForeground(true);
	}

	/**
	 * Only sets the flag and pauses native recording; the timer and foreground notification keep
	 * running.
	 */
	public final void pauseRecording()
	{
		paused = true;
		AudioCoreWrapper.pauseRecording();
	}

	public final void resumeRecording()
	{
		paused = false;
		AudioCoreWrapper.resumeRecording();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Every client receives the same binder instance, which is built around this service.
		bindCount++;
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        new ActivationCodeSecond(this, (byte) 0);
        int first = new ActivationCodeFirst(this, (byte) 0).getCode();
		int second = new ActivationCodeSecond(this, (byte) 0).getCode();
		int factor = 1923123;
		int offset = 13031972;
		// The core receives the combined value together with each input it was built from; the int
		// arithmetic wraps silently on overflow.
		AudioCoreWrapper.loadClicks((factor * first + offset)*second, factor, first, second);
	}

	@Override
	public void onDestroy() {
		// A recording's notification timer ends with the service.
		if (timer != null) timer.cancel();
		AudioCoreWrapper.closeAudio();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		bindCount--;
		// Returning true asks the system to call onRebind rather than onBind when new clients bind
		// later.
		return true;
	}
}
