/*
 * Reads one NonLinear creative on top of what ComplexAd parses: the scalable and aspect-ratio
 * flags, a minimum suggested duration, and the click-through and click-tracking text passed to the
 * inherited setters. Each flag is true only for the exact text "true". A missing attribute
 * evaluates to an empty string before it reaches parseDuration or the setters.
 */
package com.elbelor.sdk.ad.vast;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class VastNonLinear extends ComplexAd {

    public boolean scalable;
    public boolean maintainAspectRatio;
    public int minSuggestedDuration;

    public VastNonLinear(Node creative, XPath xpath) throws XPathExpressionException {
        // The node itself is passed to the base class, unlike LinearAd, which passes the node's
        // parent.
        super(creative, xpath);

        try {
            scalable = "true".equals(xpath.evaluate("@scalable", creative));
            maintainAspectRatio = "true".equals(xpath.evaluate("@maintainAspectRatio", creative));
            minSuggestedDuration = parseDuration(xpath.evaluate("@minSuggestedDuration", creative));

            // NonLinearClickThrough
            setClickThrough(xpath.evaluate("NonLinearClickThrough", creative));

            // NonLinearClickTracking
            setClickTracking(xpath.evaluate("NonLinearClickTracking", creative));
        } catch (XPathExpressionException e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
