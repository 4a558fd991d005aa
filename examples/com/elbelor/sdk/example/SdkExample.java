/*
 * Runs the SDK end to end inside one JUnit method. It starts a local HTTP server over stubs/data,
 * builds a real Activity, initializes the SDK in test mode and installs a listener that logs every
 * callback. It then parses a VAST file and fires its trackings, builds a placement request, and
 * drives two network adapters through caching, showing and a banner load. Adapters post work to
 * the main looper, so after each asynchronous call the code idles that looper before the next step
 * depends on the result. The server is stopped only after the last step.
 */
package com.elbelor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdLoadCallback;
import com.elbelor.sdk.ad.AdLoadRequest;
import com.elbelor.sdk.ad.adapter.AdCallbacks;
import com.elbelor.sdk.ad.adapter.AdConfig;
import com.elbelor.sdk.ad.adapter.AdNetworkAdapter;
import com.elbelor.sdk.ad.adapter.AdapterRegistry;
import com.elbelor.sdk.ad.vast.LinearAd;
import com.elbelor.sdk.ad.vast.Tracking;
import com.elbelor.sdk.ad.vast.TrackingHelper;
import com.elbelor.sdk.ad.vast.VastDocument;
import com.elbelor.sdk.request.PlacementRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The SDK as an app uses it, on Robolectric as the Android host, against the stand-ins: it prints
 * what happens. Run: mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
	@Test
	public void run() throws Exception {
		HttpServer server = StubServer.start(8089, new File("stubs/data"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Initialize runs before any other SDK call because it stores the application context and
		// test flag that later code reads through ElbeLorCore.
		ElbeLor.initialize(activity, "example-client", true);
		// A dynamic proxy implements every ElbeLorListener method with one handler, so adding a
		// method to the interface needs no change here.
		ElbeLor.getInstance().setListener((ElbeLor.ElbeLorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ElbeLor.ElbeLorListener.class}, (proxy, method, args) -> {
					// Every listener method takes the ElbeLor instance first, so args is never
					// null and subList(1) drops that instance from the printout.
					System.out.println("listener: " + method.getName() + " " + Arrays.asList(args).subList(1, args.length));
					// shouldCancelInterstitial is the only boolean method; answering false lets
					// interstitials open, and the void methods ignore the returned null.
					return method.getReturnType() == boolean.class ? false : null;
				}));

		System.out.println("== VAST: play the linear ad of stubs/data/vast/two-ads.xml");
		VastDocument doc = new VastDocument(new FileReader("stubs/data/vast/two-ads.xml"), "video", new AdDimension(1280, 720));
		// Takes the second ad, its first creative group, and whichever entry the set's iterator
		// yields first, since groups are HashSets with no order.
		LinearAd linear = doc.ads.get(1).creativeGroups.get(0).iterator().next().linear;
		System.out.println(doc.ads.size() + " ads; linear: " + linear.duration + " ms, " + linear.getMp4File().url);
		TrackingHelper.fireAdEvent(activity, doc.ads.get(1), Tracking.Event.Impression, 0);
		TrackingHelper.fireBaseEvent(activity, linear, Tracking.Event.Start, 0);
		// Reports progress every 500 ms from 0 through the duration inclusive; for example, a
		// duration of 10000 gives positions 0, 500, up to 10000, which is 21 calls.
		for (int position = 0; position <= linear.duration; position += 500) {
			linear.trackProgress(activity, position, linear.duration);
		}
		TrackingHelper.fireClickTrackings(activity, linear, 12000);
		Thread.sleep(1500);

		System.out.println("== placement request: "
				+ new PlacementRequest(activity, "video", new AdDimension(1280, 720), 1).buildStringParams(null));

		System.out.println("== AdColony: cache, then show an interstitial with its reward");
		// One lambda serves as the fallback hook for every adapter call below and prints the
		// placement an adapter gave up on.
		AdCallbacks nextNetwork = (context, placement) -> System.out.println("passed to the next network: " + placement);
		AdNetworkAdapter adColony = AdapterRegistry.getInstance().getAdapter("adcolony");
		// The extraInfo follows AdConfig's appId/zone form, and the reward is 50 coins.
		AdConfig config = new AdConfig("video", "app1/zone1", new AdDimension(1280, 720), "coins", 50);
		adColony.cacheInterstitial(activity, config, nextNetwork);
		// Runs the tasks that caching posted to the main looper, so the ad is cached before show
		// is called.
		shadowOf(Looper.getMainLooper()).idle();
		adColony.showInterstitial(activity, config, nextNetwork);

		System.out.println("== AppNexus: an interstitial, then a banner in a VPAdView");
		AdNetworkAdapter appNexus = AdapterRegistry.getInstance().getAdapter("appnexus");
		appNexus.showInterstitial(activity, new AdConfig("interstitial", "1234567", new AdDimension(1280, 720), null, 0), nextNetwork);
		shadowOf(Looper.getMainLooper()).idle();
		VPAdView adView = new VPAdView(activity);
		AdDimension size = new AdDimension(320, 50);
		// The banner's listener shows the first loaded ad in adView; it runs only once the main
		// looper is idled below.
		appNexus.requestBanner(new AdLoadRequest(activity, "banner", size),
				new AdConfig("banner", "7654321", size, null, 0), new AdLoadCallback(new AdLoadCallback.Listener() {
					@Override
					public void onLoaded(List<Ad> ads) {
						adView.showAd(ads.get(0));
						System.out.println("banner shown: " + adView.getChildAt(0));
					}

					@Override
					public void onFailed() {
						System.out.println("banner failed");
					}
				}));
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the view also destroys and drops the representer the banner attached.
		adView.onDestroy();
		server.stop(0);
	}
}
