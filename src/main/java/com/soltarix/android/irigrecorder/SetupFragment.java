/*
 * Settings tab that shows and stores gains, recording and audio toggles, Ogg quality and FTP
 * details. onCreate takes the host activity and preference store, and onCreateView binds the
 * widgets and gives each listener this fragment. onResume fills every widget from preferences and
 * the audio service, and onPause writes back only the FTP text fields. The static save methods
 * each commit one key at once. A headset-plug receiver rewrites the shared static source label and
 * refreshes the device label.
 */
package com.soltarix.android.irigrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soltarix.android.irigrecorder.menu.AppStorage;
import com.soltarix.android.irigrecorder.view.AudioMeterView;
import com.soltarix.android.irigrecorder.view.RedSeekBar;

/**
 * Settings screen: input and output gains, audio device label, automatic recording,
 * background audio, input monitoring, tone match, Ogg compression quality and FTP settings.
 */
public class SetupFragment extends Fragment {

	String className = this.getClass().getName();
	private View rootView;
	IRRActivity activity;
	/**
	 * Static, so it is shared by every instance and survives view rebuilds; it stays "Built-In
	 * Mic" until a headset broadcast says otherwise.
	 */
	static String audioSourceLabel = "Built-In Mic";
	private TextView deviceSettingsLabel;
	private AudioMeterView inputMeter, outputMeter;
	TextView inputGainLabel;
	TextView outputGainLabel;
	private RedSeekBar inputGainSeek;
	private RedSeekBar outputGainSeek;
	ToggleButton autoRecSelector;
	ToggleButton backgroundAudioSelector;
	ToggleButton ftpSettingsSelector;
	LinearLayout ftpSettingsContainer;
	ToggleButton ftpPassiveMode;
	private EditText ftpServer;
	private EditText ftpServerPort;
	private EditText ftpUsername;
	private EditText ftpPassword;
	private EditText ftpPath;
	private RadioGroup oggQualityGroup;
	Button oggQualityButton;
	ToggleButton inputToneMatch;
	ToggleButton inputMonitoring; 
	private Button debugInfoButton;



