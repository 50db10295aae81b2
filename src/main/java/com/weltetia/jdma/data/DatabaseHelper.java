/*
 * A process-wide holder of the common info: setBaseInfo stores it, getBaseInfo falls back to a
 * blank info object, and getReportObject copies six of its fields into a fresh JSONObject for each
 * report.
 */
package com.weltetia.jdma.data;

import android.content.Context;

import com.weltetia.jdma.minterface.MaInitCommonInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the common info of JDMaInterface.init and builds the envelope each report is sent in.
 */
public class DatabaseHelper {

    private static DatabaseHelper instance;
    private volatile MaInitCommonInfo baseInfo;

    private DatabaseHelper() {
    }

    /**
     * The context is not used; the first call creates the single instance under the class lock.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    public void setBaseInfo(MaInitCommonInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    /** Never null: an empty info before init. */
    public MaInitCommonInfo getBaseInfo() {
        MaInitCommonInfo info = baseInfo;
        return info != null ? info : new MaInitCommonInfo();
    }

    /** A new envelope with the common info, or null before init. */
    public JSONObject getReportObject() {
        // The volatile field is read once so the null check and the copy below see the same object
        // even if setBaseInfo runs meanwhile.
        MaInitCommonInfo info = baseInfo;
        if (info == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            // A null field leaves its key out, since JSONObject.put removes the name when given
            // null.
            object.put("site_id", info.site_id);
            object.put("app_device", info.app_device);
            object.put("appv", info.appv);
            object.put("appc", info.appc);
            object.put("channel", info.channel);
            object.put("guid", info.guid);
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
