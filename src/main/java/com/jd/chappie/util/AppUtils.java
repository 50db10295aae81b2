/*
 * Supplies the app's version name and code. A value set through setVersion is preferred over one
 * read once from the package manager and cached. It also offers a file delete helper.
 */
package com.jd.chappie.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Pair;

import com.jd.chappie.patch.AppClient;

import java.io.File;

public final class AppUtils {

    private static Pair<String, Integer> cachedVersion = null;
    private static Pair<String, Integer> overrideVersion = null;

    public static void setVersion(String versionName, int versionCode) {
        overrideVersion = new Pair<>(versionName, versionCode);
    }

    public static Pair<String, Integer> getVersion() {

        // The override always wins, even one set after a value was already cached.
        if (overrideVersion != null) {
            return overrideVersion;
        }
        if (cachedVersion != null) {//避免重复获取版本号
            return cachedVersion;
        }
        try {
            Context context = AppClient.getAppContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            cachedVersion = new Pair(packageInfo.versionName, packageInfo.versionCode);
        } catch (Throwable e) {
            //
        }
        // Null if the lookup failed. Nothing was cached in that case, so the next call tries
        // again.
        return cachedVersion;
    }


    /**
     * 删除文件
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            // If the immediate delete fails, the file is queued for deletion when the VM exits.
            if (!file.delete()) {//删除不成功 标记一下退出后删除
                file.deleteOnExit();
            }
        }
    }


}
