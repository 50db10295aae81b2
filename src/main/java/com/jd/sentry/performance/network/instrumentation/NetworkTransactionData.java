/*
 * Holds the timing, size and error figures of one network request and flattens them into a string
 * map for reporting. The constructor takes most values at once, and the setters adjust the DNS,
 * TCP, SSL, first-package and total-package times and the network type afterwards. toHashMap reads
 * SessionUtil and the current time on every call, so two exports of the same object can differ in
 * sessionId and occurTime. remainingPackageTime is not stored but derived at export. If
 * setTotalPackageTime was never called, totalPackageTime stays 0 and that figure comes out as the
 * negative of firstPackageTime.
 */
package com.jd.sentry.performance.network.instrumentation;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.block.filter.TimeUtil;
import com.jd.sentry.performance.network.HttpLibType;
import com.jd.sentry.performance.network.RequestMethodType;
import com.jd.sentry.util.SessionUtil;

import java.util.HashMap;

public class NetworkTransactionData {
    // 网络请求的url
    private String  url;
    /**操作网络请求大类**/
    public String  dataType = "networkInfo";
    /**操作网络请求的小类**/
    public String typeId = Configuration.MODULE_NETWORK;
    /**操作网络请求的所有类型**/
    public String chId = Configuration.ITEM_NETWORK;
    /**
     * Overwritten by toHashMap with SessionUtil's current id on each export, so it holds the id of
     * the last export.
     */
    public String sessionId;
    
    
    // network request 请求的地址
    private String requestIdentity;
    
    // 请求总时间
    private int totalTime;
    
    private int dnsLookupTime;//DNS解析的时间,ms

    private int tcpHandshakeTime;//tcp连接时间,ms

    private int sslHandshakeTime;//ssl握手时间,ms
    
    /**
     * Paired with totalPackageTime in toHashMap to derive remainingPackageTime.
     */
    private int firstPackageTime;
    /**
     * Written only by setTotalPackageTime and otherwise 0.
     */
    private int totalPackageTime ;
    
    public int errorCode;
    private String  errorMessage;//错误的异常信息
    /**
     * Exported as 1 or 0 rather than true or false.
     */
    private boolean errorTag;
    
    private int  statusCode;// network request returned from server
    
    private HttpLibType libType; //enum
   
    private long    bytesSent;
    private long    bytesReceived;
    /**
     * appData and formattedUrlParams appear only in toString, not in the exported map.
     */
    private String  appData;
    private String  formattedUrlParams;
    private RequestMethodType requestMethodType;
    private String contentType;
    /**
     * Not a constructor argument, so it stays null until setNetworkType is called.
     */
    private String networkType;
    
    /**
     * Copies each argument into its field. networkType and totalPackageTime are left to their
     * setters.
     */
    public NetworkTransactionData(String url, String requestIdentity,
		    int totaltime, int statusCode, int errorCode, long bytesSent, long bytesReceived, String appData, String formattedUrlParams,
			RequestMethodType requestMethodType,HttpLibType libType,int dnsLookupTime , int tcpHandshakeTime ,int sslHandshakeTime,int firstPackageTime,String sessionId
			,String contentType,String errorMessage,boolean errorTag) {
    	super();
    	this.url = url;
    	this.requestIdentity = requestIdentity;
    	this.totalTime = totaltime;
    	this.statusCode = statusCode;
    	this.errorCode = errorCode;
    	this.bytesSent = bytesSent;
    	this.bytesReceived = bytesReceived;
    	this.appData = appData;
    	this.formattedUrlParams = formattedUrlParams;
    	this.requestMethodType = requestMethodType;
    	this.libType = libType ;
    	this.dnsLookupTime = dnsLookupTime ;
    	this.tcpHandshakeTime = tcpHandshakeTime;
    	this.sslHandshakeTime = sslHandshakeTime;
    	this.firstPackageTime = firstPackageTime;
    	this.contentType = contentType;
    	this.errorMessage = errorMessage;
    	this.errorTag = errorTag;
    }
    
