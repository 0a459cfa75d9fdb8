/*
 * Reads the remote menu config, builds a new store resource and a new app resource from its URLs
 * and MD5 values, and hands each to MenuUpdater.verifyAndDownload, which either marks it ready or
 * downloads it.
 */
package com.soltarix.android.irigrecorder.menu;

import org.json.JSONException;
import org.json.JSONObject;

final class MenuConfigHandler extends com.loopj.android.http.JsonHttpResponseHandler {

	final MenuUpdater menu;

	MenuConfigHandler(MenuUpdater menuUpdater) {
		super();
		menu = menuUpdater;
	}

	/**
	 * Replaces both resources from the four JSON keys, then checks them. A missing key stops
	 * before any verifyAndDownload and reports failure through the updater.
	 */
	@Override
	public final void onSuccess(JSONObject response) {

		try {
			String storeUrl, storeMD5, appUrl, appMD5;

			storeUrl = response.getString("storeurl");
			storeMD5 = response.getString("storemd5");

			// The store resource is already replaced by the time a missing app key throws.
			menu.storeResource = new RemoteResource(menu, storeUrl, storeMD5);

			appUrl = response.getString("appurl");
			appMD5 = response.getString("appmd5");

			menu.appResource = new RemoteResource(menu, appUrl, appMD5);

			String debugString = menu.storeName + ":json ok remote path: "
					+ menu.storeResource.getUrl();
			debugString = menu.appName + ":json ok remote path: "
					+ menu.appResource.getUrl();

			// Each check may start its own download, so the two replies can arrive in either
			// order.
			menu.verifyAndDownload(menu.storeResource, menu.storeName);
			menu.verifyAndDownload(menu.appResource, menu.appName);

		} catch (JSONException e) {
			e.printStackTrace();

			String debugString = "*** checking json error: " + e.getMessage();
			menu.notifyFailure();
		}
	}

	/**
	 * A failed config request leaves both resources and all local files as they were.
	 */
	@Override
	public final void onFailure(Throwable error, JSONObject errorResponse) {
		menu.notifyFailure();
	}

}
