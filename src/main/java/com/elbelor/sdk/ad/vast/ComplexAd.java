/*
 * Holds the fields shared by sized VAST creatives, read by XPath from one element: width, height,
 * expanded size and static, iframe or HTML resources. The base VastCreative is built from the
 * element's parent, so its AdParameters and TrackingEvents are searched under every child of that
 * parent, meaning this element and its siblings alike. getResourceType picks which resource to
 * render.
 */
package com.elbelor.sdk.ad.vast;

import com.elbelor.sdk.util.StringUtil;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class ComplexAd extends VastCreative {
	public enum ResourceType {
		Static,
		Iframe,
		Html,
		Unknown
	}

	public int width = 0;
	public int height = 0;

	public int expandedWidth = 0;
	public int expandedHeight = 0;

	public String staticResource;
	public String creativeType;
	public String iframeResource;
	public String htmlResource;

	public ComplexAd(Node node, XPath xpath) throws XPathExpressionException {
		super(node.getParentNode(), xpath);

		// A missing attribute evaluates to an empty string, parseInt throws, and the field stays
		// 0; "abc" or "12.5" also leave 0.
		try {
			width = Integer.parseInt(xpath.evaluate("@width", node));
		} catch(NumberFormatException e) {
			// keep default 0
		}

		try {
			height = Integer.parseInt(xpath.evaluate("@height", node));
		} catch(NumberFormatException e) {
			// keep default 0
		}

		try {
			expandedWidth = Integer.parseInt(xpath.evaluate("@expandedWidth", node));
		} catch(NumberFormatException e) {
			// keep default 0
		}

		try {
			expandedHeight = Integer.parseInt(xpath.evaluate("@expandedHeight", node));
		} catch(NumberFormatException e) {
			// keep default 0
		}

		// Missing elements evaluate to empty strings, not null. creativeType comes from the
		// StaticResource element's attribute.
		staticResource = xpath.evaluate("StaticResource", node);
		creativeType = xpath.evaluate("StaticResource/@creativeType", node);
		iframeResource = xpath.evaluate("IFrameResource", node);
		htmlResource = xpath.evaluate("HTMLResource", node);

		if (StringUtil.isNotEmpty(staticResource)) {
			staticResource = staticResource.trim();
		}

		if (StringUtil.isNotEmpty(iframeResource)) {
			iframeResource = iframeResource.trim();
		}
	}

	/**
	 * A non-empty value replaces the whole list with one trimmed URL, while an empty value keeps
	 * the list as it was.
	 */
	protected void setClickThrough(String clickThrough) {
		if (StringUtil.isNotEmpty(clickThrough)) {
			clickThroughs.clear();
			this.clickThroughs.add(clickThrough.trim());
		}
	}

	protected void setClickTracking(String clickTracking) {
		if (StringUtil.isNotEmpty(clickTracking)) {
			clickTrackings.clear();
			this.clickTrackings.add(clickTracking.trim());
		}
	}

	/**
	 * Checked in the order static, HTML, iframe: an element with both StaticResource and
	 * HTMLResource reports Static.
	 */
	public ResourceType getResourceType() {
		if (StringUtil.isNotEmpty(staticResource)) {
			return ResourceType.Static;
		} else if (StringUtil.isNotEmpty(htmlResource)) {
			return ResourceType.Html;
		} else if (StringUtil.isNotEmpty(iframeResource)) {
			return ResourceType.Iframe;
		}

		return ResourceType.Unknown;
	}
}
