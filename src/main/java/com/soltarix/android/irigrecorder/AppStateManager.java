package com.soltarix.android.irigrecorder;

import android.content.Context;
import android.util.Xml;
import android.widget.Toast;

import com.soltarix.android.irigrecorder.menu.AppStorage;
import com.soltarix.android.irigrecorder.menu.DateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * Singleton class that manages the loading/saving of app level data structures.
 * 
 * This class is responsible for managing recordings index data. Recordings are indexed by dates.
 * The index is loaded from an XML file and can be saved back to it asynchronously.
 */
public final class AppStateManager {
	
	/**
	 * Guards singleton creation; getInstance holds it for the whole check-and-create, so two
	 * threads cannot build two instances.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Built on the first getInstance call. The Context from that first call is kept, and Contexts
	 * passed on later calls are ignored; setContext replaces it.
	 */
	private static AppStateManager instance = null;
	
	/**
	 * Formats and parses the day keys (yyyyMMdd).
	 */
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	
	
	final String tag = this.getClass().getName();
	
	/**
	 * Formats the names of automatically recovered 'orphan' recordings.
	 */	
	private SimpleDateFormat timeFormat = new SimpleDateFormat("MMM_dd-HH:mm");
	
	/**
	 * The text representation of the selected day
	 */
	private String selectedDay = null;
	
	/**
	 * The selected day Date object representation
	 */
	private Date selectedDate = null;
	
	/**
	 * The map of recordings by day.
	 * The keys are the calendar dates of the recordings formatted as
	 * dayFormat string pattern, i.e. yyyyMMdd. Ex: 20150704.
	 * Each entry is a list of Recording objects.
	 */
	HashMap recordingsByDay;
	
	/**
	 * Context used to show Toast messages.
	 */
	private Context context;
	
	/**
	 * Application storage manager
	 */
	private AppStorage storage;
	
	/**
	 * Private singleton constructor
	 */
	private AppStateManager(Context c){
		// The map starts empty until scanRecordings loads the index and scans the recordings
		// folder.
		context = c;
		storage = AppStorage.getInstance(c);
		recordingsByDay = new HashMap();		
	}
		