    public String getUrl() {
        return url;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
   
    public void setSslHandshakeTime(int sslHandshakeTime) {
	    this.sslHandshakeTime = sslHandshakeTime;
    }

    public int getSslHandshakeTime() {
	    return sslHandshakeTime;
    }
   
    public void setDnsLookupTime(int dnsLookupTime) {
	    this.dnsLookupTime = dnsLookupTime;
    }
    
    public int getTotalTime() {
        return totalTime;
    }
    
    /**
     * Zero or negative deltas are ignored, so totalTime never shrinks: 120 followed by
     * addTotalTime(30) gives 150, and a later addTotalTime(-5) leaves 150.
     */
    public void addTotalTime(int totalTime){
        if(totalTime>0){
            this.totalTime += totalTime;
        }
    }

    public int getTcpHandshakeTime() {
	    return tcpHandshakeTime;
    }
    
    public void setTcpHandshakeTime(int tcpHandshakeTime) {
	    this.tcpHandshakeTime = tcpHandshakeTime;
    }
    
    public int getFirstPackageTime() {
	    return firstPackageTime;
    }
    
    public void setFirstPackageTime(int firstPackageTime) {
	    this.firstPackageTime = firstPackageTime;
    }
    
    public int getDnsLookupTime() {
	    return dnsLookupTime;
    }
    
    public void setTotalPackageTime(int totalPackageTime) {
	    this.totalPackageTime = totalPackageTime;
    }
    
/**
 * Builds a new map on each call instead of caching one, so values set between calls show up in the
 * next export.
 */
public HashMap<String,String>  toHashMap(){
    HashMap<String, String> result = new HashMap<String, String>();
    // Refreshes the session id before export, so the map carries the live session rather than one
    // captured at construction.
    sessionId = SessionUtil.getSessionId();
    try {
        result.put("sessionId",sessionId);
        // The key netType carries the dataType category. The connection type has its own
        // networkType key below.
        result.put("netType", dataType);
        result.put("typeId", typeId);
        result.put("chId", chId);
        result.put("url", url);
        result.put("requestIdentity", requestIdentity);
        result.put("totalTime", String.valueOf(totalTime));
        result.put("dnsLookupTime", String.valueOf(dnsLookupTime));
        result.put("tcpHandshakeTime", String.valueOf(tcpHandshakeTime));
        result.put("sslHandshakeTime", String.valueOf(sslHandshakeTime));
        result.put("firstPackageTime", String.valueOf(firstPackageTime));
        // Derived as total minus first: totalPackageTime 300 and firstPackageTime 120 give "180".
        result.put("remainingPackageTime", String.valueOf((totalPackageTime-firstPackageTime)));
        result.put("statusCode", String.valueOf(statusCode));
        result.put("libType", String.valueOf(libType));
        result.put("errorCode", String.valueOf(errorCode));
        // String.valueOf turns a missing message into the text "null". contentType and networkType
        // below are put as is and can be real null values, which HashMap accepts.
        result.put("errorMessage", String.valueOf(errorMessage));
        result.put("byteSent", String.valueOf(bytesSent));
        result.put("bytesRecieved", String.valueOf(bytesReceived));
        result.put("requestMethodType", String.valueOf(requestMethodType));
        result.put("contentType", contentType);
        result.put("networkType", networkType);
        // Export time, not the time the request ran.
        result.put("occurTime", TimeUtil.getCurrentTime());
        result.put("errorTag", String.valueOf(errorTag?1:0));
    } catch (Exception e) {
        e.printStackTrace();
    }
    
    return result;
}
    /**
     * Multi-line debug text. It shows totalPackageTime raw, where toHashMap shows the remaining
     * time instead.
     */
    @Override
    public String toString() {
	StringBuilder s = new StringBuilder();
	s.append("\n url:" + url)
	 .append("\n requestIdentity:" + requestIdentity)
	 .append("\n total time:" + totalTime)
	 .append("\n dns lookup time :" + dnsLookupTime)
	 .append("\n tcp handshake time :" + tcpHandshakeTime)
	 .append("\n ssl handshake time :" + sslHandshakeTime)
	 .append("\n first packaged time :" + firstPackageTime)
	 .append("\n total packaged time :" + totalPackageTime)
	 .append("\n statusCode:" + statusCode)
	 .append("\n httplibtype:" + libType)
	 .append("\n errorCode:" + errorCode)
	 .append("\n byteSent:" + bytesSent)
	 .append("\n bytesRecieved:" + bytesReceived)
	 .append("\n appData:" + appData)
	 .append("\n formattedUrlParams:" + formattedUrlParams)
	 .append("\n requestmethodtype:" + requestMethodType)
	 .append("\n contentType : " + contentType)
	 .append("\n networkType : " + networkType)
	 .append("\n errorTag : " + errorTag)
	 .append("\n errorMessage : " + errorMessage);
	return s.toString();
    }

}
