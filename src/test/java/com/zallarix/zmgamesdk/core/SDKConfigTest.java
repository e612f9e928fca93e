/*
 * Calls SDKConfig.init with SDKParams built in the test and reads back the buy product, buy mode
 * and package name it derives, plus the exception it throws for null params.
 */
package com.zallarix.zmgamesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallarix.zmgamesdk.exception.ZMParamsErrorException;
import com.zallarix.zmgamesdk.param.SDKParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up: the SDK's configuration from the game's parameters. */
@RunWith(RobolectricTestRunner.class)
public class SDKConfigTest {

    @Test
    public void theBuyProductComesFromTheParamsOrTheProject() {
        // Project 312 named m2csm gives the product m2csm.android.activation, buy mode 1 and
        // package android_m2csm.
        SDKConfig.init(new SDKParams("key_project_id", 312).put("key_project_name", "m2csm"));
        assertEquals("m2csm.android.activation", SDKConfig.getBuyProduct());
        assertEquals(1, SDKConfig.getBuyMode());
        assertEquals("android_m2csm", SDKConfig.getPackageName());

        // An explicit key_float_button_buy_product replaces the product built from the project
        // name.
        SDKConfig.init(new SDKParams("key_project_id", 312).put("key_project_name", "m2csm")
                .put("key_float_button_buy_product", "other"));
        assertEquals("other", SDKConfig.getBuyProduct());

        // Project 1 gets an empty product and buy mode 0.
        SDKConfig.init(new SDKParams("key_project_id", 1).put("key_project_name", "x"));
        assertEquals("", SDKConfig.getBuyProduct());
        assertEquals(0, SDKConfig.getBuyMode());
    }

    @Test
    public void noParamsIsAnError() {
        try {
            SDKConfig.init(null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ZMParamsErrorException);
        }
    }
}
