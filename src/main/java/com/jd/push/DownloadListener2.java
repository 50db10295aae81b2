package com.jd.push;

/**
 * Listener of a {@link DownloadRequest}: gets the downloaded file.
 */
public interface DownloadListener2<T> extends ResponseListener<T> {
}
