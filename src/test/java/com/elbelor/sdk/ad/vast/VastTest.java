/*
 * Parses VAST XML fixtures into documents and fires their tracking URLs at a local HTTP server,
 * checking which requests arrive, in what order and with which parameters. The server records each
 * path and query in a queue. requestsUntilEnd fires a last /end and drains the queue up to it, so
 * tests wait for delivery without sleeping, and the ordered assertions rely on requests arriving
 * in the order they were fired. twoAds, parse and linear build the shared fixture, whose ads are
 * sorted by sequence so that the inline ad is index 1.
 */
package com.elbelor.sdk.ad.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.ElbeLor;
import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VastTest {
	/**
	 * Thread-safe, because the server's handler thread adds while the test thread polls.
	 */
	private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private HttpServer server;
	private String base;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ElbeLor.initialize(app, "client-1", false);
		// Port 0 takes any free loopback port; base is built from the port actually bound.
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
		// Each poll waits up to 10 seconds; if nothing comes it returns null and the test fails on
		// startsWith.
		for (String r = received.poll(10, TimeUnit.SECONDS); !r.startsWith("/end"); r = received.poll(10, TimeUnit.SECONDS)) {
			requests.add(r);
		}
		return requests;
	}

	private static String paths(List<String> requests) {
		// Cuts each query from ? to the next comma or bracket, so [/imp?a=1, /start?b=2] becomes
		// [/imp, /start].
		return requests.toString().replaceAll("\\?[^,\\]]*", "");
	}

	@Test
	public void playingALinearAdSendsEachTrackingOnceWithItsParameters() throws Exception {
		VastDocument doc = parse(twoAds(base));
		LinearAd linear = linear(doc);

		// Index 1 is the inline ad: its sequence 2 sorts it after the wrapper.
		TrackingHelper.fireAdEvent(app, doc.ads.get(1), Tracking.Event.Impression, 0);
		TrackingHelper.fireBaseEvent(app, linear, Tracking.Event.Start, 0);
		// 7500 of 30000 ms is 25%, which fires the first quartile and also the 5-second progress
		// tracking, the quartile first.
		linear.trackProgress(app, 7500, 30000);
		// 7600 adds nothing, since both have already fired.
		linear.trackProgress(app, 7600, 30000);
		// 29990 passes 50% and 80% but stays short of complete, which needs the full 30000.
		linear.trackProgress(app, 29990, 30000);
		linear.trackProgress(app, 30000, 30000);

		List<String> requests = requestsUntilEnd();
		assertEquals("[/imp, /start, /q1, /p5s, /mid, /p80, /complete]", paths(requests));
		for (String request : requests) {
			assertTrue(request, request.contains("vpAllParameters=") && request.contains("vpEventTimestamp="));
		}
		// Entry 2 is /q1, and its 7500 ms is reported as whole seconds, 7.
		assertTrue(requests.get(2).endsWith("vpCurrentPlayTime=7"));
	}

	@Test
	public void onlyTrackableEventsAreHeldToOnce() throws Exception {
		VastDocument doc = parse(twoAds(base));
		LinearAd linear = linear(doc);

		TrackingHelper.fireBaseEvent(app, linear, Tracking.Event.Start, 0);
		// Start, a standard event, is sent once for two fires.
		TrackingHelper.fireBaseEvent(app, linear, Tracking.Event.Start, 0);
		// Close comes from the custom trackings and is sent on every fire, three times in this
		// test.
		TrackingHelper.fireAdEvent(app, doc.ads.get(1), Tracking.Event.Close, 0);
		TrackingHelper.fireAdEvent(app, doc.ads.get(1), Tracking.Event.Close, 0);
		// not in the custom trackings: nothing is sent
		TrackingHelper.fireAdEvent(app, doc.ads.get(1), Tracking.Event.Pause, 0);
		// nothing fires before the duration is known, then complete fires once per ad
		linear.trackProgress(app, 0, 0);
		TrackingHelper.fireAdEvent(app, doc.ads.get(1), Tracking.Event.Close, 0);
		// One jump to the end fires everything left in a single call: the percent trackings in
		// order, then the time-based one, then complete.
		linear.trackProgress(app, 30000, 30000);
		linear.trackProgress(app, 30000, 30000);

		assertEquals("[/start, /close, /close, /close, /q1, /mid, /p80, /p5s, /complete]", paths(requestsUntilEnd()));
	}

	@Test
	public void clickTrackingsAreSentAndTheFirstClickThroughOpens() throws Exception {
		LinearAd linear = linear(parse(twoAds(base)));

		// True because a click-through was opened; 12999 ms is reported as 12 s, so seconds are
		// truncated, not rounded.
		assertTrue(TrackingHelper.fireClickTrackings(app, linear, 12999));

		List<String> requests = requestsUntilEnd();
		assertEquals("[/click]", paths(requests));
		assertTrue(requests.get(0).endsWith("vpCurrentPlayTime=12"));
		// The landing URL is started as an activity with that URL as its data.
		assertEquals("http://example.com/land", shadowOf(app).getNextStartedActivity().getDataString());
		// A null ad sends nothing and returns false.
		assertFalse(TrackingHelper.fireClickTrackings(app, null, 0));
	}

	@Test
	public void errorUrlGetsItsReason() throws Exception {
		// reason=405 is appended to the existing query with &, with more parameters after it.
		TrackingHelper.fireTrackingUrlWithReason(app, base + "/err?e=1", 0, 405);
		// An empty URL sends no request, so only one request arrives.
		TrackingHelper.fireTrackingUrlWithReason(app, "", 0, 405);

		List<String> requests = requestsUntilEnd();
		assertEquals(1, requests.size());
		assertTrue(requests.get(0).startsWith("/err?e=1&reason=405&"));
	}

	@Test
	public void parsesAdsSortedBySequenceWithTheirCreatives() {
		VastDocument doc = parse(twoAds("http://t"));

		assertEquals("3.0", doc.version);
		// The wrapper comes first even though it is second in the XML, since its sequence is 1.
		assertEquals("wrap", doc.ads.get(0).id);
		assertTrue(doc.hasValidWrapper());
		VastAdElement ad = doc.ads.get(1);
		assertFalse(ad.isWrapper);
		assertEquals("http://t/imp", ad.impressionTracking.content);
		assertEquals("5", ad.extensions.get("Reward"));
		// Extension element text is keyed by the element's name, and an attribute by
		// name/attribute.
		assertEquals("gem", ad.extensions.get("Reward/name"));
		// Only close is kept from the custom trackings; the odd event is dropped.
		assertEquals(1, ad.eventTrackings.size());

		// creatives 1,1,3: the two of sequence 1 share a group
		assertEquals(2, ad.creativeGroups.size());
		assertEquals(2, ad.creativeGroups.get(0).size());
		LinearAd linear = linear(doc);
		// 00:00:30 becomes 30000 ms, and the skip offset 00:00:05 becomes 5000.
		assertEquals(30000, linear.duration);
		assertEquals(5000, linear.skipOffset);
		// The mp4 file is picked over the webm one, and its URL is trimmed.
		assertEquals("http://example.com/v.mp4", linear.getMp4File().url);
		// The empty ClickThrough is dropped; the one typed Download is also listed as a download
		// URL.
		assertEquals(Arrays.asList("http://example.com/land"), linear.clickThroughs);
		assertTrue(linear.downloadUrls.contains("http://example.com/land"));
		assertEquals(Arrays.asList("http://example.com/custom"), linear.customClicks);
		assertEquals("http://example.com/m.mov", linear.mezzanine);
		// quartiles and progress are moved out of the plain trackings, the unknown one dropped
		assertEquals(2, linear.trackings.size());
		// The progress offset 00:00:05 becomes 5000 ms.
		assertEquals("[5000]", offsets(linear.progressTrackings));
		// firstQuartile 25, midpoint 50 and the 80% progress come out sorted, though midpoint
		// comes before firstQuartile in the XML.
		assertEquals("[25, 50, 80]", offsets(linear.percentTrackings));

		Set<VastAdEntry> last = ad.creativeGroups.get(1);
		VastNonLinear nonLinear = last.iterator().next().nonLinearAds.get(0);
		assertEquals(10000, nonLinear.minSuggestedDuration);
		// The escaped HTMLResource makes the non-linear ad's type Html.
		assertEquals(ComplexAd.ResourceType.Html, nonLinear.getResourceType());
	}

	@Test
	public void keepsDocumentOrderOfCreativesWhenOneHasNoSequence() {
		VastDocument doc = parse("<VAST><Ad><InLine><Creatives>"
				+ "<Creative id=\"a\" sequence=\"2\"><CompanionAds><Companion/></CompanionAds></Creative>"
				+ "<Creative id=\"b\"><CompanionAds><Companion/></CompanionAds></Creative>"
				+ "<Creative id=\"c\" sequence=\"2\"><CompanionAds><Companion/></CompanionAds></Creative>"
				+ "</Creatives></InLine></Ad></VAST>");

		ArrayList<String> order = new ArrayList<String>();
		for (Set<VastAdEntry> group : doc.ads.get(0).creativeGroups) {
			order.add(group.iterator().next().id);
		}
		// With b lacking a sequence, each creative gets its own group in document order, even
		// though a and c share sequence 2.
		assertEquals(Arrays.asList("a", "b", "c"), order);
		assertFalse(doc.hasValidWrapper());
	}

	@Test
	public void companionKeepsOneClickThroughAndMediaFallsBack() {
		VastDocument doc = parse(twoAds("http://t"));
		CompanionAd companion = null;
		// Group 0 holds the linear and companion creatives; the loop picks the entry that has a
		// companion.
		for (VastAdEntry entry : doc.ads.get(1).creativeGroups.get(0)) {
			if (!entry.companionAds.isEmpty()) {
				companion = entry.companionAds.get(0);
			}
		}
		assertEquals(300, companion.width);
		assertEquals("http://example.com/c.png", companion.staticResource);
		assertEquals(ComplexAd.ResourceType.Static, companion.getResourceType());
		assertEquals(Arrays.asList("http://example.com/cc"), companion.clickThroughs);

		LinearAd linear = linear(doc);
		assertEquals(1280, linear.getMp4File().width);
		// Entry 0 is the webm file, which has no height and so reads as 0.
		assertEquals(0, linear.mediaFiles.get(0).height);
		// "1:00:00" parses to 0, and "25" without a % sign also parses to 0.
		assertEquals(0, VastCreative.parseDuration("1:00:00"));
		assertEquals(0, VastCreative.parsePercent("25"));
		assertNull(parse("<VAST><Ad><InLine/></Ad></VAST>").ads.get(0).impressionTracking);
		VastDocument percentSkip = parse("<VAST><Ad><InLine><Creatives><Creative><Linear skipoffset=\"25%\">"
				+ "<Duration>00:00:30</Duration></Linear></Creative></Creatives></InLine></Ad></VAST>");
		// A 25% skip offset is taken of the 30-second duration, giving 7500 ms.
		assertEquals(7500, percentSkip.ads.get(0).creativeGroups.get(0).iterator().next().linear.skipOffset);
	}

	@Test
	public void emptyVastThrows() {
		assertThrows(Exception.class, () -> parse("<VAST version=\"3.0\"></VAST>"));
	}

	private static String offsets(ArrayList<android.util.Pair<Integer, Tracking>> pairs) {
		return pairs.stream().map(pair -> pair.first).collect(Collectors.toList()).toString();
	}

	/** Two ads; base is the tracking server's address. */
	static String twoAds(String base) {
		// The inline ad has sequence 2 and the wrapper sequence 1; the tracking URLs are built on
		// base, so they reach the test server.
		return "<VAST version=\"3.0\">"
				+ "<Ad id=\"inline\" sequence=\"2\"><InLine><AdSystem version=\"1\">sys</AdSystem><AdTitle>T</AdTitle>"
				+ "<Impression id=\"i1\"><![CDATA[ " + base + "/imp ]]></Impression><Error>" + base + "/err?e=1</Error>"
				+ "<Creatives>"
				+ "<Creative id=\"lin\" sequence=\"1\"><Linear skipoffset=\"00:00:05\"><Duration>00:00:30</Duration><TrackingEvents>"
				+ "<Tracking event=\"start\">" + base + "/start</Tracking>"
				+ "<Tracking event=\"midpoint\">" + base + "/mid</Tracking>"
				+ "<Tracking event=\"firstQuartile\">" + base + "/q1</Tracking>"
				+ "<Tracking event=\"progress\" offset=\"00:00:05\">" + base + "/p5s</Tracking>"
				+ "<Tracking event=\"progress\" offset=\"80%\">" + base + "/p80</Tracking>"
				+ "<Tracking event=\"complete\">" + base + "/complete</Tracking>"
				+ "<Tracking event=\"bogus\">" + base + "/bogus</Tracking>"
				+ "</TrackingEvents><VideoClicks>"
				+ "<ClickThrough type=\"Download\">http://example.com/land</ClickThrough><ClickThrough></ClickThrough>"
				+ "<ClickTracking>" + base + "/click</ClickTracking><CustomClick>http://example.com/custom</CustomClick>"
				+ "</VideoClicks><MediaFiles>"
				+ "<MediaFile type=\"video/webm\" width=\"640\">http://example.com/v.webm</MediaFile>"
				+ "<MediaFile type=\"video/mp4\" width=\"1280\" height=\"720\" minBitrate=\"300\" maxBitrate=\"800\">"
				+ " http://example.com/v.mp4 </MediaFile>"
				+ "</MediaFiles><Mezzanine> http://example.com/m.mov </Mezzanine></Linear></Creative>"
				+ "<Creative id=\"comp\" sequence=\"1\"><CompanionAds><Companion width=\"300\" height=\"250\">"
				+ "<StaticResource creativeType=\"image/png\"> http://example.com/c.png </StaticResource>"
				+ "<CompanionClickThrough>http://example.com/cc</CompanionClickThrough></Companion></CompanionAds></Creative>"
				+ "<Creative id=\"nl\" sequence=\"3\"><NonLinearAds><NonLinear minSuggestedDuration=\"00:00:10\">"
				+ "<HTMLResource>&lt;b&gt;hi&lt;/b&gt;</HTMLResource></NonLinear></NonLinearAds></Creative>"
				+ "</Creatives><Extensions><Extension type=\"elbelor\">"
				+ "<CustomTracking><Tracking event=\"close\">" + base + "/close</Tracking><Tracking event=\"odd\">x</Tracking></CustomTracking>"
				+ "<Reward name=\"gem\">5</Reward></Extension></Extensions>"
				+ "</InLine></Ad>"
				+ "<Ad id=\"wrap\" sequence=\"1\"><Wrapper><AdSystem>w</AdSystem><VASTAdTagURI>http://example.com/next</VASTAdTagURI></Wrapper></Ad>"
				+ "</VAST>";
	}

	static VastDocument parse(String xml) {
		return new VastDocument(new StringReader(xml), "placement-1", new AdDimension(320, 480));
	}

	static LinearAd linear(VastDocument doc) {
		// The inline ad's first creative group, sequence 1, filtered to the entry that has a
		// linear.
		return doc.ads.get(1).creativeGroups.get(0).stream().filter(e -> e.linear != null).findFirst().get().linear;
	}
}
