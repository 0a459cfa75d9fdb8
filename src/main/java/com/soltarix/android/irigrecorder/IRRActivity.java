package com.soltarix.android.irigrecorder;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.b.a.a.a.LicenseChecker;
import com.soltarix.android.irigrecorder.menu.AppStorage;
import com.soltarix.android.irigrecorder.menu.MenuUpdater;
import com.soltarix.android.irigrecorder.view.CustomRadioTabView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Main screen: three tabs (Recordings, Edit, Setup) chosen on the radio bar, the global menu
 * swapped in over them, and the links to the audio service, licence, menu and announcements.
 */
public class IRRActivity extends FragmentActivity implements CustomDialogListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * The fragment on display: a tab's fragment or the menu. TabChangeManager and
	 * FragmentSwapRunnable keep it current.
	 */
	static Fragment currentFragment;
	/** The fragment FragmentSwapRunnable swaps in. */
	static Fragment targetFragment;
	// Set by TabChangeManager when a tab's fragment is first created.
	public static RecordingsFragment recordingsFragment;
	static AudioEditFragment audioEditFragment;
	static SetupFragment setupFragment;

	// Tab tags, in tab (and radio button) order.
	static final String TAB_RECORDINGS = "Recordings";
	static final String TAB_EDIT = "Edit";
	static final String TAB_SETUP = "Setup";

	final IRRActivity activity = this;
	String logTag = this.getClass().getName();
	AudioService audioService;
	boolean serviceBound = false;
	Location lastLocation;
	LicenseChecker licenseChecker;
	/** Tag the menu fragment is added under. */
	String menuFragmentTag = "GlobalMenu";
	/** The fragment the menu covers, shown again when the menu closes. */
	Fragment previousFragment;
	boolean isMenuReady = false;
	/** Set when the menu was asked for before the updater was done. */
	boolean menuWaiting = false;
	ProgressDialog menuProgressDialog;
	/** Held while its replies are awaited. */
	private MenuUpdater menuUpdater;
	String PROPERTY_OUTPUT_SAMPLE_RATE;
	String PROPERTY_OUTPUT_FRAMES_PER_BUFFER;

	private final RecorderServiceConnection serviceConnection = new RecorderServiceConnection(this);
	private final ActivityBroadcastReceiver screenReceiver = new ActivityBroadcastReceiver(this);
	private final HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver(this);
	private final LocationUpdateListener locationListener = new LocationUpdateListener(this);
	private LocationManager locationManager;
	/** Text of the last reverse geocoded location, null until one is found. */
	private String locationText;
	private TabHost tabHost;
	private CustomRadioTabView tabsBar;

	// UI timer: every 50 ms the service's meters, play position and task progress go to the
	// fragment on display.
	private final Handler uiHandler = new Handler();
	private final Runnable uiTimer = new Runnable() {
		@Override
		public void run() {
			updateFragments();
			uiHandler.postDelayed(this, 50L);
		}
	};

	/**
	 * Shows the dialog on the UI thread; licence callbacks may come from another thread.
	 */
	static void showErrorDialog(IRRActivity activity, String title, String message, boolean cancelable) {
		activity.runOnUiThread(new ErrorDialogRunnable(activity, title, message, cancelable));
	}

	/**
	 * Screen off pauses the audio engine unless a recording runs or background audio is on.
	 * Screen on restarts an engine that is not running.
	 */
	static void handleBroadcast(IRRActivity activity, Intent intent) {
		if (!activity.serviceBound) {
			return;
		}
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			boolean backgroundAudio = AppStorage.getInstance(activity).getPreferences()
					.getBoolean(AppStorage.PREF_BACKGROUND_AUDIO, true);
			if (!activity.audioService.isRecording() && !backgroundAudio) {
				AudioService.pauseAudio();
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (!AudioService.isRunning()) {
				AudioService.startAudio();
				if (recordingsFragment != null) {
					recordingsFragment.notifyAudioEngineRestarted();
				}
			}
		}
	}

	/**
	 * Runs once the service is bound: applies the stored input monitoring, syncs the recordings
	 * tab and, when auto-record is on and the app was just launched, starts a recording.
	 */
	static void onAudioServiceConnected(IRRActivity activity) {
		SharedPreferences prefs = AppStorage.getInstance(activity).getPreferences();
		AudioService.setInputMonitoring(prefs.getBoolean(AppStorage.PREF_INPUT_MONITORING, false));
		if (recordingsFragment != null) {
			// The launch extra is used once, so a recreated activity does not start another.
			boolean launched = activity.getIntent().getBooleanExtra("APP_STARTED_FROM_MENU", false);
			activity.getIntent().removeExtra("APP_STARTED_FROM_MENU");
			if (launched && prefs.getBoolean(AppStorage.PREF_AUTO_REC, false)
					&& !activity.audioService.isRecording()) {
				// Same path as the record button.
				recordingsFragment.startNewRecording();
			}
			// After the auto-record start, so its live waveform is set up as for a running recording.
			recordingsFragment.updateRecordingState();
		}
	}

	/**
	 * Looks up a text for lastLocation; the result is what getLocationString returns.
	 */
	static class ReverseGeocodeLookupTask extends AsyncTask<Void, Void, String> {
		final IRRActivity activity;

		ReverseGeocodeLookupTask(IRRActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params) {
			Location location = activity.lastLocation;
			if (location == null) {
				return null;
			}
			String text = null;
			try {
				List<Address> addresses = new Geocoder(activity, Locale.getDefault())
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					// The locality, else the first address line.
					text = address.getLocality();
					if (text == null && address.getMaxAddressLineIndex() >= 0) {
						text = address.getAddressLine(0);
					}
				}
			} catch (IOException e) {
				// No geocoder backend or no network: the previous text stays.
			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				activity.locationText = result;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ActivityState.getInstance().activity = this;
		ActivityState.initialize();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			PROPERTY_OUTPUT_SAMPLE_RATE = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			PROPERTY_OUTPUT_FRAMES_PER_BUFFER = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
		}

		// Fragments restored with the activity are the tabs' fragments; new ones are set by
		// TabChangeManager.
		recordingsFragment = (RecordingsFragment) getSupportFragmentManager().findFragmentByTag(TAB_RECORDINGS);
		audioEditFragment = (AudioEditFragment) getSupportFragmentManager().findFragmentByTag(TAB_EDIT);
		setupFragment = (SetupFragment) getSupportFragmentManager().findFragmentByTag(TAB_SETUP);

		// Tabs; the first one added is shown at once.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		TabChangeManager tabManager = new TabChangeManager(this, tabHost);
		tabManager.addTab(tabHost.newTabSpec(TAB_RECORDINGS).setIndicator(TAB_RECORDINGS), RecordingsFragment.class);
		tabManager.addTab(tabHost.newTabSpec(TAB_EDIT).setIndicator(TAB_EDIT), AudioEditFragment.class);
		tabManager.addTab(tabHost.newTabSpec(TAB_SETUP).setIndicator(TAB_SETUP), SetupFragment.class);

		// The radio bar calls onCheckedChanged, which switches the tab.
		tabsBar = (CustomRadioTabView) findViewById(R.id.tabs_bar);
		selectTab(0);

		// Global menu button: a short press toggles the menu, a long one unregisters. Clicks
		// made in code (performClick) open the menu too.
		View menuButton = findViewById(R.id.global_menu_button);
		menuButton.setOnTouchListener(new MenuTouchListener(this));
		menuButton.setOnClickListener(new GlobalMenuClickListener(this));
		ActivityState.getInstance().view = menuButton;

		bindService(new Intent(this, AudioService.class), serviceConnection, Context.BIND_AUTO_CREATE);

		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenFilter);

		// Location only where the user allowed it.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, 60000L, 50f, locationListener);
			}
		}

		// Licence check; LicenseCallback shows the refusal.
		licenseChecker = new LicenseChecker(this);
		licenseChecker.a(new LicenseCallback(this));

		// The menu can open once both menu packages are ready.
		menuUpdater = new MenuUpdater(this, new MenuReadyCallback(this));
		menuUpdater.start();

		AnnouncementManager announcements = AnnouncementManager.getInstance();
		announcements.setActivity(this);
		announcements.setServerUrl(AppInfo.buildRouterUrl(this, AppInfo.inAppMessagePage));
		announcements.fetchAnnouncement();
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHandler.post(uiTimer);
	}

	@Override
	protected void onPause() {
		uiHandler.removeCallbacks(uiTimer);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(headsetReceiver);
		unregisterReceiver(screenReceiver);
		locationManager.removeUpdates(locationListener);
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		licenseChecker.c();
		ActivityState.release();
		super.onDestroy();
	}

	/**
	 * Purchase results go to the billing helper first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!ActivityState.getInstance().getHelper().onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Back steps back through the menu's pages and closes it from its home page; in the editor
	 * it steps back through its pages and then returns to the recordings.
	 */
	@Override
	public void onBackPressed() {
		if (currentFragment instanceof MenuFragment) {
			if (((MenuFragment) currentFragment).goToMainMenu(null)) {
				toggleGlobalMenu(null);
			}
		} else if (audioEditFragment != null && currentFragment == audioEditFragment) {
			if (audioEditFragment.goBack() < 0) {
				goToRecordingsTab(null);
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Feeds the fragment on display. Only it gets the play position, since a -1 or a position
	 * changes the playing state of whichever fragment receives it.
	 */
	private void updateFragments() {
		if (!serviceBound) {
			return;
		}
		float input = AudioService.getInputMeterValue();
		float output = AudioService.getOutputMeterValue();
		int position = AudioService.getPlayPosition();
		if (recordingsFragment != null && currentFragment == recordingsFragment) {
			recordingsFragment.updateAudioMeter(recordingsFragment.playing ? output : input);
			if (recordingsFragment.recording && recordingsFragment.waveformPreview != null) {
				// Live waveform while recording, as the service's own buffer is fed.
				recordingsFragment.waveformPreview.setPeak(AudioService.getPeakValue());
			}
			recordingsFragment.refreshRecordingPanel();
			recordingsFragment.setWaveformPreviewPlayPosition(position);
		} else if (audioEditFragment != null && currentFragment == audioEditFragment) {
			audioEditFragment.updateAudioMeter(output);
			audioEditFragment.setWaveformPreviewPlayPosition(position);
		} else if (setupFragment != null && currentFragment == setupFragment) {
			setupFragment.updateAudioMeter(input, output);
		}
	}

	/**
	 * Checks the radio button of the tab; onCheckedChanged then switches to it. If that tab is
	 * already checked and the menu covers it, the menu is closed.
	 */
	private void selectTab(int index) {
		RadioGroup group = (RadioGroup) tabsBar.getChildAt(0);
		RadioButton button = (RadioButton) group.getChildAt(index);
		if (button.isChecked()) {
			if (currentFragment instanceof MenuFragment) {
				toggleGlobalMenu(null);
			}
		} else {
			button.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The buttons are in tab order.
		int index = group.indexOfChild(group.findViewById(checkedId));
		if (index >= 0) {
			tabHost.setCurrentTab(index);
		}
	}

	AudioService getAudioService() {
		return audioService;
	}

	public void goToRecordingsTab(View view) {
		selectTab(0);
	}

	/**
	 * Opens the editor tab (creating its fragment if needed) and loads the recording into it.
	 */
	public void goToEditTab(Recording recording) {
		selectTab(1);
		audioEditFragment.loadRecording(recording);
	}

	public void goToSettings() {
		selectTab(2);
	}

	/**
	 * Opens the global menu over the current fragment, or closes it. Before the menu is ready
	 * the request waits under a progress dialog; MenuReadyRunnable completes it.
	 */
	public void toggleGlobalMenu(View view) {
		if (currentFragment instanceof MenuFragment) {
			targetFragment = previousFragment;
		} else {
			if (!isMenuReady) {
				if (!menuWaiting) {
					menuWaiting = true;
					menuProgressDialog = ProgressDialog.show(this, "Menu", "Loading menu...", true);
				}
				return;
			}
			Fragment menu = getSupportFragmentManager().findFragmentByTag(menuFragmentTag);
			targetFragment = (menu != null) ? menu : new MenuFragment();
		}
		// The swap runs on the UI thread once posted by DialogDismissRunnable, which also closes
		// this dialog.
		ProgressDialog dialog = ProgressDialog.show(this, "", "Loading...", true);
		new Thread(new DialogDismissRunnable(this, dialog)).start();
	}

	/**
	 * The waiting request is taken up; the caller then opens the menu.
	 */
	void showPendingMenu() {
		menuWaiting = false;
	}

	/**
	 * Headset plugged or unplugged.
	 */
	void onJack(boolean plugged) {
		AudioService.setHeadsetPlugged(plugged ? 1 : 0);
	}

	Location getLocation() {
		return lastLocation;
	}

	String getLocationString() {
		return locationText;
	}

	// Announcement dialog buttons.
	@Override
	public void onCustomDialogListenerView() {
		AnnouncementManager.getInstance().openAnnouncementUrl();
	}

	@Override
	public void onCustomDialogListenerCancel() {
		AnnouncementManager.getInstance().showNextAnnouncement();
	}
}
