package com.elbelor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdLoadCallback;
import com.elbelor.sdk.ad.AdLoadRequest;
import com.elbelor.sdk.ad.adapter.AdCallbacks;
import com.elbelor.sdk.ad.adapter.AdConfig;
import com.elbelor.sdk.ad.adapter.AdNetworkAdapter;
import com.elbelor.sdk.ad.adapter.AdapterRegistry;
import com.elbelor.sdk.ad.vast.LinearAd;
import com.elbelor.sdk.ad.vast.TrackingHelper;
import com.elbelor.sdk.ad.vast.Tracking;
import com.elbelor.sdk.ad.vast.VastAd2;
import com.elbelor.sdk.ad.vast.VastAdEntry;
import com.elbelor.sdk.ad.vast.VastDocument;
import com.elbelor.sdk.request.PlacementRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The SDK as an app uses it, on Robolectric as the Android host, against the stand-ins: it prints
 * what happens and asserts nothing. Run: mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        HttpServer server = StubServer.start(8089, new File("stubs/data"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElbeLor.initialize(activity, "example-client", true);
        ElbeLor.getInstance().setListener(new PrintingListener());

        System.out.println("== VAST: parse stubs/data/vast/two-ads.xml and play its linear ad");
        VastDocument doc = new VastDocument(new FileReader("stubs/data/vast/two-ads.xml"), "video", new AdDimension(1280, 720));
        for (VastAd2 ad : doc.ads) {
            System.out.println("ad " + ad.id + ", sequence " + ad.sequence + ": " + ad.adTitle);
        }
        VastAd2 promo = doc.ads.get(1);
        LinearAd linear = promo.creativeGroups.get(0).iterator().next().linear;
        System.out.println("linear: " + linear.duration + " ms, mp4 " + linear.getMp4File().url);
        TrackingHelper.fireAdEvent(activity, promo, Tracking.Event.Impression, 0);
        TrackingHelper.fireBaseEvent(activity, linear, Tracking.Event.Start, 0);
        for (int position = 0; position <= linear.duration; position += 500) {
            linear.trackProgress(activity, position, linear.duration);
        }
        TrackingHelper.fireClickTrackings(activity, linear, 12000);
        System.out.println("click-through opened: " + shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        Thread.sleep(1500);

        System.out.println("== placement request");
        PlacementRequest request = new PlacementRequest(activity, "video", new AdDimension(1280, 720), 1);
        System.out.println(new TreeMap<String, String>(request.buildStringParams(null)));

        AdCallbacks nextNetwork = new AdCallbacks() {
            @Override
            public void passToNextNetwork(Context context, String placement) {
                System.out.println("passed to the next network: " + placement);
            }
        };
        System.out.println("== AdColony: cache, then show an interstitial with its reward");
        AdNetworkAdapter adColony = AdapterRegistry.getInstance().getAdapter("adcolony");
        AdConfig adColonyConfig = new AdConfig("video", "app1/zone1", new AdDimension(1280, 720), "coins", 50);
        adColony.cacheInterstitial(activity, adColonyConfig, nextNetwork);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("cached: " + adColony.hasCachedInterstitial("video", null));
        adColony.showInterstitial(activity, adColonyConfig, nextNetwork);

        System.out.println("== AppNexus: an interstitial, then a banner in a VPAdView");
        AdNetworkAdapter appNexus = AdapterRegistry.getInstance().getAdapter("appnexus");
        appNexus.showInterstitial(activity, new AdConfig("interstitial", "1234567", new AdDimension(1280, 720), null, 0), nextNetwork);
        shadowOf(Looper.getMainLooper()).idle();
        final VPAdView adView = new VPAdView(activity);
        adView.setListener(new VPAdView.Listener() {
            @Override
            public void onLoaded() {
                System.out.println("VPAdView: banner loaded, " + adView.getChildCount() + " view in it");
            }

            @Override
            public void onClosed() {
                System.out.println("VPAdView: banner closed");
            }
        });
        AdDimension bannerSize = new AdDimension(320, 50);
        appNexus.requestBanner(new AdLoadRequest(activity, "banner", bannerSize), new AdConfig("banner", "7654321", bannerSize, null, 0),
                new AdLoadCallback(new AdLoadCallback.Listener() {
                    @Override
                    public void onLoaded(List<Ad> ads) {
                        System.out.println("banner ads loaded: " + ads.size());
                        adView.showAd(ads.get(0));
                    }

                    @Override
                    public void onFailed() {
                        System.out.println("banner failed");
                    }
                }));
        shadowOf(Looper.getMainLooper()).idle();
        adView.onDestroy();
        server.stop(0);
    }

    private static class PrintingListener implements ElbeLor.ElbeLorListener {
        @Override public void onCachedInterstitial(ElbeLor e, String p) { System.out.println("listener: cached " + p); }
        @Override public void onFailedToCacheInterstitial(ElbeLor e, String p, String m) { System.out.println("listener: failed to cache " + p + ": " + m); }
        @Override public boolean shouldCancelInterstitial(ElbeLor e, String p) { return false; }
        @Override public void onReadyToOpenInterstitial(ElbeLor e, String p) { System.out.println("listener: ready to open " + p); }
        @Override public void onOpenedInterstitial(ElbeLor e, String p) { System.out.println("listener: opened " + p); }
        @Override public void onFailedToOpenInterstitial(ElbeLor e, String p, String m) { System.out.println("listener: failed to open " + p + ": " + m); }
        @Override public void onClosedInterstitial(ElbeLor e, String p) { System.out.println("listener: closed " + p); }
        @Override public void onRequestedReward(ElbeLor e, String p, List<VPReward> r) { System.out.println("listener: reward for " + p + ": " + r); }
    }
}
