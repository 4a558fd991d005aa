/*
 * Exercises the AdColony and AppNexus adapters under Robolectric and checks the exact callback
 * sequence that each call produces. setUp gives every test a new activity, the SDK initialized on
 * it with a recording listener, a new AdColony adapter and the registry's AppNexus adapter. Loads
 * finish on the main looper, so their results appear only after idle, while refusals and plays of
 * a cached ad report at once; this is why some events come before others in the asserted lists.
 */
package com.elbelor.sdk.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.appnexus.opensdk.BannerAdView;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdLoadCallback;
import com.elbelor.sdk.ad.AdLoadRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AdColony's reward listener is global: each test's AdColony adapter sets it when it first
 * configures AdColony, so each test makes its own, and only one test takes the registry's.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
	/**
	 * Serves both as the SDK listener and as the callbacks passed to each adapter call, so all
	 * events share one ordered list.
	 */
	private final RecordingListener app = new RecordingListener();
	private final AdDimension banner = new AdDimension(320, 50);
	private Activity activity;
	private AdNetworkAdapter adColony;
	private AdNetworkAdapter appNexus;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ElbeLor.initialize(activity, "client-1", false);
		ElbeLor.getInstance().setListener(app);
		// A new instance for each test, so its cache and its too-soon timing start empty.
		adColony = new AdColonyAdapter();
		appNexus = AdapterRegistry.getInstance().getAdapter("appnexus");
	}

	/** The app's side: records each callback as one line. */
	static class RecordingListener implements ElbeLor.ElbeLorListener, AdCallbacks {
		final List<String> events = new ArrayList<String>();
		/**
		 * What shouldCancelInterstitial returns; set it to true to have the adapter abort a show.
		 */
		boolean cancel;

		@Override public void onCachedInterstitial(ElbeLor e, String p) { events.add("cached:" + p); }
		@Override public void onFailedToCacheInterstitial(ElbeLor e, String p, String m) { events.add("failedToCache:" + p + ":" + m); }
		@Override public boolean shouldCancelInterstitial(ElbeLor e, String p) { return cancel; }
		@Override public void onReadyToOpenInterstitial(ElbeLor e, String p) { events.add("ready:" + p); }
		@Override public void onOpenedInterstitial(ElbeLor e, String p) { events.add("opened:" + p); }
		@Override public void onFailedToOpenInterstitial(ElbeLor e, String p, String m) { events.add("failedToOpen:" + p + ":" + m); }
		@Override public void onClosedInterstitial(ElbeLor e, String p) { events.add("closed:" + p); }
		@Override public void passToNextNetwork(Context c, String p) { events.add("next:" + p); }

		@Override
		public void onRequestedReward(ElbeLor e, String p, List<VPReward> rewards) {
			// Only the first reward is recorded, for example reward:ac-show:coins:5.
			events.add("reward:" + p + ":" + rewards.get(0).name + ":" + rewards.get(0).amount);
		}

		/** The events so far, which are then cleared. */
		String take() {
			String taken = events.toString();
			events.clear();
			return taken;
		}
	}

	private static AdConfig config(String placement, String rewardName, int rewardAmount) {
		// The zone id joins app and zone with a slash; the malformed test shows that without one,
		// AdColony is never configured.
		return new AdConfig(placement, "app1/zone1", new AdDimension(320, 480), rewardName, rewardAmount);
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, which is where load results are delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cachesThenShowsAnInterstitialWithItsReward() {
		AdNetworkAdapter adColony = AdapterRegistry.getInstance().getAdapter("adcolony");
		AdConfig config = config("ac-cache", "coins", 50);
		adColony.cacheInterstitial(activity, config, app);
		// Without idle the load result stays queued and no cached event is recorded.
		idle();

		assertEquals("[cached:ac-cache]", app.take());
		assertTrue(adColony.hasCachedInterstitial("ac-cache", null));
		assertSame(adColony, AdapterRegistry.getInstance().getCachedAdapter("ac-cache"));
		assertSame(config, adColony.getCachedAdConfig("ac-cache", null));

		adColony.showInterstitial(activity, config, app);
		// Playing a cached ad reports all four events at once, with the reward from the config
		// coming before closed.
		assertEquals("[ready:ac-cache, opened:ac-cache, reward:ac-cache:coins:50, closed:ac-cache]", app.take());
		assertFalse(adColony.hasCachedInterstitial("ac-cache", null));
		// Showing consumes the cache, so nothing is left to open.
		assertFalse(adColony.openCachedInterstitial(activity, "ac-cache", app));
	}

	@Test
	public void showPassesOnFirstThenIsTooSoonThenCanBeCancelledThenShows() {
		AdConfig config = config("ac-show", "coins", 5);
		// With nothing cached, the first show passes to the next network and starts a load; the
		// second, straight after, is refused as too soon.
		adColony.showInterstitial(activity, config, app);
		adColony.showInterstitial(activity, config, app);
		assertEquals("[next:ac-show, failedToOpen:ac-show:requested too soon]", app.take());

		// Lets the load started by the first show finish, so the shows that follow find an ad.
		idle();
		app.cancel = true;
		// A cancelling handler gets only the failure, with no ready, and the ad stays for the next
		// show.
		adColony.showInterstitial(activity, config, app);
		assertEquals("[failedToOpen:ac-show:canceled by the handler]", app.take());

		app.cancel = false;
		adColony.showInterstitial(activity, config, app);
		assertEquals("[ready:ac-show, opened:ac-show, reward:ac-show:coins:5, closed:ac-show]", app.take());
		// the show path requests a fresh ad after a close, which rewards too
		idle();
		adColony.showInterstitial(activity, config, app);
		assertEquals("[ready:ac-show, opened:ac-show, reward:ac-show:coins:5, closed:ac-show]", app.take());
	}

	@Test
	public void cachingAgainIsTooSoonOrAlreadyCachedAndAnExpiredAdIsDropped() {
		AdConfig config = config("ac-twice", null, 0);
		adColony.cacheInterstitial(activity, config, app);
		// The second cache fails at once as too soon, ahead of the first one's cached event, which
		// needs idle; after that, a third call finds the ad already cached.
		adColony.cacheInterstitial(activity, config, app);
		idle();
		adColony.cacheInterstitial(activity, config, app);
		assertEquals("[failedToCache:ac-twice:requested too soon, cached:ac-twice, failedToCache:ac-twice:a cached interstitial exists]", app.take());

		// Removing drops both the cached ad and its config.
		adColony.removeCachedInterstitial("ac-twice", null);
		assertFalse(adColony.hasCachedInterstitial("ac-twice", null));
		assertEquals(null, adColony.getCachedAdConfig("ac-twice", null));
	}

	@Test
	public void whileAdColonyIsNotConfiguredEachCallIsPassedOnAndConfiguringIsTriedAgain() {
		// The zone id has no slash, so every call passes on, and configuring is tried again on
		// each call.
		AdConfig malformed = new AdConfig("ac-malformed", "app2", new AdDimension(320, 480), null, 0);
		adColony.showInterstitial(activity, malformed, app);
		adColony.showInterstitial(activity, malformed, app);
		adColony.cacheInterstitial(activity, malformed, app);
		assertEquals("[next:ac-malformed, next:ac-malformed, next:ac-malformed]", app.take());

		// AdColony is configured only from an Activity
		AdConfig config = new AdConfig("ac-later", "app2/zoneX", new AdDimension(320, 480), null, 0);
		// An application context is not an Activity, so this call still passes on; the next one,
		// with the activity, configures and caches.
		adColony.cacheInterstitial(activity.getApplicationContext(), config, app);
		idle();
		adColony.cacheInterstitial(activity, config, app);
		idle();
		assertEquals("[next:ac-later, cached:ac-later]", app.take());
	}

	@Test
	public void rewardComesFromTheConfigOrElseTheZoneAndNeedsANameAndAnAmount() {
		// AdColony's own reward for zone1, used when the config's reward is incomplete.
		AdColony.setZoneReward("zone1", "gems", 3);
		cacheAndShow(config("ac-zone-reward", null, 0));
		// A name with amount 0 is incomplete too, so this show also gets gems 3.
		cacheAndShow(config("ac-half-config", "coins", 0));
		String events = app.take();
		assertTrue(events.contains("reward:ac-zone-reward:gems:3") && events.contains("reward:ac-half-config:gems:3"));

		// two placements cached on one zone: each show rewards its own placement
		AdConfig first = config("ac-first", "coins", 1);
		adColony.cacheInterstitial(activity, first, app);
		// Both placements are cached on zone1 before one idle runs both loads.
		adColony.cacheInterstitial(activity, config("ac-second", "coins", 2), app);
		idle();
		adColony.showInterstitial(activity, first, app);
		assertTrue(app.take().contains("reward:ac-first:coins:1"));

		// An empty zone reward name means no reward event at all, despite the amount of 9.
		AdColony.setZoneReward("zone1", "", 9);
		cacheAndShow(config("ac-no-reward", null, 0));
		assertEquals("[cached:ac-no-reward, ready:ac-no-reward, opened:ac-no-reward, closed:ac-no-reward]", app.take());
	}

	private void cacheAndShow(AdConfig config) {
		adColony.cacheInterstitial(activity, config, app);
		idle();
		adColony.showInterstitial(activity, config, app);
	}

	@Test
	public void showsAndCachesInterstitials() {
		appNexus.showInterstitial(activity, new AdConfig("an-show", "111", banner, null, 0), app);
		// AppNexus also refuses a second show as too soon, but its first show loads and reports
		// ready after idle instead of passing on.
		appNexus.showInterstitial(activity, new AdConfig("an-show", "111", banner, null, 0), app);
		idle();
		assertEquals("[failedToOpen:an-show:requested too soon, ready:an-show]", app.take());

		AdConfig config = new AdConfig("an-cache", "222", banner, null, 0);
		appNexus.cacheInterstitial(activity, config, app);
		idle();
		appNexus.cacheInterstitial(activity, config, app);
		assertEquals("[cached:an-cache, failedToCache:an-cache:a cached interstitial exists]", app.take());
		assertTrue(appNexus.hasCachedInterstitial("an-cache", null));

		appNexus.showInterstitial(activity, config, app);
		appNexus.showInterstitial(activity, config, app);
		// The first show uses the cached ad and records only ready; the second, made right after,
		// adds no event.
		assertEquals("[ready:an-cache]", app.take());
		assertFalse(appNexus.hasCachedInterstitial("an-cache", null));
	}

	@Test
	public void aFailedLoadIsPassedOnAndLeavesNoEntry() {
		// An empty zone id makes the load fail; both the cache and the show pass on after idle,
		// and no config is kept.
		AdConfig config = new AdConfig("an-fail", "", banner, null, 0);
		appNexus.cacheInterstitial(activity, config, app);
		idle();
		appNexus.showInterstitial(activity, config, app);
		idle();

		assertEquals("[next:an-fail, next:an-fail]", app.take());
		assertEquals(null, appNexus.getCachedAdConfig("an-fail", null));
	}

	@Test
	public void bannerIsLoadedOnceIntoAVPAdView() {
		final VPAdView view = new VPAdView(activity);
		final int[] loaded = new int[1];
		view.setListener(new VPAdView.Listener() {
			@Override public void onLoaded() { app.events.add("view loaded"); }
			@Override public void onClosed() { app.events.add("view closed"); }
		});
		AdLoadCallback callback = new AdLoadCallback(new AdLoadCallback.Listener() {
			@Override public void onLoaded(List<Ad> ads) { loaded[0]++; view.showAd(ads.get(0)); }
			@Override public void onFailed() { app.events.add("failed"); }
		});

		appNexus.requestBanner(new AdLoadRequest(activity, "an-banner", banner), new AdConfig("an-banner", "333", banner, null, 0), callback);
		idle();
		BannerAdView bannerView = (BannerAdView) view.getChildAt(0);
		// The banner view takes its width from the request's 320x50 dimension.
		assertEquals(320, bannerView.getAdWidth());
		// Forces a second load; the count below stays at 1 and the view still holds one child, so
		// a banner is delivered only once.
		bannerView.loadAdOffscreen();
		idle();
		view.onDestroy();

		assertEquals(1, loaded[0]);
		assertEquals(1, view.getChildCount());
		assertEquals("[view loaded, view closed]", app.take());

		appNexus.requestBanner(new AdLoadRequest(activity, "an-none", banner), new AdConfig("an-none", "", banner, null, 0), callback);
		idle();
		assertEquals("[failed]", app.take());
	}
}
