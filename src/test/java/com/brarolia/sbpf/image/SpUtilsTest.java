/*
 * Checks that SpUtils gives back a String, a Boolean and an Integer as put under their keys, and
 * that a key not put in this test gives back the default handed to get.
 */
package com.brarolia.sbpf.image;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    @Test
    public void getGivesBackWhatWasPutOfItsTypeElseTheDefault() {
        SpUtils.put("KEY_TOKEN", "abc");
        SpUtils.put("KEY_IS_LOGIN", false);
        SpUtils.put("KEY_IS_VIP", 1);

        assertEquals("abc", SpUtils.get("KEY_TOKEN", ""));
        assertEquals(Boolean.FALSE, SpUtils.get("KEY_IS_LOGIN", Boolean.TRUE));
        assertEquals(Integer.valueOf(1), SpUtils.get("KEY_IS_VIP", 0));
        // KEY_LOGIN_USERID is never put here, so get returns its default "0".
        assertEquals("0", SpUtils.get("KEY_LOGIN_USERID", "0"));
    }
}
