/*
 * Downloads requests one at a time on a single background thread. addRequest queues a request in
 * the priority dispatcher and starts the worker on first use; the worker blocks in takeNext and
 * runs download for each request. download streams the body into the cache dir. deliver then posts
 * the file or the error to the listener on the main thread, where the request is marked delivered
 * and the file can be deleted afterwards. The worker, dispatcher and client are shared by all
 * requests.
 */
package com.jd.push;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs {@link DownloadRequest}s one at a time in priority order (see {@link PriorityRequestDispatcher})
 * into the app's cache dir "download", and hands the file to the request's listener on the main thread.
 */
public final class DownloadManager {

    private static DownloadManager instance;

    private final File dir;
    private final PriorityRequestDispatcher dispatcher = new PriorityRequestDispatcher();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Null until the first addRequest starts it; read and written only under this object's lock.
     */
    private Thread worker;

    private DownloadManager(Context context) {
        dir = new File(context.getCacheDir(), "download");
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            // Only the cache dir is kept, taken from the application context.
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void addRequest(DownloadRequest request) {
        dispatcher.addRequest(request);
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends only when the thread is interrupted while waiting for the next
                    // request.
                    while (true) {
                        try {
                            download(dispatcher.takeNext());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "push-download");
            worker.start();
        }
    }

    private void download(final DownloadRequest request) {
        // Requests canceled or stopped while queued are dropped without any callback.
        if (request.isCanceled() || request.isStopped()) {
            return;
        }
        request.setStartTime(System.currentTimeMillis());
        // Counts every start, this one included, so the first run sets it to 1.
        request.setAttempts(request.getAttempts() + 1);
        String name = Uri.parse(request.getUrl()).getLastPathSegment();
        // The file is named after the last path segment, so ".../files/a.apk" is saved as
        // "download/a.apk"; without a segment the name is "download-" plus the sequence, such as
        // "download-7".
        final File file = new File(dir, name == null ? "download-" + request.getSequence() : name);
        InputStream in = null;
        OutputStream out = null;
        try {
            // A positive per-request timeout derives a client with that read timeout, which shares
            // the base client's connection pool; otherwise the shared client is used as is.
            OkHttpClient okClient = request.getTimeoutMs() > 0 ? client.newBuilder()
                    .readTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS).build() : client;
            Response response = okClient.newCall(new Request.Builder().url(request.getUrl()).build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                // A non-2xx status or a missing body goes through the catch below like any other
                // failure, with the HTTP code in the message.
                throw new java.io.IOException("download failed: HTTP " + response.code());
            }
            dir.mkdirs();
            in = response.body().byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Cancel is checked between 8 KB chunks, so a canceled request stops writing
                // within one read.
                if (request.isCanceled()) {
                    throw new java.io.IOException("canceled");
                }
                out.write(buffer, 0, len);
            }
            // Closing before delivery flushes the file; setting out to null keeps the finally
            // block from closing it a second time.
            out.close();
            out = null;
            deliver(request, file, null);
        } catch (final Exception e) {
            // Any failure deletes the partial file, and a canceled request gets no callback at
            // all.
            file.delete();
            if (!request.isCanceled()) {
                deliver(request, null, e);
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private void deliver(final DownloadRequest request, final File file, final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ResponseListener listener = request.getListener();
                // The request is marked delivered before the callbacks run, even when it has no
                // listener.
                request.setDelivered(true);
                if (listener != null) {
                    if (error == null) {
                        listener.onResponse(file);
                    } else {
                        listener.onError(error);
                    }
                }
                // With delete-on-finish the file exists only while onResponse runs, so the
                // listener must read or copy it before returning.
                if (file != null && request.isDeleteOnFinish()) {
                    file.delete();
                }
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
