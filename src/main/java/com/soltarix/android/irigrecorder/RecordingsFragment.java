/*
 * A fragment that drives an audio recorder screen: it starts and stops recordings through the
 * activity's audio service, previews and plays saved recordings on a waveform view, and lets the
 * user browse, rename and delete recordings grouped by day. A view flipper switches between three
 * pages: the recordings list (0), the days list (1) and the live recording panel (2). The flags
 * recording, paused and playing mirror the audio service and decide which branch of most methods
 * runs. Slow work (saving, optimizing) runs on background threads; each shows a progress dialog
 * that updateAudioMeter advances from the service's task progress.
 */
package com.soltarix.android.irigrecorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.soltarix.android.irigrecorder.adapters.DaysListAdapter;
import com.soltarix.android.irigrecorder.adapters.RecordingsListAdapter;
import com.soltarix.android.irigrecorder.menu.AppStorage;
import com.soltarix.android.irigrecorder.view.ActionsBarView;
import com.soltarix.android.irigrecorder.view.AudioMeterView;
import com.soltarix.android.irigrecorder.view.WaveformListener;
import com.soltarix.android.irigrecorder.view.WaveformView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

/**
 * Receives day taps from the days adapter, row and action taps from the recordings adapter, and
 * seek events from the waveform view; the package-private static helpers below give runnables and
 * listeners in the package access to private members.
 */