	/**
	 * Find recording by file path
	 * 
	 * @param filePath Recording Audio Data file path
	 * @return Recording object or {code}null{/code} if not found
	 */
	private Recording findRecordingByPath(String filePath, HashMap map){
		// Linear scan over every day and every recording, so cost grows with the whole archive.
		// Every stored recording must have a non-null file path.
		for(String dayKey: (Set<String>) map.keySet()){
			for(Recording c: (ArrayList<Recording>) map.get(dayKey)){
				File checkFile = new File(filePath);
				String cname = checkFile.getAbsolutePath();
				try {
					// The argument is compared in canonical form when that succeeds, so it matches
					// an index that stored canonical paths. Otherwise the absolute path is used.
					cname = checkFile.getCanonicalPath();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(c.getFilePath().equals(cname)){
					return c;
				}
			}
		}
		// null when no recording on any day has an equal path string.
		return null;
	}
	
	/**
	 * Get the {@code AppStateManager} singleton instance.
	 * @param c {@code Context} used for resource identification and other Android library calls.
	 * @return The singleton instance.
	 */
	static AppStateManager getInstance(Context c){
		synchronized(lock){
			if(instance == null){
				instance = new AppStateManager(c);
			}
			return instance;
		}
	}
	
	/**
	 * Serializes the recordings data structure
	 * as an XML formatted string.
	 *
	 * @param map Recordings map
	 * @return An XML formatted string representation of the recordings data structure.
	 */
	static String toXml(HashMap map) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "recordings");
            // Epoch milliseconds at save time, not the time of any recording.
            serializer.attribute(null, "creation_time", String.valueOf(System.currentTimeMillis()));
            // For example, day 20150704 with 2 recordings and 20150705 with 1 give days_count 2
            // and recordings_count 3.
            serializer.attribute(null, "days_count", String.valueOf(map.size()));
            // Totalled in a first pass because attributes must be written on the start tag, before
            // any child element.
            int recordings_count = 0;
            for(Object day_key: map.keySet()){
            	recordings_count += ((ArrayList<Recording>) map.get(day_key)).size(); 
            }
            serializer.attribute(null, "recordings_count", String.valueOf(recordings_count));
            for(Object day_key: map.keySet()){
            	for(Recording c: (ArrayList<Recording>) map.get(day_key)){
            		// Recordings are written flat, with no day grouping. The parser rebuilds the
            		// day key from each recording, and day order follows HashMap iteration.
            		serializer.startTag(null, "recording");
            		serializer.attribute(null, "id", c.getUuidText());
            		serializer.attribute(null, "name", c.getName());
            		serializer.attribute(null, "timestamp", String.valueOf(c.getTimestamp()));
            		serializer.attribute(null, "lat", String.valueOf(c.getLatitude()));
            		serializer.attribute(null, "lng", String.valueOf(c.getLongitude()));
            		serializer.attribute(null, "location", c.getTitle());
            		serializer.attribute(null, "duration", String.valueOf(c.getDuration()));
            		// These attribute names must match the ones RecordingsXmlParser reads;
            		// renaming one side loses that field on the next load.
            		serializer.attribute(null, "icon_src", c.getIconPath());
            		serializer.attribute(null, "waveform_cache_src", c.getCachePath());
            		serializer.attribute(null, "statistics_src", c.getStatPath());
            		serializer.attribute(null, "audio_data_src", c.getFilePath());
            		serializer.endTag(null, "recording");
            	}
            }
            serializer.endTag(null, "recordings");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            // Any failure is wrapped in an unchecked exception, so callers see no checked
            // exception.
            throw new RuntimeException(e);
        }
    }

	/**
	 * Save recordings data to file.
	 * 
	 * Call is asynchronous on a separate thread.
	 * 
	 * @param recordingDataFile Path to the recordings data file
	 */
	public void saveToFile(File recordingDataFile){
		// Each call starts a new thread, which reads recordingsByDay when it runs rather than when
		// this is called.
		Thread thread = new Thread(new RecordingsSaveTask(this, recordingDataFile));
		thread.start();
	}
	
	/**
	 * Loads the recordings index from the specified XML file.
	 * 
	 * @param recordingDataFile File to load recordings data from.
	 */
	private HashMap loadFromFile(File recordingDataFile){
		// A missing, unreadable or non-regular file leaves the current map as it is and returns
		// it.
		if(!recordingDataFile.exists() || 
				!recordingDataFile.canRead() || 
				!recordingDataFile.isFile()){
		} else {
			// Emptied before parsing, so a failed parse leaves an empty map rather than stale
			// entries.
			recordingsByDay.clear();
			// The parser inserts through addRecordingToMap, which also moves selectedDay and
			// selectedDate.
			RecordingsXmlParser parser = new RecordingsXmlParser(this);
			try {
				FileInputStream fis = new FileInputStream(recordingDataFile);
				try {
					HashMap result = parser.parse(fis);
					// After a successful parse the returned map and recordingsByDay are the same
					// object.
					recordingsByDay = result;
				} finally {
					//close the file read stream
					fis.close();
				}
				
			} catch (FileNotFoundException e){
			} catch (XmlPullParserException e){
			} catch (IOException e) {
			}			
		}
		return recordingsByDay;
	}
	
	/**
	 * Rename a recording.
	 * 
	 * @param c the recording to rename
	 * @param newName a new name for the recording
	 * @return true if the renaming operation was successful
	 */
	public boolean renameRecording(Recording c, String newName){
		// The recording is looked up only under its own getDate key, matched by Recording.equals.
		// Only memory changes; saveToFile persists it.
		String dayKey = c.getDate();
		ArrayList<Recording> dayRecordings = (ArrayList<Recording>) recordingsByDay.get(dayKey);
		if(null!=dayRecordings){
			int index = dayRecordings.indexOf(c);
			if(index!=-1){
				dayRecordings.get(index).setName(newName);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Delete a recording data model object, its data files, and its entry in the recordings index.
	 * It creates a Toast message only if showMessages is true.
	 * 
	 * @param c the recording to be deleted
	 * @param showMessages show Toast messages if true
	 * @return true if the recording was correctly removed
	 */
	public boolean deleteRecording(Recording c, boolean showMessages){
		boolean result = false;
		String dayKey = c.getDate();
		ArrayList<Recording> dayRecordings = (ArrayList<Recording>) recordingsByDay.get(dayKey);
		if(null!=dayRecordings){
			// Files are touched only when the recording was actually in the day list.
			if(dayRecordings.remove(c)){
				//Remove all associated files
				String audioDataPath = c.getFilePath();
				String iconDataPath = c.getIconPath();
				String cacheDataPath = c.getCachePath();
				String statDataPath = c.getStatPath();
				String errorMessage = "";
				if(audioDataPath != null){
					File fm = new File(audioDataPath);
					fm.delete();
					// The return value of delete is ignored; existence afterwards decides, so an
					// already missing file counts as deleted.
					if(fm.exists()) errorMessage += "Unable to delete "+audioDataPath+"\n";
				}
				if(iconDataPath != null){
					File fm = new File(iconDataPath);
					fm.delete();
				}
				if(cacheDataPath != null){
					File fm = new File(cacheDataPath);
					fm.delete();
					if(fm.exists()) errorMessage += "Unable to delete "+cacheDataPath+"\n";
				}
				if(statDataPath != null){
					File fm = new File(statDataPath);
					fm.delete();
					if(fm.exists()) errorMessage += "Unable to delete "+statDataPath+"\n";
				}
				if(showMessages){
					if(errorMessage.length() > 0){
						Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, "Recording removed", Toast.LENGTH_SHORT).show();
					}
				}
				result = true;
				// Empty days are dropped, so every remaining key has at least one recording.
				if(dayRecordings.size()==0){
					recordingsByDay.remove(dayKey);
				}
			}
		}
		// true once the entry left the index, even if some files could not be deleted.
		return result;		
	}
		
	/**
	 * Delete all the recordings of a day from the list and their files
	 * 
	 * @param day a Date object representing the day
	 * @return true if the removal succeeded
	 */
	public boolean deleteRecordingsOfDay(Date day){
		boolean result = false;
		String dayKey = dayFormat.format(day);
		ArrayList<Recording> dayRecordings = (ArrayList<Recording>) recordingsByDay.get(dayKey);
		// Copied first because deleteRecording removes from dayRecordings; removing while
		// iterating it would throw ConcurrentModificationException.
		ArrayList<Recording> removedRecordings = new ArrayList<Recording>();
		if(dayRecordings!=null){
			for(Recording c: dayRecordings){
				removedRecordings.add(c);
			}
			for(Recording c: removedRecordings){
				deleteRecording(c, false);
			}
			// Drops the day key even if deleteRecording did not remove it.
			recordingsByDay.remove(dayKey);
			// Moves selection to the latest remaining day, or clears it when none remain.
			selectLastDay();
			Toast.makeText(context, "Recordings removed", Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}
	
	/**
	 * Add a new recording to the index and map. 
	 * 
	 * @param c the recording to add
	 */
	public void addRecording(Recording c){
		String dayKey = c.getDate();
		ArrayList<Recording> dayRecordings = (ArrayList<Recording>) recordingsByDay.get(dayKey);
		if(dayRecordings==null){
			dayRecordings = new ArrayList<Recording>();
		}
		// There is no duplicate check; adding the same recording twice stores it twice. The list
		// is re-sorted with Recording.comparator on every add.
		dayRecordings.add(c);
		Collections.sort(dayRecordings, Recording.comparator);
		recordingsByDay.put(dayKey, dayRecordings);
		// Adding always selects the recording's day.
		selectedDay = dayKey;
		selectedDate = DateUtils.latestOf(selectedDate, c.getDateTime());
	}
	
	/**
	 * Add a new recording to the map specified by reference.
	 * 
	 * @param c the recording to add
	 * @param extRecordingsByDay the map to add the recording to
	 */
	public void addRecordingToMap(Recording c, HashMap extRecordingsByDay){
		// Same as addRecording but into the given map, yet it still changes this manager's
		// selectedDay and selectedDate.
		String dayKey = c.getDate();
		ArrayList<Recording> dayRecordings = (ArrayList<Recording>) extRecordingsByDay.get(dayKey);
		if(dayRecordings==null){
			dayRecordings = new ArrayList<Recording>();
		}
		dayRecordings.add(c);
		Collections.sort(dayRecordings, Recording.comparator);
		extRecordingsByDay.put(dayKey, dayRecordings);
		selectedDay = dayKey;
		selectedDate = DateUtils.latestOf(selectedDate, c.getDateTime());
	}

	public int getDayCount(){
		return recordingsByDay.size();
	}
	
	/**
	 * Get selected day recordings count
	 * @param date the day to use for the count
	 * @return the number of recordings associated to the specified date
	 */
	public int getRecordingCountForDay(Date date){
		// The Date is reduced to its yyyyMMdd key, so any time on 4 July 2015 counts recordings
		// under 20150704.
		String dayKey = dayFormat.format(date);
		return (recordingsByDay.get(dayKey)!=null)?
				((ArrayList<Recording>) recordingsByDay.get(dayKey)).size():
					0;
	}
	
	/**
	 * Select a day and get all its recordings as a list.
	 * 
	 * @param dayText the day to select
	 * @return The ArrayList of recordings present for that date.
	 */
	public ArrayList<Recording> selectDay(String dayText){
		// No existence check; an unknown key makes getSelectedDayRecordings return an empty list.
		selectedDay = dayText;
		return this.getSelectedDayRecordings();
	}
	
	/**
	 * 
	 * @return Selected day date converted to a Date object.
	 */
	public Date getSelectedDate(){
		if(selectedDay!=null){
			try {
				// Gives midnight of that day in the default time zone.
				return dayFormat.parse(selectedDay);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Selects the most recent day in the index, or clears the selection if the index is empty.
	 */
	private void selectLastDay(){
		// yyyyMMdd strings sort lexically in date order, e.g. 20141231 before 20150101, so the
		// last key is the latest day.
		ArrayList<String> sortedDays = new ArrayList<String>(recordingsByDay.keySet());
		Collections.sort(sortedDays);		
		if(sortedDays.size()>0){
			selectedDay = sortedDays.get(sortedDays.size()-1);
			try {
				// On a parse failure selectedDate keeps its previous value.
				selectedDate = dayFormat.parse(selectedDay);
			} catch (ParseException e) {
			}
		} else {
			selectedDay = null;
			selectedDate = null;
		}
	}
	
	public void setContext(Context c){
		context = c;
	}
	
	/**
	 * 
	 * @return A sorted list of dates corresponding to the keys of the recordings map.
	 */
	public ArrayList getDates(){
		Set<String> dateKeys = recordingsByDay.keySet();
		ArrayList<Date> dateList = new ArrayList<Date>(dateKeys.size());
		Date rDate = null;
		// Keys that fail to parse are left out of the result, which is sorted ascending.
		for(String dayKey: dateKeys){
			try { 
				rDate = dayFormat.parse(dayKey);
				dateList.add(rDate);
			} catch(ParseException e){
			}
		}
		Collections.sort(dateList);
		return dateList;
	}
	
	/**
	 * @return the list of recordings for the selected day, or an empty list if no day is selected
	 * or the selected day has none left
	 */
	public ArrayList getSelectedDayRecordings(){
		// Returns the map's own list, so changes to it change the index. No day key is null, so a
		// null selectedDay finds no list.
		ArrayList<Recording> dayRecordings = (ArrayList<Recording>) recordingsByDay.get(selectedDay);
		return dayRecordings != null ? dayRecordings : new ArrayList<Recording>();
	}
	
	/**
	 * Searches only the selected day. A null id matches a recording whose id is null.
	 */
	public Recording getRecordingById(String idText){
		Recording result = null;
		for(Recording c: (ArrayList<Recording>) this.getSelectedDayRecordings()){
			if(idText != null ? idText.equals(c.getUuidText()) : c.getUuidText() == null){ result = c; break; }
		}
		return result;
	}
	
	/**
	 * Scan all audio recording data files and add them to the recordings list.
	 * The existing XML index is read to obtain the known recordings.
	 * For unassigned audio files, it generates a new entry in the Recordings list associated with the file modification time.
	 * After the scan, the most recent day is selected.
	 */
	public void scanRecordings(){
		// The map is emptied first, so in-memory entries that were never saved are lost on rescan.
		if(recordingsByDay == null){
			recordingsByDay = new HashMap<String, ArrayList>();
		} else {
			recordingsByDay.clear();
		}
		//Before scanning raw file the data index is loaded from disk:
		HashMap indexRecordingsByDay = loadFromFile(new File(storage.getRecordingsIndexPath()));
		// After a successful load, indexRecordingsByDay is recordingsByDay itself, so orphans
		// added below go into the map being searched.
		for(File currPath: storage.listFiles(storage.getRecordingsFolder())){
			String currFileTitle = currPath.getName();
			// Text after the last dot; a name without a dot yields the whole name, e.g. "take1",
			// so only names ending in .raw, any case, pass.
			String currFileExt = currFileTitle.substring(currFileTitle.lastIndexOf(".")+1, currFileTitle.length());
			if(currFileExt.equalsIgnoreCase("raw")){ //Audio file!
				String fileTitle = currFileTitle.substring(0, currFileTitle.length() - currFileExt.length()-1);
				String fileName = currPath.getAbsolutePath();
				// check also canonical path
				try {
					// The canonical form is what findRecordingByPath compares against.
					fileName = currPath.getCanonicalPath();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(findRecordingByPath(fileName, indexRecordingsByDay)==null){
					//Audio file not in the index. Create a default entry:
					Recording orphanRecording = new Recording();
					orphanRecording.setTimestamp(currPath.lastModified());
					orphanRecording.setFilePath(fileName);
					// For example, a file modified 4 July at 14:30 is named "Recovered
					// Jul_04-14:30", with the month in the default locale.
					orphanRecording.setName("Recovered "+timeFormat.format(new Date(currPath.lastModified())));
					orphanRecording.setWritable(currPath.canWrite());
					//Create waveform/statistics data
					String dataFolder = storage.getAppDataFolder();
					File newDataFolder = new File(dataFolder);
					// The data folder must exist before the cache and statistics files are
					// generated into it.
					newDataFolder.mkdirs();
					// Plain concatenation, so getAppDataFolder must end with a path separator.
					String newStatPath  = dataFolder+orphanRecording.getUuidText()+".stat";
					orphanRecording.setStatPath(newStatPath);
					String newCachePath = dataFolder+orphanRecording.getUuidText()+".cache3";
					orphanRecording.setCachePath(newCachePath);
					AudioService.generateRecordingCache(fileName, newStatPath, newCachePath);
					//Add to index
					addRecording(orphanRecording);
				}
			}
		}
		//Refresh all recordings permissions and corresponding cache data:
		//Iterate over all recordings! Can be slow for large archives...
		//Collect recordings whose audio file is missing for removal.
		Iterator<String> dayKeys = recordingsByDay.keySet().iterator();
		// Collected and deleted after the loop, because deleteRecording changes both the day lists
		// and the key set being iterated.
		ArrayList<Recording> removedRecordings = new ArrayList<Recording>();
		while(dayKeys.hasNext()){
			String dayKey = dayKeys.next(); //Get map key
			ArrayList<Recording> dayRecordings = (ArrayList<Recording>) recordingsByDay.get(dayKey);
			for(Recording c: dayRecordings){
				File audioFile = new File(c.getFilePath());
				if(audioFile.exists()){
					// The writable flag is refreshed from the file on every scan.
					c.setWritable(audioFile.canWrite());
					//If one or more data files is not found, recreate the cache files
					File dataFile = new File(c.getCachePath());
					File statFile = new File(c.getStatPath());
					if(!dataFile.exists() || !statFile.exists()){
						// A missing file can be made; an existing one must be writable.
						if((!dataFile.exists() || dataFile.canWrite()) && (!statFile.exists() || statFile.canWrite())){
							dataFile.delete();
							statFile.delete();
							AudioService.generateRecordingCache(c.getFilePath(),
									statFile.getAbsolutePath(),
									dataFile.getAbsolutePath());
						}
					}
				} else { //Element points to a missing recording file. Remove it.
					removedRecordings.add(c);
				}
			}
		}
		// Entries whose audio file is gone are removed together with their other files, without
		// toasts.
		for(Recording c: removedRecordings){
			this.deleteRecording(c, false);
		}
		// Ends with the latest day selected, overriding the selection set by addRecording.
		selectLastDay();
	}
	
}
