/*
 * Checks Utils' phone rule, MD5 format and activation timestamp directly under the Robolectric
 * runner.
 */
package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renmevia.shangcheng.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules in Utils that the start, the sign-in and the account link rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aPhoneIsElevenCharactersStartingWithOne() {
        // Eleven characters starting with 1 pass, while ten characters or a leading 2 fail.
        assertTrue(Utils.isValidPhone("13800138000"));
        assertFalse(Utils.isValidPhone("1380013800"));
        assertFalse(Utils.isValidPhone("23800138000"));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // Digests are 32 lowercase hex characters, and empty input still yields one.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
    }

    @Test
    public void activationIsKeptInSecondsOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh application has no activation, and its timestamp reads as 0.
        assertFalse(Utils.isAppWorkedBefore(app));
        assertEquals(0, Utils.getActivationTs(app));

        // The timestamp is kept in seconds, so the stored value must lie between this second and
        // the second read after setting.
        long before = System.currentTimeMillis() / 1000;
        Utils.setAppIsWorkedBefore(app);

        assertTrue(Utils.isAppWorkedBefore(app));
        long ts = Utils.getActivationTs(app);
        assertTrue(ts >= before && ts <= System.currentTimeMillis() / 1000);
    }
}
