/*
 * A File-typed request that carries download options (handler, resume, thread count, chunk size,
 * delete-on-finish) and a cancel flag. Its natural ordering, by priority and then by sequence,
 * lets it sit in PriorityRequestDispatcher's PriorityBlockingQueue. getListener returns the
 * download listener, so code that sees only BaseRequest still reaches it.
 */
package com.jd.push;

import java.io.File;

public class DownloadRequest extends BaseRequest<File> implements Cancelable, Comparable {

    private DownloadHandler handler;
    private boolean resumable;
    private int threadCount;
    private int chunkSize;
    /**
     * Volatile so that a cancel() on one thread is seen by a worker polling isCanceled() on
     * another.
     */
    private volatile boolean canceled;
    private DownloadListener<File> downloadListener;
    private boolean stopped = false;
    private boolean deleteOnFinish = false;

    @Override
    public ResponseListener getListener() {
        return getDownloadListener();
    }

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so comparing against an object that is not a BaseRequest throws
        // ClassCastException.
        return comparePriorityTo((BaseRequest<File>) o);
    }

    public DownloadRequest(String url) {
        super(url);
    }

    public DownloadListener<File> getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener<File> downloadListener) {
        this.downloadListener = downloadListener;
    }

    public DownloadHandler getHandler() {
        return handler;
    }

    public void setHandler(DownloadHandler handler) {
        this.handler = handler;
    }

    /**
     * @return true if need to continue breakpoint download
     */
    public boolean isResumable() {
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public int comparePriorityTo(BaseRequest<File> another) {
        RequestPriority left = this.getPriority();
        RequestPriority right = another.getPriority();

        // Example: this HIGH (ordinal 2) against NORMAL (1) gives 1 - 2 = -1, so this sorts first.
        // At equal priority, sequence 3 against 7 gives -4, so the earlier-numbered request comes
        // first. Two requests both still at -1 compare equal.
        return left == right ?
            this.sequence - another.sequence :
            right.ordinal() - left.ordinal();
    }

    public void setDeleteOnFinish(boolean deleteOnFinish) {
        this.deleteOnFinish = deleteOnFinish;
    }

    public boolean isDeleteOnFinish() {
        return deleteOnFinish;
    }
}
