/*
 * Turns upper-case transit labels into readable text. expandAbbreviations splits a label into
 * words and separators. It swaps known abbreviations for words from a fixed case-sensitive map,
 * leaves codes that match ignoredTokenPattern as they are, and title-cases every other token
 * before joining them back. formatRouteLabel and stripLeadingZeros are separate string helpers for
 * route numbers.
 */
package app.transit;

import ca.zenvitix.mobile.android.R;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class TextFormatter {
    public static final Map abbreviationMap;
    public static final Pattern ignoredTokenPattern;

    static {
        Map map = new HashMap();
        map.put("STN", "Station");
        map.put("EX", "Exchange");
        map.put("EXCH", "Exchange");
        map.put("EXCHA", "Exchange");
        map.put("CNTRL", "Central");
        map.put("CTRL", "Central");
        map.put("AT", "at");
        map.put("TO", "to");
        map.put("THE", "the");
        map.put("NIGHTBUS", "NightBus");
        map.put("SEABUS", "SeaBus");
        map.put("VIA", "via");
        abbreviationMap = Collections.unmodifiableMap(map);
        // matches() needs the whole token to match, so "UBC" is kept as it is while "UBCX" is
        // title-cased to "Ubcx".
        ignoredTokenPattern = Pattern.compile("EB|WB|NB|SB|NS|FS|NE|SE|NW|SW|SFU|UBC|VCC|BCIT|YVR|PNE|SS");
    }

    public static String expandAbbreviations(String input) {
        // Split around whitespace, brackets, dashes and slashes while keeping the separators
        String[] tokens = input.split("((?<=[\\s\\(\\)\\-\u2013/])|(?=[\\s\\(\\)\\-\u2013/]))");

        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];

            // Ignored codes are tested before the map, so a code listed in both places would stay
            // unchanged.
            if (token.length() == 0 || ignoredTokenPattern.matcher(token).matches()) {
                continue;
            }

            // Lookup is case-sensitive: "EXCH" becomes "Exchange", but "Exch" falls through and
            // stays "Exch". Separator tokens such as " " or "(" pass through title-casing
            // unchanged.
            if (abbreviationMap.containsKey(token)) {
                tokens[i] = (String) abbreviationMap.get(token);
            } else {
                // Example: "UBC EXCH" splits into "UBC", " ", "EXCH" and rejoins as "UBC
                // Exchange"; "MAIN" becomes "Main".
                tokens[i] = token.substring(0, 1).toUpperCase() + token.substring(1).toLowerCase();
            }
        }

        return TextUtils.join("", tokens);
    }

    public static String toTitleCase(String label) {
        return expandAbbreviations(label);
    }

    public static String formatRouteLabel(Resources resources, String rawRouteName) {
        if (rawRouteName == null) {
            return "";
        }

        // "N19/N35" becomes "N19 or N35". Trimming happens before "ZN" is removed, so spaces left
        // around a removed "ZN" stay.
        String route = rawRouteName.replace("/", " or ").trim();
        route = route.replace("ZN", "");
        if (route.length() == 0) {
            return "";
        }
        return resources.getString(R.string.linedetail_bus) + " " + route;
    }

    /**
     * "007" gives "7", and "000" gives the empty string.
     */
    public static String stripLeadingZeros(String text) {
        if (text.length() == 0) {
            return text;
        }
        int start = 0;
        while (start < text.length() && text.charAt(start) == '0') {
            start++;
        }
        return text.substring(start);
    }
}
