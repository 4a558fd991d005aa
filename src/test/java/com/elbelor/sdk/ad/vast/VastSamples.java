package com.elbelor.sdk.ad.vast;

import com.elbelor.sdk.AdDimension;

import java.io.StringReader;

/** VAST documents for the tests; base is the tracking server's address. */
final class VastSamples {
    static String twoAds(String base) {
        return "<VAST version=\"3.0\">"
                + "<Ad id=\"inline\" sequence=\"2\"><InLine><AdSystem version=\"1\">sys</AdSystem><AdTitle>T</AdTitle>"
                + "<Impression id=\"i1\"><![CDATA[ " + base + "/imp ]]></Impression><Error>" + base + "/err?e=1</Error>"
                + "<Creatives>"
                + "<Creative id=\"lin\" sequence=\"1\"><Linear><Duration>00:00:30</Duration><skipOffset>5</skipOffset><TrackingEvents>"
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
        return doc.ads.get(1).creativeGroups.get(0).stream().filter(e -> e.linear != null).findFirst().get().linear;
    }
}
