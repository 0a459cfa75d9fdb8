/*
 * Holds the URL and expected MD5 of one menu zip and whether it is ready. markReady sets the flag
 * and then lets the updater check whether both resources are ready.
 */
package com.soltarix.android.irigrecorder.menu;

final class RemoteResource {

	final MenuUpdater menu;
	
	private String url;
	private String md5;
	private boolean ready;

	public RemoteResource(MenuUpdater menuUpdater) {
		super();
		menu = menuUpdater;
		this.ready = false;
	}

	public RemoteResource(MenuUpdater menuUpdater, String url, String md5) {
		super();
		menu = menuUpdater;
		this.url = url;
		this.md5 = md5;
		this.ready = false;
	}

	public final String getUrl() {
		return url;
	}

	public final String getMd5() {
		return md5;
	}

	public final boolean isReady() {
		return ready;
	}

	public final void markReady() {
		this.ready = true;
		menu.notifyAllReady();
	}

}
