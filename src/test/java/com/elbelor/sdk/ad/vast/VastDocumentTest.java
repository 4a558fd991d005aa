package com.elbelor.sdk.ad.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastDocumentTest {
    @Test
    public void parsesAdsSortedBySequenceWithTheirCreatives() {
        VastDocument doc = VastSamples.parse(VastSamples.twoAds("http://t"));

        assertEquals("3.0", doc.version);
        assertEquals("wrap", doc.ads.get(0).id);
        assertTrue(doc.hasValidWrapper());
        VastAd2 ad = doc.ads.get(1);
        assertFalse(ad.isWrapper);
        assertEquals("http://t/imp", ad.impressionTracking.content);
        assertEquals("5", ad.extensions.get("Reward"));
        assertEquals("gem", ad.extensions.get("Reward/name"));
        assertEquals(1, ad.eventTrackings.size());

        // creatives 1,1,3: the two of sequence 1 share a group
        assertEquals(2, ad.creativeGroups.size());
        assertEquals(2, ad.creativeGroups.get(0).size());
        LinearAd linear = VastSamples.linear(doc);
        assertEquals(30000, linear.duration);
        assertEquals(5, linear.skipOffset);
        assertEquals("http://example.com/v.mp4", linear.getMp4File().url);
        assertEquals(Arrays.asList("http://example.com/land"), linear.clickThroughs);
        assertTrue(linear.downloadUrls.contains("http://example.com/land"));
        assertEquals(Arrays.asList("http://example.com/custom"), linear.customClicks);
        assertEquals("http://example.com/m.mov", linear.mezzanine);
        // quartiles and progress are moved out of the plain trackings, the unknown one dropped
        assertEquals(2, linear.trackings.size());
        assertEquals(Arrays.asList(5000), offsets(linear.progressTrackings));
        assertEquals(Arrays.asList(25, 50, 80), offsets(linear.percentTrackings));

        Set<VastAdEntry> last = ad.creativeGroups.get(1);
        VastNonLinear nonLinear = last.iterator().next().nonLinearAds.get(0);
        assertEquals(10000, nonLinear.minSuggestedDuration);
        assertEquals(ComplexAd.ResourceType.Html, nonLinear.getResourceType());
    }

    @Test
    public void keepsDocumentOrderOfCreativesWhenOneHasNoSequence() {
        VastDocument doc = VastSamples.parse("<VAST><Ad><InLine><Creatives>"
                + "<Creative id=\"a\" sequence=\"2\"><CompanionAds><Companion/></CompanionAds></Creative>"
                + "<Creative id=\"b\"><CompanionAds><Companion/></CompanionAds></Creative>"
                + "<Creative id=\"c\" sequence=\"2\"><CompanionAds><Companion/></CompanionAds></Creative>"
                + "</Creatives></InLine></Ad></VAST>");

        ArrayList<String> order = new ArrayList<String>();
        for (Set<VastAdEntry> group : doc.ads.get(0).creativeGroups) {
            order.add(group.iterator().next().id);
        }
        assertEquals(Arrays.asList("a", "b", "c"), order);
        assertFalse(doc.hasValidWrapper());
    }

    @Test
    public void companionKeepsOneClickThroughAndMediaFallsBack() {
        VastDocument doc = VastSamples.parse(VastSamples.twoAds("http://t"));
        CompanionAd companion = null;
        for (VastAdEntry entry : doc.ads.get(1).creativeGroups.get(0)) {
            if (!entry.companionAds.isEmpty()) {
                companion = entry.companionAds.get(0);
            }
        }
        assertEquals(300, companion.width);
        assertEquals("http://example.com/c.png", companion.staticResource);
        assertEquals(ComplexAd.ResourceType.Static, companion.getResourceType());
        assertEquals(Arrays.asList("http://example.com/cc"), companion.clickThroughs);

        LinearAd linear = VastSamples.linear(doc);
        assertEquals(1280, linear.getMp4File().width);
        assertEquals(0, linear.mediaFiles.get(0).height);
        assertEquals(0, VastCreative.parseDuration("1:00:00"));
        assertEquals(0, VastCreative.parsePercent("25"));
        assertNull(VastSamples.parse("<VAST><Ad><InLine/></Ad></VAST>").ads.get(0).impressionTracking);
    }

    @Test
    public void emptyVastThrows() {
        assertThrows(Exception.class, () -> VastSamples.parse("<VAST version=\"3.0\"></VAST>"));
    }

    private static ArrayList<Integer> offsets(ArrayList<android.util.Pair<Integer, Tracking>> pairs) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (android.util.Pair<Integer, Tracking> pair : pairs) {
            list.add(pair.first);
        }
        return list;
    }
}
