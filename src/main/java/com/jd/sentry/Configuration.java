/*
 * Holds monitoring constants and changeable static strings. It pairs a module code with an item
 * code for each report kind: common data, start-up, block, network, WebView and Activity. It also
 * sets timing and sampling intervals, cache limits and dropped-frame levels. The frame time of
 * 16.666667 is 1000/60 milliseconds, so the frozen level of 42 dropped frames is about 700 ms.
 * Fields that are not final can be reassigned at runtime by any code.
 */
package com.jd.sentry;

public class Configuration {

    public static final String COMMON_TAG = "common";
    public static final String BLOCK_TAG = "block";

    /**
     * These start as empty strings, and nothing in this class assigns them.
     */
    public static String blockEnv = "";
    public static String blockAccountId = "";
    public static String blockBackGround = "";
    public static String blockNet = "";

    /**
     * 基础数据模块编码
     */
    public static String MODULE_COMMON_DATA = "1";
    /**
     * 基础数据项目编码
     */
    public static String ITEM_COMMON_DATA = "5";
    /**
     * Unlike most values here it is not final, so other code can change the page delay at runtime.
     */
    public static int pageDelay = 100;
    /**
     * 启动性能项目数据模块编码
     */
    public static String MODULE_START_UP = "1";
    /**
     * 启动性能编码
     */
    public static String ITEM_START_UP = "1";
    /**
     * 卡顿上报模块编码
     */
    public static String MODULE_BLOCK = "1";
    /**
     * 卡顿上报项目编码
     */
    public static String ITEM_BLOCK = "2";
    /**
     * 请求上报模块编码
     */
    public static String MODULE_NETWORK = "1";
    /**
     * 请求上报项目编码
     */
    public static String ITEM_NETWORK = "6";
    /**
     * webView上报模块编码
     */
    public static String MODULE_WEBVIEW = "1";
    /**
     * webView上报项目编码
     */
    public static String ITEM_WEBVIEW = "11";
    /**
     * 与H5通信名
     */
    public static String JAVASCRIPT_OBJECT_NAME = "shooterJsb";
    /**
     * Activity项目编码
     */
    public static String MODULE_ACTIVITY = "1";
    /**
     * Activity性能编码
     */
    public static String ITEM_ACTIVITY = "14";

    /**
     * 延时采样时长，单位ms
     */
    public static final int DEFAULT_SAMPLER_DELAY_TIME = 400;

    /**
     * 通用数据定时时长，每隔1h执行一次
     */
    public static final int DEFAULT_COMMONDATA_CYCLE_DELAY_TIME = 1 * 60 * 60 * 1000;

    /**
     * 通用数据定时切片最大缓存数
     */
    public static final int DEFAULT_COMMONDATA_CYCLE_MAX_CACHE = 10;

    /**
     * 单帧最大采样数
     */
    public static final int DEFAULT_SINGLE_FRAME_MAX_SAMPLE = 20;

    /**
     * FPS计算的时间片，单位s
     */
    public static final int DEFAULT_FPS_TIME_SLICE_ALIVE_S = 2;

    /**
     * 30 * 1000 = 30000; long, while the other delay constants are int.
     */
    public static final long DEFAULT_MEMORYPOOL_PARAMS_DELAY_TIME = 30 * 1000;

    /**
     * 默认采样时间间隔
     */
    public static final int DEFAULT_SAMPLE_INTERVAL_S = 3;

    /**
     * The unit is not stated here; DEFAULT_SAMPLE_INTERVAL_S above is in seconds, so the two
     * values are not interchangeable.
     */
    public static final int CPU_DEFAULT_SAMPLE_INTERVAL = 300;

    public static final int STACK_DEFAULT_SAMPLE_INTERVAL = 100;

    /**
     * 卡顿定义阈值，单位ms
     */
    public static final int DEFAULT_BLOCK_THRESHOLD_MILLIS = 1000;

    /**
     * 默认设备刷新率
     */
    public static final float DEFAULT_DEVICE_REFRESH_RATE = 16.666667f;

    /**
     * This switch cache limit of 3 is separate from, and smaller than, the cycle cache limit of 10
     * above.
     */
    public static final int DEFAULT_COMMONDATA_SWITCH_MAX_CACHE = 3;

    /**
     * Caps the memory pool parameter entries at 5, alongside the 30000 delay above.
     */
    public static final int DEFAULT_MEMORYPOOL_PARAMS_MAXSIZE = 5;

    /**
     * 卡顿丢帧等级，普通丢帧
     */
    public static final int DEFAULT_DROPPED_NORMAL = 3;

    /**
     * 卡顿丢帧等级，中级丢帧
     */
    public static final int DEFAULT_DROPPED_MIDDLE = 9;

    /**
     * 卡顿丢帧等级，严重丢帧
     */
    public static final int DEFAULT_DROPPED_HIGH = 24;

    /**
     * 卡顿丢帧等级，冻帧
     */
    public static final int DEFAULT_DROPPED_FROZEN = 42;

    /**
     * 是否上报线程名
     */
    public static final boolean sCollectThreadName = false;

}
