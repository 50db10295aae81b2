package com.jd.push;

/**
 * Handle kept on a {@link DownloadRequest} by the code that runs it.
 */
public interface DownloadHandler {
}
