/*
 * Checks that JsonConverter maps nested JSON onto PushMsgBean and its inner beans, converting
 * values between string and number form where the field types need it. It also checks that the
 * converter writes those beans back out as JSON. Malformed, mismatched or null input must give
 * null instead of an exception.
 */
package com.jd.push;

import com.jd.pingou.push.PushMsgBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JsonConverterTest {

    private final JsonConverter converter = new JsonConverter();

    @Test
    public void readsNestedBeansAndWritesThemBack() throws Exception {
        // BADGE is sent as the string "4" but read as an int, PLANID is sent as the number 7 but
        // read as a string, and the "unknown" key must simply be ignored.
        PushMsgBean bean = converter.fromJson("{\"msgId\":\"9\",\"msgBody\":{\"TITLE\":\"t\",\"BADGE\":\"4\","
                + "\"EXTRAS\":{\"url\":\"u\"}},\"echo\":{\"SERIAL_NO\":12,\"PLANID\":7},\"unknown\":1}", PushMsgBean.class);
        assertEquals("9", bean.getMsgId());
        assertEquals(4, bean.getMsgBody().getBADGE());
        assertEquals("u", bean.getMsgBody().getEXTRAS().getUrl());
        assertEquals("7", bean.getEcho().getPLANID());

        // Writing the bean back keeps each field's own type: SERIAL_NO comes out as a number and
        // PLANID as a string.
        JSONObject echo = new JSONObject(converter.toJson(bean.getEcho()));
        assertEquals(12, echo.getInt("SERIAL_NO"));
        assertEquals("7", echo.getString("PLANID"));
        JSONObject whole = new JSONObject(converter.toJson(bean));
        assertFalse(whole.has("sign"));
        assertEquals("u", whole.getJSONObject("msgBody").getJSONObject("EXTRAS").getString("url"));
    }

    @Test
    public void badInputGivesNull() {
        assertNull(converter.fromJson("not json", PushMsgBean.class));
        // msgBody holds an array where an object is expected, and that mismatch must also give
        // null rather than a partly filled bean.
        assertNull(converter.fromJson("{\"msgBody\":[1]}", PushMsgBean.class));
        assertNull(converter.fromJson(null, PushMsgBean.class));
    }
}
