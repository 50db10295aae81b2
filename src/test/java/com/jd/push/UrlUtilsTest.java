/*
 * Checks UrlUtils query handling. getQueryParam returns "" rather than null for an empty URL.
 * appendParams adds "?" when the URL has none and "&" when it already has parameters, and it
 * reuses a trailing "?" without doubling it.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void readsAndAppendsQueryParameters() {
        assertEquals("2", UrlUtils.getQueryParam("https://m.example/p?a=1&b=2", "b"));
        assertEquals("", UrlUtils.getQueryParam("", "b"));

        // A LinkedHashMap keeps y before z, so the expected strings do not depend on hash order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("y", "2");
        params.put("z", "3");
        assertEquals("a?y=2&z=3", UrlUtils.appendParams("a", params));
        assertEquals("a?x=1&y=2&z=3", UrlUtils.appendParams("a?x=1", params));
        assertEquals("a?y=2&z=3", UrlUtils.appendParams("a?", params));
    }
}
