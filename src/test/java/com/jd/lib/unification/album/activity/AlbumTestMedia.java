/*
 * Shared helpers for the album tests. The main one is a content provider under the media store
 * authority that keeps inserted rows in memory. Others write small files and list them as images
 * or videos, register video durations with the metadata retriever shadow, build the album intent,
 * and drive the main looper until the grid fills. Tests call setUpStore first, then put for each
 * item, then start the activity. The grid loads on another thread, so waitForGrid must run before
 * any cell is touched.
 */
package com.jd.lib.unification.album.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.jd.lib.unification.album.entity.AlbumParam;
import com.jd.lib.unification.album.utils.AlbumUtils;
import com.jd.unalbumwidget.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** A media store the test fills, and the steps the album tests share. */
class AlbumTestMedia {

    /** Keeps inserted rows per table URI and answers queries from them. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows per table URI string, in insertion order. Images and videos use separate URIs, so a
         * query on one never returns the other's rows.
         */
        private final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Selection, arguments and sort order are ignored: every row of the table comes back in
         * insertion order, and any date ordering is left to the caller. A requested column that a
         * row lacks comes back null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<ContentValues> rows = tables.get(uri.toString());
            // A table that was never inserted into yields an empty cursor with the requested
            // columns.
            for (int i = 0; rows != null && i < rows.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = rows.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = tables.get(uri.toString());
            if (rows == null) {
                tables.put(uri.toString(), rows = new ArrayList<>());
            }
            rows.add(values);
            // Appends the row's 1-based position to the table URI, so the first insert into a
            // table ends in /1.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Registers a fresh provider under the media store authority. Without grant, the storage and
     * camera permissions stay ungranted, which the refusal test relies on.
     */
    static void setUpStore(boolean grant) {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        if (grant) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    /** Writes a small file under the app's cache and lists it in the store. */
    static String put(String relativePath, long dateAdded, long durationMs) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File file = writeFile(new File(app.getCacheDir(), relativePath));
        // A positive duration makes the item a video, with an mp4 MIME type and a DURATION column
        // in the video table. Zero or less makes a JPEG in the image table.
        boolean video = durationMs > 0;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        // The album tests rely on larger dateAdded values being shown first.
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        // Always 4, the number of bytes writeFile writes.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        if (video) {
            values.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        }
        app.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /**
     * Creates missing parent folders, then writes four bytes, replacing any existing file.
     */
    static File writeFile(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        return file;
    }

    /**
     * Gives a path a duration through the metadata retriever shadow. This is for files the store
     * does not list, such as recorded or edited videos.
     */
    static void videoLength(String path, long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
    }

    /**
     * count caps how many items may be picked; load and cameraAction pass straight into
     * AlbumParam. The video limits are fixed at 3 and 15, with video editor action 1 and picture
     * editing on.
     */
    static Intent albumIntent(int count, int load, int cameraAction) {
        AlbumParam param = new AlbumParam();
        param.canSelectMediaCount = count;
        param.loadCameraOrVideo = load;
        param.cameraOrVideoAction = cameraAction;
        param.videoMinTime = "3";
        param.videoMaxTime = "15";
        param.videoEditorAction = 1;
        param.needEditorPic = true;
        return new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class).putExtra("albumParam", param);
    }

    /** Runs the main looper until the grid holds the given number of cells (the loader runs on a thread). */
    static RecyclerView waitForGrid(Activity activity, int cells) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.lib_ec_photo_album_recyclerView);
        // Gives up after 500 rounds of 10 ms, about five seconds, so a wrong count fails on the
        // caller's assertion instead of hanging.
        for (int i = 0; i < 500 && grid.getAdapter().getItemCount() != cells; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    static RecyclerView.ViewHolder cell(RecyclerView grid, int position) {
        // Measures and lays out the grid at 320 by 2000 so view holders exist for the positions.
        // Without a layout, findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 2000);
        return grid.findViewHolderForAdapterPosition(position);
    }

    /** Lets the next tap pass the double-tap guard. */
    static void pause() {
        // Advances the looper clock one second, records a click with the guard, then advances one
        // more second, so a full second has passed since that click when the test taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlbumUtils.isFastDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
