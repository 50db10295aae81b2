/*
 * Runs one prepared okhttp request on HttpClient's shared client and reports back on the main
 * thread. The HttpCallback path wraps the request body to report upload progress and delivers the
 * response body as a string. The FileCallback path streams the response into
 * callback.dir/callback.fileName and delivers the File. In both paths, a transport failure, a
 * non-2xx status or an I/O error while reading ends in onError, and the response is always closed.
 */
package com.jd.push;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A built {@link RequestBuilder} request, run asynchronously on {@link HttpClient}'s client.
 */
public class RequestCall {

    /**
     * Shared by all calls; every callback is posted here so listeners run on the main thread, not
     * on okhttp's threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Request request;

    RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final HttpCallback callback) {
        Request sent = request;
        final RequestBody body = request.body();
        if (body != null) {
            // The wrapper keeps the original content type and length but counts bytes as okhttp
            // writes them; requests without a body are sent unchanged.
            sent = request.newBuilder().method(request.method(), new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() throws IOException {
                    return body.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // contentLength can be -1 when unknown; progress then stays 0.
                    final long total = contentLength();
                    final long start = SystemClock.elapsedRealtime();
                    BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                        long written;

                        @Override
                        public void write(Buffer source, long byteCount) throws IOException {
                            super.write(source, byteCount);
                            written += byteCount;
                            final float progress = total > 0 ? written * 1f / total : 0f;
                            // Speed is bytes per second: 50000 bytes after 250 ms gives
                            // 50000*1000/250 = 200000. max(1, ...) avoids dividing by zero before
                            // a millisecond has passed.
                            final long speed = written * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                            // One main-thread post per chunk written, so a large upload posts many
                            // progress updates.
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress, speed, 0);
                                }
                            });
                        }
                    });
                    body.writeTo(counting);
                    // The buffered wrapper holds its last bytes until flushed; without this, the
                    // tail of the body would not reach okhttp's sink.
                    counting.flush();
                }
            }).build();
        }
        HttpClient.getClient().newCall(sent).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status takes the same path as an I/O failure, through the
                        // catch below.
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read on okhttp's thread; only the finished string is posted.
                    final String text = response.body().string();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(text, 0);
                        }
                    });
                } catch (IOException e) {
                    // Calls this callback's own onFailure, so the error reaches the listener on
                    // the main thread.
                    onFailure(call, e);
                } finally {
                    // Runs on success and failure alike, releasing the response.
                    response.close();
                }
            }
        });
    }

    public void execute(final FileCallback callback) {
        // The request goes out as built; this path reports no upload progress.
        HttpClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final File file = new File(callback.dir, callback.fileName);
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Creates the target directory if it is missing; an existing file of that name
                    // is overwritten by the stream below.
                    file.getParentFile().mkdirs();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // Closes the file even when reading the response throws.
                        out.close();
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(file, 0);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
