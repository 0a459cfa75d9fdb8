package com.soltarix.android.irigrecorder.menu;

import android.content.Context;

import com.soltarix.android.irigrecorder.AppInfo;
import com.soltarix.android.irigrecorder.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * Overall class for remote updates 
 * 
 *
 */
public final class MenuUpdater {

	/**
	 * File code for the store menu. It names both the menu's directory and its .zip and .crc files
	 * under menuDir.
	 */
	public final String storeName="menu_store";
	public final String appName="menu_app";
	
	private Context context;
	
	private SimpleCallback callback;
	
	/**
	 * Placeholders with no url or md5 until MenuConfigHandler replaces both. Until then neither is
	 * ready, so notifyAllReady cannot fire.
	 */
	RemoteResource storeResource;
	RemoteResource appResource;
	
	private String globalMenuUrl;

	// The HTTP client holds its reply handlers only weakly until their replies are handled.
	private final java.util.List<Object> handlers = new java.util.ArrayList<Object>();
	
	// ---------------------------------------------------
	// Constructor
	//
	public MenuUpdater(Context context, SimpleCallback callback) {
		super();
		this.context=context;
		this.callback=callback;
		
		storeResource=new RemoteResource(this);
		appResource=new RemoteResource(this);
		
		globalMenuUrl = AppInfo.buildGlobalMenuUrl(context);
	}
	
	/**
	 * Start the Updater process
	 */
	public final void start() {
		
		
		// if files not present we use the local version
		unpackEmbedded(R.raw.menu_app_crc, R.raw.menu_app, appName);
		// Both embedded copies are unpacked before the remote request, so each menu directory
		// already has content and a .crc for verifyAndDownload to compare against.
		unpackEmbedded(R.raw.menu_store_crc, R.raw.menu_store, storeName);
	
		
		com.loopj.android.http.AsyncHttpClient globalMenuClient = new com.loopj.android.http.AsyncHttpClient();
        MenuConfigHandler remoteMenuRequestHandler = new MenuConfigHandler(this);
        handlers.add(remoteMenuRequestHandler);
		globalMenuClient.get( globalMenuUrl, remoteMenuRequestHandler);
	}
	
	/**
	 * 
	 * Unpacks the IRIG distributed file if necessary 
	 * 
	 * @param rawCrcId menu_{x}.crc
	 * @param rawFileId menu_{x}.zip
	 * @param fileCode module name
	 * @return crc string
	 */
	private String unpackEmbedded(int rawCrcId,int rawFileId, String fileCode) {

		String crc = null;

		// target file name
		String dirPath = menuDir(fileCode);
		String crcFile = crcPath(fileCode);
		
		File checkDir = new File(dirPath);
		if (!checkDir.exists())
			checkDir.mkdirs();
		
		// Only a missing or unreadable .crc triggers unpacking. Any existing .crc leaves the
		// directory as it is.
		crc = readFileText(crcFile);
		
		if (crc == null) {            
			
			// new installation
			String debugString = fileCode+": unzip embedded file";
			InputStream stream = context.getResources().openRawResource(rawFileId);
			// The .crc is copied only after this unzip succeeds, so an interrupted or failed unzip
			// leaves no .crc and the next start unpacks again.
			boolean unzipped = AppStorage.unzip(stream, menuDir(fileCode)+"/");
			
			// --------------------
			// copy the embedded crc file
			// and return its content
			
			if (unzipped)
				copyRawResource(rawCrcId, crcFile);
	        crc = readFileText(crcFile);

	        debugString = fileCode+": moving crc embedded file";
		} 

		// Null if the embedded zip could not be unpacked or its .crc could not be written or read back.
		return crc;
	}
	
	// ---------------------------------------------------
	// Main Logic of this class
	// - Check if remote files have changed
	// - Get the new files if different
	//
	
	final String zipPath(String fileCode) {
		return  menuDir(fileCode)+ "/" +fileCode+".zip";
	}
	
	final String crcPath(String fileCode) {
		return  menuDir(fileCode)+ "/" +fileCode+".crc";
	}
	
