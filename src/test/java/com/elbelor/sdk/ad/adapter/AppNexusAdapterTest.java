package com.elbelor.sdk.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appnexus.opensdk.BannerAdView;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdLoadCallback;
import com.elbelor.sdk.ad.AdLoadRequest;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppNexusAdapterTest {
    private final RecordingListener app = new RecordingListener();
    private final AdDimension banner = new AdDimension(320, 50);
    private Activity activity;
    private AdNetworkAdapter appNexus;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElbeLor.initialize(activity, "client-1", false);
        ElbeLor.getInstance().setListener(app);
        appNexus = AdapterRegistry.getInstance().getAdapter("appnexus");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAndCachesInterstitials() {
        appNexus.showInterstitial(activity, new AdConfig("an-show", "111", banner, null, 0), app);
        appNexus.showInterstitial(activity, new AdConfig("an-show", "111", banner, null, 0), app);
        idle();
        assertEquals(Arrays.asList("failedToOpen:an-show:requested too soon", "ready:an-show"), app.take());

        AdConfig config = new AdConfig("an-cache", "222", banner, null, 0);
        appNexus.cacheInterstitial(activity, config, app);
        idle();
        appNexus.cacheInterstitial(activity, config, app);
        assertEquals(Arrays.asList("cached:an-cache", "failedToCache:an-cache:a cached interstitial exists"), app.take());
        assertTrue(appNexus.hasCachedInterstitial("an-cache", null));

        appNexus.showInterstitial(activity, config, app);
        appNexus.showInterstitial(activity, config, app);
        assertEquals(Arrays.asList("ready:an-cache"), app.take());
        assertFalse(appNexus.hasCachedInterstitial("an-cache", null));
    }

    @Test
    public void aFailedLoadIsPassedOnAndLeavesNoEntry() {
        AdConfig config = new AdConfig("an-fail", "", banner, null, 0);
        appNexus.cacheInterstitial(activity, config, app);
        idle();
        appNexus.showInterstitial(activity, config, app);
        idle();

        assertEquals(Arrays.asList("next:an-fail", "next:an-fail"), app.take());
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
        assertEquals(320, bannerView.getAdWidth());
        bannerView.loadAdOffscreen();
        idle();
        view.onDestroy();

        assertEquals(1, loaded[0]);
        assertEquals(1, view.getChildCount());
        assertEquals(Arrays.asList("view loaded", "view closed"), app.take());

        appNexus.requestBanner(new AdLoadRequest(activity, "an-none", banner), new AdConfig("an-none", "", banner, null, 0), callback);
        idle();
        assertEquals(Arrays.asList("failed"), app.take());
    }
}
