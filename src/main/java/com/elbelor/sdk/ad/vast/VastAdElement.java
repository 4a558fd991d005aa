/*
 * Parses one VAST Ad node into public fields using the XPath it is given. Almost every lookup is
 * relative to the ad's InLine or Wrapper child, the only exceptions being the id and sequence
 * attributes of the Ad node itself. String evaluation of a missing element or attribute yields an
 * empty string, so most text fields end up empty rather than null. Creatives are ordered by their
 * sequence attribute when all are positive and then grouped by equal adjacent sequences. The
 * custom trackings and key-value entries come from the extension whose type is elbelor. XPath
 * errors are rethrown unchecked, so the constructor declares none, and two elements are equal when
 * their ids are.
 */
package com.elbelor.sdk.ad.vast;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One Ad element, either InLine or Wrapper.
 */
public class VastAdElement {

    public String id;

    public String adSystem;
    public String adSystemVersion;

    public int sequence;
    public boolean isWrapper;

    public String adTitle;
    public String description;
    public String advertiser;
    public String surveyUrl;
    public String errorUrl;
    public Tracking impressionTracking;
    public Tracking viewableTracking;
    public List<Set<VastAdEntry>> creativeGroups;
    public String vastAdTagUri;

    public String pricingModel;
    public String pricingCurrency;

    public Map<Tracking.Event, Tracking> eventTrackings;
    public Map<String, String> extensions;

    public List<VastAdElement> childAds;

