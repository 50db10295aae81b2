package com.jd.push;

/**
 * Listener of a {@link DownloadRequest}: gets the downloaded file.
 */
public interface DownloadListener<T> extends ResponseListener<T> {
}
