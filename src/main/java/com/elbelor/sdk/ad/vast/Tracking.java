/*
 * Represents one VAST tracking URL and its event, built either from a Tracking XML node or
 * directly with an id. Event.fromValue maps the event attribute to an enum by exact,
 * case-sensitive match, and a name that does not match makes the XML constructor throw
 * ImpressionParseException. VastCreative catches that exception and drops the entry.
 */
package com.elbelor.sdk.ad.vast;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtil;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class Tracking {
	public enum Event {
		CreativeView("creativeView"),
		Start("start"),
		FirstQuartile("firstQuartile"),
		Midpoint("midpoint"),
		ThirdQuartile("thirdQuartile"),
		Complete("complete"),
		Mute("mute"),
		Unmute("unmute"),
		Pause("pause"),
		Rewind("rewind"),
		Resume("resume"),
		Fullscreen("fullscreen"),
		Expand("expand"),
		Collapse("collapse"),
		AcceptInvitation("acceptInvitation"),
		Close("close"),
		Progress("progress"),
		Impression("impression"),
		ViewableImpression("viewable_impression"),
		Unknown("unknown");

		private String value;

		private Event(String value) {
			this.value = value;
		}

		/**
		 * Linear scan with equals: "start" gives Start, "Start" gives Unknown, and null gives
		 * Unknown.
		 */
		public static Event fromValue(String value) {
			for (Event item : Event.values()) {
				if (item.value.equals(value)) {
					return item;
				}
			}

			return Unknown;
		}
	};

	public Event event;
	public String content;
	public String offset;
	public String id;
	/**
	 * Neither constructor sets enabled or fired, so both start false.
	 */
	public boolean enabled;
	public boolean fired;

	public Tracking(Node node, XPath xpath) throws XPathExpressionException, Impression.ImpressionParseException {
		String eventName = xpath.evaluate("@event", node);

		event = Event.fromValue(eventName);
		// The node's text is the tracking URL and is trimmed when it is not empty.
		content = node.getTextContent();
		if (StringUtil.isNotEmpty(content)) {
			content = content.trim();
		}

		// offset is read only for progress events and stays null for all others.
		if(event == Event.Progress) {
			offset = xpath.evaluate("@offset", node);
		}

		// Even a literal "unknown" event maps to Unknown and throws here.
		if (event == Event.Unknown) {
			throw new Impression.ImpressionParseException("ImpressionParseException", new Throwable("Unexpected Tracking Type (" + eventName + ")"));
		}
	}

	/**
	 * The only constructor that sets id. Trackings parsed from XML keep id null.
	 */
	public Tracking(Event event, String id, String content) {
		this.event = event;
		this.id = id;
		this.content = content;
	}

	/**
	 * Only impression, viewable impression, start, the three quartiles and complete are trackable;
	 * mute, pause, close, progress and the rest return false.
	 */
	public boolean isTrackable() {
		return event.equals(Event.Impression) || event.equals(Event.ViewableImpression) ||
				event.equals(Event.Start) ||
				event.equals(Event.FirstQuartile) ||
				event.equals(Event.Midpoint) ||
				event.equals(Event.ThirdQuartile) ||
				event.equals(Event.Complete);
	}
}
