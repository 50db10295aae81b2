/*
 * Checks that Http2PingSpec takes its switch and ping interval from the JSON under
 * "http2pingConfig" in the "jdhttp_runtime_config" preferences, and that one instance sees values
 * written after it was made. With no config it is on with 3000 ms; an enable of "0" turns it off,
 * a non-numeric interval or unparsable JSON gives 3000 again, and a missing enable key leaves it
 * on.
 */
package com.weltetia.jdsdk.network.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jd.pingou.PGApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Http2PingSpecTest {

    /**
     * commit() writes synchronously, so the spec's next read already sees the new JSON.
     */
    private static void config(String json) {
        // the runtime settings of the network SDK that PGApp's start initialized
        PGApp.getInstance().getSharedPreferences("jdhttp_runtime_config", Context.MODE_PRIVATE)
                .edit().putString("http2pingConfig", json).commit();
    }

    @Test
    public void runtimeConfigSwitchesPingAndSetsItsInterval() {
        Http2PingSpec spec = new Http2PingSpec();
        assertTrue(spec.enableFeature());
        assertEquals(3000, spec.getPingInterval());

        config("{\"enable\":\"0\",\"interval\":5000}");
        assertFalse(spec.enableFeature());
        assertEquals(5000, spec.getPingInterval());

        config("{\"enable\":\"1\",\"interval\":\"soon\"}");
        assertTrue(spec.enableFeature());
        assertEquals(3000, spec.getPingInterval());
    }

    @Test
    public void missingKeyOrBrokenJsonKeepsPingOn() {
        Http2PingSpec spec = new Http2PingSpec();
        config("{\"interval\":1000}");
        assertTrue(spec.enableFeature());
        assertEquals(1000, spec.getPingInterval());

        config("{broken");
        assertTrue(spec.enableFeature());
        assertEquals(3000, spec.getPingInterval());
    }
}
