/*
 * Fetches announcements from a server and shows them one at a time as dialogs. fetchAnnouncement
 * needs setActivity and setServerUrl to have been called first. It loads the last saved reply,
 * then sends a GET request. The request's ExpiryCheckCallback stores the new reply in response.
 * When the new reply's expdate is newer, the callback saves the reply and calls scheduleCheck,
 * which calls showNextAnnouncement through AnnouncementTask five seconds later.
 */
package com.soltarix.android.irigrecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Timer;

public final class AnnouncementManager {
	Activity activity;
	private String serverUrl;
	private String url;
	String response;
	private String title;
	private String message;
	private String urlButtonText;
	private String closeButtonText;
	private int announcementIndex = -1;
	private String defaultResponse = "";
	String savedResponse = "";
	// Held while the reply is awaited; the HTTP client holds it only weakly.
	private ExpiryCheckCallback expiryCheck;

	private static AnnouncementManager instance;

	/**
	 * Packs YYYYMMDD text into one int so that dates compare numerically, e.g. "12345678" gives
	 * 1234*10000 + 56*100 + 78 = 12345678. Null text gives 0, and non-digit text keeps only the
	 * parts summed before it.
	 */
	public static int parseDateToInt(String date) {
		int x = 0;
		try {
			x = Integer.parseInt(date.substring(0, 4)) * 10000;
			x += Integer.parseInt(date.substring(4, 6)) * 100;
			x += Integer.parseInt(date.substring(6, 8));
		} catch (NumberFormatException | NullPointerException npe) {
			// Leave at default value.
		}
		return x;
	}

	public static AnnouncementManager getInstance() {
		if (instance == null) {
			instance = new AnnouncementManager();
		}
		return instance;
	}

	/**
	 * Splitting on the opening tag leaves the text before the first tag in token 0, so index n
	 * picks occurrence n+1, cut at its closing tag. For example, "<a>x</a><a>y</a>" with index 1
	 * gives "y". The method returns null when there are not that many occurrences.
	 */
	public static String extractTagValue(String response, String tag, int announcementIndex) {
		String[] tokens = response.split("<" + tag + ">");
		String result = null;
		if (announcementIndex + 1 < tokens.length) {
			String[] tagTokens = tokens[announcementIndex + 1].split("</" + tag + ">");
			result = tagTokens[0];
		}
		return result;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void fetchAnnouncement() {
		// Check if there is a locally saved response.
		SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", 0);
		// Restore the previously saved response.
		savedResponse = settings.getString("response", defaultResponse);
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		expiryCheck = new ExpiryCheckCallback(this);
		client.get(serverUrl, expiryCheck);
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void scheduleCheck() {
		new Timer().schedule(new AnnouncementTask(this), 5000L);
	}

	/**
	 * The index starts at -1, so the first call shows entry 0; past the last entry the title is
	 * null and nothing is shown.
	 */
	public void showNextAnnouncement() {
		// Show the next announcement from the fetched response, if there is one.
		announcementIndex++;
		title = extractTagValue(response, "title", announcementIndex);
		message = extractTagValue(response, "message", announcementIndex);
		urlButtonText = extractTagValue(response, "urlbutton", announcementIndex);
		url = extractTagValue(response, "url", announcementIndex);
		closeButtonText = extractTagValue(response, "closebutton", announcementIndex);
		if (title != null) {
			InfoDialogFragment dialog = InfoDialogFragment.newInstance(
					title, message, url, urlButtonText, closeButtonText);
			dialog.show(activity.getFragmentManager(), "CUSTOM_DIALOG");
		}
	}

	public void openAnnouncementUrl() {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(i);
	}
}
