/*
 * Runs each load as a task on a two-thread pool. decode first checks an in-memory LRU cache, then
 * downloads http(s) URIs or reads local files, and may shrink a file to screen size and rotate it
 * by EXIF. The result is posted to the main thread. There, displayImage sets it on the view only
 * if that view has not been given a newer URI in the meantime. loadImage follows the same path
 * without a view.
 */
package com.weltetia.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.app.util.image.assist.JDFailReason;
import com.weltetia.app.util.image.listener.JDImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from a file path, a file:// URI or an http(s) URL on a worker thread, and hands
 * the bitmap to an ImageView or a listener on the main thread.
 */
public class JDImageUtils {

    /**
     * Two workers means loads can finish out of order; PENDING guards against that.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * The budget is 8 MiB counted in bytes, since sizeOf returns each bitmap's byte count; one
     * 1080 x 1920 ARGB_8888 bitmap (8,294,400 bytes) nearly fills it.
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    // The last URI asked for each view; a late result for an older URI is dropped.
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

    public static void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, null, false);
    }

    public static void displayImage(String uri, ImageView imageView, JDDisplayImageOptions options) {
        displayImage(uri, imageView, options, false);
    }

    /**
     * @param fadeIn fades the view in when the bitmap arrives
     */
    public static void displayImage(final String uri, final ImageView imageView, JDDisplayImageOptions options, final boolean fadeIn) {
        if (imageView == null) {
            return;
        }
        synchronized (PENDING) {
            // Recorded before the load starts, so a result for this URI counts as current until
            // another call replaces it.
            PENDING.put(imageView, uri);
        }
        load(uri, imageView, options, new JDImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, JDFailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                synchronized (PENDING) {
                    // Example: the view asks for A, then B. Whichever finishes first, A's result
                    // finds either B or no entry and is dropped, while B's result matches, sets
                    // the bitmap and clears the entry. Failures leave the entry in place.
                    if (imageUri == null || !imageUri.equals(PENDING.get(imageView))) {
                        return;
                    }
                    PENDING.remove(imageView);
                }
                imageView.setImageBitmap(loadedImage);
                if (fadeIn) {
                    // Alpha starts at zero so the 200 ms animation fades the new bitmap in from
                    // invisible.
                    imageView.setAlpha(0f);
                    imageView.animate().alpha(1f).setDuration(200).start();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    public static void loadImage(String uri, JDImageLoadingListener listener) {
        load(uri, null, null, listener);
    }

    private static void load(final String uri, final View view, final JDDisplayImageOptions options, final JDImageLoadingListener listener) {
        // Created per call on the main looper; the worker's outcome always reaches the listener on
        // the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        if (listener != null) {
            listener.onLoadingStarted(uri, view);
        }
        if (uri == null || uri.length() == 0) {
            if (listener != null) {
                // A null or empty URI fails at once on the caller's thread, as IO_ERROR with no
                // cause, and no task is queued.
                listener.onLoadingFailed(uri, view, new JDFailReason(JDFailReason.FailType.IO_ERROR, null));
            }
            return;
        }
        // Taken from the view before the task runs, so the worker needs only the numbers; with no
        // view there are no metrics and no screen-size shrinking.
        final DisplayMetrics metrics = view != null ? view.getResources().getDisplayMetrics() : null;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = decode(uri, options, metrics);
                } catch (Throwable e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                // A thrown error maps to IO_ERROR with that error as cause; a null bitmap with no
                // exception, such as from undecodable bytes, maps to DECODING_ERROR.
                final JDFailReason reason = bitmap != null ? null
                        : new JDFailReason(error == null ? JDFailReason.FailType.DECODING_ERROR : JDFailReason.FailType.IO_ERROR, error);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onLoadingComplete(uri, view, result);
                        } else {
                            listener.onLoadingFailed(uri, view, reason);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String uri, JDDisplayImageOptions options, DisplayMetrics metrics) throws Exception {
        BitmapFactory.Options given = options != null ? options.getDecodingOptions() : null;
        // A fresh Options object copies only the sample size and colour config from the caller, so
        // later changes never reach the caller's object.
        BitmapFactory.Options decoding = new BitmapFactory.Options();
        if (given != null) {
            decoding.inSampleSize = given.inSampleSize;
            decoding.inPreferredConfig = given.inPreferredConfig;
        }
        boolean useCache = options != null && options.isCacheInMemory();
        // The key includes the sample size given by the options, so one URI at two sizes takes two
        // entries. The key is fixed before screen-size sampling changes inSampleSize.
        String key = uri + "#" + decoding.inSampleSize;
        if (useCache) {
            Bitmap cached = MEMORY_CACHE.get(key);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        Bitmap bitmap;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            byte[] data = download(uri);
            // The whole response is held in memory before decoding; screen-size sampling and EXIF
            // rotation are not applied to downloads.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decoding);
        } else {
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            // Applies only when the caller gave no sample size above 1; the default of 0 in a new
            // Options counts as none.
            if (options != null && options.isUseThumbnail() && metrics != null && decoding.inSampleSize <= 1) {
                // Decode no larger than the screen.
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds);
                int sample = 1;
                // Doubles the sample while the next halving still covers the screen in both
                // directions. Example: a 4320 x 7680 file on a 1080 x 1920 screen goes to 2, then
                // 4 (exactly 1080 x 1920), and stops before 8. If the bounds read fails, the sizes
                // are -1 and the sample stays 1.
                while (bounds.outWidth / (sample * 2) >= metrics.widthPixels
                        && bounds.outHeight / (sample * 2) >= metrics.heightPixels) {
                    sample *= 2;
                }
                decoding.inSampleSize = sample;
            }
            bitmap = BitmapFactory.decodeFile(path, decoding);
            // Only local files are rotated, since ExifInterface reads from the path.
            if (bitmap != null && options != null && options.isConsiderExif()) {
                bitmap = rotate(bitmap, path);
            }
        }
        if (bitmap != null && useCache) {
            MEMORY_CACHE.put(key, bitmap);
        }
        return bitmap;
    }

    private static Bitmap rotate(Bitmap bitmap, String path) {
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            // An unreadable file counts as no rotation; mirrored orientations also map to 0 in the
            // chain above.
            degrees = 0;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Produces a new filtered bitmap; for 90 and 270 degrees the width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows ten seconds to connect and ten between reads; a stall ends the task with
        // SocketTimeoutException, which is reported as IO_ERROR.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status outside 200-299, for example 304 or 404, throws and reaches the listener
            // as IO_ERROR.
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
