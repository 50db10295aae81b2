/*
 * Robolectric test that setting layout params on HorizontalRecycleView passes the same size, 300
 * by 120, on to the RecyclerView held as its first child.
 */
package com.jd.lib.un.basewidget.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HorizontalRecycleViewTest {

    @Test
    public void innerListTakesTheSizeGiven() {
        HorizontalRecycleView view = new HorizontalRecycleView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(300, 120));
        ViewGroup.LayoutParams inner = ((RecyclerView) view.getChildAt(0)).getLayoutParams();
        assertEquals(300, inner.width);
        assertEquals(120, inner.height);
    }
}
