/*
 * Reads a video's length from its metadata with MediaMetadataRetriever.
 */
package com.jd.lib.unification.album.utils;

import android.media.MediaMetadataRetriever;

public class FileUtil {

    /**
     * The length of a video file in milliseconds; 0 when it cannot be read.
     */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Any failure, such as an unreadable path or a non-numeric duration, ends in the catch
            // below and yields 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            // Release errors are swallowed so they cannot replace the value already returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
