/*
 * Timer task that, when it fires on the timer's thread, shows the manager's next announcement.
 */
package com.soltarix.android.irigrecorder;

import java.util.TimerTask;

final class AnnouncementTask extends TimerTask {
	private AnnouncementManager manager;

	AnnouncementTask(AnnouncementManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.showNextAnnouncement();
	}
}
