/*
 * Robolectric tests for the full-screen preview that the album opens when a cell is tapped. They
 * cover swiping and ticking, removing items from the bottom strip, dragging down to close, hidden
 * controls for too-short videos, and results from the video and image editors. open fills the
 * store, starts the album, taps a cell, and builds the preview from the intent the album started.
 * It keeps the album and that intent in fields, so a test can hand the preview's result back. Each
 * entry, exit and drag release is followed by advancing the main looper one second so its
 * animation completes.
 */
package com.jd.lib.unification.album.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.view.DropDownViewPager;
import com.jd.lib.unification.image.editor.ImageEditorActivity;
import com.jd.lib.unification.video.editor.VideoEditorActivity;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ui.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

import static com.jd.lib.unification.album.activity.AlbumTestMedia.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicturePreviewActivityTest {

    /**
     * Set by open or by the test itself, and used to deliver the preview's result back to the
     * album.
     */
    private PhotoAlbumActivity album;
    private ShadowActivity.IntentForResult started;

    /** Opens the album on a store of three pictures and one video, and taps the given cell. */
    private PicturePreviewActivity open(int position) throws Exception {
        setUpStore(true);
        put("p/a.jpg", 400, 0);
        put("p/b.jpg", 300, 0);
        put("p/c.jpg", 200, 0);
        // Dates from 400 down to 100 give the grid order a.jpg, b.jpg, c.jpg, d.mp4, so position 3
        // is the 8 s video.
        put("p/d.mp4", 100, 8000);
        album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent(9, 0, 0)).setup().get();
        RecyclerView grid = waitForGrid(album, 4);
        pause();
        cell(grid, position).itemView.performClick();
        started = shadowOf(album).getNextStartedActivityForResult();
        // The preview is started for a result with request code 1002.
        assertEquals(1002, started.requestCode);
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // enter animation
        return preview;
    }

    private static ArrayList<String> paths(Intent data, String key) {
        ArrayList<String> result = new ArrayList<>();
        // A missing key returns a null list, and iterating it throws NullPointerException.
        for (LocalMedia media : data.<LocalMedia>getParcelableArrayListExtra(key)) {
            result.add(media.getPath());
        }
        return result;
    }

    /** Presses at (100, 100) and drags straight down to (100, 300), as events from time t. */
    private static void dragDown(DropDownViewPager pager, long t) {
        // All three events share the down time t and are 10 ms apart; the second move ends 200 px
        // below the press.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 130, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
    }

    private static String name(String path) {
        // lastIndexOf gives -1 for a path with no slash, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Test
    public void swipeTickRemoveAndCloseReturnsSelection() throws Exception {
        PicturePreviewActivity preview = open(1);
        DropDownViewPager pager = preview.findViewById(R.id.lib_ec_album_preview_viewpager);
        // The preview opens on the page of the tapped cell.
        assertEquals(1, pager.getCurrentItem());
        View select = preview.findViewById(R.id.lib_ec_preview_select_container);
        select.performClick(); // b.jpg
        pager.setCurrentItem(2, false);
        select.performClick(); // c.jpg
        Button confirm = preview.findViewById(R.id.lib_ec_photo_album_confirm);
        // Two items are ticked, out of 9.
        assertEquals("Done2/9", confirm.getText().toString());
        HorizontalListView strip = preview.findViewById(R.id.lib_ec_album_preview_horizontal_view);
        ((android.view.ViewGroup) strip.getChildAt(0)).getChildAt(0)
                .findViewById(R.id.lib_uni_album_select_delete).performClick(); // remove b.jpg
        // Deleting the strip's first entry, b.jpg, unticks it and leaves only c.jpg.
        assertEquals("Done1/9", confirm.getText().toString());
        preview.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // exit animation
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals("c.jpg", name(paths(result, "selcteMedias").get(0)));
        assertEquals(1, paths(result, "selcteMedias").size());

        // The album takes the preview's selection as its own, so its button shows the same count.
        shadowOf(album).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("Done1/9", ((TextView) album.findViewById(R.id.lib_ec_photo_album_confirm)).getText().toString());
    }

    @Test
    public void dragSpringsBackThenDragDownClosesPreview() throws Exception {
        PicturePreviewActivity preview = open(0);
        DropDownViewPager pager = preview.findViewById(R.id.lib_ec_album_preview_viewpager);
        View titleBar = preview.findViewById(R.id.lib_ec_album_preview_title_bar);
        long t = SystemClock.uptimeMillis();
        // Released back at the start height but off to the side: springs back and shows the bars.
        dragDown(pager, t);
        for (int i = 1; i <= 4; i++) {
            // Each step moves 15 px right and 50 px up, ending 60 px to the side at the press
            // height.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 + 30 * i, MotionEvent.ACTION_MOVE, 100 + 15 * i, 300 - 50 * i, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 160, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The title bar shows again after the spring back.
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        t = SystemClock.uptimeMillis();
        dragDown(pager, t);
        // The title bar is hidden while a drag is under way.
        assertEquals(View.INVISIBLE, titleBar.getVisibility());
        // Released at (100, 400), 300 px below the press, the drag closes the preview, which still
        // reports RESULT_OK with an editVideos extra.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(shadowOf(preview).getResultIntent().hasExtra("editVideos"));
    }

    @Test
    public void releaseAtTheDownPointRecoversAndTakesLaterDrags() throws Exception {
        PicturePreviewActivity preview = open(0);
        DropDownViewPager pager = preview.findViewById(R.id.lib_ec_album_preview_viewpager);
        long t = SystemClock.uptimeMillis();
        dragDown(pager, t);
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 + 30 * i, MotionEvent.ACTION_MOVE, 100, 300 - 50 * i, 0));
        }
        // Released exactly at the press point (100, 100); the second drag below must still be
        // handled and close the preview.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.lib_ec_album_preview_title_bar).getVisibility());
        t = SystemClock.uptimeMillis();
        dragDown(pager, t);
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void tooShortVideoPageHidesSelectAndPrompt() throws Exception {
        // Set up without open, so the store holds only a picture and a 2 s video, under the 3 s
        // minimum.
        setUpStore(true);
        put("p/a.jpg", 200, 0);
        put("v/short.mp4", 100, 2000);
        album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent(9, 0, 0)).setup().get();
        RecyclerView grid = waitForGrid(album, 2);
        pause();
        cell(grid, 0).itemView.performClick();
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class,
                shadowOf(album).getNextStartedActivityForResult().intent).setup().get();
        ((DropDownViewPager) preview.findViewById(R.id.lib_ec_album_preview_viewpager)).setCurrentItem(1, false);
        // Page 1 is the short video, where both the tick control and the editor prompt are hidden.
        assertEquals(View.GONE, preview.findViewById(R.id.lib_ec_preview_select_container).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.lib_ec_album_preview_prompt).getVisibility());
    }

    @Test
    public void videoEditorResultIsPickedAndReturned() throws Exception {
        PicturePreviewActivity preview = open(3); // d.mp4, 8 s, editor mode 1
        TextView prompt = preview.findViewById(R.id.lib_ec_album_preview_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // The prompt opens the video editor with request code 1004.
        prompt.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(1004, edit.requestCode);
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, edit.intent).setup().get();
        Intent edited = shadowOf(editor).getResultIntent();
        String out = edited.getStringExtra("videoEditorOutPath");
        // The edited file is given a 7 s length before the editor's result comes back.
        videoLength(out, 7000);
        shadowOf(preview).receiveResult(edit.intent, Activity.RESULT_OK, edited);
        DropDownViewPager pager = preview.findViewById(R.id.lib_ec_album_preview_viewpager);
        assertEquals(4, pager.getCurrentItem()); // inserted after the original
        preview.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent result = shadowOf(preview).getResultIntent();
        // The clip becomes the pick, and it is also listed under editVideos.
        assertEquals("d_clip.mp4", name(paths(result, "selcteMedias").get(0)));
        assertEquals("d_clip.mp4", name(paths(result, "editVideos").get(0)));
    }

    @Test
    public void beautifiedPictureReplacesOriginalAndConfirmFinishesAlbum() throws Exception {
        PicturePreviewActivity preview = open(0); // a.jpg
        // a.jpg is ticked before it is edited.
        preview.findViewById(R.id.lib_ec_preview_select_container).performClick();
        View beautify = preview.findViewById(R.id.lib_ec_album_preview_pic_beautify);
        assertEquals(View.VISIBLE, beautify.getVisibility());
        // Beautify opens the image editor with request code 1005, and the editor's result is
        // passed back unchanged.
        beautify.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(1005, edit.requestCode);
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, edit.intent).setup().get();
        shadowOf(preview).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        preview.findViewById(R.id.lib_ec_photo_album_confirm).performClick();
        Intent result = shadowOf(preview).getResultIntent();
        // Confirming in the preview sets back_finish, with the edited picture as the only pick.
        assertTrue(result.getBooleanExtra("back_finish", false));
        assertEquals(1, paths(result, "selcteMedias").size());
        assertEquals("a_edit.jpg", name(paths(result, "selcteMedias").get(0)));

        // Given that result, the album ends with RESULT_OK and passes the edited picture on as its
        // own pick.
        shadowOf(album).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertNotEquals(null, shadowOf(album).getResultIntent());
        assertEquals("a_edit.jpg", name(paths(shadowOf(album).getResultIntent(), "selcteMedias").get(0)));
    }
}
