/*
 * Drives an audio editing screen: it loads a recording's cached float samples into a preview and
 * an edit waveform, turns marker and play-head moves into sample positions for the activity's
 * audio service, and runs crop, cut and effect jobs on background threads behind a progress
 * dialog. A view flipper shows page 0 (edit), page 1 (processor list) or page 2 (effect settings),
 * and each page change first stops playback and clears both selections. Effect settings are built
 * from shared preferences on first use, cached by list position and written back on every change.
 * The cropping, cutting and applyingFx flags and processingDialog are shared state: the job
 * starters set them and updateAudioMeter reads them to show progress and pass on abort requests.
 */
package com.soltarix.android.irigrecorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.soltarix.android.irigrecorder.menu.AppStorage;
import com.soltarix.android.irigrecorder.view.AudioMeterView;
import com.soltarix.android.irigrecorder.view.FXView;
import com.soltarix.android.irigrecorder.view.FXViewListener;
import com.soltarix.android.irigrecorder.view.WaveformListener;
import com.soltarix.android.irigrecorder.view.WaveformView;

import java.io.File;

public class AudioEditFragment extends Fragment implements
		FXViewListener,
		WaveformListener {
	
	String logTag = getClass().getName();
	IRRActivity activity;
	AppStorage settings;
	AppStateManager appState;
	/**
	 * Null until loadRecording finds a cache file, so onCreateView only hands it to the waveforms
	 * when it is set.
	 */
	private AudioData audioData;
	
	private ViewFlipper editFlipper;
	WaveformView previewWaveform, editWaveform;
	private AudioMeterView meterView = null;
	
	View rootView;
	ProgressDialog processingDialog;
	TextView playbackClock;
	private ListView processListView;
	private ArrayAdapter processAdapter;
	FXView fxView;
	/**
	 * Cache of effect settings indexed by fxId; rebuilt as all nulls in onCreateView, so settings
	 * are read from preferences again after the view is recreated.
	 */
	private EffectSetting[] fxEffects;
	
	ToggleButton playButton, loopButton, cutButton, processButton;
	
	/**
	 * Only one of cropping, cutting and applyingFx is set by each job starter; while any is true,
	 * updateAudioMeter polls task progress.
	 */
	boolean playing = false, cropping = false, cutting = false, applyingFx = false;
	
	/**
	 * Guards stopPlaying, which touches the waveforms and buttons that exist only after
	 * onCreateView.
	 */
	private boolean viewCreated = false;
	
	// Recording object
	Recording recording;
	
	/**
	 * Becomes true on the first non-negative play position, and the end-of-playback value -1 is
	 * acted on only while it is true.
	 */
	boolean previewActive = false;
	
	static void updatePlayingBounds(AudioEditFragment fragment, int start, int end) {
		// Bounds are in samples and follow the loop button's current state, so toggling loop takes
		// effect on the next bounds update.
		fragment.activity.getAudioService().setPlayingBounds(start, end, fragment.loopButton.isChecked());
	}
	
	static void showCutCropPrompt(AudioEditFragment fragment, Recording contextRecording) {
		// Playback is stopped before the dialog appears, so the cut/crop choice is made on a still
		// recording.
		if (fragment.playing) {
			fragment.stopPlaying();
		}
		new AlertDialog.Builder(fragment.activity)
				.setTitle(fragment.getString(R.string.prompt_cut_crop_title))
				.setOnCancelListener(new DialogCancelListener(fragment))
				.setItems(R.array.choice_cut_crop, new ChoiceDialogClickListener(fragment, contextRecording)).show();
	}
	
	static void startPlayback(AudioEditFragment fragment, Recording contextRecording, int startPosition,
			int loopStart, int loopEnd) {
		fragment.recording = contextRecording;
		// selectFx(0) plays the recording unprocessed, and the bounds are set before
		// enablePlayback so playback starts already limited to the loop range.
		fragment.playing = true;
		fragment.activity.getAudioService().selectFx(0);
		fragment.activity.getAudioService().setPlayingBounds(loopStart, loopEnd, fragment.loopButton.isChecked());
		fragment.activity.getAudioService().enablePlayback(fragment.recording.getFilePath(),
				fragment.recording.getStatPath(), startPosition);
	}
	
	static void cropRecording(AudioEditFragment fragment) {
		// A full selection would crop nothing away, so it is reported as an empty crop area and
		// the cut button is unchecked again.
		if (!fragment.editWaveform.isSelectionFull()) {
			fragment.stopPlaying();
			fragment.loopButton.setChecked(false);
			fragment.cutButton.setChecked(true);
			// Location is read here on the calling thread and passed to the worker, which never
			// reads it from the activity itself.
			Location location = fragment.activity.getLocation();
			String locationStr = fragment.activity.getLocationString();
			ProgressDialog pd = new ProgressDialog(fragment.activity);
			pd.setIndeterminate(false);
			pd.setMax(100);
			pd.setProgress(0);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setTitle("Processing");
			pd.setMessage("Cropping audio file");
			pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CropCancelListener(fragment));
			pd.show();
			// The dialog and flag are stored before the thread starts so updateAudioMeter can
			// drive the progress bar from the first poll.
			fragment.processingDialog = pd;
			fragment.cropping = true;
			
			new Thread(new CropRecordingRunnable(fragment, location, locationStr, pd)).start();
		} else {
			Toast.makeText(fragment.activity, "Crop area is empty", Toast.LENGTH_SHORT).show();
			fragment.cutButton.setChecked(false);
		}
	}
	
	static void cutRecording(AudioEditFragment fragment) {
		// Cut uses isSelectionTooSmall rather than isSelectionFull, since cutting removes the
		// selection instead of keeping it.
		if (!fragment.editWaveform.isSelectionTooSmall()) {
			fragment.stopPlaying();
			fragment.loopButton.setChecked(false);
			fragment.cutButton.setChecked(true);
			Location location = fragment.activity.getLocation();
			String locationStr = fragment.activity.getLocationString();
			ProgressDialog pd = new ProgressDialog(fragment.activity);
			pd.setIndeterminate(false);
			pd.setMax(100);
			pd.setProgress(0);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setTitle("Processing");
			pd.setMessage("Cutting audio file");
			pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CutCancelListener(fragment));
			pd.show();
			fragment.processingDialog = pd;
			fragment.cutting = true;
			
			new Thread(new CutRecordingTask(fragment, location, locationStr, pd)).start();
		} else {
			Toast.makeText(fragment.activity, "Cut area is empty", Toast.LENGTH_SHORT).show();
			fragment.cutButton.setChecked(false);
		}
	}
	
	static ProgressDialog clearProcessingDialog(AudioEditFragment fragment) {
		// Each clear helper stores and returns the same value (null or false), so a caller can
		// reset the field inside an expression.
		fragment.processingDialog = null;
		return null;
	}
	
	static boolean clearCropping(AudioEditFragment fragment) {
		fragment.cropping = false;
		return false;
	}
	
	static boolean clearCutting(AudioEditFragment fragment) {
		fragment.cutting = false;
		return false;
	}
	
	static boolean clearApplyingFx(AudioEditFragment fragment) {
		fragment.applyingFx = false;
		return false;
	}
	
	public void loadRecording(Recording contextRecording) {
		recording = contextRecording;
		
		File myFile=new File(contextRecording.getCachePath());
		// If the cache file is missing, audioData keeps whatever it held before and the waveforms
		// are left unchanged.
		if (myFile.exists()){
			float[] samples = AppStorage.readFloatSamples(contextRecording.getCachePath());
			audioData = new AudioData(samples);
			// Setting audio data to the waveform views
			if (previewWaveform != null && editWaveform != null) {
				previewWaveform.setAudioData(audioData);
				editWaveform.setAudioData(audioData);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast requires the fragment to be attached to an IRRActivity; any other host throws
		// ClassCastException here.
		activity = (IRRActivity) getActivity();
		settings = AppStorage.getInstance(activity);
		appState = AppStateManager.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.fragment_audioedit, container, false);
		editFlipper = (ViewFlipper) rootView.findViewById(R.id.editprocess_flipper);
		meterView = (AudioMeterView) rootView.findViewById(R.id.meter_view);
		
		previewWaveform = (WaveformView) rootView.findViewById(R.id.waveform_preview);
		previewWaveform.setMode(2);

		editWaveform = (WaveformView) rootView.findViewById(R.id.waveform_edit);
		editWaveform.setMode(3);
		
		// Setting audio data to the waveform views
		if (audioData != null) {

			previewWaveform.setAudioData(audioData);
			editWaveform.setAudioData(audioData);
		}

		editWaveform.setWaveformListener(this);
		// The edit waveform reports markers and play head to this fragment, while the preview
		// waveform reports to a separate listener.
		previewWaveform.setWaveformListener(new WaveformPlayHeadListener(this));
		
		playbackClock = (TextView) rootView.findViewById(R.id.playback_clock);
		processListView = (ListView) rootView.findViewById(R.id.list_view_process_fx);
		
		// Only the unlocked version lists every processor
		String[] fxViewList = {"Optimize Volume", "More Processors..."};
		
		if (ActivityState.getInstance().getHelper().hasProcessors())
			fxViewList = new String[]{ "Optimize Volume", "Optimize Tone",
				"Cleanup", "Brighten Voice", "Smooth Voice", "Speed Up", "Slow Down", "Pitch Shift"};
		
		// One slot more than the list has rows, because goToFx indexes this array with fxId.
		fxEffects = new EffectSetting[fxViewList.length+1];
		for (int i = 0; i < fxEffects.length; ++i)
			fxEffects[i] = null;
		
		processAdapter = new ArrayAdapter<String>(activity,R.layout.simple_list_row,fxViewList);
		processListView.setAdapter(processAdapter); 
		processListView.setOnItemClickListener(new FxItemClickListener(this));
		
		// FX View
    	fxView = (FXView) rootView.findViewById(R.id.process_fx_view);
    	fxView.setOnFXViewEventListener(this);
    	
    	// Buttons
    	playButton = (ToggleButton) rootView.findViewById(R.id.button_play);
    	loopButton = (ToggleButton) rootView.findViewById(R.id.button_loop);
    	cutButton = (ToggleButton) rootView.findViewById(R.id.button_cut);
    	processButton = (ToggleButton) rootView.findViewById(R.id.button_process);

    	playButton.setOnClickListener(new PlayClickListener(this));
    	loopButton.setOnClickListener(new LoopClickListener(this));
    	cutButton.setOnClickListener(new CutClickListener(this));
    	processButton.setOnClickListener(new ProcessClickListener(this));
    	
    	// Set last, after every view and listener is in place, so stopPlaying never sees a
    	// half-built screen.
    	viewCreated = true;
    	
    	return rootView;
    }
	
	@Override
	public void waveformSetStartMarkerPosition(float pixelIndex, int timeIndex) {
		// Waveform indices count blocks of 256 samples: timeIndex 10 becomes sample 2560, paired
		// with the current selection end.
		activity.getAudioService().setPlayingBounds(timeIndex*256, editWaveform.getSelectionEnd()*256, loopButton.isChecked());
		
		previewWaveform.setSelectionStart(timeIndex);	
	}
	
	@Override
	public void waveformSetPlayHead(float pixelIndex, int timeIndex) {
		// The seek happens even while playing; the heads are only moved here when stopped, as
		// setWaveformPreviewPlayPosition moves them during playback.
		activity.getAudioService().seekPlayback(timeIndex*256);
		if (!playing) {
			previewWaveform.setPlayHeadPosition(timeIndex);
			editWaveform.setPlayHeadPosition(timeIndex);
		}
		
		// The long cast keeps the product from overflowing int; 44.1 samples count as one
		// millisecond, so timeIndex 100 gives 25600 samples and 256000/441 = 580 ms.
		long milli = ((long)timeIndex*256*10)/441;
		playbackClock.setText(Recording.formatShortDuration(milli));
		
	}
	@Override
	public void waveformSetEndMarkerPosition(float pixelIndex, int timeIndex) {
		// Same conversion as the start marker: the new end times 256, paired with the current
		// selection start.
		activity.getAudioService().setPlayingBounds(editWaveform.getSelectionStart()*256, timeIndex*256, loopButton.isChecked());
		
		previewWaveform.setSelectionEnd(timeIndex);
	}
	
	public void waveformZoomChange(float zoom, float offset, int start, int end, int playhead)
	{
	}
	
	public void waveformScrollChange(float offset, int start, int end, int playhead)
	{

	}
	
	public void waveformResampledForDrawing()
	{
		
	}
	public void waveformRedrawn()
	{
		
	}
	
	public void goToAudioEdit(View view) {
		stopPlaying();
		previewWaveform.resetSelection();
		editWaveform.resetSelection();
		activity.getAudioService().selectFx(0);
		cutButton.setEnabled(true);
		processButton.setChecked(false);
		// Animations are set before setDisplayedChild so this switch uses them; the cut button is
		// only enabled on the edit page.
		editFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_slide_in));
		editFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
		editFlipper.setDisplayedChild(0);
	}
	
	public void goToProcessList(View view) {
		stopPlaying();
		previewWaveform.resetSelection();
		editWaveform.resetSelection();
		activity.getAudioService().selectFx(0);
		cutButton.setEnabled(false);
		processButton.setChecked(true);
		// Unlike goBackToProcessList, entering the list from the edit page also turns looping off.
		loopButton.setChecked(false);
		editFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_in));
		editFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
		editFlipper.setDisplayedChild(1);
	}
	public void goBackToProcessList(View view) {
		stopPlaying();
		previewWaveform.resetSelection();
		editWaveform.resetSelection();
		activity.getAudioService().selectFx(0);
		cutButton.setEnabled(false);
		processButton.setChecked(true);
		editFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_slide_in));
		editFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
		editFlipper.setDisplayedChild(1);
	}
	
	/**
	 * Returns the page index shown after the step: 2 gives 1, 1 gives 0, and on page 0 nothing
	 * switches and -1 is returned, though playback is still stopped and selections cleared.
	 */
	public int goBack() {
		stopPlaying();
		previewWaveform.resetSelection();
		editWaveform.resetSelection();
		
		int child = editFlipper.getDisplayedChild();
		switch(child) {
		case 2:
			goBackToProcessList(null);
			break;
		case 1:
			goToAudioEdit(null);
			break;
		}

		return child - 1;
	}
	
	// Locked processors trigger the unlock view instead of opening
	public void goToFx(int fxId)
	{
		String storedUserId = AppInfo.getStoredUserId(activity);		
		// Registration alone unlocks fxId 1; every other id, 0 included, needs the processors flag
		// and otherwise clicks the stored state view and returns.
		if (fxId == 1) // Optimize Volume requires registration
		{
			if (storedUserId == null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("Please register iRig Recorder to unlock the Optimize Volume Processor for free.")
				       .setCancelable(true)
				       .setNegativeButton("Dismiss", null)
				       .setPositiveButton("Register", new MenuItemConfirmListener(this));
				AlertDialog alert = builder.create();
				alert.show();
				return;
			}
		}
		else
		{

			if (!ActivityState.getInstance().getHelper().hasProcessors())
			{
				ActivityState state = ActivityState.getInstance();
				if (state.view != null)
				{
					state.view.performClick();
					state.sessionActive = true;
				}
				return;
			}
		}
		
		stopPlaying();
		previewWaveform.resetSelection();
		editWaveform.resetSelection();
		
		// fxId 0 only resets the service to no effect and stays on the current page.
		if (fxId == 0) {
			activity.getAudioService().selectFx(0);

		} else {
			activity.getAudioService().selectFx(0);
			
			if (fxEffects[fxId] == null) {
				// fxId doubles as the EffectType ordinal, so list positions and enum order must stay
				// aligned.
				EffectType type = EffectType.values()[fxId];
				// Each effect starts from the last value saved by saveFloatPreference under the
				// parameter's name, or the default shown if none was saved.
				SharedPreferences preferences = AppStorage.getInstance(activity).getPreferences();
				EffectSetting fxEffect = null;
				// Create the effect with its stored parameter values
				switch (type) {
				case OPTIMIZE_VOLUME:
					fxEffect = new EffectSetting(type);
					fxEffect.parameters.put(EffectParameter.OPTIMIZE_VOLUME_Strength,
							preferences.getFloat(EffectParameter.OPTIMIZE_VOLUME_Strength.toString(), 0.5f));
					fxEffect.parameters.put(EffectParameter.OPTIMIZE_VOLUME_ForMusic,
							preferences.getFloat(EffectParameter.OPTIMIZE_VOLUME_ForMusic.toString(), 0.0f));
					break;
				case OPTIMIZE_TONE:
					fxEffect = new EffectSetting(type);
					fxEffect.parameters.put(EffectParameter.OPTIMIZE_TONE_Balance,
							preferences.getFloat(EffectParameter.OPTIMIZE_TONE_Balance.toString(), 0.5f));
					fxEffect.parameters.put(EffectParameter.OPTIMIZE_TONE_ForMusic,
							preferences.getFloat(EffectParameter.OPTIMIZE_TONE_ForMusic.toString(), 0.0f));
					break;
				case CLEANUP:
					fxEffect = new EffectSetting(type);
					fxEffect.parameters.put(EffectParameter.CLEANUP_Strength,
							preferences.getFloat(EffectParameter.CLEANUP_Strength.toString(), 0.3f));
					break;
				case BRIGHTEN_VOICE:
					fxEffect = new EffectSetting(type);
					fxEffect.parameters.put(EffectParameter.BRIGHTEN_VOICE_Strength,
							preferences.getFloat(EffectParameter.BRIGHTEN_VOICE_Strength.toString(), 0.4f));
					fxEffect.parameters.put(EffectParameter.BRIGHTEN_VOICE_Female,
							preferences.getFloat(EffectParameter.BRIGHTEN_VOICE_Female.toString(), 0.0f));
					break;
				case SMOOTH_VOICE:
					fxEffect = new EffectSetting(type);
					fxEffect.parameters.put(EffectParameter.SMOOTH_VOICE_Strength,
							preferences.getFloat(EffectParameter.SMOOTH_VOICE_Strength.toString(), 0.4f));
					fxEffect.parameters.put(EffectParameter.SMOOTH_VOICE_Female,
							preferences.getFloat(EffectParameter.SMOOTH_VOICE_Female.toString(), 0.0f));
					break;
				case SPEED_UP:
					fxEffect = new EffectSetting(type);
					fxEffect.parameters.put(EffectParameter.SPEED_UP_Ratio,
							preferences.getFloat(EffectParameter.SPEED_UP_Ratio.toString(), 0.2f));
					break;
				case SLOW_DOWN:
					fxEffect = new EffectSetting(type);
					fxEffect.parameters.put(EffectParameter.SLOW_DOWN_Ratio,
							preferences.getFloat(EffectParameter.SLOW_DOWN_Ratio.toString(), 0.9f));
					break;
				case PITCH_SHIFT:
					fxEffect = new EffectSetting(type);
					fxEffect.parameters.put(EffectParameter.PITCH_SHIFT_Pitch,
							preferences.getFloat(EffectParameter.PITCH_SHIFT_Pitch.toString(), 0.5f));
					break;
				default:
					break;
				}
				fxEffects[fxId] = fxEffect;
			}
			// An effect type with no case above leaves a null slot, so the settings page is not
			// opened for it.
			if (fxEffects[fxId] != null) {
				fxView.setEffect(fxEffects[fxId]);
				editFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_in));
				editFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
				editFlipper.setDisplayedChild(2);
			}
		}
		
	}
	
	
	@Override
	public void onFXPreviewEffect(EffectSetting fxEffect, View v, boolean checked) {
		stopPlaying();
		if (checked) {
			EffectType effect = fxEffect.effect;
			// Every parameter is pushed to the service before the effect is selected, so the
			// preview starts with the current settings; playback runs from sample 0, not from the
			// selection.
			for (EffectParameter param : fxEffect.parameters.keySet()) {
				activity.getAudioService().setFxParam(
						effect.ordinal(), param.ordinal(), fxEffect.parameters.get(param));
			}
			activity.getAudioService().selectFx(fxEffect.effect.ordinal());
			activity.getAudioService().enablePlayback(recording.getFilePath(), recording.getStatPath(), 0);
		}
	}

	@Override
	public void onFXApplyEffect(EffectSetting fxEffect, View v, boolean checked) {
		// Unchecking does nothing here, so an apply job already running keeps running.
		if (checked ) {
			stopPlaying();
			loopButton.setChecked(false);
			Location location = activity.getLocation();
			String locationStr = activity.getLocationString();
			ProgressDialog pd = new ProgressDialog(activity);
			pd.setIndeterminate(false);
			pd.setMax(100);
			pd.setProgress(0);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setTitle("Processing");
			pd.setMessage("Applying FX to audio file");
			pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new ApplyFxCancelListener(this));
			pd.show();
			processingDialog = pd;
			applyingFx = true;
			
			new Thread(new ApplyEffectsTask(this, location, locationStr, fxEffect, pd)).start();
		}
		
	}
	
	@Override
	public void onFXBooleanParameter(EffectSetting fxEffect, View v, int btnId,
			boolean enabled) {
		EffectParameter param = (EffectParameter) v.getTag();
		if (param != null) {
			// A checked button stores 0 and an unchecked one stores 1; the value goes to the
			// service at once and is saved as the next default.
			float value = (enabled) ? 0f : 1f;
			fxEffect.parameters.put(param, value);
			activity.getAudioService().setFxParam(fxEffect.effect.ordinal(), param.ordinal(), fxEffect.parameters.get(param));
			
			saveFloatPreference(param.toString(), fxEffect.parameters.get(param));
		}
		
	}
	
	@Override
	public void onFXFloatParameter(EffectSetting fxEffect, View v, float value) {
		// Views without an EffectParameter tag are ignored, so only tagged controls change
		// settings.
		EffectParameter param = (EffectParameter) v.getTag();
		if (param != null) {
			fxEffect.parameters.put(param, value);
			activity.getAudioService().setFxParam(fxEffect.effect.ordinal(), param.ordinal(), fxEffect.parameters.get(param));
			
			saveFloatPreference(param.toString(), fxEffect.parameters.get(param));
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!ActivityState.getInstance().getHelper().hasWaveformEditor())
		{
			// performClick runs the process button's click listener as if the user had tapped it.
			this.processButton.performClick();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Leaves the process button unchecked, so onResume's click starts again from an unchecked
		// state.
		this.processButton.setChecked(false);
	}

    public void stopPlaying() {
    	if (viewCreated) {
	    	// Bounds reset to the current selection in samples with looping off, before playback
	    	// is disabled.
	    	activity.getAudioService().setPlayingBounds(
	    			editWaveform.getSelectionStart()*256,
					editWaveform.getSelectionEnd()*256, false);
			if (playButton != null) { playButton.setChecked(false); }
			activity.getAudioService().disablePlayback();

			playing = false;
    	}
    }
    
	public void updateAudioMeter(float meterLevel)
	{
		if (meterView != null)
			meterView.setPeak(meterLevel);
		
		// Update the progress dialog while a task is running
		if (cropping || cutting || applyingFx)
		{
			if (processingDialog != null)
			{
				// Progress is a 0..1 fraction scaled to the dialog's range of 100: 0.42 shows as
				// 42.
				int progress = (int) (100.0f * activity.getAudioService().getWorkingTaskProgress());
				
				// abort the working task on request; the discard flag is set first, so the task
				// sees it once the abort stops it
				if (ActivityState.getInstance().abortRequested)
				{
					ActivityState.getInstance().abortRequested = false;
					ActivityState.getInstance().taskAborted = true;
					activity.getAudioService().abortWorkingTask();
					progress = 100;
				}
				
				processingDialog.setProgress(progress);

			}
		}
		
	}
	
	
	public void setWaveformPreviewPlayPosition(int samplePosition) {
		// -1 marks the end of playback; it resets both heads, the effect preview and the clock to
		// zero.
		if (previewActive && samplePosition == -1 && playButton != null) {
			previewActive = false;
			playButton.setChecked(false);
			playing = false;
			editWaveform.setPlayHeadPosition(0);
			previewWaveform.setPlayHeadPosition(0);
			fxView.resetPreview();
			playbackClock.setText(Recording.formatShortDuration(0));
		} else if (samplePosition >= 0 && previewWaveform != null && playButton != null) {
			previewActive = true;
			playing = true;
			// Samples back to waveform blocks: 25600 gives play head 100 and 580 ms on the clock.
			int playHead = samplePosition/256;
			editWaveform.setPlayHeadPosition(playHead);
			previewWaveform.setPlayHeadPosition(playHead);
			long milli = (samplePosition*10L)/441;
			playbackClock.setText(Recording.formatShortDuration(milli));
		}
	}
	
	/**
	 * commit writes synchronously on the calling thread; a null value would fail when unboxed for
	 * putFloat.
	 */
	private void saveFloatPreference(String key, Float param) {
		SharedPreferences.Editor editor = settings.getPreferences().edit();
		editor.putFloat(key, param);
		editor.commit();
	}
}
