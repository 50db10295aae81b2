/*
 * Checks that MyEditText shows its right compound drawable only while there is text, and clears
 * the text when a touch ends over that drawable. The drawable is set before layout with 24-pixel
 * bounds, so the hit area is the last 24 pixels of the view's width. Touches are passed straight
 * to onTouchEvent with coordinates local to the view.
 */
package com.jd.wjloginclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyEditTextTest {

    @Test
    public void clearIconShowsWithTextAndATapOnItClears() {
        MyEditText edit = new MyEditText(RuntimeEnvironment.getApplication());
        ColorDrawable clear = new ColorDrawable();
        clear.setBounds(0, 0, 24, 24);
        edit.setCompoundDrawables(null, null, clear, null);
        edit.layout(0, 0, 300, 48);

        edit.setText("");
        // Setting empty text removes the right drawable, and text brings back the same instance,
        // so the field keeps it between changes.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.setText("abc");
        assertSame(clear, edit.getCompoundDrawables()[2]);

        long now = SystemClock.uptimeMillis();
        // x=100 lies outside the last 24 pixels of the 300-wide view (about 276 to 300), so the
        // text stays; x=290 lies inside, so it clears.
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals("abc", edit.getText().toString());
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 290, 10, 0));
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void aTapOnTheClearIconClearsAFieldOffsetInItsParent() {
        MyEditText edit = new MyEditText(RuntimeEnvironment.getApplication());
        ColorDrawable clear = new ColorDrawable();
        clear.setBounds(0, 0, 24, 24);
        edit.setCompoundDrawables(null, null, clear, null);
        // The view spans 100 to 400 in its parent, so its width is still 300; x=290 is local, and
        // it hits the icon only if the check is measured from the width (300 - 24 = 276) and not
        // from the right edge in the parent (400 - 24 = 376).
        edit.layout(100, 0, 400, 48);
        edit.setText("abc");

        long now = SystemClock.uptimeMillis();
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 290, 10, 0));
        assertEquals("", edit.getText().toString());
    }
}
