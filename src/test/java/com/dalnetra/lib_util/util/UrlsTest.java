/*
 * Robolectric tests of Urls. They cover scheme and path extraction, decoding of query parameters
 * and the handling of a broken percent escape. They also check that appending parameters keeps the
 * port and user part.
 */
package com.dalnetra.lib_util.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The helpers RouterJump reads a route URL with. */
@RunWith(RobolectricTestRunner.class)
public class UrlsTest {

    @Test
    public void schemeAndPathOfARoute() {
        // The inner URL is percent-encoded, so its colon and slashes do not change the outer
        // scheme "ai" or the path "/web".
        String url = "ai://dalnetra/web?url=https%3A%2F%2Fh5.appserver.example%2Fa";
        assertEquals("ai", Urls.getScheme(url));
        assertEquals("/web", Urls.getPath(url));
        assertEquals("https", Urls.getScheme("https://h5.appserver.example/help"));
        // A relative path has no scheme and yields null rather than an empty string.
        assertNull(Urls.getScheme("help/page.html"));
    }

    @Test
    public void emptyUrlHasNoParts() {
        assertNull(Urls.getScheme(""));
        assertNull(Urls.getPath(null));
    }

    @Test
    public void paramsKeepEncodedSeparatorsInTheirValues() {
        // The value holds ?, = and & as %3F, %3D and %26, decoded only after the query is split,
        // so the map has exactly two entries: url and from.
        ArrayMap<String, String> params = Urls.getParams("ai://dalnetra/web?url=https%3A%2F%2Fh5.appserver.example%2Fa%3Fb%3D1%26c%3D2&from=home");
        assertEquals("https://h5.appserver.example/a?b=1&c=2", params.get("url"));
        assertEquals(2, params.size());
    }

    @Test
    public void aMalformedEscapeSkipsItsPair() {
        // "50%" ends in a percent sign with no two hex digits after it, so that pair fails to
        // decode and is dropped while from=home survives. encodeQuery then returns the whole URL
        // as it was.
        String url = "https://h5.appserver.example/a?off=50%&from=home";
        assertEquals("{from=home}", Urls.getEncodeParams(url, true).toString());
        Bundle bundle = new Bundle();
        Urls.injectEncodeParamsToBundle(bundle, url, true);
        assertEquals(java.util.Set.of("from"), bundle.keySet());
        assertEquals(url, Urls.encodeQuery(url));
    }

    @Test
    public void addedParamsKeepThePortAndUser() {
        String url = "https://guest@h5.appserver.example:8443/a?x=1";
        ArrayMap<String, String> added = new ArrayMap<>();
        added.put("y", "2");
        // reOrder with a single parameter leaves the URL unchanged, including the guest@ user part
        // and the :8443 port.
        assertEquals("https://guest@h5.appserver.example:8443/a?x=1&y=2", Urls.addParam(url, added));
        assertEquals("https://guest@h5.appserver.example:8443/a?x=1", Urls.reOrder(url));
    }
}
