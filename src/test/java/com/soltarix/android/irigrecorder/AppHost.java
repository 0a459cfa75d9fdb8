package com.soltarix.android.irigrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltarix.android.irigrecorder.menu.AppStorage;
import com.soltarix.android.irigrecorder.vendor.VendorServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part of a start, as Android would: the vendor stand-in server on this machine,
 * AudioService built and its binder registered for bindService, SplashActivity launched, then the
 * activity it asks for.
 */
public final class AppHost {
	public final VendorServer server = new VendorServer();
	public AudioService service;
	public ActivityController<IRRActivity> controller;
	public IRRActivity activity;

	public IRRActivity start() throws Exception {
		newProcess();
		server.setUser("user", "secret");
		server.start(0);
		AppInfo.routerUrl = server.getRouterUrl();
		AppInfo.globalMenuUrl = server.getGlobalMenuUrl();
		AppInfo.probeUrl = server.getRouterUrl();
		Application app = RuntimeEnvironment.getApplication();
		// The installed package, as the build makes it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir =
				new java.io.File("target/irigrecorder.apk").getAbsolutePath();
		service = Robolectric.buildService(AudioService.class).create().get();
		Intent bind = new Intent(app, AudioService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, AudioService.class), service.onBind(bind));
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = null;
		for (long end = System.currentTimeMillis() + 20000; next == null || !IRRActivity.class.getName().equals(next.getComponent().getClassName()); ) {
			if (System.currentTimeMillis() > end) throw new AssertionError("SplashActivity started no IRRActivity");
			idle(100);
			next = shadowOf(app).getNextStartedActivity();
		}
		controller = Robolectric.buildActivity(IRRActivity.class, next).setup();
		activity = controller.get();
		idle(300);
		return activity;
	}

	/**
	 * Runs the main looper for about the given time, its clock in step with real time (the UI
	 * timer, delayed posts), so background threads can post to it.
	 */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds, for at most the given time. */
	public static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) return false;
			idle(50);
		}
		return true;
	}

	/** The texts of the shown TextViews (buttons included) under a view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** A new start of the app in a new process: the activity and the app end, then the next host starts. */
	public AppHost restart() throws Exception {
		controller.pause().stop().destroy();
		stop();
		AppHost next = new AppHost();
		next.start();
		return next;
	}

	/** The app ends with its process: the service goes, and its engine with it. */
	public void stop() throws Exception {
		server.stop();
		if (service != null) service.onDestroy();
		newProcess();
	}

	/** A new process: the engine closed, the app's singletons gone. */
	public static void newProcess() throws Exception {
		AudioService.closeAudio();
		for (Class<?> c : new Class<?>[] {AppStorage.class, AppStateManager.class, ActivityState.class})
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
	}
}
