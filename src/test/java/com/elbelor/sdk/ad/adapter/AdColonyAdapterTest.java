package com.elbelor.sdk.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.ElbeLor;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AdColony's reward listener is global: each test's adapter sets it when it first configures
 * AdColony, so each test makes its own adapter, and only the first test takes the registry's.
 */
@RunWith(RobolectricTestRunner.class)
public class AdColonyAdapterTest {
    private final RecordingListener app = new RecordingListener();
    private Activity activity;
    private AdNetworkAdapter adColony;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElbeLor.initialize(activity, "client-1", false);
        ElbeLor.getInstance().setListener(app);
        adColony = new AdColonyAdapter();
    }

    private static AdConfig config(String placement, String rewardName, int rewardAmount) {
        return new AdConfig(placement, "app1/zone1", new AdDimension(320, 480), rewardName, rewardAmount);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cachesThenShowsAnInterstitialWithItsReward() {
        AdNetworkAdapter adColony = AdapterRegistry.getInstance().getAdapter("adcolony");
        AdConfig config = config("ac-cache", "coins", 50);
        adColony.cacheInterstitial(activity, config, app);
        idle();

        assertEquals(Arrays.asList("cached:ac-cache"), app.take());
        assertTrue(adColony.hasCachedInterstitial("ac-cache", null));
        assertSame(adColony, AdapterRegistry.getInstance().getCachedAdapter("ac-cache"));
        assertSame(config, adColony.getCachedAdConfig("ac-cache", null));

        adColony.showInterstitial(activity, config, app);
        assertEquals(Arrays.asList("ready:ac-cache", "opened:ac-cache", "reward:ac-cache:coins:50", "closed:ac-cache"), app.take());
        assertFalse(adColony.hasCachedInterstitial("ac-cache", null));
        assertFalse(adColony.openCachedInterstitial(activity, "ac-cache", app));
    }

    @Test
    public void showPassesOnFirstThenIsTooSoonThenCanBeCancelledThenShows() {
        AdConfig config = config("ac-show", "coins", 5);
        adColony.showInterstitial(activity, config, app);
        adColony.showInterstitial(activity, config, app);
        assertEquals(Arrays.asList("next:ac-show", "failedToOpen:ac-show:requested too soon"), app.take());

        idle();
        app.cancel = true;
        adColony.showInterstitial(activity, config, app);
        assertEquals(Arrays.asList("failedToOpen:ac-show:canceled by the handler"), app.take());

        app.cancel = false;
        adColony.showInterstitial(activity, config, app);
        assertEquals(Arrays.asList("ready:ac-show", "opened:ac-show", "reward:ac-show:coins:5", "closed:ac-show"), app.take());
        // the show path requests a fresh ad after a close
        idle();
        adColony.showInterstitial(activity, config, app);
        assertEquals("ready:ac-show", app.take().get(0));
    }

    @Test
    public void cachingAgainIsTooSoonOrAlreadyCachedAndAnExpiredAdIsDropped() {
        AdConfig config = config("ac-twice", null, 0);
        adColony.cacheInterstitial(activity, config, app);
        adColony.cacheInterstitial(activity, config, app);
        idle();
        adColony.cacheInterstitial(activity, config, app);
        assertEquals(Arrays.asList("failedToCache:ac-twice:requested too soon", "cached:ac-twice",
                "failedToCache:ac-twice:a cached interstitial exists"), app.take());

        adColony.removeCachedInterstitial("ac-twice", null);
        assertFalse(adColony.hasCachedInterstitial("ac-twice", null));
        assertEquals(null, adColony.getCachedAdConfig("ac-twice", null));
    }

    @Test
    public void noFillIsPassedToTheNextNetwork() {
        // from a context that is not an Activity, AdColony is not configured and fills nothing
        AdConfig config = new AdConfig("ac-nofill", "app2/zoneX", new AdDimension(320, 480), null, 0);
        adColony.cacheInterstitial(activity.getApplicationContext(), config, app);
        idle();
        adColony.cacheInterstitial(activity, config, app);
        adColony.showInterstitial(activity, config, app);

        assertEquals(Arrays.asList("next:ac-nofill", "next:ac-nofill", "next:ac-nofill"), app.take());
    }

    @Test
    public void rewardComesFromTheConfigOrElseTheZoneAndNeedsANameAndAnAmount() {
        AdColony.setZoneReward("zone1", "gems", 3);
        cacheAndShow(config("ac-zone-reward", null, 0));
        cacheAndShow(config("ac-half-config", "coins", 0));
        assertTrue(app.take().containsAll(Arrays.asList("reward:ac-zone-reward:gems:3", "reward:ac-half-config:gems:3")));

        AdColony.setZoneReward("zone1", "", 9);
        cacheAndShow(config("ac-no-reward", null, 0));
        assertEquals(Arrays.asList("cached:ac-no-reward", "ready:ac-no-reward", "opened:ac-no-reward", "closed:ac-no-reward"), app.take());
    }

    private void cacheAndShow(AdConfig config) {
        adColony.cacheInterstitial(activity, config, app);
        idle();
        adColony.showInterstitial(activity, config, app);
    }
}
