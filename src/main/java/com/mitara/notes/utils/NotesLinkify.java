package com.mitara.notes.utils;

import android.text.util.Linkify;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds links in plain text as android.text.util.Linkify does, without spans: web addresses,
 * e-mail addresses and phone numbers, by the Linkify mask bits.
 */
public class NotesLinkify {
    public static class LinkSpec {
        public String url;
        public int start;
        public int end;
    }

    /**
     * The specs come in text order; where two overlap, the one starting first is kept.
     */
    public static ArrayList<LinkSpec> findLinks(String text, int mask) {
        ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
        if ((mask & Linkify.WEB_URLS) != 0) {
            gatherLinks(links, text, Patterns.WEB_URL, new String[] {"http://", "https://", "rtsp://"},
                    Linkify.sUrlMatchFilter, false);
        }
        if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
            gatherLinks(links, text, Patterns.EMAIL_ADDRESS, new String[] {"mailto:"}, null, false);
        }
        if ((mask & Linkify.PHONE_NUMBERS) != 0) {
            gatherLinks(links, text, Patterns.PHONE, new String[] {"tel:"},
                    Linkify.sPhoneNumberMatchFilter, true);
        }
        Collections.sort(links, new Comparator<LinkSpec>() {
            @Override
            public int compare(LinkSpec a, LinkSpec b) {
                return a.start - b.start;
            }
        });
        for (int i = 1; i < links.size(); ) {
            if (links.get(i).start < links.get(i - 1).end) {
                links.remove(i);
            } else {
                i++;
            }
        }
        return links;
    }

    private static void gatherLinks(ArrayList<LinkSpec> links, String text, Pattern pattern,
            String[] schemes, Linkify.MatchFilter matchFilter, boolean digitsOnly) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (matchFilter != null && !matchFilter.acceptMatch(text, start, end)) {
                continue;
            }
            LinkSpec spec = new LinkSpec();
            spec.url = makeUrl(digitsOnly ? Patterns.digitsAndPlusOnly(m) : m.group(0), schemes);
            spec.start = start;
            spec.end = end;
            links.add(spec);
        }
    }

    /**
     * Puts the first scheme in front unless the address already starts with one of them; a
     * scheme written in other case is rewritten in the given case.
     */
    private static String makeUrl(String url, String[] schemes) {
        for (String scheme : schemes) {
            if (url.regionMatches(true, 0, scheme, 0, scheme.length())) {
                return scheme + url.substring(scheme.length());
            }
        }
        return schemes[0] + url;
    }
}
