/*
 * Scans the platform media store for images or videos on a new worker thread and hands the result
 * to a listener. query reads and filters the rows into LocalMedia items sorted newest first. group
 * then wraps them into folders: an all-items folder first and one folder per parent directory
 * after it. The callback runs on the worker thread, so callers must move to the main thread before
 * touching views. Each call starts its own thread and shares nothing with other calls.
 */
package com.jd.lib.unification.album.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.LocalMediaFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Reads the pictures or videos of the device's media store, newest first, grouped by directory.
 */
public class LocalMediaUtil {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public interface LocalMediaLoadListener {
        /**
         * Called on a worker thread. Index 0 holds every item; the other folders follow, one per
         * directory. Empty when nothing could be read.
         */
        void loadComplete(ArrayList<LocalMediaFolder> folders);
    }

    /**
     * @param type            1 pictures, 2 videos
     * @param minSecond       shortest video the caller accepts, in seconds; shorter ones are listed
     *                        and the grid marks them
     * @param maxSecond       longest video the caller accepts, in seconds; longer ones are listed too
     * @param needEditorVideo whether long videos may be cut in the editor
     */
    public static void localMedia(final int type, long minSecond, long maxSecond, boolean needEditorVideo, Activity activity, final LocalMediaLoadListener listener) {
        // The resolver is taken from the application context before the thread starts, so the
        // worker keeps no reference to the activity itself.
        final ContentResolver resolver = activity.getApplicationContext().getContentResolver();
        new Thread("uni-album-loader") {
            @Override
            public void run() {
                ArrayList<LocalMediaFolder> folders = group(query(resolver, type));
                if (listener != null) {
                    listener.loadComplete(folders);
                }
            }
        }.start();
    }

    /**
     * With no cursor the list is empty. If reading throws part way, the rows read so far are still
     * sorted and returned.
     */
    private static ArrayList<LocalMedia> query(ContentResolver resolver, int type) {
        ArrayList<LocalMedia> medias = new ArrayList<>();
        boolean video = type == TYPE_VIDEO;
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the video projection asks for DURATION; for images its column index is -1 and is
        // never read.
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor == null) {
                return medias;
            }
            int pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int typeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            int dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int durationIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            while (cursor.moveToNext()) {
                String path = pathIndex < 0 ? null : cursor.getString(pathIndex);
                // Rows without a file path cannot be shown or grouped and are dropped.
                if (path == null || path.length() == 0) {
                    continue;
                }
                // A missing size column or a NULL size keeps the row; only a known size of zero or
                // less drops it.
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex) && cursor.getLong(sizeIndex) <= 0) {
                    continue;
                }
                String mime = typeIndex < 0 ? null : cursor.getString(typeIndex);
                long duration = 0;
                if (video) {
                    duration = durationIndex < 0 ? 0 : cursor.getLong(durationIndex);
                    if (duration <= 0) {
                        // A video whose length the store does not know cannot be bounded.
                        continue;
                    }
                    // A missing or non-video mime is replaced by one made from the file extension,
                    // e.g. "a.mov" gives "video/quicktime".
                    if (mime == null || !PictureMimeType.isVideo(mime)) {
                        mime = PictureMimeType.createVideoType(path);
                    }
                } else if (mime == null || mime.length() == 0) {
                    // Images fall back to the extension too; an unknown one gives "image/jpeg".
                    mime = PictureMimeType.fromPath(path);
                }
                LocalMedia media = new LocalMedia(path, duration, false, mime);
                media.setDateAdded(dateIndex < 0 ? 0 : cursor.getLong(dateIndex));
                medias.add(media);
            }
        } catch (RuntimeException e) {
            // No access to the store: nothing to show.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        sortMediaByDate(medias);
        return medias;
    }

    /**
     * Example: newest-first paths /a/x.jpg, /b/y.jpg, /a/z.jpg give three folders: all (3 items,
     * cover x), a (2, cover x), b (1, cover y). With no media only the all folder with count 0 is
     * returned.
     */
    private static ArrayList<LocalMediaFolder> group(ArrayList<LocalMedia> medias) {
        ArrayList<LocalMediaFolder> folders = new ArrayList<>();
        LocalMediaFolder all = new LocalMediaFolder();
        all.setName("");
        all.setImages(medias);
        all.setImageNum(medias.size());
        if (!medias.isEmpty()) {
            all.setFirstImagePath(medias.get(0).getPath());
        }
        folders.add(all);
        // Keyed by the full parent path, so two directories with the same name stay separate even
        // though they show the same name. LinkedHashMap keeps them in the order of their newest
        // item.
        LinkedHashMap<String, LocalMediaFolder> byDirectory = new LinkedHashMap<>();
        for (LocalMedia media : medias) {
            File parent = new File(media.getPath()).getParentFile();
            // A path without a parent directory falls into a folder keyed and named by the empty
            // string.
            String directory = parent == null ? "" : parent.getPath();
            LocalMediaFolder folder = byDirectory.get(directory);
            if (folder == null) {
                folder = new LocalMediaFolder();
                folder.setName(parent == null ? "" : parent.getName());
                folder.setFirstImagePath(media.getPath());
                byDirectory.put(directory, folder);
            }
            folder.getImages().add(media);
            folder.setImageNum(folder.getImages().size());
        }
        folders.addAll(byDirectory.values());
        return folders;
    }

    /**
     * Newest first.
     */
    public static void sortMediaByDate(ArrayList<LocalMedia> medias) {
        Collections.sort(medias, new Comparator<LocalMedia>() {
            @Override
            public int compare(LocalMedia a, LocalMedia b) {
                // Long.compare avoids the overflow a subtraction could hit, and 200 sorts before
                // 100. Collections.sort is stable, so items added in the same second keep the
                // cursor's order.
                return Long.compare(b.getDateAdded(), a.getDateAdded());
            }
        });
    }
}
