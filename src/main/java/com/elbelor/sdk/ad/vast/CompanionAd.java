/*
 * Parses a VAST Companion element: the ComplexAd base reads size and resources, then this class
 * adds alt text and, when present, replaces the click lists with the companion's own click-through
 * and click-tracking URLs.
 */
package com.elbelor.sdk.ad.vast;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class CompanionAd extends ComplexAd {
	public String altText;

	public CompanionAd(Node node, XPath xpath) throws XPathExpressionException {
		super(node, xpath);

		altText = xpath.evaluate("AltText", node);
		setClickThrough(xpath.evaluate("CompanionClickThrough", node));
		setClickTracking(xpath.evaluate("CompanionClickTracking", node));
	}
}
