/*
 * Queues DownloadRequests in a thread-safe priority queue ordered by their compareTo, so the
 * highest priority comes out first and, within one priority, the lowest sequence number.
 * addRequest stamps a sequence on requests still at -1; takeNext blocks until a request is
 * available.
 */
package com.jd.push;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityRequestDispatcher {

    private AtomicInteger sequenceCounter = new AtomicInteger();
    private final PriorityBlockingQueue<DownloadRequest> queue = new PriorityBlockingQueue<>();

    public int nextSequence() {
        return sequenceCounter.incrementAndGet();
    }

    public DownloadRequest addRequest(DownloadRequest request) {
        // generate sequence number if not already
        if (request.getSequence() == -1) {
            // A sequence the caller already set is kept, which lets it place a request ahead of
            // later ones of equal priority.
            request.setSequence(nextSequence());
        }
        queue.add(request);
        return request;
    }

    /**
     * Blocks the calling thread while the queue is empty and throws InterruptedException if that
     * thread is interrupted while waiting.
     */
    public DownloadRequest takeNext() throws InterruptedException {
        return queue.take();
    }


}
