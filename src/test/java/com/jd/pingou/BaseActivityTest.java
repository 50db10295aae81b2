/*
 * Tests for BaseActivity: how setContentView wraps the content and colours the status bar, how
 * resume and destroy listeners are dispatched, and how onActivityResult is passed on to the
 * attached fragments.
 */
package com.jd.pingou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Remembers the request code of the last result it got, so the test can tell whether the
     * activity forwarded that result to it.
     */
    public static class ResultFragment extends Fragment {
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
            this.requestCode = requestCode;
        }
    }

    @Test
    public void contentIsWrappedAndStatusBarTakesTheScreenColour() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.setContentView(R.layout.jd_menuwindow_list_item);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // setContentView puts the inflated layout inside a WrapContentViewLayout, which is the
        // first child of the system content frame.
        assertTrue(content.getChildAt(0) instanceof WrapContentViewLayout);
        // the image view inflates because PGApp's start initialized the image tool kit
        assertTrue(activity.findViewById(R.id.imageView) instanceof SimpleDraweeView);
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());

        BaseActivity translucent = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The flag is set before setContentView, and the expected transparent colour shows that
        // the status bar colour is applied during that call.
        translucent.translucentStatusBar = true;
        translucent.setContentView(R.layout.jd_menuwindow_list_item);
        assertEquals(Color.TRANSPARENT, translucent.getWindow().getStatusBarColor());
    }

    @Test
    public void listenersRunAndResultsReachEveryFragment() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        final BaseActivity activity = controller.get();
        final List<String> calls = new ArrayList<>();
        // The listener removes itself inside its own callback, so it must run once and not on the
        // later resumes, and removing it during dispatch must not break the loop.
        activity.addResumeListener(new BaseActivity.ResumeListener() {
            @Override
            public void onResume2() {
                calls.add("resume");
                activity.removeResumeListener(this);
            }
        });
        // A null destroy listener is registered first; destroy must still reach the real listener
        // after it without failing.
        activity.addDestroyListener(null);
        activity.addDestroyListener(new BaseActivity.DestroyListener() {
            @Override
            public void onDestroy() {
                calls.add("destroy");
            }
        });
        ResultFragment first = new ResultFragment();
        ResultFragment second = new ResultFragment();
        // commitNow attaches both fragments at once, so they exist when onActivityResult is called
        // directly below.
        activity.getSupportFragmentManager().beginTransaction().add(first, "a").add(second, "b").commitNow();

        activity.onActivityResult(7, 0, null);
        assertEquals(7, first.requestCode);
        assertEquals(7, second.requestCode);

        // The listeners were added after setup() had already resumed the activity, so only the
        // resumes here count; the expected list holds exactly one entry of each kind.
        controller.pause().resume().pause().resume().pause().stop().destroy();
        assertEquals("[resume, destroy]", calls.toString());
    }
}
