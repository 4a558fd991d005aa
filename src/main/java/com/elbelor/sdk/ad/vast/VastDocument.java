/*
 * Parses a VAST XML response into a list of ad elements sorted by sequence, along with the VAST
 * version and the placement and size it was requested for. Input is either raw XML from a Reader,
 * which parseDocument turns into a DOM, or an already-parsed node. Both paths go through parseAds.
 * Construction fails with an unchecked rethrow of a checked exception when parsing fails or no Ad
 * elements are found, so a constructed instance always holds at least one ad.
 */
package com.elbelor.sdk.ad.vast;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.util.StringUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VastDocument {

    public String version;
    public String placementId;
    public AdDimension dimension;
    public ArrayList<VastAdElement> ads;

    public VastDocument(Reader reader, String placementId, AdDimension dimension) {
        this.placementId = placementId;
        this.dimension = dimension;
        ads = new ArrayList<VastAdElement>();

        Document document;

        XPath xpath = XPathFactory.newInstance().newXPath();
        // The Document node itself is passed on, so the relative path "VAST/Ad" resolves from the
        // root element.
        document = parseDocument(reader);

        parseAds(document, xpath);
    }

    /**
     * The given node must be the parent of a VAST element, such as a Document. Otherwise the
     * "VAST/Ad" path matches nothing and construction throws.
     */
    public VastDocument(Node ads, XPath xpath, String placementId, AdDimension dimension) {
        this.placementId = placementId;
        this.dimension = dimension;
        this.ads = new ArrayList<VastAdElement>();

        parseAds(ads, xpath);
    }

    public boolean hasValidWrapper() {
        // Only the first ad after sorting is checked. It must be a wrapper with a non-empty ad tag
        // URI.
        return !ads.isEmpty() && ads.get(0).isWrapper && StringUtil.isNotEmpty(ads.get(0).vastAdTagUri);
    }

    private void parseAds(Node ads, XPath xpath) {
        try {
            // ad format version
            version = xpath.evaluate("VAST/@version", ads);

            NodeList adNodes = (NodeList) xpath.evaluate("VAST/Ad", ads, XPathConstants.NODESET);
            for (int i = 0; i < adNodes.getLength(); ++i) {
                Node adNode = adNodes.item(i);
                VastAdElement ad = new VastAdElement(adNode, xpath);
                this.ads.add(ad);
            }

            // Ads are ordered by ascending sequence. Collections.sort is stable, so ads with equal
            // sequence keep their document order.
            Collections.sort(this.ads, new Comparator<VastAdElement>() {
                @Override
                public int compare(VastAdElement v1, VastAdElement v2) {
                    return v1.sequence < v2.sequence ? -1 : (v1.sequence > v2.sequence ? 1 : 0);
                }
            });

            if (this.ads.isEmpty()) {
                // A checked Exception is thrown without being declared, so callers see it escape
                // the constructor even though no throws clause names it.
                throw sneakyThrow(new Exception("Empty Ads"));
            }
        } catch (XPathExpressionException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Ads are compared pairwise in sorted order through VastAdElement.equals. The version,
     * placement and dimension are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VastDocument)) {
            return false;
        }

        VastDocument other = (VastDocument) o;
        // Comparing sizes first keeps the index loop in bounds for both lists.
        if (ads.size() != other.ads.size()) {
            return false;
        }
        final int maxSize = ads.size();
        for (int i = 0; i < maxSize; ++i) {
            VastAdElement one = ads.get(i);
            VastAdElement two = other.ads.get(i);

            if(!one.equals(two)) {
                return false;
            }
        }

        return true;
    }

    public static Document parseDocument(Reader reader) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With namespace awareness off, elements are matched by their literal names, so plain
            // paths like "VAST/Ad" work without a namespace context.
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            factory.setIgnoringComments(true);

            // These two calls are not guarded. If the parser rejects them, the
            // ParserConfigurationException is rethrown and parsing does not happen.
            factory.setFeature("http://xml.org/sax/features/namespaces", false);
            factory.setFeature("http://xml.org/sax/features/validation", false);
            try {
                // Each Apache-specific or entity feature is set on its own, and failures are
                // ignored, so a parser that does not recognize one still gets the rest.
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
            } catch (Exception ignored) {
            }
            try {
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Exception ignored) {
            }
            // keep external entities out of untrusted ad documents
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            } catch (Exception ignored) {
            }
            try {
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }

            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new InputSource(reader));
        } catch (ParserConfigurationException e) {
            // Configuration, SAX and IO failures are all rethrown unchanged as undeclared
            // exceptions.
            throw sneakyThrow(e);
        } catch (SAXException e) {
            throw sneakyThrow(e);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
