package com.soltarix.android.irigrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.soltarix.android.irigrecorder.menu.AppStorage;

/** Initial loading screen for application. */
public class SplashActivity extends Activity {
	String className = this.getClass().getName();
	TextView loadingLabel;

	AppStateManager recovery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		loadingLabel = (TextView) findViewById(R.id.loading_label);

	}

	/**
	 * The same object must be passed to bindService and unbindService.
	 */
	ServiceConnection serviceConnection = new SplashServiceConnection(this);
	boolean serviceBound;
	AudioService audioService;

	/**
	 * Runs once the audio service is bound: starts audio if needed, recovers
	 * recordings, applies stored gains and opens the main activity.
	 */
	static void initializeAudio(SplashActivity activity) {
		// If the service is already initialized, setup is skipped, but the activity still unbinds
		// and launches the main screen.
		if (!activity.audioService.isRunning()) {
			activity.loadingLabel.setText("Starting audio...");
			((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// Stopping first means startAudio always begins from a stopped state.
			if (activity.audioService.isRunning()) {
				activity.audioService.pauseAudio();
			}
			activity.audioService.startAudio();
			activity.loadingLabel.setText("Recovering recordings...");
			// Recovery runs before openAudio so that recovered files are included.
			activity.recovery.scanRecordings();
			activity.audioService.openAudio();
			SharedPreferences prefs = AppStorage.getInstance(activity).getPreferences();
			// Gains default to 0 and tone match to 0 when they were never saved.
			float inputGain = prefs.getFloat(AppStorage.PREF_INPUT_GAIN_LEVEL, 0.0f);
			float outputGain = prefs.getFloat(AppStorage.PREF_OUTPUT_GAIN_LEVEL, 0.0f);
			int toneMatch = prefs.getInt(AppStorage.PREF_INPUT_TONE_MATCH, 0);
			activity.audioService.setInputToneMatch(toneMatch);
			activity.audioService.setInputGain(inputGain);
			activity.audioService.setOutputGain(outputGain);
		}
		// The service was started with startService, so it keeps running after this unbind.
		activity.unbindService(activity.serviceConnection);
		activity.serviceBound = false;
		activity.loadingLabel.setText("Launching Application...");
		Intent intent = new Intent(activity, IRRActivity.class);
		intent.putExtra("APP_STARTED_FROM_MENU", true);
		activity.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadingLabel.setText("Loading...");
		recovery = AppStateManager.getInstance(this);
		recovery.setContext(this);

		new AsyncTask<Void, Void, Void>() {

			// Views are touched only on the UI thread.
			@Override
			protected void onPreExecute() {
				SplashActivity.this.loadingLabel.setText("Starting audio service...");
			}

			@Override
			protected Void doInBackground(Void... params) {
				startService(new Intent(SplashActivity.this,
						AudioService.class));

				try {
					// Waits 3 s between starting and binding. An interruption is only logged, and
					// binding still happens.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// BIND_AUTO_CREATE creates the service if it is not running.
				bindService(new Intent(SplashActivity.this,
						AudioService.class), serviceConnection,
						Context.BIND_AUTO_CREATE);

				return null;
			}

			@Override
			public void onPostExecute(Void result) {
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

}
