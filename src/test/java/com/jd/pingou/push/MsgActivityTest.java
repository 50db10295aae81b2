/*
 * Checks that a message passed to MsgActivity.startActivity reaches the new screen intact. The
 * launch intent is taken from a plain host activity, and MsgActivity is then built from that
 * intent so its title, time and body views can be read.
 */
package com.jd.pingou.push;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jd.pingou.R;
import com.jd.push.JsonConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

    @Test
    public void showsTitleTimeAndBodyOfTheMessage() {
        // msgBody is a JSON object here, and the converter has to map its TITLE and ALERT keys
        // into the bean for the title and body checks to hold.
        PushMsgBean bean = new JsonConverter().fromJson("{\"msgBody\":{\"TITLE\":\"Order shipped\",\"ALERT\":\"It is on its way\"}}", PushMsgBean.class);
        bean.setDateStr("2026-12-15 10:00");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MsgActivity.startActivity(from, bean);
        // Robolectric records activity starts instead of running them, so the intent is read back
        // from the host's shadow.
        Intent intent = shadowOf(from).getNextStartedActivity();

        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
        assertEquals("Order shipped", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2026-12-15 10:00", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("It is on its way", ((TextView) activity.findViewById(R.id.tv_body)).getText().toString());
    }
}
