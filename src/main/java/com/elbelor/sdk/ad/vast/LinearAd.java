/*
 * Turns one VAST Linear creative node into playback data: the skip offset, the media file
 * variants, the click URLs, and the progress trackings, which are kept sorted by when they should
 * fire. Duration is parsed first because a percent skip offset is scaled by it. The constructor
 * moves every progress and quartile tracking out of the inherited trackings list into two
 * offset-sorted lists. The player calls trackProgress repeatedly with the current position. Each
 * call fires and removes every entry whose point has been reached, and sends Complete once near
 * the end.
 */
package com.elbelor.sdk.ad.vast;

import android.content.Context;
import android.util.Pair;

import com.elbelor.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinearAd extends VastCreative {

    /**
     * One MediaFile element's attributes and URL. A missing attribute evaluates to an empty
     * string, so string fields are never null from XPath, and numeric fields stay 0.
     */
    public static class MediaFile {
        public String id;
        public String type;
        public String delivery;
        public String codec;
        public int width;
        public int height;
        public boolean scalable;
        public boolean maintainAspectRatio;
        public String url;
        public String poster;
        private float minBitrate;
        private float maxBitrate;

        public MediaFile(Node node, XPath xpath) {
            try {
                id = xpath.evaluate("@id", node);
                type = xpath.evaluate("@type", node);
                delivery = xpath.evaluate("@delivery", node);
                // An absent or non-numeric width or height makes parseInt throw, which is
                // swallowed, so the field keeps its default of 0.
                try { width = Integer.parseInt(xpath.evaluate("@width", node), 10); } catch (NumberFormatException ignored) {}
                try { height = Integer.parseInt(xpath.evaluate("@height", node), 10); } catch (NumberFormatException ignored) {}
                codec = xpath.evaluate("@codec", node);
                url = node.getTextContent();

                if (StringUtil.isNotEmpty(url)) {
                    url = url.trim();
                }

                String bitrate = xpath.evaluate("@bitrate", node);
                String minBitrate = xpath.evaluate("@minBitrate", node);
                String maxBitrate = xpath.evaluate("@maxBitrate", node);

                // A single bitrate wins and sets both bounds, e.g. bitrate="500" gives 500/500.
                // minBitrate/maxBitrate are used only when bitrate is absent and both are present,
                // e.g. 300/800. A lone minBitrate gives 0/0.
                if (StringUtil.isEmpty(bitrate) && StringUtil.isNotEmpty(minBitrate) && StringUtil.isNotEmpty(maxBitrate)) {
                    this.minBitrate = Float.parseFloat(minBitrate);
                    this.maxBitrate = Float.parseFloat(maxBitrate);
                } else if (StringUtil.isNotEmpty(bitrate)) {
                    this.minBitrate = Float.parseFloat(bitrate);
                    this.maxBitrate = Float.parseFloat(bitrate);
                } else {
                    this.minBitrate = 0;
                    this.maxBitrate = 0;
                }

                // Only the exact lowercase text "true" counts. "TRUE" or "1" yields false.
                scalable = "true".equals(xpath.evaluate("@scalable", node));
                maintainAspectRatio = "true".equals(xpath.evaluate("@maintainAspectRatio", node));

                poster = xpath.evaluate("@poster", node);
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

    /**
     * Duration in milliseconds as parsed by parseDuration. It is also the base for a percent
     * skipoffset.
     */
    public int duration;
    public int skipOffset;
    public Set<String> downloadUrls;
    public ArrayList<MediaFile> mediaFiles;
    public String mezzanine;
    public ArrayList<String> customClicks;
    /**
     * Pairs of firing point and tracking, sorted ascending. progressTrackings is keyed by
     * milliseconds and percentTrackings by percent of duration.
     */
    protected ArrayList<Pair<Integer, Tracking>> progressTrackings, percentTrackings;
    /**
     * Every tracking that trackProgress has fired and removed from the two pending lists, in
     * firing order.
     */
    protected ArrayList<Tracking> firedTrackings;
    /**
     * Guards Complete so that it is sent at most once per instance, however many progress calls
     * follow.
     */
    private boolean completeFired;

    public LinearAd(Node creative, XPath xpath) throws XPathExpressionException {
        // The base class is handed the parent of the given node, not the node itself. The
        // inherited trackings, clickThroughs and clickTrackings therefore come from that parent's
        // parse, before this body adds to them.
        super(creative.getParentNode(), xpath);

        try {
            this.mediaFiles = new ArrayList<MediaFile>();
            this.customClicks = new ArrayList<String>();
            this.progressTrackings = new ArrayList<Pair<Integer, Tracking>>();
            this.percentTrackings = new ArrayList<Pair<Integer, Tracking>>();
            this.firedTrackings = new ArrayList<Tracking>();
            this.downloadUrls = new HashSet<String>();

            // parse duration
            duration = parseDuration(xpath.evaluate("Duration", creative));
            // The skipoffset attribute, in milliseconds like duration: a time ("00:00:05") or a
            // percent of the duration ("25%"). A missing or malformed one gives 0.
            String skip = xpath.evaluate("@skipoffset", creative);
            // With duration 30000 and a percent value of 25, skipOffset becomes 30000 * 25 / 100 =
            // 7500. Integer division truncates any fraction.
            skipOffset = skip.endsWith("%") ? duration * parsePercent(skip) / 100 : parseDuration(skip);

            // support multiple format from MediaFile
            NodeList fileNodes = (NodeList) xpath.evaluate("MediaFiles/MediaFile", creative, XPathConstants.NODESET);
            for (int i = 0; i < fileNodes.getLength(); ++i) {
                Node fileNode = fileNodes.item(i);
                // MediaFiles keep document order, which getMp4File relies on when it picks the
                // first match.
                mediaFiles.add(new MediaFile(fileNode, xpath));
            }

            NodeList clickNodes = (NodeList) xpath.evaluate("VideoClicks/ClickThrough", creative, XPathConstants.NODESET);
            for (int i = 0; i < clickNodes.getLength(); ++i) {
                Node clickNode = clickNodes.item(i);
                String v = clickNode.getTextContent();
                if (StringUtil.isNotEmpty(v)) {
                    // Blank ClickThrough elements are skipped. Kept URLs are trimmed.
                    this.clickThroughs.add(v.trim());

                    Node typeNode = clickNode.getAttributes().getNamedItem("type");
                    // A type attribute of "download", in any letter case, also records the URL in
                    // downloadUrls. The set collapses duplicates.
                    if (typeNode != null && StringUtil.isEqualIgnoreCase(typeNode.getNodeValue(), "download")) {
                        this.downloadUrls.add(v.trim());
                    }
                }
            }

            clickNodes = (NodeList) xpath.evaluate("VideoClicks/ClickTracking", creative, XPathConstants.NODESET);
            for (int i = 0; i < clickNodes.getLength(); ++i) {
                Node clickNode = clickNodes.item(i);
                String v = clickNode.getTextContent();

                if (StringUtil.isNotEmpty(v)) {
                    this.clickTrackings.add(v.trim());
                }
            }

            clickNodes = (NodeList) xpath.evaluate("VideoClicks/CustomClick", creative, XPathConstants.NODESET);
            for (int i = 0; i < clickNodes.getLength(); ++i) {
                Node clickNode = clickNodes.item(i);
                String v = clickNode.getTextContent();

                if (StringUtil.isNotEmpty(v)) {
                    this.customClicks.add(v.trim());
                }
            }

            mezzanine = xpath.evaluate("Mezzanine", creative);
            if (StringUtil.isNotEmpty(mezzanine)) {
                mezzanine = mezzanine.trim();
            }

            // move progress and quartile trackings into offset-sorted lists
            Iterator<Tracking> it = trackings.iterator();
            while (it.hasNext()) {
                Tracking tracking = it.next();
                // Progress entries split by offset form: "%" offsets go to the percent list, and
                // time offsets go to the millisecond list. Quartile events map to fixed percents
                // of 25, 50 and 75. Each one is removed through the iterator, so it lives in
                // exactly one list. All other events stay in trackings.
                if (tracking.event.equals(Tracking.Event.Progress)) {
                    if (tracking.offset.endsWith("%")) {
                        int percent = parsePercent(tracking.offset);
                        percentTrackings.add(new Pair<Integer, Tracking>(percent, tracking));
                        it.remove();
                    } else {
                        int timeOffset = parseDuration(tracking.offset);
                        progressTrackings.add(new Pair<Integer, Tracking>(timeOffset, tracking));
                        it.remove();
                    }
                } else if (tracking.event.equals(Tracking.Event.FirstQuartile)) {
                    percentTrackings.add(new Pair<Integer, Tracking>(25, tracking));
                    it.remove();
                } else if (tracking.event.equals(Tracking.Event.Midpoint)) {
                    percentTrackings.add(new Pair<Integer, Tracking>(50, tracking));
                    it.remove();
                } else if (tracking.event.equals(Tracking.Event.ThirdQuartile)) {
                    percentTrackings.add(new Pair<Integer, Tracking>(75, tracking));
                    it.remove();
                }
            }

            // Ascending order lets trackProgress stop at the first entry not yet due.
            // Collections.sort is stable, so entries with equal keys keep their document order.
            Collections.sort(progressTrackings, new Comparator<Pair<Integer, Tracking>>() {
                @Override
                public int compare(Pair<Integer, Tracking> v1, Pair<Integer, Tracking> v2) {
                    return v1.first < v2.first ? -1 : (v1.first > v2.first ? 1 : 0);
                }
            });
            Collections.sort(percentTrackings, new Comparator<Pair<Integer, Tracking>>() {
                @Override
                public int compare(Pair<Integer, Tracking> v1, Pair<Integer, Tracking> v2) {
                    return v1.first < v2.first ? -1 : (v1.first > v2.first ? 1 : 0);
                }
            });
        } catch (XPathExpressionException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the first media file, in document order, whose type matches "video/mp4", or null if
     * there is none.
     */
    public MediaFile getMp4File() {

        for (MediaFile file : mediaFiles) {
            if (StringUtil.isEqual(file.type, "video/mp4")) {
                return file;
            }
        }

        return null;
    }


    /**
     * The duration parameter shadows the field, so the caller's value drives both the percent math
     * and the Complete check.
     */
    public void trackProgress(Context context, int currentPosition, int duration) {

        if (duration > 0) {
            // Integer percent truncates. At 7499 of 30000 it is 24, so the 25% entry waits until
            // position 7500.
            int percent = currentPosition * 100 / duration;
            Iterator<Pair<Integer, Tracking>> it = percentTrackings.iterator();
            while (it.hasNext()) {
                Pair<Integer, Tracking> item = it.next();
                // Entries are sorted, so the first one not yet reached ends the scan. A jump from
                // 10% to 80% fires the 25, 50 and 75 entries in a single call.
                if (item.first > percent) {
                    break;
                }

                TrackingHelper.fireTracking(context, item.second, currentPosition);
                firedTrackings.add(item.second);
                // Removal ensures that each entry is fired from these lists at most once, even
                // across seeks backward.
                it.remove();
            }

            it = progressTrackings.iterator();
            while (it.hasNext()) {
                Pair<Integer, Tracking> item = it.next();
                if (item.first > currentPosition) {
                    break;
                }

                TrackingHelper.fireTracking(context, item.second, currentPosition);
                firedTrackings.add(item.second);
                it.remove();
            }
        }

        // Complete fires once per instance, once the position is within 16 of a known duration.
        // For example, with duration 30000 it fires at 29984.
        if (!completeFired && duration > 0 && currentPosition >= duration - 16) {
            completeFired = true;
            TrackingHelper.fireBaseEvent(context, this, Tracking.Event.Complete, duration);
        }

    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
