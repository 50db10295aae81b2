/*
 * Checks the static TimingRegistry's stored records and its one-shot values, along with
 * ActionDataReporter.filterReportUrl and UrlUtils.getQueryParams. defaultPort reads the private
 * static timingRecords map, and then a record's private defaultPort flag, through reflection. The
 * map is keyed by the full URL given to recordNetworkTiming.
 */
package com.jd.sentry.performance.network.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jd.sentry.performance.network.ActionDataReporter;
import com.jd.sentry.performance.network.instrumentation.UrlUtils;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimingRegistryTest {

    /**
     * A URL with no record makes getBoolean throw, since the record instance would be null.
     */
    private static boolean defaultPort(String url) throws Exception {
        Field records = TimingRegistry.class.getDeclaredField("timingRecords");
        records.setAccessible(true);
        TimingRecord record = (TimingRecord) ((Map<?, ?>) records.get(null)).get(url);
        Field field = TimingRecord.class.getDeclaredField("defaultPort");
        field.setAccessible(true);
        return field.getBoolean(record);
    }

    @Test
    public void defaultPortComesFromTheUrlNotFromTheTime() throws Exception {
        // The numbers passed disagree with the URLs on purpose. The URL with an explicit :8080
        // must give false even though 443 is passed, and the portless https URL must give true
        // even though 7 is passed.
        TimingRegistry.recordNetworkTiming("h.example", "http://h.example:8080/a", 10, 443);
        TimingRegistry.recordNetworkTiming("h.example", "https://h.example/b", 10, 7);
        assertFalse(defaultPort("http://h.example:8080/a"));
        assertTrue(defaultPort("https://h.example/b"));
    }

    @Test
    public void timingsAreConsumedOnce() {
        TimingRegistry.putCount("dns.example", 12);
        // A second put for the same host does not replace the first: 12 is kept and 99 dropped.
        // Each consume returns the value once and 0 after that.
        TimingRegistry.putCount("dns.example", 99);
        assertEquals(12, TimingRegistry.consumeCount("dns.example"));
        assertEquals(0, TimingRegistry.consumeCount("dns.example"));
        TimingRegistry.putReadTiming("tls.example", 30);
        assertEquals(30, TimingRegistry.consumeReadTiming("tls.example"));
        assertEquals(0, TimingRegistry.consumeReadTiming("tls.example"));
    }

    @Test
    public void ownReportAddressesAreNotReported() {
        // Only the first URL is expected to count as one of the reporter's own addresses. A
        // different host and null both return false.
        assertTrue(ActionDataReporter.filterReportUrl("https://shooter.example/r"));
        assertFalse(ActionDataReporter.filterReportUrl("https://m.example/r"));
        assertFalse(ActionDataReporter.filterReportUrl(null));
    }

    @Test
    public void queryParameterWithoutEqualsSignParsesAsEmpty() throws Exception {
        // "flag" has no '=' and is expected to map to "". "%20" is expected to be decoded to a
        // space.
        Map<String, String> params = UrlUtils.getQueryParams(new URL("https://m.example/p?a=1&flag&b=x%20y"));
        assertEquals("1", params.get("a"));
        assertEquals("", params.get("flag"));
        assertEquals("x y", params.get("b"));
    }
}
