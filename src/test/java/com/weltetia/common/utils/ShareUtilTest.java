/*
 * Checks the helpers of ShareUtil for building share channel cells, splitting a transaction
 * string, adding the channel to a share URL, URL coding and making QR bitmaps. Channel lists are
 * compared through names(), so only the order and values of each cell's channel entry matter.
 */
package com.weltetia.common.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    /**
     * Collects each cell's channel value in list order, so the assertions check order as well as
     * content.
     */
    private static List<Object> names(List<Map<String, Object>> cells) {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> cell : cells) {
            names.add(cell.get("channel"));
        }
        return names;
    }

    @Test
    public void channelsFollowQrAndLotteryRules() {
        // The list mixes QRCode, a repeated Wxfriends and the unknown Fax, so one call exercises
        // dropping, deduplication and order.
        List<String> asked = Arrays.asList("QRCode", "Wxfriends", "Sinaweibo", "Wxfriends", "Fax", "QQzone");
        // With both flags false, QRCode, the second Wxfriends and Fax are dropped and the order of
        // the first occurrences is kept.
        assertEquals(Arrays.asList("Wxfriends", "Sinaweibo", "QQzone"), names(ShareUtil.packChannels(asked, false, false)));
        assertEquals(Arrays.asList("QRCode", "Wxfriends", "Sinaweibo", "QQzone"), names(ShareUtil.packChannels(asked, true, false)));
        // With both flags true, Sinaweibo is dropped as well as QRCode, leaving Wxfriends and
        // QQzone.
        assertEquals(Arrays.asList("Wxfriends", "QQzone"), names(ShareUtil.packChannels(asked, true, true)));
        // A null list gives an empty list, not null.
        assertEquals(0, ShareUtil.packChannels(null, true, false).size());
    }

    @Test
    public void transactionsAndShareUrls() {
        // The string is split on "##", and the first part stays URL-encoded; a missing separator
        // or null input gives empty strings and never null.
        assertArrayEquals(new String[]{"a%2Fb", "QQzone"}, ShareUtil.splitTransaction("a%2Fb##QQzone"));
        assertArrayEquals(new String[]{"a", ""}, ShareUtil.splitTransaction("a"));
        assertArrayEquals(new String[]{"", ""}, ShareUtil.splitTransaction(null));
        // The channel parameter goes before the fragment, so "#top" stays at the end.
        assertEquals("https://s.example/p?shareChannel=QRCode#top", ShareUtil.getShareUrl("https://s.example/p#top", "QRCode"));
        assertEquals("https://s.example/p?a=1", ShareUtil.urlDecode(ShareUtil.urlEncode("https://s.example/p?a=1")));
        assertNull(ShareUtil.createQRCode(""));
        // Empty content gives no bitmap, and any other content gives a bitmap 400 pixels wide.
        assertEquals(400, ShareUtil.createQRCode("https://s.example/p").getWidth());
    }
}
