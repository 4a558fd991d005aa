/*
 * Drives the reward popup against a local HTTP server that serves an offer list and icon images
 * and records click reports. setUp starts the server on a free port, puts its address in the
 * activity's gengine.server metadata, and marks one offered package as installed. The tests then
 * walk the dialog's view tree to check which offers are listed, what a tap does, and how broken
 * JSON or a missing Activity is handled. tearDown stops the server and clears the activity held by
 * ControlAllAds, so no state reaches the next test.
 */
package com.ixmelix.gengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelix.gengine.Ulti.Preferences;
import com.ixmelix.gengine.control.ControlAllAds;
import com.ixmelix.gengine.rewards.RewardDialog;
import com.sun.net.httpserver.HttpServer;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardPopupTest {
	/**
	 * The template is filled by offer() in this order: id, icon URL, package for the store link,
	 * name, package again, and price.
	 */
	private static final String OFFER = "{\"id\":\"%s\",\"icon_url\":\"%s\",\"dest_url\":\"https://play.google.com/store/apps/details?id=%s\","
			+ "\"name\":\"%s\",\"description\":\"d\",\"package_name\":\"%s\",\"price\":\"%s\"}";
	/**
	 * Holds the query strings of requests whose path ends in /click. It is filled on the server's
	 * thread and polled by the tap test with a timeout.
	 */
	private final LinkedBlockingQueue<String> clicks = new LinkedBlockingQueue<String>();
	private HttpServer server;
	private String base;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/click")) {
				clicks.add(exchange.getRequestURI().getQuery());
			}
			// rewards.json returns three offers and any .png returns the stub icon file. Every
			// other path, /click included, gets an empty body.
			byte[] body = path.endsWith("/rewards.json") ? offers(offer("1", "com.example.a", "50"), offer("2", "com.example.b", "80"),
					offer("3", "com.example.c", "30")).getBytes("UTF-8")
					: path.endsWith(".png") ? Files.readAllBytes(Paths.get("stubs/data/gengine/icon1.png")) : new byte[0];
			// A length of -1 tells HttpServer that no body follows, whereas 0 would mean chunked
			// encoding.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The local server's address goes into the app's metadata under gengine.server, which is
		// where the popup is expected to find its server.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString("gengine.server", base + "/gengine");
		// com.example.b is installed, so the popup test expects its offer, Game 2, to be left out
		// of the list.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.b";
		shadowOf(activity.getPackageManager()).installPackage(installed);
	}

	@After
	public void tearDown() {
		server.stop(0);
		ControlAllAds.setActivity(null);
	}

	/**
	 * The package fills both the store link and package_name, and the icon URL points at this
	 * server; for example, id 1 gives base + "/icon1.png".
	 */
	private String offer(String id, String pkg, String price) {
		return String.format(OFFER, id, base + "/icon" + id + ".png", pkg, "Game " + id, pkg, price);
	}

	private static String offers(String... offers) {
		return "{\"rewards\":[" + String.join(",", offers) + "]}";
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 200 times at 25 ms, about 5 seconds in all, idling the main looper each
		// round so that posted UI work runs. On timeout it returns silently and leaves the failure
		// to the assertion that follows.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The offers' list, inside the dialog's tab-and-list layout. */
	private static ViewGroup list(Dialog dialog) {
		ViewGroup root = (ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content);
		// The indices follow the dialog's layout: the first child of the content root's first
		// child is the tab-and-list layout. The list sits two levels under that layout's second
		// child, so any change to the layout breaks these indices.
		ViewGroup layout = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		return (ViewGroup) ((ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(0)).getChildAt(0);
	}

	/** The texts in the view, each followed by "|". */
	private static String text(View view) {
		// Collects text depth-first, so it comes out in view order; for example, one row gives
		// "Game 1|d|+50 C|".
		String text = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += text(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	@Test
	public void popupListsTheServersOffersButInstalledOnesWithTheirIcons() throws Exception {
		ControlAllAds.setActivity(activity);
		ControlAllAds.showPopupInApp();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);

		ViewGroup list = list(ShadowDialog.getLatestDialog());
		// Game 2 is absent because its package is installed, and prices are shown as "+N C".
		assertEquals("Game 1|d|+50 C|Game 3|d|+30 C|", text(list));
		// This is the second row's image. The icon arrives after the text, so its drawable is
		// waited for before the check.
		ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getChildAt(0);
		waitFor(() -> icon.getDrawable() != null);
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void tappingAnOfferOpensItReportsTheClickStoresTheRewardOnceAndCloses() throws Exception {
		// The same offer is shown in two dialogs and each is tapped, so the stored rewards can
		// show whether a repeated tap adds a second entry.
		RewardDialog dialog = new RewardDialog(activity, offers(offer("7", "com.example.g", "40")));
		dialog.show();
		list(dialog).getChildAt(0).performClick();
		new RewardDialog(activity, offers(offer("7", "com.example.g", "40"))).show();
		list(ShadowDialog.getLatestDialog()).getChildAt(0).performClick();

		assertEquals("https://play.google.com/store/apps/details?id=com.example.g",
				shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		// The click report's query carries the offer id, the status and this app's package.
		assertEquals("id=7&status=online&package=" + activity.getPackageName(), clicks.poll(10, TimeUnit.SECONDS));
		// There is only one entry even though both dialogs were tapped: the same package is not
		// stored twice.
		assertEquals("[{\"package\":\"com.example.g\",\"price\":\"40\"}]", new Preferences(activity).get("rewards", null));
		// The first dialog was closed by its own tap.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void listingRules() throws Throwable {
		String noDestUrl = "{\"id\":\"9\",\"icon_url\":\"" + base + "/i.png\",\"name\":\"No link\",\"description\":\"d\","
				+ "\"package_name\":\"com.example.b\",\"price\":\"1\"}";
		// An offer without dest_url is still listed. com.example.b shows here although it is
		// installed, so the installed filter is not expected from RewardDialog built straight from
		// JSON.
		assertEquals("No link|d|+1 C|Game 1|d|+5 C|", text(list(new RewardDialog(activity, offers(noDestUrl, offer("1", "com.example.a", "5"))))));
		// Empty, truncated and null JSON each give an empty list instead of an exception.
		for (String json : new String[] {"", "{\"rewards\": [{\"icon_url\": ", null}) {
			assertEquals("", text(list(new RewardDialog(activity, json))));
		}

		// no Activity, as on the desktop host, whose class path has no Android classes: nothing shows
		ControlAllAds.showPopupInApp();
		// No activity was set in this test, so no dialog is created.
		assertNull(ShadowDialog.getLatestDialog());
		// The class is loaded again from target/classes with the platform loader as parent, so
		// neither Android nor the test class path is visible to it.
		ClassLoader desktop = new URLClassLoader(new URL[] {Paths.get("target/classes").toUri().toURL()}, ClassLoader.getPlatformClassLoader());
		// showPopupInApp is public, static, takes no arguments and returns void, so publicLookup
		// can find it. The test passes only if the call does not throw without Android classes.
		MethodHandles.publicLookup().findStatic(desktop.loadClass(ControlAllAds.class.getName()), "showPopupInApp", MethodType.methodType(void.class))
				.invoke();
	}
}
