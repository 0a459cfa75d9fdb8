/*
 * Reads a recordings index XML stream into a map from day keys to lists of recordings. parse
 * creates a pull parser and hands the root element to readRecordings. readRecordings builds a
 * Recording from the attributes of each recording element and files it through the manager's
 * addRecordingToMap, passing any other element to skipElement. The input stream is closed on exit,
 * whether parsing succeeds or throws.
 */
package com.soltarix.android.irigrecorder;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * Recording XML data file parser and loader
 */
public final class RecordingsXmlParser {
	
	/**
	 * Files each parsed recording into the map; addRecordingToMap also moves the manager's
	 * selected day and date as a side effect.
	 */
	final AppStateManager manager;

    // We don't use namespaces
    private final String namespace = null;

    public RecordingsXmlParser(AppStateManager manager){
    	
    	this.manager = manager;
    	
    }
    
    public HashMap parse(InputStream in) throws XmlPullParserException, IOException {
        try {
        	
            XmlPullParser parser = Xml.newPullParser();
            // Disable processing of namespaces
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(in, null);
            // Moves to the first start tag, past the XML declaration and whitespace, so that
            // readRecordings can require it to be the recordings root.
            parser.nextTag();
            HashMap entries = new HashMap<String, ArrayList<Recording>>();
            readRecordings(parser, entries);
            return entries;
        } finally {
            in.close();
        }
    }

    private void readRecordings(XmlPullParser parser, HashMap<String, ArrayList<Recording>> entries) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "recordings");
        // The loop ends at the first END_TAG it reaches. That is the closing recordings tag,
        // because each child is consumed up to its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            if (parser.getName().equals("recording")) {
                parser.require(XmlPullParser.START_TAG, namespace, "recording");
                Recording recording;
                String uuid = parser.getAttributeValue(null, "id");
                String name = parser.getAttributeValue(null, "name");
                String timestamp = parser.getAttributeValue(null, "timestamp");
                parser.getAttributeValue(null, "day");
                String lat = parser.getAttributeValue(null, "lat");
                String lng = parser.getAttributeValue(null, "lng");
                String locname = parser.getAttributeValue(null, "location");
                String duration = parser.getAttributeValue(null, "duration");
                String icon_src = parser.getAttributeValue(null, "icon_src");
                String waveform_cache = parser.getAttributeValue(null, "waveform_cache_src");
                String stat_src = parser.getAttributeValue(null, "statistics_src");
                String audio_data_src = parser.getAttributeValue(null, "audio_data_src");
                recording = null;
                // An element without an id is consumed but not added. A missing optional attribute
                // leaves the Recording's default value in place.
                if(uuid != null) {
                	recording = new Recording(uuid);
                	if(name != null) recording.setName(name);
                	// A timestamp or duration that is not a valid long makes parseLong throw
                	// NumberFormatException, which parse does not catch.
                	if(timestamp != null) recording.setTimestamp(Long.parseLong(timestamp));
                	if(lat != null && lng != null) recording.setLocation(Double.parseDouble(lat), Double.parseDouble(lng));
                	if(locname != null) recording.setTitle(locname);
                	if(duration != null) recording.setDuration(Long.parseLong(duration));
                	if(icon_src != null) recording.setIconPath(icon_src);
                	if(waveform_cache != null) recording.setCachePath(waveform_cache);
                	if(stat_src != null) recording.setStatPath(stat_src);
                	if(audio_data_src != null) recording.setFilePath(audio_data_src);
                }
                // The recording element must be empty: any nested element or text makes nextTag or
                // the require below throw XmlPullParserException.
                parser.nextTag();
                parser.require(XmlPullParser.END_TAG, namespace, "recording");
                if(recording!=null) {
                	manager.addRecordingToMap(recording, entries); 
                }
            } else {
                skipElement(parser);
            }            
        }  
    }   
    
    //Utility. Scroll to the end of element E given the START_TAG current event.
    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Callers must be on the element's START_TAG, because the depth count starts at 1 for that
        // element.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts the open elements: for <a><b/></a> starting at a, b's start raises it to 2,
        // b's end lowers it to 1, and a's end lowers it to 0, leaving the parser on a's end tag.
        int depth = 1;
        while (depth != 0) {
        	//skip all elements at all levels (can be nested).
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }

}
