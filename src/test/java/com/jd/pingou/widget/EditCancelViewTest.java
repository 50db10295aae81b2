/*
 * Checks that the clear control inside EditCancelView still empties the text and calls
 * onClearClick once, even after a click listener has been set on the whole view. The test takes
 * child 0 as the EditText and child 1 as the clear control.
 */
package com.jd.pingou.widget;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EditCancelViewTest {

    @Test
    public void clearButtonClearsWithAClickListenerSet() {
        EditCancelView view = new EditCancelView(RuntimeEnvironment.getApplication());
        // A one-element array is used because the anonymous callback can only capture effectively
        // final locals, yet it still has to bump the count.
        final int[] cleared = new int[1];
        view.setEditCancelCallBack(new EditCancelView.EditCancelCallback() {
            @Override
            public void onClearClick() {
                cleared[0]++;
            }

            @Override
            public void onTextChange(String text) {
            }

            @Override
            public void onTextAfterChange(String text) {
            }
        });
        // A listener on the outer view must not take over the clear control's own click handling.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        view.setContent("13800000000");
        view.getChildAt(1).performClick();
        assertEquals("", ((EditText) view.getChildAt(0)).getText().toString());
        assertEquals(1, cleared[0]);
    }
}
