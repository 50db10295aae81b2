/*
 * Holds the shared state of one request: method code, URL, tag, sequence number, priority, retry
 * and timeout settings, cache flags, body, headers, params and a typed response listener.
 * Subclasses fix the response type T and may set the protected body, sequence, priority, headers
 * and listener directly. The class does no I/O itself; other code reads these values and updates
 * attempts, startTime and the delivered flag as the request runs. Each instance draws a fresh
 * default tag from one static counter shared by all request types.
 */
package com.jd.push;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseRequest<T> {
    /**
     * Declaration order sets the ordinals that DownloadRequest.comparePriorityTo compares, higher
     * ordinal first, so reordering these constants changes the order in which queued downloads
     * run.
     */
    public enum RequestPriority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    /**
     * Static and atomic so that instances built on any thread share one counter; the first
     * instance gets "tag-1", the next "tag-2".
     */
    private static AtomicInteger tagCounter = new AtomicInteger();
    private boolean cacheable = false;
    private boolean retryable = false;

    /**
     * Fixed at construction; the URL-only constructor passes 0.
     */
    private final int method;
    private String url; // 请求地址
    private String tag = "tag-"+tagCounter.incrementAndGet(); // 请求标识, 默认是一串递增的字符串
    /**
     * PriorityRequestDispatcher.addRequest treats -1 as "not yet numbered" and replaces it with
     * its next counter value.
     */
    protected int sequence = -1; // 请求的序次号, 用于判断请求执行的先后次序. 默认是-1
    private int attempts = 0; // 尝试发起的次数
    private long startTime = 0; // 记录请求开始的时间
    private String cacheKey;
    private boolean shouldCache = true;

    protected String body;
    private int maxRetries;
    private int timeoutMs;
    private String bodyContentType;

    private Map<String, String> params;
    protected Map<String, String> headers;
    /**
     * PlainStringRequest uses this field directly, while subclasses that declare their own
     * listener field and override the accessors leave this one unset.
     */
    protected ResponseListener<T> listener;

    /**
     * Among queued downloads, a higher priority runs before any lower one, whatever their sequence
     * numbers.
     */
    protected RequestPriority priority = RequestPriority.NORMAL; // 默认是Normal的请求优先级

    private boolean fromCache;

    private boolean delivered;

    public BaseRequest(int method, String url) {
        this.method = method;
        this.url = url;
    }

    /**
     * Subclasses such as JsonArrayRequest pass a null URL here, so setUrl must be called before
     * the request is sent.
     */
    public BaseRequest(String url) {
        this(0, url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public int getMethod() {
        return method;
    }

    public String getTag() {
        return tag;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public RequestPriority getPriority() {
        return priority;
    }

    public void setPriority(RequestPriority priority) {
        this.priority = priority;
    }
    
    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public boolean isShouldCache() {
        return shouldCache;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Filled by subclasses such as JsonObjectRequest from their JSON argument's text; stays null
     * when no JSON body is given.
     */
    public String getBody() {
        return body;
    }

    public ResponseListener<T> getListener() {
        return listener;
    }

    public void setListener(ResponseListener<T> listener) {
        this.listener = listener;
    }

    public String getBodyContentType() {
        return bodyContentType;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }
}
