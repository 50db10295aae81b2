/*
 * Robolectric tests for the country picker, which loads its list, shows it in an indexed
 * RecyclerView and returns the tapped entry as a CountryModel extra with RESULT_OK. row forces a
 * layout so the list creates its child views, then finds a child by its text. The search tests
 * type into the SearchView and check that the search fragment appears, that back hides it without
 * leaving the screen, and that a tapped search result is returned the same way.
 */
package com.jd.wjloginclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.jd.pingou.R;
import com.jd.push.CountryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickCountryActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * RecyclerView creates no children until it is measured and laid out, so the list is laid out
     * at 480 by 4000 pixels; only rows that fit in that height can be found, a match must itself
     * be a TextView with exactly the given text, and null is returned otherwise.
     */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void listsTheServiceCountriesAndReturnsTheOneTapped() {
        PickCountryActivity activity = Robolectric.buildActivity(PickCountryActivity.class).setup().get();
        idle();
        // The progress view being gone shows the list has loaded before any row is looked up.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // The RecyclerView sits inside the indexable layout, so it is found by type with the tree
        // search from the password tests.
        RecyclerView list = PasswordLoginFragmentTest.find(activity.findViewById(R.id.indexableLayout), RecyclerView.class);
        // the frequent group comes first, then the letters
        assertTrue(row(list, "常用国家或地区") != null);
        assertTrue(row(list, "中国香港 +852") != null);
        row(list, "德国 +49").performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the chosen country as a serialized CountryModel, read back
        // here for its name and code.
        CountryModel picked = (CountryModel) shadowOf(activity).getResultIntent().getSerializableExtra("CountryModel");
        assertEquals("德国", picked.getName());
        assertEquals("49", picked.getCode());
    }

    @Test
    public void typingShowsTheSearchAndBackHidesIt() {
        PickCountryActivity activity = Robolectric.buildActivity(PickCountryActivity.class).setup().get();
        idle();
        SearchView search = (SearchView) activity.findViewById(R.id.searchview);
        search.setQuery("英", false);
        idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment).isHidden());
        activity.onBackPressed();
        idle();
        // The first back press only hides the search fragment, and the screen stays open.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment).isHidden());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSearchResultIsReturnedWhenTapped() throws InterruptedException {
        PickCountryActivity activity = Robolectric.buildActivity(PickCountryActivity.class).setup().get();
        idle();
        ((SearchView) activity.findViewById(R.id.searchview)).setQuery("德", false);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.recy);
        // Up to 100 tries of 10 ms each, about one second, laying out the results again on each
        // try until the row appears.
        View row = null;
        for (int i = 0; i < 100 && row == null; i++) { // the filter works on its own thread
            Thread.sleep(10);
            idle();
            row = row(results, "德国");
        }
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("49", ((CountryModel) shadowOf(activity).getResultIntent().getSerializableExtra("CountryModel")).getCode());
    }
}