public class RecordingsFragment extends Fragment implements DaySelectionListener,
RecordingActionListener, WaveformListener {
	String tag = this.getClass().getName();
	
	private ListView daysList;
	private ListView recordingsList;
	RecordingsListAdapter recordingsAdapter;
	
	//text display formatting
	private SimpleDateFormat titleDateFormat = 
		new SimpleDateFormat("MMM dd, yyyy");
	/**
	 * Produces the recording name prefix, e.g. "<month>_<day>-", to which startNewRecording
	 * appends a three-digit counter; the month text follows the default locale.
	 */
	private SimpleDateFormat fileNameDateFormat =
		new SimpleDateFormat("MMM_dd-");
	
	View rootView;
	//progress dialog for long running work (saving, optimizing)
	ProgressDialog progressDialog;
	
	//used for sharing recordings
	RecordingExporter shareTask;
	/**
	 * Set in onCreate by casting getActivity(), so the hosting activity must be an IRRActivity.
	 */
	IRRActivity activity;
	AppStorage settings;
	AppStateManager recordingStore;
	
	/**
	 * recording is cleared while the service is paused (see updateRecordingState), so paused alone
	 * keeps the recording panel refreshing.
	 */
	boolean recording = false;
	boolean paused = false;
	boolean playing = false;
	/**
	 * Stays -1 until startNewRecording stamps the wall-clock start time.
	 */
	long recordingStartTime = -1;
	/**
	 * The recording that playback, optimization, sharing and state saving act on; may be null when
	 * the selected day is empty.
	 */
	Recording currentRecording = null;
	
	//layout elements
	private AudioMeterView meterView;
	ToggleButton recordButton;
	ToggleButton pauseButton;
	private TextView stopwatchView;
	private TextView availableSpaceView;
	WaveformView waveformPreview;
	private TextView playbackClock;
	private ToggleButton recordingEditButton;
	private ToggleButton dayEditButton;
	private ViewFlipper listsFlipper;
	
	private ActionsBarView actionsBar;
	
	//blinks the recording indicator
	private Timer timer;
	//flipper page shown when the fragment starts
	private int displayedPage = 0;
	
	/**
	 * Lets classes outside this one reach the private indicator update, e.g. from a timer task.
	 */
	static void postRecordingPanelActive(RecordingsFragment fragment, boolean on){
		fragment.setRecordingPanelActive(on);
	}
	
	/**
	 * Runs the audio service optimization on the current recording's raw file
	 * when it still needs it, replacing the raw file with the result.
	 */
	static boolean optimizeCurrentRecording(RecordingsFragment fragment){
		// On success the cleaned result replaces the raw file and the .toProcess marker is
		// removed, so needsOptimization returns false afterwards; on failure the raw file and
		// marker stay untouched.
		boolean optimized;
		if (fragment.needsOptimization()){
			// File length in bytes divided by 4 and truncated to int, e.g. a 400000-byte file
			// gives 100000.
			int length = (int) (AppStorage.getFileLength(fragment.currentRecording.getFilePath()) / 4L);
			// The suffix is appended with no dot, so "abc.raw" becomes "abc.rawtmp1" in the same
			// folder.
			String tempPath = fragment.currentRecording.getFilePath() + "tmp1";
			optimized = fragment.activity.getAudioService().postRecordProcess(
					fragment.currentRecording.getFilePath(), length, tempPath,
					fragment.currentRecording.getStatPath(), fragment.currentRecording.getCachePath());
			if (optimized){
				File rawFile = new File(fragment.currentRecording.getFilePath());
				rawFile.delete();
				// Delete first, then rename, since File.renameTo may fail when the target exists.
				new File(tempPath).renameTo(rawFile);
				String toProcessPath = fragment.currentRecording.getFilePath() + ".toProcess";
				new File(toProcessPath).delete();
			}
		}else{
			// Nothing to do counts as success, so callers can treat true as "ready to play or
			// edit".
			optimized = true;
		}
		return optimized;
	}
	
	static void runStopwatch(RecordingsFragment fragment, boolean on){
		fragment.setStopwatchRunning(on);
	}
	
	/**
	 * Returns true so a caller can set the flag and use the result in one expression.
	 */
	static boolean markPlaying(RecordingsFragment fragment){
		fragment.playing = true;
		return true;
	}
	
	/**
	 * Returns null so a caller can clear the field and assign the result in one expression.
	 */
	static ProgressDialog clearProgressDialog(RecordingsFragment fragment){
		fragment.progressDialog = null;
		return null;
	}
	
	@Override
	public void waveformSetStartMarkerPosition(float start, int startSample) {}

	@Override
	public void waveformSetEndMarkerPosition(float end, int endSample) {}
	
	/**
	 * The waveform reports its own sample index; each waveform sample spans 256 audio samples, the
	 * same factor setWaveformPreviewPlayPosition divides by.
	 */
	@Override
	public void waveformSetPlayHead(float position, int samplePosition) {
		activity.getAudioService().seekPlayback(samplePosition * 256 );
		// While playing, setWaveformPreviewPlayPosition moves the playhead from playback progress,
		// so it is only moved here when idle.
		if (!playing){
			waveformPreview.setPlayHeadPosition(samplePosition);
		}
		// 10/441 equals 1000/44100, giving milliseconds at 44100 Hz; the 256L keeps the product in
		// long. E.g. samplePosition 1000 gives 256000 samples and 2560000/441 = 5804 ms.
		long position_ms = 10 * (samplePosition * 256L) / 441;
		playbackClock.setText(Recording.formatShortDuration(position_ms));
	}

	public void waveformRedrawn() {
	}

	public void waveformResampledForDrawing() {
	}

	public void waveformZoomChange(float zoom, float background, int drawWidth,
			int width, int offset) {
	}

	public void waveformScrollChange(float scrollFraction,
			int viewKeyPosition, int viewWidth, int totalWidth) {
	}
	
	//non Fragment methods
	
	public void refreshRecordingPanel(){	
		// Only updates while a recording is running or paused; otherwise the clocks keep their
		// last text.
		if (recording || paused){
			long sampleCount = activity.getAudioService().getLastRecordingSamplesCount();
			
			//milliseconds at a 44100 Hz sampling rate
			long durationMs = sampleCount*10/441;
			// E.g. 441000 samples gives 4410000/441 = 10000 ms, formatted for both the stopwatch
			// and the playback clock.
			String recLength = Recording.formatShortDuration(durationMs);
			
			stopwatchView.setText(recLength);
			playbackClock.setText(recLength);
			availableSpaceView.setText("Available recording space: " + 
					AppStorage.getAvailableSpaceText());
			
			// Uses the same 2000-byte floor that startNewRecording refuses to start below, so a
			// recording is stopped and saved before storage runs out.
			if (AppStorage.getAvailableBytes() < 2000){
				finishRecording();
			}
		}
	}
	
	/**
	 * Rebuilds the days adapter from the store each time, carrying over its mode (1 normal, 2
	 * edit; 1 when no adapter yet). Does nothing before onCreateView has found the list, and
	 * expects actionsBar to be set.
	 */
	public void refreshDaysList(){
		if (daysList != null){
			ArrayList<Date> days = recordingStore.getDates();
			// A null list from the store is treated as empty.
			if (days == null) days = new ArrayList<Date>();
			
			if (days.size() == 0){
				// The left button is hidden when there are no days.
				actionsBar.leftButton.setVisibility(View.INVISIBLE);
			}else{
				actionsBar.leftButton.setVisibility(View.VISIBLE);
			}
			
			//preserve active mode
			int activeMode = ((daysAdapter != null) ? daysAdapter.getMode() : 1);
			
			//make sure the adapter is recreated between fragment activity changes
			daysAdapter = null;
			daysAdapter = new DaysListAdapter(activity, days);
			daysAdapter.setMode(activeMode);
			daysAdapter.setDayListener(this);
			
			// The new adapter is attached and told its data changed, so the old adapter is no
			// longer used.
			daysList.setAdapter(daysAdapter);
			daysList.setDrawingCacheEnabled(true);
			daysAdapter.notifyDataSetChanged();
		}
	}
	private DaysListAdapter daysAdapter;
	
	/**
	 * Rebuilds the recordings adapter for the store's selected day, keeping its mode. The share
	 * and right buttons start disabled and hidden and are only turned on when the day has
	 * recordings; with no selected day only this reset happens and the days list is not refreshed.
	 */
	public void refreshRecordingsList(){
		if (recordingsList != null){
			// Looked up again from rootView so the bar belongs to the current view hierarchy.
			actionsBar = (ActionsBarView) rootView.findViewById(R.id.actions_bar);
			actionsBar.setTitle("Recordings");
			
			actionsBar.rightButton.setEnabled(false);
			actionsBar.shareButton.setEnabled(false);
			actionsBar.rightButton.setVisibility(View.INVISIBLE);
			actionsBar.shareButton.setVisibility(View.INVISIBLE);
			
			if (recordingStore.getSelectedDate() != null){			
				int activeMode = (recordingsAdapter != null) ? recordingsAdapter.getMode()
						: 1;
				
				recordingsAdapter = null;
				ArrayList<Recording> recordings = recordingStore.getSelectedDayRecordings();
						
				recordingsAdapter = 
						new RecordingsListAdapter(activity, recordings);
				recordingsAdapter.setMode(activeMode);
				recordingsAdapter.setListener(this);
				recordingsList.setAdapter(recordingsAdapter);
				recordingsList.setDrawingCacheEnabled(true);
				recordingsAdapter.notifyDataSetChanged();
				if (recordings.size() > 0){
					actionsBar.setTitle(titleDateFormat.format(recordingStore.getSelectedDate()));
					actionsBar.rightButton.setEnabled(true);
					actionsBar.shareButton.setEnabled(true);
					actionsBar.rightButton.setVisibility(View.VISIBLE);
					actionsBar.shareButton.setVisibility(View.VISIBLE);
				}else{
					// An empty day also unchecks the edit toggle, matching
					// recordingEditButtonClick, which refuses edit mode on an empty list.
					actionsBar.setTitle("Recordings");
					if (recordingEditButton != null){
						recordingEditButton.setChecked(false);
					}
				}
				
				// Also rebuilds the days list, so a day added or removed shows up in both lists.
				refreshDaysList();
			}
		}
	}
	
	/**
	 * Reads recording and paused from the audio service and brings the buttons, blink timer,
	 * waveform mode and flipper page in line. The pauseButton check skips all UI work before the
	 * view has been created.
	 */
	public void updateRecordingState(){
		recording = activity.getAudioService().isRecording();
		paused = activity.getAudioService().isPaused();
		
		if (pauseButton != null){
			if (paused){
				// While paused the indicator blinks; otherwise the timer is stopped, which also
				// turns the indicator off.
				setStopwatchRunning(true);
			}else{
				setStopwatchRunning(false);
				pauseButton.setChecked(false);
			}
			if (recording){
				waveformPreview.setAudioData(null);
				
				// Fills the preview with the samples already captured so the live waveform resumes
				// where it was.
				Float preDrawn[] = activity.getAudioService().getWaveformSamples();
				
				waveformPreview.setWaveformData(preDrawn);
				//recording mode
				waveformPreview.setMode(1);
				recordButton.setChecked(true);
				
				goToRecordingPanel();
				if (paused){
					// Cleared only after switching to the recording panel, so a paused session
					// still shows that page but recording reads false.
					recording = false;
				}
				refreshRecordingPanel();
			}else{
				pauseButton.setChecked(false);
				//playback mode
				waveformPreview.setMode(2);
				recordButton.setChecked(false);
				
				// When not recording, the recording panel is left for the recordings list; the
				// days page (1) is also left.
				if (listsFlipper != null && listsFlipper.getDisplayedChild() != 0){
					goToRecordings();
				}
				if (currentRecording != null)
					loadWaveformPreview(currentRecording);
			}
			selectCurrentRecording();
		}
	}
	
	public void notifyAudioEngineRestarted(){
		refreshRecordingsList();
		refreshDaysList();
	}
	
	/**
	 * Highlights currentRecording in the recordings list and returns its row index, or -1 when
	 * there is no current recording, no adapter, or the adapter does not find it.
	 */
	public int selectCurrentRecording(){
		int index = -1;
		if (currentRecording != null && recordingsAdapter != null){
			//when the flag is set, select the last row of the recordings list
			if (ActivityState.getInstance().audioReady){
				int position = recordingsAdapter.getCount()-1;
				ActivityState.getInstance().audioReady = false;
				currentRecording = (Recording) recordingsAdapter.getItem(position);
			}
			
			index = recordingsAdapter.selectRecording(currentRecording);
			if (index >= 0 && recordingsList != null){
				recordingsList.setSelection(index);
			}
		}
		return index;
	}
	
	
	/**
	 * Stops the recorder and saves the file on a background thread
	 * while a progress dialog is shown.
	 */
	final void finishRecording(){
		// The service is stopped before the UI is reset. The dialog is stored in progressDialog so
		// updateAudioMeter can advance it while StopPlaybackWaitRunnable runs on its own thread
		// with this fragment.
		activity.getAudioService().stopRecording();
		
		recordButton.setChecked(false);
		setStopwatchRunning(false);
		recording = false;
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(false);
		dialog.setMax(100);
		dialog.setProgress(0);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("Processing");
		dialog.setMessage("Saving file");
		progressDialog = dialog;
		progressDialog.show();
		new Thread(new StopPlaybackWaitRunnable(this)).start();
	}
	
	
	/**
	 * Loads a recording for preview on a background thread, showing a
	 * progress dialog when the recording still needs optimizing.
	 * @param recording
	 * @param offset position to start playback from
	 */
	private void playRecording(Recording recording, int offset){
		
		// Ignored while recording, so a preview cannot start during capture.
		if (recording == null){
			return;
		}
		
		if (!this.recording){
			// The chosen recording becomes the current one, so it is the one checked and optimized.
			currentRecording = recording;
			// The dialog is always built and stored so its progress and listeners are ready, but
			// it is shown only when optimization is needed.
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setIndeterminate(false);
			dialog.setMax(100);
			dialog.setProgress(0);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setTitle("Optimizing your recording");
			dialog.setMessage("Optimizing will take some time " +
					"depending on the length of your recording");
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Dismiss", new PlaybackOptimizeDismissListener(this));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new PlaybackOptimizeCancelListener(this));
			this.progressDialog = dialog;
			// Must come after currentRecording is set, because needsOptimization checks the
			// current recording, not the argument.
			if (needsOptimization()){
				progressDialog.show();
			}
			new Thread(new PlaybackStartRunnable(this, recording, offset)).start();
		}
	}
	
	/**
	 * Returns true when the current recording still has its .toProcess
	 * marker file and the input preference is set to 1.
	 * @return
	 */
	final boolean needsOptimization(){
		// With the preference unset the default 0 makes this false, so optimization never runs
		// unless the setting is 1. currentRecording must be non-null here.
		int inputToneMatch = settings.getPreferences().getInt(AppStorage.PREF_INPUT_TONE_MATCH, 0);
		String toProcessPath = currentRecording.getFilePath() + ".toProcess";
		
		return new File(toProcessPath).exists() && inputToneMatch == 1;
	}
	
	public boolean isRercoding(){
		return recording;
	}
	
	public void updateAudioMeter(float value){
		if (meterView != null){
			meterView.setPeak(value);
		}
		
		if (progressDialog != null){
			// The service reports progress as a fraction; e.g. 0.375 becomes 37 on the 0..100
			// dialog scale.
			int progress = (int)(activity.getAudioService().getWorkingTaskProgress() * 100);
			progressDialog.setProgress(progress);
		}
		// A share export has its own dialog, updated from the same task progress.
		if (shareTask != null && shareTask.progressDialog != null){
			int progress = (int)(activity.getAudioService().getWorkingTaskProgress() * 100);
			shareTask.progressDialog.setProgress(progress);
		}
	}
	
	/**
	 * Starts or stops the timer that blinks the recording indicator.
	 * @param on
	 */
	private void setStopwatchRunning(boolean on){
		if (on){
			// A timer already blinking (e.g. a second onStart while paused) is replaced, not kept.
			if (timer != null) timer.cancel();
			timer = new Timer();
			// Fires BlinkTask at once and then every 500 ms on the timer's own thread.
			timer.schedule(new BlinkTask(this), 0, 500);
		}else{
			// Stopping with no timer does nothing; stopping a running one also turns the indicator
			// off so it is not left lit.
			if (timer != null){
				timer.cancel();
				timer = null;
				setRecordingPanelActive(false);
			}
		}
	}
	
	/**
	 * Updates the recording indicator on the UI thread.
	 * @param on
	 */
	private void setRecordingPanelActive(final boolean on){
		// Skipped once the fragment is detached; the update is posted to the UI thread because
		// callers include timer threads.
		if (getActivity() != null){
			activity.runOnUiThread(new CheckboxUpdateRunnable(this, on));
		}
	}
	
	public void otherDaysButtonClick(View view){
		// Switches only when the store holds at least one day.
		if (recordingStore.getDayCount() > 0){
			goToDays();
		}
	}
	
	public void goToDays(){
		setRecordingEditMode(false);
		listsFlipper.setInAnimation(AnimationUtils.loadAnimation(
				activity, R.anim.left_slide_in));
		listsFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, 
				R.anim.fade_out));
		
		//days page
		listsFlipper.setDisplayedChild(1);
		// displayedPage is kept so onStart can restore the same page after the fragment is
		// stopped.
		displayedPage = 1;
	}
	
	public void goToRecordings(){
		final Animation in = AnimationUtils.loadAnimation(activity, 
				R.anim.right_slide_in);
		// The recordings page slides in with a listener attached, unlike the days page.
		in.setAnimationListener(new WaveformAnimationListener(this));
		
		setDayEditMode(false);
		listsFlipper.setInAnimation(in);
		listsFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, 
				R.anim.fade_out));
		
		//recordings page
		listsFlipper.setDisplayedChild(0);
		displayedPage = 0;
	}
	
	public void goToRecordingPanel(){
		setRecordingEditMode(false);
		setDayEditMode(false);
		// Animations are cleared so the recording panel appears at once.
		listsFlipper.setInAnimation(null);
		listsFlipper.setOutAnimation(null);		
		
		//recording panel page
		listsFlipper.setDisplayedChild(2);
		displayedPage = 2;
	}
	
	/**
	 * Called after a day is selected
	 */
	@Override
	public void onDaySelected(int position, Date currentDate,
			int mode){
		// The store's day key uses a four-digit year then two-digit month and day with no
		// separators.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String selectedDayString = sdf.format(currentDate);
		recordingStore.selectDay(selectedDayString);
		
		// The list is refreshed before the page flips, so the new day's recordings are shown when
		// it appears.
		refreshRecordingsList();
		goToRecordings();
	}
	
	/**
	 * Toggles the days edit mode.
	 */
	public void dayEditButtonClick(View view){
		// The view is kept so setDayEditMode can later check or uncheck it; mode 1 (normal) flips
		// to edit, any other mode flips back. daysAdapter must already exist.
		dayEditButton = (ToggleButton)view;
		setDayEditMode(daysAdapter.getMode() == 1);
	}
	
	/**
	 * Toggles the recordings edit mode.
	 * @param view: The toggle button that is causing the event
	 */
	public void recordingEditButtonClick(View view){				
		recordingEditButton = (ToggleButton)view;
		// An empty or missing list keeps the toggle unchecked, so edit mode is only entered when
		// there are rows.
		if(recordingsAdapter == null || 
				recordingsAdapter.getCount() <= 0){
			recordingEditButton.setChecked(false);
		}else{
			setRecordingEditMode(
					recordingsAdapter.getMode() == 1);
		}
	}
	
	public void startNewRecording(){
		// Below 2000 free bytes no file is created and the toggle is reset.
		if (AppStorage.getAvailableBytes()< 2000){
			Toast.makeText(activity, 
					getString(R.string.err_not_enough_space), 
					Toast.LENGTH_SHORT).show();
			recordButton.setChecked(false);
		}else{
			recordButton.setChecked(true);
			
			// Stops any blinking left from a paused session before the new recording starts.
			setStopwatchRunning(false);
			currentRecording = new Recording();
			
			String destinationFolder = settings.getRecordingsFolder();
			String appDataFolder = settings.getAppDataFolder();
			
			new File(destinationFolder).mkdirs();
			
			new File(appDataFolder).mkdirs();
			
			int minNumDigits = 3;
			// The name counter is one more than the day's existing count, zero-padded to three
			// digits, e.g. 4 existing recordings give "005".
			int count = recordingStore.getRecordingCountForDay(currentRecording.getDateTime());
			String format = "%0" + minNumDigits + "d";
			String countText = String.format(format, count+1);
			String recName = fileNameDateFormat.format(currentRecording.getDateTime()).concat(countText);
			// Upper-cases the first character, since month abbreviations may be lower-case in some
			// locales.
			recName = recName.substring(0, 1).toUpperCase().concat(recName.substring(1));
			currentRecording.setName(recName);
			
			
			
			// The raw audio and temp file go in the recordings folder, while the stat and cache
			// files go in the app data folder; all share the recording's UUID as base name.
			String filePath = destinationFolder + 
						currentRecording.getUuidText() + ".raw";
			
			currentRecording.setTempPath(
					destinationFolder + 
						currentRecording.getUuidText() + ".tmp");
			
			currentRecording.setFilePath(filePath);
			
			String statPath = appDataFolder + 
						currentRecording.getUuidText() + ".stat";
			// The .stat and .cache3 paths are passed to startRecording and optimizeCurrentRecording,
			// and loadWaveformPreview reads the cache path as float samples.
			currentRecording.setStatPath(statPath);
			
			String cacheFile = appDataFolder + 
					currentRecording.getUuidText() + ".cache3";
			currentRecording.setCachePath(cacheFile);
			
			
			Location location = activity.getLocation();
			if (location != null){
				currentRecording.setLocation(location.getLatitude(), 
						location.getLongitude());
			}
			String placeTitle = activity.getLocationString();
			if (placeTitle != null){
				currentRecording.setTitle(placeTitle);
			}
			
			// The recording is added to the store and the index is saved before capture starts.
			recordingStore.addRecording(currentRecording);
			recordingStore.saveToFile(new File(settings.getRecordingsIndexPath()));
			
			//marker file for a recording that still needs processing
			String toProcessPath = currentRecording.getFilePath() + ".toProcess";
			File toProcessMarker = new File(toProcessPath);
			try {
				// The marker is what needsOptimization looks for; if it cannot be created the
				// error is only printed and the recording is later treated as not needing
				// optimization.
				toProcessMarker.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			//start recording
			activity.getAudioService().selectFx(0);
			activity.getAudioService().startRecording(currentRecording.getFilePath(), statPath, cacheFile);
			recordingStartTime = System.currentTimeMillis();
			currentRecording.setTimestamp(recordingStartTime);
			
			refreshRecordingsList();
			goToRecordingPanel();
			waveformPreview.setAudioData(null);
			//recording mode
			waveformPreview.setMode(1);
			// Set last, after the UI has switched to the recording panel.
			recording = true;
		}
	}
	
	public void shareCurrentRecording(View view){
		if (currentRecording != null){
			// Kept in shareTask so updateAudioMeter can move its progress dialog.
			shareTask = new RecordingExporter(activity);
			shareTask.setRecording(currentRecording);
			shareTask.showShareChooser();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (IRRActivity) getActivity();
		settings = AppStorage.getInstance(activity);
		recordingStore = AppStateManager.getInstance(activity);
		// A restored state selects the saved recording by UUID; if the store has no such
		// recording, currentRecording is left with the store's result.
		if (savedInstanceState != null){
			String UUID = savedInstanceState.getString("selectedRecording");
			currentRecording = 
					recordingStore.getRecordingById(UUID);
		}else{
			if (currentRecording == null){
				ArrayList<Recording> dayRecordings = 
						recordingStore.getSelectedDayRecordings();
				// Otherwise the last entry of the selected day becomes current, or it stays null
				// if the day is empty.
				if (dayRecordings.size() > 0)
					currentRecording = 
							dayRecordings.get(dayRecordings.size()-1);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
        rootView = inflater.inflate(R.layout.fragment_recordings, container, false);
        
        //the days list
        daysList = (ListView) rootView.findViewById(R.id.list_view_days);
        // Keeps the days list scrolled to the bottom whenever its data changes.
        daysList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        
        //the recordings list
        recordingsList = (ListView) rootView.findViewById(R.id.list_view_recordings);
        
        // The empty view is shown when the selected day has no recordings.
        recordingsList.setEmptyView(rootView.findViewById(R.id.empty));
        
        listsFlipper = (ViewFlipper) rootView.findViewById(R.id.lists_flipper);
		
		//Initialize the output meter
		meterView = (AudioMeterView) rootView.findViewById(R.id.meter_view);
		
		//attach the record button listener
		recordButton = (ToggleButton) rootView.findViewById(R.id.button_record);
		recordButton.setOnClickListener(new RecordClickListener(this));

		//attach the play/pause button listener
		pauseButton = (ToggleButton) rootView.findViewById(R.id.button_pause);
		pauseButton.setOnClickListener(
				new PlayPauseClickListener(this));
		
		//instantiate the  stopwatch text view and set default text
		stopwatchView = (TextView) rootView.findViewById(R.id.recording_stopwatch);
		stopwatchView.setText("00:00:00");
		
		//instantiate the available space text view
		availableSpaceView = 
				(TextView) rootView.findViewById(R.id.text_available_space);
		
		//get the preview drawer
		waveformPreview = (WaveformView)rootView.findViewById(R.id.waveform_preview);
		
		playbackClock = (TextView) rootView.findViewById(R.id.playback_clock);
		
		// The fragment receives playhead changes as the user seeks on the preview.
		waveformPreview.setWaveformListener(this);
		
		actionsBar = (ActionsBarView) rootView.findViewById(R.id.actions_bar);
		actionsBar.showMenu();
		
		ActionsBarView daysBar = (ActionsBarView) rootView.findViewById(R.id.days_actions_bar);
		daysBar.showMenu();
		// The days bar always shows its right button, unlike the recordings bar, whose buttons
		// depend on the list contents.
		daysBar.rightButton.setVisibility(View.VISIBLE);
        
        return rootView;
    }
	
	/**
	 * Loads the saved float samples from the cache file into the preview. If the cache file does
	 * not exist, the preview keeps whatever data it already had.
	 */
	public void loadWaveformPreview(Recording currentRecording) {
		if (currentRecording == null){
			waveformPreview.setAudioData(null);
		}else{
			if (new File(currentRecording.getCachePath()).exists()){
				float[] floatData = AppStorage.
						readFloatSamples(currentRecording.getCachePath());
				waveformPreview.setAudioData(
						new AudioData(floatData));
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		selectCurrentRecording();
	}
	
	public void stopPlaying(){
		// The pending row selection is cleared too, so no row stays marked as playing.
		activity.getAudioService().disablePlayback();
		if (recordingsAdapter != null)
			recordingsAdapter.clearPendingSelection();
		playing = false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		if (currentRecording != null){
			outState.putString("selectedRecording", currentRecording.getUuidText());
		}
	}
	
	
	/**
	 * Position is in audio samples; -1 ends playback and resets the clock and playhead to zero.
	 * Otherwise the playhead moves to position/256, and the clock divides by 441 before
	 * multiplying, e.g. 441000 gives 1000 and then 10000 ms.
	 */
	public void setWaveformPreviewPlayPosition(int position){
		if (playing && position == -1){
			stopPlaying();
			playbackClock.setText(Recording.formatShortDuration(0));
			waveformPreview.setPlayHeadPosition(0);
		}else if (playing && waveformPreview != null){
			int sample_position = position/256;
			waveformPreview.setPlayHeadPosition(sample_position);
			long positionMs = 10L * (position / 441);
			playbackClock.setText(Recording.formatShortDuration(positionMs));
		}
	}
	
	/**
	 * Needs both the toggle and the adapter; before the toggle has been clicked once the call does
	 * nothing. Mode 2 is edit, 1 is normal.
	 */
	private void setDayEditMode(boolean mode){
		if (dayEditButton != null && daysAdapter != null){
			dayEditButton.setChecked(mode);
			if (mode){
				daysAdapter.setMode(2);
			}else{
				daysAdapter.setMode(1);
			}
		}
	}
	
	private void setRecordingEditMode(boolean mode){
		if (recordingEditButton != null && recordingsAdapter != null){
			recordingEditButton.setChecked(mode);
			if (mode){
				recordingsAdapter.setMode(2);
			}else{
				recordingsAdapter.setMode(1);
			}	
		}
	}

	@Override
	public void onRecordingSelected(View view, int position, Recording rec,
			int mode) {
		// Mode 1 stops any playback, then loads and plays the tapped recording from the start;
		// mode 2 renames.
		switch (mode){
		case 1:
			if (playing){
				stopPlaying();
			}
			loadWaveformPreview(rec);
			playRecording(rec, 0);
			break;
		case 2:
			showRenameDialog(rec);
			break;
		}
	}
	
	@Override
	public void onActionButtonClicked(View view, int position,
			Recording recording, int mode, boolean confirmDeletion) {
		switch (mode){
		case 1:
			// Playback is stopped only when another recording (by timestamp) is chosen.
			if (currentRecording != null && 
				recording.compareByTimestamp(currentRecording) != 0){
				stopPlaying();
			}
			currentRecording = recording;
			// A recording that still needs optimization gets a progress dialog and a
			// PreviewRunnable thread, and the break skips the direct edit-tab switch below.
			if (needsOptimization()){
				ProgressDialog dialog = new ProgressDialog(activity);
				
				dialog.setIndeterminate(false);
				dialog.setMax(100);
				dialog.setProgress(0);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setTitle("Optimizing your recording");
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new EditOptimizeCancelListener(this));
				dialog.setMessage("Optimizing will take some time " +
						"depending on the length of your recording");
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Dismiss", new EditOptimizeDismissListener(this));
				progressDialog = dialog;
				progressDialog.show();
				new Thread(new PreviewRunnable(this)).start();
				break;
			}
			activity.goToEditTab(recording);
			stopPlaying();
			break;
		case 2:
			// In mode 2 the flag decides between a delete confirmation and the rename dialog.
			if (confirmDeletion){
				new AlertDialog.Builder(activity)
					.setTitle(getString(R.string.prompt_msg_delete_recording_title))
				    .setMessage(getString(R.string.prompt_msg_delete_recording_body))
				    .setPositiveButton(getString(R.string.prompt_but_delete_recording_action), 
				    		new DeleteRecordingClickListener(this, recording))
				    .setNegativeButton(getString(R.string.prompt_but_delete_recording_cancel), 
				    		new DeleteRecordingCancelListener(this)).show();
			}else{
				showRenameDialog(recording);
			}
			break;
		}
	}
	
	private void showRenameDialog(Recording recording){
		EditText editBox = new EditText(activity);
		editBox.setText(recording.getName());
		// The edit box is passed to the positive listener so it can read the typed name; the old
		// name is prefilled.
		new AlertDialog.Builder(activity)
			.setTitle(getString(R.string.prompt_msg_rename_recording_title))
			.setMessage(getString(R.string.prompt_msg_rename_recording_title))
			.setView(editBox)
			.setPositiveButton(getString(R.string.prompt_but_rename_recording_action), 
		    		new RenameRecordingClickListener(this, editBox, recording))
		   .setNegativeButton(getString(R.string.prompt_but_rename_recording_cancel), 
		    		new RenameRecordingCancelListener(this)).show();		
	}
	
	/**
	 * In deletion mode asks to delete the day's recordings,
	 * otherwise selects the day.
	 */
	@Override
	public void onDaysActionButtonClicked(int position, Date currentDate, int currentMode) {
		// Mode 2 is the days edit mode; any other mode behaves like a plain day tap.
		if (daysAdapter.getMode() == 2){
			new AlertDialog.Builder(activity)
			.setTitle(getString(R.string.prompt_msg_delete_day_title))
		    .setMessage(getString(R.string.prompt_msg_delete_day_body))
		    .setPositiveButton(getString(R.string.prompt_but_delete_day_action), 
		    		new DeleteDayListener(this, currentDate))
		    .setNegativeButton(getString(R.string.prompt_but_delete_day_cancel), 
		    		new DeleteDayCancelListener(this)).show();
		}else{
			onDaySelected(position, currentDate, currentMode);
		}
	}
	
	@Override
	public void onRecordingUnselected(View view, int position,
			Recording rec, int mode) {
		switch (mode){
		case 1:
			// In waveform samples; multiplied by 256 below to return to audio samples.
			int previousPlayPosition = 
					waveformPreview.getPlayHeadPosition();
			loadWaveformPreview(rec);
			// Tapping the selected recording again acts as pause and resume: it stops when
			// playing, otherwise it restarts from the last playhead position.
			if (playing){
				stopPlaying();
			}else{
				playRecording(rec, previousPlayPosition*256);
			}
			break;
		}
	}

	public void onDayUnselected(int actionButtonId, Date currentDate,
			int currentMode) {
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		// The service may not be available yet, in which case the flags keep their current values.
		if (activity.getAudioService() != null){
			updateRecordingState();
		}
		
		// Restores the page chosen before the fragment was stopped, then refreshes both lists and
		// leaves edit mode.
		listsFlipper.setDisplayedChild(displayedPage);
		refreshDaysList();
		refreshRecordingsList();
		setRecordingEditMode(false);
		setDayEditMode(false);
		if (!recording){
			//playback mode
			waveformPreview.setMode(2);
			if (currentRecording != null){
				// While playback continues, the row is marked as pending selection so it shows as
				// playing again.
				if (playing){
					recordingsAdapter.selectRecordingPending(currentRecording);
				}
				loadWaveformPreview(currentRecording);
			}
		}
		
	}
	
	@Override
	public void onStop(){
		super.onStop();
		
		AudioService player = activity.getAudioService();
		// Cancels any long task in the service when the fragment stops.
		player.abortWorkingTask();
		
	}
}
