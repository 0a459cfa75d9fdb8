package com.soltarix.android.irigrecorder.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.soltarix.android.irigrecorder.AppHost;
import com.soltarix.android.irigrecorder.AppInfo;
import com.soltarix.android.irigrecorder.vendor.VendorServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** MenuUpdater's unpacking and MD5 compare, and BillingManager's page scripts. */
@RunWith(RobolectricTestRunner.class)
public class MenuUpdaterRulesTest {
	final Context context = RuntimeEnvironment.getApplication();
	int done;

	VendorServer server;
	byte[] app, store;

	/** The stand-in server on this machine serves the embedded zips; the updater's paths. */
	MenuUpdater serve() throws Exception {
		server = new VendorServer();
		server.start(0);
		AppInfo.globalMenuUrl = server.getGlobalMenuUrl();
		app = Files.readAllBytes(new File("src/main/res/raw/menu_app.zip").toPath());
		store = Files.readAllBytes(new File("src/main/res/raw/menu_store.zip").toPath());
		server.setMenuZips(app, store);
		return new MenuUpdater(context, null);
	}

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	void update() throws Exception {
		done = 0;
		MenuUpdater updater = new MenuUpdater(context, () -> done++);
		updater.start();
		// The replies wait on the main thread while the collector runs, as they may on a device.
		assertTrue(AppHost.idleUntil(() -> {
			System.gc();
			return done > 0;
		}, 10000));
		AppHost.idle(300);
	}

	String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	static byte[] zip(String... nameAndText) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (int i = 0; i < nameAndText.length; i += 2) {
			out.putNextEntry(new ZipEntry(nameAndText[i]));
			out.write(nameAndText[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void unpacksOnceKeepsMatchingAndTakesChangedZip() throws Exception {
		MenuUpdater paths = serve();
		File home = new File(paths.menuDir("menu_app"), "home.html");
		update();
		assertTrue(read(home).contains("appevent://usermanual"));
		assertEquals(MenuUpdater.md5Hex(app), read(new File(paths.crcPath("menu_app"))));
		// Served zips that match the kept .crc are not fetched, nor the embedded ones unpacked again.
		Files.write(home.toPath(), "kept".getBytes());
		update();
		assertEquals(1, done);
		assertEquals("kept", read(home));

		byte[] changed = zip("home.html", "changed", "../../outside.html", "x");
		server.setMenuZips(changed, store);
		update();
		assertEquals("changed", read(home));
		assertEquals(MenuUpdater.md5Hex(changed), read(new File(paths.crcPath("menu_app"))));
		assertFalse(new File(paths.menuDir("menu_app"), "../../outside.html").exists());
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MenuUpdater.md5Hex(new byte[0]));

		// A download whose MD5 is not the announced one reports failure and leaves the kept files.
		done = 0;
		new FileDownloadHandler(new MenuUpdater(context, () -> done++), new String[] {"application/zip"}, "menu_app",
				new RemoteResource(null, "http://127.0.0.1/menu_app.zip", MenuUpdater.md5Hex(app))).onSuccess(changed);
		assertEquals(1, done);
		assertEquals("changed", read(home));
		assertEquals(MenuUpdater.md5Hex(changed), read(new File(paths.crcPath("menu_app"))));
	}

	@Test
	public void failedUnzipWriteOrConfigReportsFailureAndKeepsNoCrc() throws Exception {
		MenuUpdater paths = serve();
		File crc = new File(paths.crcPath("menu_app"));
		// Each failure is reported (update waits for it); a failed unzip leaves no .crc to call the menu current.
		// A folder in the way of a page: neither the embedded nor the served zip unpacks.
		File home = new File(paths.menuDir("menu_app"), "home.html");
		home.mkdirs();
		update();
		assertFalse(crc.exists());
		// A served zip cut short.
		home.delete();
		server.setMenuZips(Arrays.copyOf(app, 300), store);
		update();
		assertFalse(crc.exists());
		// The zip can't be written, then a config lacking a key.
		new File(paths.zipPath("menu_app")).mkdirs();
		update();
		done = 0;
		new MenuConfigHandler(new MenuUpdater(context, () -> done++)).onSuccess(new JSONObject("{\"storeurl\":\"x\",\"storemd5\":\"y\"}"));
		assertEquals(1, done);
	}

	@Test
	public void purchaseScriptAddsRegistrationAfterPurchases() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BillingManager billing = new BillingManager(activity);
		billing.purchasedSkus = Arrays.asList("com.soltarix.android.irigrecorder.allfunctionalities");
		assertTrue(billing.hasWaveformEditor() && billing.hasProcessors());
		assertEquals(" app_data_products_purchased[0]='allfunctionalities'; ", billing.getPurchasedItemsForJavascript());
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(AppStorage.PREF_USERNAME, "user").commit();
		billing.purchasedSkus = Arrays.asList("com.soltarix.android.irigrecorder.processorsbundle");
		assertTrue(billing.hasProcessors());
		assertFalse(billing.hasWaveformEditor());
		assertEquals(" app_data_products_purchased[0]='processorsbundle';  app_data_products_purchased[1]='registrationbundle'; ",
				billing.getPurchasedItemsForJavascript());
	}
}
