package com.dalnetra.lib_util.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The helpers RouterJump reads a route URL with. */
@RunWith(RobolectricTestRunner.class)
public class UrlsTest {

    @Test
    public void schemeAndPathOfARoute() {
        String url = "ai://dalnetra/web?url=https%3A%2F%2Fh5.appserver.example%2Fa";
        assertEquals("ai", Urls.getScheme(url));
        assertEquals("/web", Urls.getPath(url));
        assertEquals("https", Urls.getScheme("https://h5.appserver.example/help"));
        assertNull(Urls.getScheme("help/page.html"));
    }

    @Test
    public void emptyUrlHasNoParts() {
        assertNull(Urls.getScheme(""));
        assertNull(Urls.getPath(null));
    }
}
