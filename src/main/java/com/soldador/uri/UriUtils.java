/*
 * Parses a URI's raw query into decoded pairs, kept in the order each key first appears.
 */
package com.soldador.uri;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class UriUtils {

    public static LinkedHashMap<String, String> splitQuery(URI uri) throws UnsupportedEncodingException {
        LinkedHashMap<String, String> query_pairs = new LinkedHashMap<>();
        String query = uri.getRawQuery();
        // Splitting the raw form before decoding keeps encoded & and = inside values, so
        // a=1&b=x%3Dy gives b = "x=y". A missing query, or a pair without =, throws.
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }
}
