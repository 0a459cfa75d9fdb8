/*
 * Receives the bytes of one menu zip and checks their MD5 against the value the resource expects.
 * On a match it writes the zip and a .crc file holding that MD5 into the menu's folder, then
 * unpacks the zip there, and success ends in RemoteResource.markReady. A download error, an MD5
 * mismatch, a write error or a failed unzip each end in MenuUpdater.notifyFailure instead.
 */
package com.soltarix.android.irigrecorder.menu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class FileDownloadHandler extends com.loopj.android.http.BinaryHttpResponseHandler {

	final MenuUpdater menu;
	final String zipName;
	final RemoteResource resource;
	
	/**
	 * The content types go to the base handler, which passes on only replies of those types; the
	 * other fields say where the bytes go and which resource they belong to.
	 */
	FileDownloadHandler(MenuUpdater menu, String[] conttypes, String zipName, RemoteResource resource) {
		super(conttypes);
		this.menu = menu;
		this.zipName = zipName;
		this.resource = resource;
	}
	
	@Override
	public final void onSuccess(byte[] fileData) {

		String debugString = zipName+": download ok "+resource.getUrl();
		
		String fileMd5 = menu.md5Hex(fileData);
		// Case is ignored because md5Hex gives lowercase hex while the configured value may not.
		// On a mismatch nothing is written, so the files from before stay in place.
		if (!fileMd5.equalsIgnoreCase(resource.getMd5())) {
			debugString = zipName+": md5 mismatch "+resource.getUrl();
			menu.notifyFailure();
			return;
		}
		
        try {

            FileOutputStream zipOutput = new FileOutputStream(menu.zipPath(zipName));
        	
            try {
                zipOutput.write(fileData);
                zipOutput.flush();
            } finally {
                zipOutput.close();
            }
            
            FileOutputStream crcOutput = new FileOutputStream(menu.crcPath(zipName));
            
            try {
                crcOutput.write(fileMd5.getBytes());
                crcOutput.flush();
            } finally {
                crcOutput.close();
            }
            
            // A failed unzip leaves no .crc, so the next start unpacks and checks this menu again.
            if (!AppStorage.unzipFile(menu.zipPath(zipName), menu.menuDir(zipName)+"/")) {
            	new File(menu.crcPath(zipName)).delete();
            	throw new IOException("unzip failed");
            }
            
            debugString = zipName+": file unzipped "+menu.zipPath(zipName);
            
            // Once both resources are ready, markReady leads the updater to call its done
            // callback.
            resource.markReady();

        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        	debugString = zipName+": error FileNotFoundException  unzipping "+menu.zipPath(zipName) + " " +e.getLocalizedMessage();
        	menu.notifyFailure();
        
        } catch (IOException e) {
        	e.printStackTrace();
        	debugString = zipName+": errorIOException unzipping "+menu.zipPath(zipName) + " "+e.getLocalizedMessage();
        	menu.notifyFailure();

        } catch (Exception e) {
        	e.printStackTrace();
        	debugString = zipName+": error Exception unzipping "+menu.zipPath(zipName) + " "+e.getLocalizedMessage();
        	menu.notifyFailure();

        }		
        
	}
	
	@Override
	public final void onFailure(Throwable t) {
		String debugString = zipName+": download error:"+t.toString();
		menu.notifyFailure();
	}

}
