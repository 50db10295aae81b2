/*
 * A mutable record for one WebView page load, covering the network phases (DNS, TCP, SSL, first
 * and remaining package, waiting time) and the render phases (dom, parse, ready, remaining). It is
 * created with a URL, filled through its setters, and exported by data2HashMap. Every duration
 * starts at 0, libType at Webview and statusCode at -1 until the setters change them. data2HashMap
 * reads SessionUtil and the current time on each call, and it computes its requestIdentity entry
 * from url rather than from the requestIdentity field. isValidData is a flag kept beside the data
 * for the caller.
 */
package com.jd.sentry.performance.network.instrumentation;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.block.filter.TimeUtil;
import com.jd.sentry.performance.network.HttpLibType;
import com.jd.sentry.util.SessionUtil;

import java.util.HashMap;

public class WebViewTransactionData {


    /**
     * Replaced by data2HashMap with SessionUtil's current id on every export, so setSessionId only
     * holds until the next export.
     */
    public String sessionId;
    /**操作页面渲染事件的大类**/
    public String webViewType = "webViewInfo";
    /** 操作渲染事件的小类*/
    public String typeId = Configuration.MODULE_WEBVIEW;
    /** 操作渲染事件所有类型的小类**/
    public String chId = Configuration.ITEM_WEBVIEW;
    /** html请求的url **/
    private String url;

    private HttpLibType libType;

    /** DNS解析的时间**/
    private long dnsLookupTime;
    /**TCP连接时间**/
    private long tcpHandshakeTime;
    /** SSL握手的时间 **/
    private long sslHandshakeTime;
    /** 第一个包读完，耗时**/
    private long firstPackagedTime;
    /** 剩余包读完，耗时**/
    private long remainingPackageTime;
    /** html网络请求完成的耗时**/
    private long totalLoadingTime;
    /**页面发起网络请求的开始到结束时间**/
    private long networkRequestTime;
    /**页面渲染 ，从页面开始到OnFinished事件的耗时**/
    private long domTime;
    /**页面渲染 ，从页面开始到OnPageFinished事件的耗时**/
    private long domParseTime;
    /**页面渲染 ，从页面OnResponseReceived到DOMContentLoadedEventFired的耗时**/
    private long domReadyTime;
    /**页面渲染大于DOMContentLoadedEventFired的耗时**/
    private long domRemainingTime;
    /** TTFB : Time to First Byte（从浏览器开始下载http到收到第一个b字节的时间）**/
    private long waitingTime;
    /**请求的状态码**/
    private int statusCode;
    /**请求的错误码**/
    private int errorCode;
    /**
     * Stays null until setNetworkType is called, and is exported as the text "null" in that case.
     */
    private String networkType;
    private String occurTime;
    private String requestIdentity;
    
    /**
     * Defaults to false.
     */
    private boolean isValidData;

    private String toUrl(String url){
        int index = url.indexOf("?");
        if(index < 0){
            index = url.indexOf(";");
            if(index < 0){
                index = url.length();
            }
        }
        return url.substring(0,index);
    }
    

    public void setRequestIdentity(String requestIdentity) {
        this.requestIdentity = requestIdentity;
    }

    public String getRequestIdentity() {
        return requestIdentity;
    }

    /**
     * The explicit zeros match Java's defaults. statusCode starts at -1 and errorCode at 0, so an
     * unset status can be told apart from any real one.
     */
    public WebViewTransactionData(String url) {
        this.url = url;
        libType = HttpLibType.Webview;
        dnsLookupTime = 0;
        tcpHandshakeTime = 0;
        sslHandshakeTime = 0;
        firstPackagedTime = 0;
        remainingPackageTime = 0;
        totalLoadingTime = 0;
        networkRequestTime = 0;
        domTime = 0;
        domParseTime = 0;
        domReadyTime = 0;
        domRemainingTime = 0;
        waitingTime = 0;
        statusCode = -1;
        errorCode = 0;

    }

    public void setWaitingTime(long waitingTime) {
        this.waitingTime = waitingTime;
    }

    public void setFirstPackagedTime(long firstPackagedTime) {
        this.firstPackagedTime = firstPackagedTime;
    }

    public void setTcpHandshakeTime(long tcpHandshakeTime) {
        this.tcpHandshakeTime = tcpHandshakeTime;
    }

    /**
     * Writes remainingPackageTime, exported under the key remainingPackageTime.
     */
    public void setRemainingPackagedTime(long remainingPackagedTime) {
        this.remainingPackageTime = remainingPackagedTime;
    }

    public void setSslHandshakeTime(long sslHandshakeTime) {
        this.sslHandshakeTime = sslHandshakeTime;
    }

    /**
     * Writes dnsLookupTime, which getDomainLookupTime reads and data2HashMap exports under the key
     * dnsLookupTime.
     */
    public void setDomainLookupTime(long domainLookupTime) {
        this.dnsLookupTime = domainLookupTime;
    }

    public void setDomTime(long domTime) {
        this.domTime = domTime;
    }

    public void setDomParseTime(long domParseTime) {
        this.domParseTime = domParseTime;
    }

    public void setDomReadyTime(long domReadyTime) {
        this.domReadyTime = domReadyTime;
    }

    public void setDomRemainingTime(long domRemainingTime) {
        this.domRemainingTime = domRemainingTime;
    }

