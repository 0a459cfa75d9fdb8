/*
 * Handles the reply to the announcement request. It stores the reply on the manager, then compares
 * the first expdate of the saved reply with that of the new one. Only a strictly newer date
 * persists the reply and schedules the announcements to be shown.
 */
package com.soltarix.android.irigrecorder;

import android.content.SharedPreferences;

final class ExpiryCheckCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
	private AnnouncementManager manager;

	ExpiryCheckCallback(AnnouncementManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void onSuccess(String arg0) {
		manager.response = arg0;
		// Format YYYYMMDD.
		String lastExpiryString = AnnouncementManager.extractTagValue(manager.savedResponse, "expdate", 0);
		String newExpiryString = AnnouncementManager.extractTagValue(manager.response, "expdate", 0);
		int currentExpiryInt = AnnouncementManager.parseDateToInt(lastExpiryString);
		int newExpiryInt = AnnouncementManager.parseDateToInt(newExpiryString);
		// With nothing saved, the empty default gives a null tag and date 0, so any valid new date
		// passes; an equal date never shows the same announcements again.
		if (newExpiryInt > currentExpiryInt) {
			SharedPreferences settings = manager.activity.getSharedPreferences("MyPrefsFile", 0);
			// Persist the new response.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("response", manager.response);
			editor.commit();
			manager.scheduleCheck();
		}
	}
}
