/*
 * Checks how the NaviPopupMenu list adapter binds a row that is being reused. item builds a
 * MenuItem with a fixed title and empty icon URL, and takes only a count and a red-dot flag as
 * arguments. The adapter is read before setItems is called, so the test relies on setItems feeding
 * the same adapter rather than installing a new one.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jd.pingou.PGApp;
import com.jd.pingou.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PGApp.class)
public class NaviPopupMenuTest {

    private static NaviPopupMenu.MenuItem item(final int count, final boolean redDot) {
        return new NaviPopupMenu.MenuItem() {
            public String getIconUrl() { return ""; }
            public String getTitle() { return "Messages"; }
            public boolean isRedDot() { return redDot; }
            public int getCount() { return count; }
        };
    }

    @Test
    public void aReusedRowWithOnlyTheRedDotHidesTheOldCount() {
        // A started Activity is needed as the popup's context, so the menu can inflate its content
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NaviPopupMenu menu = new NaviPopupMenu(activity);
        ListView list = (ListView) menu.getContentView().findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        menu.setItems(Collections.singletonList(item(5, false)));
        // A first bind with count 5 and no red dot makes the row's count view visible.
        View row = adapter.getView(0, null, list);
        menu.setItems(Collections.singletonList(item(0, true)));
        // Passing the old row back in as convertView forces the adapter to reset the count view,
        // not just show the red dot on top of it.
        row = adapter.getView(0, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.count).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.red).getVisibility());
    }
}
