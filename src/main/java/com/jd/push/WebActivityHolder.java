/*
 * Process-wide singleton that holds the current WebActivity and UiHost bridge, plus a counter that
 * callers raise and lower. isSingleActive is true only when increments outnumber decrements by
 * exactly one. The count is not bounded and the fields are not synchronized.
 */
package com.jd.push;

import com.jd.pingou.UiHost;
import com.jd.pingou.WebActivity;

public class WebActivityHolder {
    private int refCount; // 计数

    private WebActivity webActivity;
    private UiHost bridge;

    private WebActivityHolder() {
    }

    public WebActivity getWebActivity() {
        return webActivity;
    }

    public void setWebActivity(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    private static WebActivityHolder instance = new WebActivityHolder();

    public static WebActivityHolder getInstance() {
        return instance;
    }

    public UiHost getBridge() {
        return bridge;
    }

    public void setBridge(UiHost bridge) {
        this.bridge = bridge;
    }

    public void increment(){
        refCount++;
    }

    public void decrement(){
        refCount--;
    }

    public boolean isSingleActive(){
        return refCount==1;
    }
}