	/**
	 * Set in onCreate; every save and restore method reads preferences through it.
	 */
	AppStorage settingsStore;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_setup, container, false);

		deviceSettingsLabel = (TextView) rootView
				.findViewById(R.id.device_settings);
		inputMeter = (AudioMeterView) rootView
				.findViewById(R.id.input_gain_meter);
		outputMeter = (AudioMeterView) rootView
				.findViewById(R.id.output_gain_meter);
		inputGainLabel = (TextView) rootView
				.findViewById(R.id.label_input_gain_level);
		outputGainLabel = (TextView) rootView
				.findViewById(R.id.label_output_gain_level);
		inputGainSeek = (RedSeekBar) rootView
				.findViewById(R.id.input_gain_selector);
		inputGainSeek.setOnSeekBarChangeListener(new InputGainListener(this));

		outputGainSeek = (RedSeekBar) rootView
				.findViewById(R.id.output_gain_selector);
		outputGainSeek.setOnSeekBarChangeListener(new OutputGainListener(this));
		autoRecSelector = (ToggleButton) rootView
				.findViewById(R.id.auto_rec_selector);
		
		autoRecSelector.setOnClickListener(new AutoRecClickListener(this));
		inputMonitoring = (ToggleButton) rootView
				.findViewById(R.id.input_monitoring);
		inputMonitoring.setOnClickListener(new InputMonitoringClickListener(this));
		
		backgroundAudioSelector = (ToggleButton) rootView
				.findViewById(R.id.background_audio_selector);
		backgroundAudioSelector.setOnClickListener(new BackgroundAudioClickListener(this));
		
		inputToneMatch = (ToggleButton) rootView
				.findViewById(R.id.input_tone_match);
		inputToneMatch.setOnClickListener(new InputToneMatchClickListener(this));
		
		ftpSettingsSelector = (ToggleButton) rootView
				.findViewById(R.id.ftp_settings_selector);
		ftpSettingsContainer = (LinearLayout) rootView
				.findViewById(R.id.ftp_settings_container);

		ftpServer = (EditText) rootView.findViewById(R.id.ftp_settings_server);
		ftpServerPort = (EditText) rootView.findViewById(R.id.ftp_settings_server_port);
		ftpUsername = (EditText) rootView.findViewById(R.id.ftp_settings_username);
		ftpPassword = (EditText) rootView.findViewById(R.id.ftp_settings_password);
		ftpPath = (EditText) rootView.findViewById(R.id.ftp_settings_path);
		ftpPassiveMode = (ToggleButton) rootView.findViewById(R.id.ftp_passive_mode);
		ftpPassiveMode
				.setOnClickListener(new FtpPassiveModeClickListener(this));

		// The radio group is not bound; Ogg quality is shown and stored through oggQualityButton's
		// text and its tag.
		oggQualityGroup = null;
		
		oggQualityButton = (Button) rootView.findViewById(R.id.ogg_quality_settings);
		// The button's Integer tag (0, 1 or 2) is set in restoreSettings and read by
		// saveOggQuality.
		oggQualityButton.setOnClickListener(new QualityCycleClickListener(this));
		
		
		TextView appInfo = (TextView) rootView.findViewById(R.id.build_number);
		// activity is already set here because onCreate runs before onCreateView.
		String verNum = AppInfo.getVersionName(activity);
		String bldDate = AppInfo.getBuildDateCode(activity);
		appInfo.setText("Ver " + verNum + " (" + bldDate + ")");

		ftpSettingsSelector
				.setOnClickListener(new SetupVisibilityClickListener(this));
		
		debugInfoButton = (Button) rootView.findViewById(R.id.btn_debug_info);
		debugInfoButton.setOnClickListener(new DeviceInfoClickListener(this));
		
		
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (IRRActivity) getActivity();
		settingsStore = AppStorage.getInstance(activity);
	}


	/**
	 * Builds, for example, "Headphones Pixel optimized" when the service has a filter for this
	 * model, else "Headphones " with a trailing space. It needs deviceSettingsLabel from
	 * onCreateView.
	 */
	final void updateDeviceLabel() {
		String lbl = audioSourceLabel + " ";
		if (activity.getAudioService().hasFilterForCurrentDevice())
			lbl += Build.MODEL + " optimized";
		deviceSettingsLabel.setText(lbl);
	}

	final void restoreSettings() {
		SharedPreferences prefs = settingsStore.getPreferences();
		float inputGain = activity.getAudioService().getInputGain();
		float outputGain = activity.getAudioService().getOutputGain();

		// Gains range around zero; the seek bars start at zero.
		inputGainSeek.setProgress((int) (inputGain + 15.0f));
		// Same offset as the input bar: a gain of -15 gives progress 0, 0 gives 15, and 2.7 gives
		// 17, because the int cast drops the fraction.
		outputGainSeek.setProgress((int) (outputGain + 15.0f));

		boolean autoRec = prefs.getBoolean(AppStorage.PREF_AUTO_REC, false);
		autoRecSelector.setChecked(autoRec);

		// Unlike the other toggles, background audio defaults to on when never stored.
		boolean backgroundAudio = prefs.getBoolean(AppStorage.PREF_BACKGROUND_AUDIO, true);
		backgroundAudioSelector.setChecked(backgroundAudio);
		
		// Quality is matched to the exporter's three constants by exact float equality; a missing
		// key falls back to mid.
		float quality = prefs.getFloat(AppStorage.PREF_OGG_QUALITY,
				RecordingExporter.qualityMid);

		if (quality == RecordingExporter.qualityLow) {
			oggQualityButton.setText("LOW");
			oggQualityButton.setTag(0);
		} else if (quality == RecordingExporter.qualityMid) {
			oggQualityButton.setText("MID");
			oggQualityButton.setTag(1);
		} else if (quality == RecordingExporter.qualityHigh) {
			oggQualityButton.setText("HIGH");
			oggQualityButton.setTag(2);
		} else {
			// Any other stored value is overwritten with mid and committed. After this block the
			// button tag is always 0, 1 or 2.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat(AppStorage.PREF_OGG_QUALITY,
					RecordingExporter.qualityMid);
			oggQualityButton.setText("MID");
			oggQualityButton.setTag(1);
			editor.commit();
		}
		

		// Tone match is stored as an int. The tag keeps it as an Integer for saveInputToneMatch,
		// and the toggle shows checked only when the value is exactly 1.
		int inputToneMatchEnabled = prefs.getInt(AppStorage.PREF_INPUT_TONE_MATCH, 0);
		inputToneMatch.setTag(inputToneMatchEnabled);
		inputToneMatch.setChecked(inputToneMatchEnabled == 1);
		
		boolean inputMonitoringEnabled = prefs.getBoolean(AppStorage.PREF_INPUT_MONITORING, false);
		inputMonitoring.setChecked(inputMonitoringEnabled);
		
		
		// Each FTP field defaults to an empty string when nothing is stored.
		String server = prefs.getString(AppStorage.PREF_FTP_SERVER, "");
		ftpServer.setText(server);
		
		String serverPort = prefs.getString(AppStorage.PREF_FTP_SERVER_PORT, "");
		ftpServerPort.setText(serverPort);
	
		String username = prefs.getString(AppStorage.PREF_FTP_USERNAME, "");
		ftpUsername.setText(username);
		
		String password = prefs.getString(AppStorage.PREF_FTP_PASSWORD, "");
		ftpPassword.setText(password);
		
		String path = prefs.getString(AppStorage.PREF_FTP_PATH, "");
		ftpPath.setText(path);
		
		boolean passive = prefs.getBoolean(AppStorage.PREF_FTP_PASSIVE_MODE, false);
		ftpPassiveMode.setChecked(passive);
		

	}
	
	/**
	 * Writes only the five FTP text fields, since toggles, gains and quality are committed by the
	 * static save methods as they change. Called from onPause.
	 */
	final void saveSettings() {
		SharedPreferences prefs = settingsStore.getPreferences();
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(AppStorage.PREF_FTP_SERVER,
				ftpServer.getText().toString());
		editor.putString(AppStorage.PREF_FTP_SERVER_PORT,
				ftpServerPort.getText().toString());
		editor.putString(AppStorage.PREF_FTP_USERNAME,
				ftpUsername.getText().toString());
		editor.putString(AppStorage.PREF_FTP_PASSWORD,
				ftpPassword.getText().toString());
		editor.putString(AppStorage.PREF_FTP_PATH,
				ftpPath.getText().toString());
		
		editor.commit();
	}

	/**
	 * commit writes to storage synchronously before returning, so the gain is persisted even if
	 * the app stops right after.
	 */
	static void saveInputGain(SetupFragment fragment, float gain) {
		SharedPreferences.Editor editor = fragment.settingsStore.getPreferences().edit();
		editor.putFloat(AppStorage.PREF_INPUT_GAIN_LEVEL, gain);
		editor.commit();
	}

	static void saveOutputGain(SetupFragment fragment, float gain) {
		SharedPreferences.Editor editor = fragment.settingsStore.getPreferences().edit();
		editor.putFloat(AppStorage.PREF_OUTPUT_GAIN_LEVEL, gain);
		editor.commit();
	}

	static void saveAutoRec(SetupFragment fragment) {
		SharedPreferences.Editor editor = fragment.settingsStore.getPreferences().edit();
		editor.putBoolean(AppStorage.PREF_AUTO_REC, fragment.autoRecSelector.isChecked());
		editor.commit();
	}

	static void saveInputMonitoring(SetupFragment fragment) {
		SharedPreferences.Editor editor = fragment.settingsStore.getPreferences().edit();
		editor.putBoolean(AppStorage.PREF_INPUT_MONITORING, fragment.inputMonitoring.isChecked());
		editor.commit();
		// Also pushes the new monitoring state to the audio service, so the change takes effect
		// without a restart.
		fragment.activity.getAudioService().setInputMonitoring(fragment.inputMonitoring.isChecked());
	}

	static void saveBackgroundAudio(SetupFragment fragment) {
		SharedPreferences.Editor editor = fragment.settingsStore.getPreferences().edit();
		editor.putBoolean(AppStorage.PREF_BACKGROUND_AUDIO, fragment.backgroundAudioSelector.isChecked());
		editor.commit();
	}

	static void saveInputToneMatch(SetupFragment fragment) {
		SharedPreferences.Editor editor = fragment.settingsStore.getPreferences().edit();
		// Unboxes the tag set in restoreSettings, so restoreSettings must have run first or the
		// null tag throws.
		editor.putInt(AppStorage.PREF_INPUT_TONE_MATCH, (Integer) fragment.inputToneMatch.getTag());
		editor.commit();
	}

	static void saveFtpPassiveMode(SetupFragment fragment) {
		SharedPreferences.Editor editor = fragment.settingsStore.getPreferences().edit();
		editor.putBoolean(AppStorage.PREF_FTP_PASSIVE_MODE, fragment.ftpPassiveMode.isChecked());
		editor.commit();
	}

	/** Stores the Ogg quality selected by the quality button's tag (0 low, 1 mid, 2 high). */
	static void saveOggQuality(SetupFragment fragment) {
		SharedPreferences.Editor editor = fragment.settingsStore.getPreferences().edit();
		// Tag 0 stores low and 2 stores high; 1 or any other value falls to mid.
		switch ((Integer) fragment.oggQualityButton.getTag()) {
		case 0:
			editor.putFloat(AppStorage.PREF_OGG_QUALITY, RecordingExporter.qualityLow);
			break;
		case 2:
			editor.putFloat(AppStorage.PREF_OGG_QUALITY, RecordingExporter.qualityHigh);
			break;
		default:
			editor.putFloat(AppStorage.PREF_OGG_QUALITY, RecordingExporter.qualityMid);
			break;
		}
		editor.commit();
	}

	/**
	 * Kept so the same receiver object can later be passed to unregisterReceiver.
	 */
	private BroadcastReceiver headsetReceiver = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Kept in a field so the same receiver object can be unregistered in onDetach, or here when
		// the view is made again (the tab attached again).
		if (headsetReceiver != null) getActivity().unregisterReceiver(headsetReceiver);
		headsetReceiver = new HeadSetBroadCastReceiver(this);
		// The sticky headset broadcast returned here gives the current state.
		Intent headsetStatusIntent = getActivity().registerReceiver(
				headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		if (headsetStatusIntent != null) {
			// Nonzero "state" means plugged in, and nonzero "microphone" means the plug has a mic.
			// Plugged with mic gives "Analog Input", plugged without gives "Headphones", unplugged
			// gives "Built-In Mic". With no sticky intent the previous label stays.
			boolean headSetState = headsetStatusIntent.getIntExtra("state", 0) != 0;
			boolean mic = headsetStatusIntent.getIntExtra("microphone", 0) != 0;

			if (headSetState) {
				if (mic) {
					audioSourceLabel = "Analog Input";
				} else {
					audioSourceLabel = "Headphones";
				}
			} else {

				audioSourceLabel = "Built-In Mic";
			}
		}

		// Safe to touch deviceSettingsLabel here because onCreateView has already run.
		updateDeviceLabel();
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Static nested class with an explicit fragment reference, so it holds no hidden
	 * outer-instance link.
	 */
	public static class HeadSetBroadCastReceiver extends BroadcastReceiver {

		private final SetupFragment fragment;

		public HeadSetBroadCastReceiver(SetupFragment setupFragment) {
			super();
			this.fragment = setupFragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// compareTo returning 0 means the action equals ACTION_HEADSET_PLUG; any other action
			// is ignored.
			boolean headsetPlug = intent.getAction().compareTo(Intent.ACTION_HEADSET_PLUG) == 0;

			if (headsetPlug) {
				boolean headSetState = intent.getIntExtra("state", 0) != 0;
				boolean mic = intent.getIntExtra("microphone", 0) != 0;

				if (headSetState) {
					if (mic) {
						audioSourceLabel = "Analog Input";
					} else {
						audioSourceLabel = "Headphones";
					}
				} else {

					audioSourceLabel = "Built-In Mic";
				}
				// Refreshes the label through the fragment, because the static label alone does
				// not update the view.
				fragment.updateDeviceLabel();
			}
		}
	}

	@Override
	public void onDetach() {
		// Unregisters the receiver registered in onActivityCreated.
		getActivity().unregisterReceiver(headsetReceiver);
		super.onDetach();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		saveSettings();
		// Collapses the FTP panel and unchecks its toggle, so the panel reopens collapsed after
		// the tab returns.
		ftpSettingsContainer.setVisibility(View.GONE);
		ftpSettingsSelector.setChecked(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads every widget on each resume, so changes made elsewhere to the preferences or
		// service gains appear here.
		restoreSettings();
	}

	/**
	 * The null checks cover calls made before onCreateView has bound the meters.
	 */
	public void updateAudioMeter(float input, float output) {
		if (null != this.inputMeter) {
			inputMeter.setPeak(input);
		}
		if (null != this.outputMeter) {
			this.outputMeter.setPeak(output);
		}
	}
}
