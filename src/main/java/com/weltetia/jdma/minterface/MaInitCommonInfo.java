/*
 * Plain mutable fields; DatabaseHelper copies these six into each report envelope under the same
 * names.
 */
package com.weltetia.jdma.minterface;

/**
 * Common fields of every report, given once to JDMaInterface.init.
 */
public class MaInitCommonInfo {

    public String site_id;
    public String app_device;
    public String appv;
    public String appc;
    public String channel;
    public String guid;
}
