/*
 * Parses one VAST ad element into its id, ad id, sequence, an optional Linear creative, and lists
 * of NonLinear and Companion creatives. Each creative gets a weak back-reference to this entry,
 * which VastCreative.getAdId uses to read adId. Equality compares only id.
 */
package com.elbelor.sdk.ad.vast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastAdEntry {
	public String id;
	public String adId;
	public int sequence;

	public LinearAd linear;
	public ArrayList<VastNonLinear> nonLinearAds;
	public ArrayList<CompanionAd> companionAds;

	public VastAdEntry(Node node, XPath xpath) throws XPathExpressionException {
		id = xpath.evaluate("@id", node);

		// Order is the adId attribute, then AdID, then the UniversalAdId element. Attributes are
		// fetched as nodes, so a present but empty attribute still wins: adId="" with AdID="x"
		// gives "".
		Node adIdNode = (Node) xpath.evaluate("@adId", node, XPathConstants.NODE);
		Node AdIDNode = (Node) xpath.evaluate("@AdID", node, XPathConstants.NODE);

		if (adIdNode != null) {
			adId = adIdNode.getTextContent();
		} else if (AdIDNode != null){
			adId = AdIDNode.getTextContent();
		} else {
			adId = xpath.evaluate("UniversalAdId", node);
		}

		// sequence stays 0 when the attribute is missing or not an integer.
		try {
			sequence = Integer.parseInt(xpath.evaluate("@sequence", node));
		} catch(NumberFormatException e) {
			// -- Default
		}

		// Paths are relative, so Linear, NonLinearAds and CompanionAds must be direct children of
		// node, and only the first Linear is used.
		Node linearNode = (Node) xpath.evaluate("Linear", node, XPathConstants.NODE);
		if (linearNode != null) {
			linear = new LinearAd(linearNode, xpath);
			linear.parentAd = new WeakReference<VastAdEntry>(this);
		}

		nonLinearAds = new ArrayList<VastNonLinear>();
		NodeList nonLinearNodes = (NodeList) xpath.evaluate("NonLinearAds/NonLinear", node, XPathConstants.NODESET);
		for (int i=0; i<nonLinearNodes.getLength(); i++) {
			Node nonLinearNode = nonLinearNodes.item(i);
			VastNonLinear nonLinear = new VastNonLinear(nonLinearNode, xpath);
			nonLinear.parentAd = new WeakReference<VastAdEntry>(this);
			nonLinearAds.add(nonLinear);
		}

		companionAds = new ArrayList<CompanionAd>();
		NodeList companionNodes = (NodeList) xpath.evaluate("CompanionAds/Companion", node, XPathConstants.NODESET);
		for (int i=0; i<companionNodes.getLength(); i++) {
			Node companionNode = companionNodes.item(i);
			CompanionAd companion = new CompanionAd(companionNode, xpath);
			companion.parentAd = new WeakReference<VastAdEntry>(this);
			companionAds.add(companion);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof VastAdEntry) {
			VastAdEntry other = (VastAdEntry) o;
			// id comes from a string evaluation and is "" rather than null when the attribute is
			// missing, so two entries without ids are equal.
			return id.equals(other.id);
		}
		return false;
	}
}