    public VastAdElement(Node ad, XPath xpath) {
        try {
            // An ad without an id attribute gets an empty string, not null, and equals relies on
            // that.
            id = xpath.evaluate("@id", ad);

            // InLine or Wrapper
            Node data = (Node) xpath.evaluate("InLine|Wrapper", ad, XPathConstants.NODE);

            // If the ad has neither child, data is null and this throws NullPointerException; if
            // both exist, NODE evaluation returns the first in document order.
            isWrapper = "Wrapper".equals(data.getNodeName());

            // sequence
            try {
                // A missing or non-integer sequence gives 0.
                sequence = Integer.parseInt(xpath.evaluate("@sequence", ad));
            } catch (NumberFormatException e) {
                sequence = 0;
            }

            // These are the elements' full text contents, untrimmed, and empty when the element is
            // absent.
            advertiser = xpath.evaluate("Advertiser", data);
            adSystemVersion = xpath.evaluate("AdSystem/@version", data);
            adSystem = xpath.evaluate("AdSystem", data);
            adTitle = xpath.evaluate("AdTitle", data);
            description = xpath.evaluate("Description", data);

            // set impression
            String impressionUrl = xpath.evaluate("Impression", data);
            // Only the first Impression element and its id are used, because string evaluation of
            // several matches takes the first; an absent id gives an empty string.
            String impressionId =  xpath.evaluate("Impression/@id", data);

            // Trimming strips whitespace around the URL text inside the element, so a URL
            // surrounded only by whitespace becomes empty and produces no tracking.
            if (impressionUrl != null) {
                impressionUrl = impressionUrl.trim();
            }

            // Follows the same first-match rule as the impression, for the Viewable element under
            // ViewableImpression.
            String viewableUrl =  xpath.evaluate("ViewableImpression/Viewable", data);
            String viewableId =  xpath.evaluate("ViewableImpression/Viewable/@id", data);

            if (viewableUrl != null) {
                viewableUrl = viewableUrl.trim();
            }

            // A tracking is created only when its trimmed URL is non-empty. Otherwise the field
            // stays null, which fireTracking ignores.
            if (StringUtil.isNotEmpty(impressionUrl)) {
                impressionTracking = new Tracking(Tracking.Event.Impression, impressionId, impressionUrl);
            }
            if (StringUtil.isNotEmpty(viewableUrl)) {
                viewableTracking = new Tracking(Tracking.Event.ViewableImpression, viewableId, viewableUrl);
            }

            // error
            errorUrl = xpath.evaluate("Error", data);

            // Creative List -> Groups
            ArrayList<VastAdEntry> tempEntries = new ArrayList<VastAdEntry>();

            // parse creatives
            boolean anyWithoutSequence = false;

            // Every Creative becomes one VastAdEntry, kept in document order until the sort below.
            NodeList creativeNodes = (NodeList) xpath.evaluate("Creatives/Creative", data, XPathConstants.NODESET);
            for (int i = 0; i < creativeNodes.getLength(); ++i) {
                Node creativeNode = creativeNodes.item(i);
                VastAdEntry adEntry = new VastAdEntry(creativeNode, xpath);
                tempEntries.add(adEntry);
                // The flag becomes true once any creative has sequence 0 or less. Sorting happens
                // only when every sequence is positive; otherwise document order is kept.
                anyWithoutSequence = (adEntry.sequence <= 0) || anyWithoutSequence;
            }

            // For example, sequences 2,1,3 become 1,2,3, while 2,0,1 stay as they are because one
            // is zero.
            if (!anyWithoutSequence) {
                Collections.sort(tempEntries, new Comparator<VastAdEntry>() {
                    @Override
                    public int compare(VastAdEntry v1, VastAdEntry v2) {
                        // Ascending by sequence; ties return 0, and since Collections.sort is
                        // stable, equal sequences keep document order.
                        return v1.sequence < v2.sequence ? -1 : (v1.sequence > v2.sequence ? 1 : 0);
                    }
                });
            }

            creativeGroups = new ArrayList<Set<VastAdEntry>>();
            // Consecutive entries with the same sequence share one set. For example, sequences
            // 0,1,1,0 give [{0},{1,1},{0}]. Order inside a set is not kept.
            for (VastAdEntry entry : tempEntries) {
                Set<VastAdEntry> bucket;
                // The first entry always opens a new group.
                if (creativeGroups.isEmpty()) {
                    bucket = new HashSet<VastAdEntry>();
                    creativeGroups.add(bucket);
                } else {
                    // Only the most recent group is compared, so equal sequences that are not
                    // adjacent end up in separate groups.
                    bucket = creativeGroups.get(creativeGroups.size() - 1);

                    // Any member stands for the whole set, since all members share one sequence;
                    // on a match the empty branch keeps the bucket so the entry joins it.
                    if (bucket.isEmpty() || bucket.iterator().next().sequence == entry.sequence) {
                    } else {
                        bucket = new HashSet<VastAdEntry>();
                        creativeGroups.add(bucket);
                    }
                }

                // Because groups are HashSets, an entry equal to one already in the group is not
                // added a second time.
                bucket.add(entry);
            }

            // Survey
            if (!isWrapper) {
                // Only InLine ads read Survey and only Wrapper ads read VASTAdTagURI, so the other
                // field stays null rather than empty.
                surveyUrl = xpath.evaluate("Survey", data);

            // vastAdTagURI for Wrapper
            } else {
                vastAdTagUri = xpath.evaluate("VASTAdTagURI", data);
            }

            // Pricing
            pricingModel = xpath.evaluate("Pricing/@model", data);
            // Both pricing attributes are empty strings when there is no Pricing element.
            pricingCurrency = xpath.evaluate("Pricing/@currency", data);

            eventTrackings = new HashMap<Tracking.Event, Tracking>();

            // parse custom tracking
            NodeList customTrackingNodes = (NodeList) xpath.evaluate("Extensions/Extension[@type='elbelor']/CustomTracking/Tracking", data, XPathConstants.NODESET);
            for (int i = 0; i < customTrackingNodes.getLength(); ++i) {
                Node customTrackingNode = customTrackingNodes.item(i);
                Tracking tracking;
                try {
                    tracking = new Tracking(customTrackingNode, xpath);
                } catch (Impression.ImpressionParseException e) {
                    // an unknown event: this tracking is skipped
                    continue;
                }
                // Trackings parsed as Unknown are dropped as well, so the map holds only
                // recognised events.
                if (tracking.event != Tracking.Event.Unknown) {
                    // The map is keyed by event, so a later tracking for the same event replaces
                    // an earlier one; two Start trackings keep only the second.
                    eventTrackings.put(tracking.event, tracking);
                }
            }

            extensions = new HashMap<String, String>();
            // custom extension elbelor
            NodeList extensionList = (NodeList) xpath.evaluate("Extensions/Extension[@type='elbelor']/*",
                    data, XPathConstants.NODESET);

            if (extensionList != null) {
                // parse all extension value, key pair
                for (int i = 0; i < extensionList.getLength(); i++) {
                    Node node = extensionList.item(i);

                    // CustomTracking entries were parsed above, so they are skipped here.
                    if (StringUtil.isEqual(node.getNodeName(), "CustomTracking")) {
                        continue;
                    }

                    // Element text is stored untrimmed under the element name, and each attribute
                    // under "Name/attr". For example, <Foo bar="x">y</Foo> gives Foo=y and
                    // Foo/bar=x. A later element with the same name overwrites an earlier one.
                    if (StringUtil.isNotEmpty(node.getTextContent())) {
                        extensions.put(node.getNodeName(), node.getTextContent());
                    }

                    // The * step selects only elements, so attributes exist; the length check
                    // skips elements that have none.
                    if (node.getAttributes() != null && node.getAttributes().getLength() > 0) {
                        int attrSize = node.getAttributes().getLength();
                        for (int j = 0; j < attrSize; j++) {
                            Node attr = node.getAttributes().item(j);
                            // node attribute key, value
                            String key = node.getNodeName() + "/" + attr.getNodeName();
                            String value = attr.getNodeValue();

                            // Attribute keys contain a slash, which element names cannot, so they
                            // never overwrite an element's text entry.
                            extensions.put(key, value);
                        }
                    }
                }
            }
        } catch (XPathExpressionException e) {
            // The throw keyword is there only for the compiler, because sneakyThrow always throws
            // and never returns.
            throw sneakyThrow(e);
        }
    }

    /**
     * Ads are compared by id only. A missing id attribute evaluates to an empty string, so two ads
     * without ids compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VastAdElement)) {
            return false;
        }

        VastAdElement other = (VastAdElement) o;
        // The id is never null once construction has finished, so this comparison cannot throw on
        // a parsed element.
        return id.equals(other.id);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original checked exception passes through
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
