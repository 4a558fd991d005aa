/*
 * Base for parsed VAST creatives: reads AdParameters and tracking events one level below the given
 * node and keeps click lists for subclasses to fill. It also offers lookup of trackings by event
 * and static parsers for HH:MM:SS(.mmm) durations and "N%" values. Tracking elements with
 * unrecognized events are skipped.
 */
package com.elbelor.sdk.ad.vast;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastCreative {
	/**
	 * Both patterns are compiled on first use and then reused.
	 */
	private static Pattern durationPattern = null;
	private static Pattern percentPattern = null;

	/**
	 * Set by VastAdEntry after construction and null until then.
	 */
	public WeakReference<VastAdEntry> parentAd;

	public String adParameters;
	protected ArrayList<Tracking> trackings;
	protected ArrayList<String> clickThroughs;
	protected ArrayList<String> clickTrackings;

	public VastCreative(Node node, XPath xpath) throws XPathExpressionException {
		adParameters = xpath.evaluate("*/AdParameters", node);

		clickThroughs = new ArrayList<String>();
		clickTrackings = new ArrayList<String>();

		trackings = new ArrayList<Tracking>();

		NodeList nodes = (NodeList) xpath.evaluate("*/TrackingEvents/Tracking", node, XPathConstants.NODESET);
		for (int i=0; i<nodes.getLength(); i++) {
			Node trackingNode = nodes.item(i);
			try {
				trackings.add(new Tracking(trackingNode, xpath));
			} catch(Impression.ImpressionParseException e) {
				// ignore this Tracking
			}
		}
	}

	/**
	 * Returns a new list in document order on each call, empty when no tracking matches.
	 */
	public List<Tracking> getTrackings(Tracking.Event event) {
		ArrayList<Tracking> list = new ArrayList<Tracking>();

		for (Tracking tracking : trackings) {
			if (event.equals(tracking.event)) {
				list.add(tracking);
			}
		}

		return list;
	}

	/**
	 * Example: "01:02:03.500" gives 3600000 + 120000 + 3000 + 500 = 3723500 ms. "1:02:03" or
	 * "00:00:05.5" fail the pattern and give 0. The largest match, "99:59:59.999", fits in an int.
	 */
	public static int parseDuration(String str) {
		int result = 0;

		if (durationPattern == null) {
			durationPattern = Pattern.compile("^(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d{3}))?$");
		}

		Matcher m = durationPattern.matcher(str);
		if (m.find()) {
			int hours = Integer.parseInt(m.group(1), 10);
			int minutes = Integer.parseInt(m.group(2), 10);
			int seconds = Integer.parseInt(m.group(3), 10);
			int milliseconds = 0;
			if (StringUtil.isNotEmpty(m.group(4))) {
				milliseconds = Integer.parseInt(m.group(4), 10);
			}

			result = hours * 60 * 60 * 1000 + minutes * 60 * 1000 + seconds * 1000 + milliseconds;
		}

		return result;
	}

	/**
	 * "25%" gives 25, while "25.5%" or "25" give 0. There is no upper bound: "150%" gives 150.
	 */
	public static int parsePercent(String str) {
		int result = 0;

		if (percentPattern == null) {
			percentPattern = Pattern.compile("^(\\d+)%$");
		}

		Matcher m = percentPattern.matcher(str);
		if (m.find()) {
			result = Integer.parseInt(m.group(1), 10);
		}

		return result;
	}
	
	/**
	 * Returns null when parentAd was never set or its entry has been collected.
	 */
	public String getAdId()
	{
		if(parentAd != null && parentAd.get() != null)
			return parentAd.get().adId;
		else
			return null;
	}
}
