/*
 * Converts between Uris and paths: file Uris give their path directly, content Uris are queried
 * for the media DATA column, and files turn back into file Uris.
 */
package com.jd.push;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns picker results into local files and back.
 */
public class FileUriUtils {

    /** The file path behind a file or media content Uri, or null when there is none. */
    public static String getPathFromUri(Context context, Uri uri) {
        // A Uri with no scheme matches neither branch and yields null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                // Only the first row is read; an empty cursor gives null, and a query that throws
                // is logged and also gives null.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                LogUtils.warn("FileUriUtils", "no path for " + uri);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static Uri getUriFromFile(File file) {
        return Uri.fromFile(file);
    }
}
