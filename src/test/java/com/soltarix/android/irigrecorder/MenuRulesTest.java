/*
 * Robolectric tests for the edge branches of the global menu, login and registration, user manual
 * and announcement code. They reuse MenuTest's helpers for alerts, link following and menu
 * opening. Some tests start the activity through the host and its server, while others build a
 * bare activity or only call static URL builders. That is why the After method stops the host only
 * when it holds an activity. closedUrl points the router or the probe at a port with nothing
 * listening, and stored users are written straight to preferences to choose a branch.
 */
package com.soltarix.android.irigrecorder;

import static com.soltarix.android.irigrecorder.MenuTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.soltarix.android.irigrecorder.menu.AppStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules and branches the menu, registration, manual and announcement jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {
	final AppHost host = new AppHost();

	@After
	public void stop() throws Exception {
		if (host.activity != null) host.stop();
	}

	@Test
	public void menuAskedBeforeReadyWaitsUnderDialog() throws Exception {
		IRRActivity activity = host.start();
		// Clearing the ready flag after start sends the menu button down its waiting path instead
		// of opening the menu.
		activity.isMenuReady = false;
		tapMenuButton(activity);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		assertTrue(IRRActivity.currentFragment instanceof RecordingsFragment);
		// The updater's report, as MenuUpdater gives it when the menu files are ready.
		new MenuReadyCallback(activity).onDone();
		awaitMenu();
		assertFalse(wait.isShowing());
	}

	static String closedUrl() throws Exception {
		// Binds a free loopback port and closes it at once, so the returned URL names a port with
		// nothing listening and connecting to it is normally refused.
		java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	@Test
	public void refusedOrUnansweredLoginDropsUserAndAccountBranches() throws Exception {
		IRRActivity activity = host.start();
		MenuFragment menu = openMenu(activity);
		LoginListener login = new LoginListener(menu);
		// The host's server refuses this password, and the alert is awaited for up to 5 s.
		login.login("user", "wrong");
		assertTrue(awaitAlert("Wrong user name or password", 5000) != null);
		assertNull(AppInfo.getStoredUserId(activity));
		// A reply with no exit element counts as a refusal too.
		setUser(activity, "user");
		// The callback is driven by hand, onStart then onSuccess. The user stored just before
		// makes the null check prove that the refusal removed it.
		ServerResponseCallback reply = new ServerResponseCallback(menu, activity);
		reply.onStart();
		reply.onSuccess("<response><return><message>Try later</message></return></response>");
		assertTrue(alert("Try later") != null);
		assertNull(AppInfo.getStoredUserId(activity));
		// With the router on a closed port the login cannot connect, which must be reported as an
		// unavailable server within 15 s.
		AppInfo.routerUrl = closedUrl();
		login.login("user", "secret");
		assertTrue(awaitAlert("Server not available", 15000) != null);
		assertNull(AppInfo.getStoredUserId(activity));

		setUser(activity, "user");
		// A stored user blocks the account link with an alert naming the user.
		follow(main(menu), "appevent://account");
		assertTrue(alert("already registered to user") != null);
		setUser(activity, null);
		// Restoring the host's router URL lets the account link, with no user stored, load the
		// registration page in the secondary view.
		AppInfo.routerUrl = host.server.getRouterUrl();
		follow(main(menu), "appevent://account");
		assertTrue(AppHost.idleUntil(() -> String.valueOf(shown(menu.secondaryWebView)).startsWith(AppInfo.routerUrl + "?R=PRREGGM&"), 4000));
		// A closed probe URL makes the connectivity check fail, so the account link shows the
		// offline alert, whose positive button starts Wi-Fi settings.
		AppInfo.probeUrl = closedUrl();
		follow(main(menu), "appevent://account");
		AlertDialog offline = awaitAlert("registration process needs internet connection", 4000);
		assertEquals("Open network preferences", offline.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(offline, AlertDialog.BUTTON_POSITIVE);
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void userManualAsksToRegisterOrForConnection() throws Exception {
		IRRActivity activity = host.start();
		MenuFragment menu = openMenu(activity);
		follow(main(menu), "appevent://usermanual");
		click(alert("Please register iRig Recorder to open the manual"), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(menuFile(activity, "menu_app/account.html"), shown(menu.secondaryWebView));
		setUser(activity, "user");
		AppInfo.probeUrl = closedUrl();
		follow(main(menu), "appevent://usermanual");
		assertTrue(awaitAlert("The user manual needs internet connection", 4000) != null);
	}

	@Test
	public void announcementShownOnlyForLaterDate() throws Exception {
		// A plain activity is built, so none of the app's own startup runs beside the manager.
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		String saved = "<announcements><announcement><expdate>20300101</expdate><title>Old</title></announcement></announcements>";
		android.content.SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", 0);
		prefs.edit().putString("response", saved).commit();
		AnnouncementManager manager = new AnnouncementManager();
		manager.setActivity(activity);
		// The saved response is put both in preferences and on the manager, so both hold the same
		// text before the callback runs.
		manager.savedResponse = saved;
		// An announcement with the same expiry or one a day earlier must leave the stored response
		// exactly as it was.
		for (String date : new String[] {"20300101", "20291231"}) {
			new ExpiryCheckCallback(manager).onSuccess("<announcement><expdate>" + date + "</expdate><title>New</title></announcement>");
			assertEquals(saved, prefs.getString("response", null));
		}
		String entries = "<url>a</url><urlbutton>Open</urlbutton><url>b</url>";
		// extractTagValue returns the n-th occurrence of a tag, counting from 0, and null past the
		// last one. A longer tag sharing the prefix is not counted: index 1 of url is b, not Open.
		assertEquals("a", AnnouncementManager.extractTagValue(entries, "url", 0));
		assertEquals("b", AnnouncementManager.extractTagValue(entries, "url", 1));
		assertEquals("Open", AnnouncementManager.extractTagValue(entries, "urlbutton", 0));
		assertNull(AnnouncementManager.extractTagValue(entries, "urlbutton", 1));
		// Dates compare as the integers parseDateToInt gives, and null gives 0.
		assertTrue(AnnouncementManager.parseDateToInt("20300101") > AnnouncementManager.parseDateToInt("20291231"));
		assertEquals(0, AnnouncementManager.parseDateToInt(null));
	}

	@Test
	public void urlsCarryUserPurchasesAndDevice() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// The static URL fields are set directly; these calls only build strings.
		AppInfo.routerUrl = "http://127.0.0.1:9/router.php";
		AppInfo.globalMenuUrl = "http://127.0.0.1:9/menu.php";
		String menuUrl = AppInfo.buildGlobalMenuUrl(context);
		// With no stored user the menu URL ends in a bare &.
		assertTrue(menuUrl, menuUrl.startsWith("http://127.0.0.1:9/menu.php?R=IAPMENU&A=com.soltarix.android.irigrecorder&V=") && menuUrl.endsWith("&"));
		android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppStorage.PREF_USERNAME, "a b@c.d")
				.putStringSet(AppStorage.PREF_USER_PURCHASES, new java.util.TreeSet<String>(java.util.Arrays.asList("x", "y"))).commit();
		// In the menu URL the user name is URL-encoded, so a space becomes + and @ becomes %40.
		assertTrue(AppInfo.buildGlobalMenuUrl(context).endsWith("&U=a+b%40c.d"));
		String router = AppInfo.buildRouterUrl(context, "USERMAN");
		assertTrue(router, router.startsWith("http://127.0.0.1:9/router.php?R=USERMAN&A=com.soltarix.android.irigrecorder&V="));
		// The router URL carries the purchase set and the user name unencoded, and its value
		// between &H= and &O= holds no space.
		assertTrue(router, router.contains("&L=[x_ y]&U=a b@c.d&H=") && !router.split("&H=")[1].split("&O=")[0].contains(" "));
		String reg = AppInfo.buildProductRegistrationUrl(context, "a b@c.d", " pw ");
		// The registration URL encodes the user the same way and trims the surrounding spaces from
		// the password.
		assertTrue(reg, reg.startsWith("http://127.0.0.1:9/router.php?R=PRODREG&A=") && reg.endsWith("&U=a+b%40c.d&P=pw"));
	}
}
