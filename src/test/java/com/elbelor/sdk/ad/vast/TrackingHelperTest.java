package com.elbelor.sdk.ad.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elbelor.sdk.ElbeLor;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingHelperTest {
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ElbeLor.initialize(app, "client-1", false);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The requests that reach the server up to /end, which the test fires last. */
    private List<String> requestsUntilEnd() throws InterruptedException {
        TrackingHelper.fireTrackingUrl(app, base + "/end", 0);
        List<String> requests = new ArrayList<String>();
        for (String r = received.poll(10, TimeUnit.SECONDS); !r.startsWith("/end"); r = received.poll(10, TimeUnit.SECONDS)) {
            requests.add(r);
        }
        return requests;
    }

    private static List<String> paths(List<String> requests) {
        List<String> paths = new ArrayList<String>();
        for (String request : requests) {
            paths.add(request.substring(0, request.indexOf('?')));
        }
        return paths;
    }

    @Test
    public void playingALinearAdSendsEachTrackingOnceWithItsParameters() throws Exception {
        VastDocument doc = VastSamples.parse(VastSamples.twoAds(base));
        LinearAd linear = VastSamples.linear(doc);

        TrackingHelper.fireAdEvent(app, doc.ads.get(1), Tracking.Event.Impression, 0);
        TrackingHelper.fireBaseEvent(app, linear, Tracking.Event.Start, 0);
        linear.trackProgress(app, 7500, 30000);
        linear.trackProgress(app, 7600, 30000);
        linear.trackProgress(app, 29990, 30000);
        linear.trackProgress(app, 30000, 30000);

        List<String> requests = requestsUntilEnd();
        assertEquals(Arrays.asList("/imp", "/start", "/q1", "/p5s", "/mid", "/p80", "/complete"), paths(requests));
        for (String request : requests) {
            assertTrue(request, request.contains("vpAllParameters=") && request.contains("vpEventTimestamp="));
        }
        assertTrue(requests.get(2).endsWith("vpCurrentPlayTime=7"));
    }

    @Test
    public void onlyTrackableEventsAreHeldToOnce() throws Exception {
        VastDocument doc = VastSamples.parse(VastSamples.twoAds(base));
        LinearAd linear = VastSamples.linear(doc);

        TrackingHelper.fireBaseEvent(app, linear, Tracking.Event.Start, 0);
        TrackingHelper.fireBaseEvent(app, linear, Tracking.Event.Start, 0);
        TrackingHelper.fireAdEvent(app, doc.ads.get(1), Tracking.Event.Close, 0);
        TrackingHelper.fireAdEvent(app, doc.ads.get(1), Tracking.Event.Close, 0);
        // not in the custom trackings: nothing is sent
        TrackingHelper.fireAdEvent(app, doc.ads.get(1), Tracking.Event.Pause, 0);
        // complete fires once per ad, even before any percent is reached
        linear.trackProgress(app, 0, 0);
        linear.trackProgress(app, 0, 0);

        assertEquals(Arrays.asList("/start", "/close", "/close", "/complete"), paths(requestsUntilEnd()));
    }

    @Test
    public void clickTrackingsAreSentAndTheFirstClickThroughOpens() throws Exception {
        LinearAd linear = VastSamples.linear(VastSamples.parse(VastSamples.twoAds(base)));

        assertTrue(TrackingHelper.fireClickTrackings(app, linear, 12999));

        List<String> requests = requestsUntilEnd();
        assertEquals(Arrays.asList("/click"), paths(requests));
        assertTrue(requests.get(0).endsWith("vpCurrentPlayTime=12"));
        assertEquals("http://example.com/land", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(TrackingHelper.fireClickTrackings(app, null, 0));
    }

    @Test
    public void errorUrlGetsItsReason() throws Exception {
        TrackingHelper.fireTrackingUrlWithReason(app, base + "/err?e=1", 0, 405);
        TrackingHelper.fireTrackingUrlWithReason(app, "", 0, 405);

        List<String> requests = requestsUntilEnd();
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).startsWith("/err?e=1&reason=405&"));
    }
}
