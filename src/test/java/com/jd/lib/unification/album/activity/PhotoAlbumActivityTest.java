/*
 * Robolectric tests for the album picker activity, run on a media store filled through
 * AlbumTestMedia. They cover folder switching, selection limits, video length rules, single pick,
 * the take-photo and record tiles, and refused permissions. Each test fills the store, starts the
 * activity with albumIntent, waits for the grid, taps cells, and reads the result code and the
 * picked paths from the selcteMedias extra. Recording and photo steps run the recorder activity
 * itself and pass its result back to the album through receiveResult.
 */
package com.jd.lib.unification.album.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.video.recorder.VideoRecorderActivity;
import com.jd.unalbumwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.jd.lib.unification.album.activity.AlbumTestMedia.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {

    /**
     * Turns the parcelable list under selcteMedias into paths in list order; the key spelling must
     * match what the activity writes.
     */
    private static ArrayList<String> paths(Intent data) {
        ArrayList<String> result = new ArrayList<>();
        for (LocalMedia media : data.<LocalMedia>getParcelableArrayListExtra("selcteMedias")) {
            result.add(media.getPath());
        }
        return result;
    }

    /**
     * Taps only the cell's tick area. Taps on the whole cell are used elsewhere, to open the
     * preview or to pick at once.
     */
    private static void check(RecyclerView grid, int position) {
        cell(grid, position).itemView.findViewById(R.id.lib_ec_photo_album_checked_layout).performClick();
    }

    @Test
    public void opensFoldersSwitchesFolderAndConfirms() throws Exception {
        setUpStore(true);
        // Dates 100, 300 and 200 put b.jpg first, then c.mp4, then a.jpg in the all-media grid.
        String older = put("DCIM/Camera/a.jpg", 100, 0);
        String newer = put("Pictures/Shots/b.jpg", 300, 0);
        String video = put("DCIM/Camera/c.mp4", 200, 5000);
        // At most 9 picks, load mode 0 and camera action 0; the grid holds exactly the three
        // stored items, with no tile.
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent(9, 0, 0)).setup().get();
        RecyclerView grid = waitForGrid(album, 3);
        check(grid, 0); // newest first: b.jpg
        TextView title = album.findViewById(R.id.lib_ec_photo_album_title);
        title.performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView folders = pop.getContentView().findViewById(R.id.lib_uni_album_folder_list);
        assertEquals(3, folders.getAdapter().getCount()); // all, Shots (newest), Camera
        // Position 2 is the Camera folder, which holds c.mp4 and a.jpg.
        folders.performItemClick(null, 2, 2);
        assertFalse(pop.isShowing());
        assertEquals("Camera", title.getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
        check(grid, 0); // c.mp4
        check(grid, 1); // a.jpg
        Button confirm = album.findViewById(R.id.lib_ec_photo_album_confirm);
        // Three items are picked, out of at most 9.
        assertEquals("Done3/9", confirm.getText().toString());
        confirm.performClick();
        ShadowActivity shadow = shadowOf(album);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("back_finish", false));
        // The video is kept first, the pictures in the order they were ticked.
        assertEquals(Arrays.asList(video, newer, older), paths(shadow.getResultIntent()));
    }

    @Test
    public void selectionRulesLimitAndOneVideo() throws Exception {
        setUpStore(true);
        // Two videos and two pictures, in grid order one.mp4, two.mp4, a.jpg, b.jpg, with a limit
        // of 2.
        put("v/one.mp4", 400, 4000);
        put("v/two.mp4", 300, 6000);
        put("p/a.jpg", 200, 0);
        put("p/b.jpg", 100, 0);
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent(2, 0, 0)).setup().get();
        RecyclerView grid = waitForGrid(album, 4);
        check(grid, 0);
        // A second video is refused with a toast and stays unticked.
        check(grid, 1);
        assertEquals("You can pick only one video", ShadowToast.getTextOfLatestToast());
        check(grid, 2);
        // With one.mp4 and a.jpg ticked the limit of 2 is full, so b.jpg is refused with the
        // mixed-limit message.
        check(grid, 3);
        assertEquals("The limit is reached: a video and pictures together", ShadowToast.getTextOfLatestToast());
        check(grid, 0); // untick the video: room for b.jpg
        check(grid, 3);
        Button confirm = album.findViewById(R.id.lib_ec_photo_album_confirm);
        assertEquals("Done2/2", confirm.getText().toString());
        // two.mp4 is refused again, this time because two pictures already fill the limit.
        check(grid, 1);
        assertEquals("You can pick at most 2 items", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoLengthDecidesWhatCanBePicked() throws Exception {
        setUpStore(true);
        // Durations of 2 s, 20 s and 11 min, checked against albumIntent's 3 s and 15 s settings,
        // with load mode 2.
        put("v/short.mp4", 400, 2000);
        put("v/long.mp4", 300, 20000);
        put("v/huge.mp4", 200, 11 * 60 * 1000);
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent(9, 2, 0)).setup().get();
        RecyclerView grid = waitForGrid(album, 3);
        // For each cell, the tick area is hidden on every video, and the float view shows on the 2
        // s and 11 min cells but not on the 20 s one.
        int[][] expected = {{View.GONE, View.VISIBLE}, {View.GONE, View.GONE}, {View.GONE, View.VISIBLE}};
        for (int i = 0; i < 3; i++) {
            View cell = cell(grid, i).itemView;
            assertEquals(expected[i][0], cell.findViewById(R.id.lib_ec_photo_album_checked_layout).getVisibility());
            assertEquals(expected[i][1], cell.findViewById(R.id.float_view).getVisibility());
        }
        // 2000 ms is shown as 0:02.
        assertEquals("0:02", ((TextView) cell(grid, 0).itemView.findViewById(R.id.lib_ec_tv_duration)).getText().toString());
        // Each whole-cell tap needs pause first, or the double-tap guard would swallow it.
        pause();
        cell(grid, 0).itemView.performClick();
        assertEquals("Videos shorter than 3 seconds cannot be picked", ShadowToast.getTextOfLatestToast());
        pause();
        cell(grid, 2).itemView.performClick();
        assertEquals("Videos longer than 10 minutes cannot be picked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singlePickReturnsAtOnceAndBackCancels() throws Exception {
        setUpStore(true);
        String picture = put("p/only.jpg", 100, 0);
        // As the web page's single image input opens it: pictures only, a take-photo tile.
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent(1, 1, 2)).setup().get();
        // Limit 1, load 1 and action 2 give a take-photo tile at position 0 and the picture at
        // position 1.
        RecyclerView grid = waitForGrid(album, 2);
        pause();
        // With a limit of one, tapping the picture ends the activity at once with it as the
        // result, without confirm.
        cell(grid, 1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(Arrays.asList(picture), paths(shadowOf(album).getResultIntent()));

        PhotoAlbumActivity camera = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent(1, 1, 2)).setup().get();
        // The take-photo tile starts the recorder with recordCurrentState 1, where record below
        // expects 0.
        cell(waitForGrid(camera, 2), 0).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(1, started.intent.<VideoParam>getParcelableExtra("videoParam").recordCurrentState);
        Intent photo = shadowOf(Robolectric.buildActivity(VideoRecorderActivity.class, started.intent).setup().get()).getResultIntent();
        // The recorder's result goes back to the album, which returns the photoPath it carries as
        // the only pick.
        shadowOf(camera).receiveResult(started.intent, Activity.RESULT_OK, photo);
        assertEquals(Arrays.asList(photo.getStringExtra("photoPath")), paths(shadowOf(camera).getResultIntent()));

        PhotoAlbumActivity second = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent(9, 1, 0)).setup().get();
        // The left title button closes the album without a pick.
        second.findViewById(R.id.lib_ec_photo_album_left).performClick();
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    }

    /** Records through the stand-in recorder and hands its result back to the album. */
    private static String record(PhotoAlbumActivity album, RecyclerView grid, long durationMs) {
        // The record tile is at position 0. The album starts the recorder with request code 1001
        // and a 15 s limit taken from albumIntent's videoMaxTime.
        cell(grid, 0).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        VideoParam param = started.intent.getParcelableExtra("videoParam");
        assertEquals(0, param.recordCurrentState);
        assertEquals(15, param.recordMaxTime);
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class, started.intent).setup().get();
        Intent result = shadowOf(recorder).getResultIntent();
        String path = result.getStringExtra("videoPath");
        // The recorder's output has no store row, so its length is registered before the album
        // reads it.
        videoLength(path, durationMs);
        shadowOf(album).receiveResult(started.intent, Activity.RESULT_OK, result);
        return path;
    }

    @Test
    public void recordTileAddsVideoAndAsksBeforeReplacing() throws Exception {
        setUpStore(true);
        String picture = put("p/a.jpg", 100, 0);
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent(9, 0, 1)).setup().get();
        RecyclerView grid = waitForGrid(album, 2); // record tile + a.jpg
        // a.jpg is ticked before any recording.
        check(grid, 1);
        String first = record(album, grid, 8000);
        // The first recording is added to the grid at once, making 3 cells.
        assertEquals(3, grid.getAdapter().getItemCount());
        // A second recording, made while one is already there, raises a dialog instead of being
        // added.
        String second = record(album, grid, 9000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, grid.getAdapter().getItemCount()); // not added before the answer
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog adds the new video, making 4 cells.
        assertEquals(4, grid.getAdapter().getItemCount());
        album.findViewById(R.id.lib_ec_photo_album_confirm).performClick();
        ArrayList<String> picked = paths(shadowOf(album).getResultIntent());
        // The new video comes first, then a.jpg; the replaced recording is no longer picked.
        assertEquals(Arrays.asList(second, picture), picked);
        assertFalse(picked.contains(first));
    }

    @Test
    public void recordedVideoIsNotAddedToAFullSelection() throws Exception {
        setUpStore(true);
        String a = put("p/a.jpg", 200, 0);
        String b = put("p/b.jpg", 100, 0);
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent(2, 0, 1)).setup().get();
        RecyclerView grid = waitForGrid(album, 3); // record tile + a.jpg + b.jpg
        check(grid, 1);
        check(grid, 2);
        // Two pictures already fill the limit of 2, so the recording is refused with a toast and
        // not added to the grid.
        record(album, grid, 8000);
        assertEquals("You can pick at most 2 items", ShadowToast.getTextOfLatestToast());
        assertEquals(3, grid.getAdapter().getItemCount());
        album.findViewById(R.id.lib_ec_photo_album_confirm).performClick();
        assertEquals(Arrays.asList(a, b), paths(shadowOf(album).getResultIntent()));
    }

    @Test
    public void refusedStorageClosesAlbum() {
        setUpStore(false);
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent(9, 1, 0)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(album).getLastRequestedPermission();
        // Answers the request with two results of -1, meaning denied, after which the album must
        // finish with RESULT_CANCELED.
        album.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
    }
}