    public void setNetworkRequestTime(long networkRequestTime) {
        this.networkRequestTime = networkRequestTime;
    }

    /**
     * Replaces the Configuration default, changing the typeId key in the next export.
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setChId(String chId) {
        this.chId = chId;
    }

    public void setTotalLoadingTime(long totalLoadingTime) {
        this.totalLoadingTime = totalLoadingTime;
    }


    public String getWebviewType() {
        return webViewType;
    }

    /**
     * Replaces the value exported under the key webViewType.
     */
    public void setWebviewType(String webviewType) {
        this.webViewType = webviewType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    
    public int getStatusCode() {
        return statusCode;
    }

    


    public String getTypeId() {
        return typeId;
    }


    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setLibType(HttpLibType libType) {
        this.libType = libType;
    }


    public long getTotalLoadingTime() {
        return totalLoadingTime;
    }

    
    public String getChId() {
        return chId;
    }


    public long getNetworkRequestTime() {
        return networkRequestTime;
    }

    
    public long getWaitingTime() {
        return waitingTime;
    }

    
    public long getDomainLookupTime() {
        return dnsLookupTime;
    }

   
    public long getTcpHandshakeTime() {
        return tcpHandshakeTime;
    }

   
    public long getSslHandshakeTime() {
        return sslHandshakeTime;
    }

   
    public long getDomTime() {
        return domTime;
    }

   
    public long getDomParseTime() {
        return domParseTime;
    }

   
   
    public long getDomReadyTime() {
        return domReadyTime;
    }

   
    public long getDomRemainingTime() {
        return domRemainingTime;
    }

    
    public long getFirstPackagedTime() {
        return firstPackagedTime;
    }

   
    public long getRemainingPackagedTime() {
        return remainingPackageTime;
    }

   
    public HttpLibType getLibType() {
        return libType;
    }


    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /**
     * isValidData is not included in the map.
     */
    public void setValidData(boolean result){
        this.isValidData = result;
    }
    
    public boolean isValidData(){
        return isValidData;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Builds a new map on each call. Numbers and libType go through String.valueOf, so every
     * timing is present even when never set, as "0", and libType becomes "null" only if
     * setLibType(null) was called.
     */
    public HashMap<String,String> data2HashMap(){
        HashMap<String,String> map = new HashMap<String, String>();
        // Refreshes sessionId so the export carries the live session.
        sessionId = SessionUtil.getSessionId();
        try{
        map.put("sessionId",sessionId);
        map.put("webViewType", webViewType);
        map.put("typeId",typeId);
        map.put("chId",chId);
        map.put("url",url);
        map.put("libType",String.valueOf(libType));
        map.put("dnsLookupTime",String.valueOf(dnsLookupTime));
        map.put("tcpHandshakeTime",String.valueOf(tcpHandshakeTime));
        map.put("sslHandshakeTime",String.valueOf(sslHandshakeTime));
        // The field firstPackagedTime is exported under firstPackageTime, the key
        // NetworkTransactionData uses too.
        map.put("firstPackageTime",String.valueOf(firstPackagedTime));
        map.put("totalLoadingTime",String.valueOf(totalLoadingTime));
        map.put("remainingPackageTime",String.valueOf(remainingPackageTime));
        map.put("networkRequestTime",String.valueOf(networkRequestTime));
        map.put("domTime",String.valueOf(domTime));
        map.put("domParseTime",String.valueOf(domParseTime));
        map.put("domReadyTime",String.valueOf(domReadyTime));
        map.put("domRemainingTime",String.valueOf(domRemainingTime));
        map.put("waitingTime",String.valueOf(waitingTime));
        map.put("statusCode",String.valueOf(statusCode));
        map.put("errorCode",String.valueOf(errorCode));
        map.put("networkType",String.valueOf(networkType));
        // Export time, not the time the page loaded.
        map.put("occurTime", TimeUtil.getCurrentTime());
        // Derived from url by toUrl, so a value passed to setRequestIdentity is not what the map
        // carries.
        map.put("requestIdentity",toUrl(url));
        }catch (Exception e){
            e.printStackTrace();
         }
        return map;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Debug text only. libType, requestIdentity and isValidData do not appear in it.
     */
    @Override
    public String toString() {
        return "WebViewData{" +
                "sessionId='" + sessionId + '\'' +
                ", webViewType='" + webViewType + '\'' +
                ", typeId='" + typeId + '\'' +
                ", chId='" + chId + '\'' +
                ", url='" + url + '\'' +
                ", webViewType=" + webViewType +
                ", dnsLookupTime=" + dnsLookupTime +
                ", tcpHandshakeTime=" + tcpHandshakeTime +
                ", sslHandshakeTime=" + sslHandshakeTime +
                ", firstPackagedTime=" + firstPackagedTime +
                ", remainingPackageTime=" + remainingPackageTime +
                ", totalLoadingTime=" + totalLoadingTime +
                ", networkRequestTime=" + networkRequestTime +
                ", domTime=" + domTime +
                ", domParseTime=" + domParseTime +
                ", domReadyTime=" + domReadyTime +
                ", domRemainingTime=" + domRemainingTime +
                ", waitingTime=" + waitingTime +
                ", statusCode=" + statusCode +
                ", errorCode=" + errorCode +
                ", networkType=" + networkType +
                '}';
    }
}
