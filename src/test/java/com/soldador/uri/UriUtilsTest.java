/*
 * Checks that UriUtils.splitQuery returns a deep link's query keys in link order with
 * percent-decoded values, splitting at & and = before decoding.
 */
package com.soldador.uri;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.util.LinkedHashMap;
import org.junit.Test;

/** Deep links: the query keys of a soldador:// link are read in order, decoded. */
public class UriUtilsTest {

    @Test
    public void splitsTheQueryOfADeepLink() throws Exception {
        LinkedHashMap<String, String> q =
                UriUtils.splitQuery(new URI("soldador://open?issue_id=42&page=7&title=a%20b"));
        assertEquals("[issue_id, page, title]", q.keySet().toString());
        assertEquals("42", q.get("issue_id"));
        assertEquals("7", q.get("page"));
        assertEquals("a b", q.get("title"));
        // Encoded separators stay inside the value.
        q = UriUtils.splitQuery(new URI("soldador://search?t=a%26b%3Dc%2B%25"));
        assertEquals("[t]", q.keySet().toString());
        // %26, %3D, %2B and %25 decode to &, =, + and %, all kept in the one value of t.
        assertEquals("a&b=c+%", q.get("t"));
    }
}