	public final String menuDir(String fileCode) {
		return context.getFilesDir().getAbsolutePath() + "/irigrecorder"+ "/" + fileCode;
	}
	
	
	/**
	 * Each markReady call re-checks both resources, so whichever resource finishes second triggers
	 * onDone, and only then.
	 */
	final void notifyAllReady() {
		if (appResource.isReady() && storeResource.isReady() && callback!=null)
			callback.onDone();
	}
	
	/**
	 * Failure reports the same onDone as success. Each failing resource calls it again.
	 */
	final void notifyFailure() {
		if (callback !=null )
			callback.onDone();
	}
	
	/**
	 * Lowercase hex MD5 of the whole buffer, two digits per byte, 32 characters in all. Returns an
	 * empty string if MD5 is unavailable.
	 */
	final static String md5Hex (byte[] buffer) {
		String md5 = "";
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(buffer);
 
			byte messageDigest[] = digest.digest();
 
			// Create Hex String for signature
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	        	// Masking maps negative bytes to 0-255, e.g. byte -1 gives "ff" rather than
	        	// "ffffffff". The loop below pads 0x0A to "0a".
	        	String h = Integer.toHexString(0xFF & messageDigest[i]);
	        	while (h.length() < 2)
	        		h = "0" + h;
	        	hexString.append(h);
	        }
	        md5 = hexString.toString();
        
 
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        return md5;
	}
	
	private void copyRawResource(int resourceCode, String toFile) {

	    File outputFile = new File(toFile);

	    // 500 KB per read. Larger resources are copied over several reads.
	    byte[] buffer = new byte[500*1024];

	    InputStream inputStream = this.context.getResources().openRawResource(resourceCode);
	    FileOutputStream outputStream;
	    try {
	        outputStream = new FileOutputStream(outputFile);
	    } catch (FileNotFoundException fnfe) { 
	        // If the target cannot be opened nothing is written, and readFileText then returns
	        // null for it.
	        try {
	            inputStream.close();
	        } catch (IOException ioe) {
	        }
	        return;
	    }
	    try {
	        int readBytes = inputStream.read(buffer);
	        while (readBytes != -1) {
	            outputStream.write(buffer, 0, readBytes);
	            readBytes = inputStream.read(buffer);
	        }
	    } catch (IOException ioe) { 
	    } finally {
	        try {
	            inputStream.close();
	            outputStream.close();
	        } catch (IOException ioe) {
	        }
	    }
   
	}
	
	/**
	 * Joins lines with no separators, so a multi-line file becomes one string. Null when the file
	 * is missing or unreadable.
	 */
	private static String readFileText(String path) {
		
		String returnStr = null;
		
		try {

			StringBuilder text = new StringBuilder();
			FileReader fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr);
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			br.close();
			returnStr = text.toString();
		} catch (FileNotFoundException e) {
			returnStr = null;
		} catch (IOException e) {
			returnStr = null;
			e.printStackTrace();
		}
		return returnStr;
	}
	
	/**
	 * Downloads only when the local .crc is missing or differs from the remote MD5. A match marks
	 * the resource ready with no network call.
	 */
	protected final void verifyAndDownload(RemoteResource resource, String zipName) {


		String dir = menuDir(zipName);
		String zip = zipPath(zipName);
		String crc = crcPath(zipName);
		
		File checkDir = new File(dir);
		if (!checkDir.exists())
			checkDir.mkdirs();
		String localCrc = readFileText(crc);
		
		boolean loadFile=false;

		String debugString = zipName +":"+localCrc+" - "+resource.getMd5();

		if (localCrc != null) {
			// Case is ignored, as the download check does. A .crc written by md5Hex holds lowercase hex.
			if (localCrc.equalsIgnoreCase(resource.getMd5())) {
				debugString = zipName+": crc match. no download";
				resource.markReady();
			} else loadFile = true;
		} else loadFile = true;
		
		if (loadFile) startDownload(resource, zipName);
	}
	

	private void startDownload(RemoteResource resource,final String zipName) {
	
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		String debugString = zipName+": Download start "+resource.getUrl();
       
		// zipName and resource go with the handler so the result lands in this menu's own files
		// and marks this resource.
		FileDownloadHandler handler = new FileDownloadHandler( this, new String[]{"application/zip"}, zipName, resource);
		handlers.add(handler);
		client.get( resource.getUrl(), handler );
	}
}
