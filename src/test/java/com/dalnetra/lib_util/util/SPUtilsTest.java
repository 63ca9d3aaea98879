/*
 * Robolectric tests of the SPUtils key-value store. Values of each primitive type and of String
 * read back unchanged, a missing key or a value of another type yields the caller's default, and
 * null is refused. Each test starts from an emptied store.
 */
package com.dalnetra.lib_util.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @Before
    public void setUp() {
        // getInstance is given the application before any static call, and clearData then empties
        // whatever an earlier test left behind.
        SPUtils.getInstance(RuntimeEnvironment.getApplication());
        SPUtils.clearData();
    }

    @Test
    public void eachTypeComesBackAsItWasPut() {
        assertTrue(SPUtils.putData("int", 7));
        assertTrue(SPUtils.putData("float", 1.5f));
        // 1L << 40 is 1099511627776, above Integer.MAX_VALUE, so a long stored or read back as an
        // int would not compare equal.
        assertTrue(SPUtils.putData("long", 1L << 40));
        assertTrue(SPUtils.putData("string", "release"));
        assertTrue(SPUtils.putData("boolean", true));
        assertEquals(Integer.valueOf(7), SPUtils.getData("int", 0));
        assertEquals(Float.valueOf(1.5f), SPUtils.getData("float", 0f));
        assertEquals(Long.valueOf(1L << 40), SPUtils.getData("long", 0L));
        assertEquals("release", SPUtils.getData("string", ""));
        assertEquals(Boolean.TRUE, SPUtils.getData("boolean", false));
    }

    @Test
    public void missingKeyOrOtherTypeGivesTheDefault() {
        SPUtils.putData("environment", "dev");
        assertEquals("release", SPUtils.getData("absent", "release"));
        // The stored String "dev" is asked for with an Integer default, so the type mismatch
        // returns 3 instead of throwing.
        assertEquals(Integer.valueOf(3), SPUtils.getData("environment", 3));
        SPUtils.removeKey("environment");
        assertEquals("release", SPUtils.getData("environment", "release"));
    }

    @Test
    public void nullIsNotStored() {
        // putData returns false for null and writes nothing, so the default "none" comes back.
        assertFalse(SPUtils.putData("token", null));
        assertEquals("none", SPUtils.getData("token", "none"));
    }
}
