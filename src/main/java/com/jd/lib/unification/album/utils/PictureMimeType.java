/*
 * Derives mime types from file names by their lower-cased extension, and tests a mime type for
 * video.
 */
package com.jd.lib.unification.album.utils;

import java.util.Locale;

public class PictureMimeType {

    public static boolean isVideo(String pictureType) {
        // Only the "video" prefix is checked, so "video/mp4" and "video/x-matroska" both pass.
        return pictureType != null && pictureType.startsWith("video");
    }

    /**
     * The video mime type for a file name, e.g. "video/mp4"; empty for an empty path.
     */
    public static String createVideoType(String path) {
        if (path == null || path.length() == 0) {
            return "";
        }
        String ext = extension(path);
        // A path with no extension, or one ending in a dot, is taken as mp4. Other extensions map
        // as they are, e.g. "a.mkv" gives "video/mkv".
        if (ext.length() == 0 || "mp4".equals(ext)) {
            return "video/mp4";
        }
        if ("mov".equals(ext)) {
            return "video/quicktime";
        }
        return "video/" + ext;
    }

    /**
     * The mime type for a file name: a video type for video extensions, else an image type.
     */
    public static String fromPath(String path) {
        String ext = extension(path);
        if ("mp4".equals(ext) || "3gp".equals(ext) || "mov".equals(ext) || "mkv".equals(ext)
                || "webm".equals(ext) || "avi".equals(ext)) {
            return createVideoType(path);
        }
        if ("png".equals(ext) || "gif".equals(ext) || "webp".equals(ext) || "bmp".equals(ext)) {
            return "image/" + ext;
        }
        return "image/jpeg";
    }

    private static String extension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, so "/dir.v2/clip" has no extension.
        // Locale.US keeps lower-casing independent of the device language.
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }
}
