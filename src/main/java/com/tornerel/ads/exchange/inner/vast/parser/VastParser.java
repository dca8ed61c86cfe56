/*
 * Turns a VAST XML string into a VastAd with a single pull-parser pass over start tags. It
 * collects the text of the tags it knows, wherever they are nested.
 */
package com.tornerel.ads.exchange.inner.vast.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.tornerel.ads.exchange.inner.vast.model.VastAd;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class VastParser {
    /**
     * Reads the first MediaFile, the Impression, ClickThrough and ClickTracking URLs. Null when
     * the XML is bad or has no MediaFile.
     */
    public static VastAd parse(Context context, String xml) {
        String mediaUrl = null;
        String clickThrough = null;
        List<String> impressions = new ArrayList<>();
        List<String> clickTrackings = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // The loop ends at END_DOCUMENT and looks only at START_TAG events, so text and end
            // tags are skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // The mediaUrl == null guard keeps the first MediaFile; a later MediaFile matches
                // no branch and is skipped.
                if ("MediaFile".equals(name) && mediaUrl == null) {
                    mediaUrl = parser.nextText().trim();
                } else if ("Impression".equals(name)) {
                    impressions.add(parser.nextText().trim());
                } else if ("ClickThrough".equals(name)) {
                    // A later ClickThrough overwrites an earlier one, so the last one wins, while
                    // Impression and ClickTracking collect every occurrence.
                    clickThrough = parser.nextText().trim();
                } else if ("ClickTracking".equals(name)) {
                    clickTrackings.add(parser.nextText().trim());
                }
            }
        } catch (Exception e) {
            // Any parse error, including nextText on a tag that has child elements, discards
            // everything collected so far.
            return null;
        }
        // The value was trimmed, so a MediaFile holding only whitespace also gives null.
        return TextUtils.isEmpty(mediaUrl) ? null : new VastAd(mediaUrl, impressions, clickThrough, clickTrackings);
    }
}
