/*
 * Drives the patch lifecycle on the device. A patch description (JSON with downloadUrl, md5 and
 * version) is saved per app version. applyPatchInfo then either installs a downloaded file whose
 * MD5 matches, or downloads it into files/chappie, verifies it and hands it to Tinker. An empty
 * description instead rolls back the loaded patch, either at once or once the app is backgrounded,
 * depending on killWhenBackground. setAppContext must run before any method that touches
 * preferences or files.
 */
package com.jd.chappie.patch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.jd.chappie.Chappie;
import com.jd.chappie.util.AppUtils;
import com.jd.chappie.server.StatUploader;
import com.jd.chappie.tinker.monitor.BackgroundMonitor;
import com.jd.sentry.performance.network.instrumentation.urlconnection.ShooterUrlConnectionInstrumentation;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Almost every member is static; savePatchInfo and loadPatchInfo are the only instance methods.
 */
public class AppClient {

    private static String appKey;
    private static String userId;
    private static String deviceId;
    private static String sdkVersion;
    private static String appChannel;
    private static Context appContext;
    /**
     * Created lazily by addIgnoredChannel, so it stays null until the first channel is added.
     */
    private static Set<String> ignoredChannels;
    /**
     * volatile so a value set on one thread is visible to cleanPatch running on another.
     */
    private static volatile boolean killWhenBackground;
    /**
     * Notified by rollbackPatch before Tinker removes the patch; may be null.
     */
    private static Chappie.RollbackCallBack rollbackCallback;

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        AppClient.appKey = appKey;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        AppClient.userId = userId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        AppClient.deviceId = deviceId;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static void setSdkVersion(String sdkVersion) {
        AppClient.sdkVersion = sdkVersion;
    }

    public static void setAppChannel(String appChannel) {
        AppClient.appChannel = appChannel;
    }

    public static String getAppChannel() {
        return appChannel;
    }

    public static void addIgnoredChannel(String channel) {
        if (ignoredChannels == null) {
            ignoredChannels = new HashSet<>();
        }
        ignoredChannels.add(channel);
    }

    /**
     * False when the channel is unset or no channel was ever added; otherwise an exact set lookup.
     */
    public static boolean isAppChannelIgnored() {
        return appChannel != null && ignoredChannels != null && ignoredChannels.contains(appChannel);
    }

    public static void setKillWhenBackground(boolean killProcess) {
        killWhenBackground = killProcess;
    }

    public static void setRollbackCallback(Chappie.RollbackCallBack rollbackCallback) {
        AppClient.rollbackCallback = rollbackCallback;
    }

    /**
     * Clears the version-scoped preferences at once, then deletes the whole files/chappie
     * directory on a new thread, so files may still exist when this returns. The md5-to-version
     * map in the "chappie" preferences file is not touched.
     */
    public static void clearPatchData() {
        final SharedPreferences prefs = getPatchPrefs();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File patchDir = getOrCreateDir("chappie");
                SharePatchFileUtil.deleteDir(patchDir.getAbsolutePath());

                TinkerLog.d("Chappie.AppClient",
                        "clean patch file dir...");
            }
        }).start();

    }

    /**
     * Example: dataVersion 7 gives <filesDir>/chappie/7.jdpatch, one file per data version.
     */
    private static String getPatchPath(int dataVersion) {
        return getOrCreateDir("chappie").getAbsolutePath() + "/" + dataVersion + ".jdpatch";
    }

    /**
     * Resolves under the app's internal files directory and creates it, with parents, when it is
     * not already a directory.
     */
    private static File getOrCreateDir(String name) {
        final File dir = new File(getAppContext().getFilesDir(), name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Tinker's current patch version, which applyPatchInfo compares with a patch md5; null when
     * the Tinker call throws.
     */
    public static String getInstalledVersion() {
        String installedVersion = null;
        try {
            installedVersion = TinkerApplicationHelper.getCurrentVersion(Chappie.getApplicationLike());
        } catch (Throwable t) {
            // nothing
        }
        return installedVersion;
    }

    /**
     * Reads the md5-to-dataVersion map that applyPatchInfo writes into the unscoped "chappie"
     * file: -1 for an empty md5, 0 when that md5 was never recorded.
     */
    public static int getSavedVersion(String patchMd5) {
        if (TextUtils.isEmpty(patchMd5)) {
            return -1;
        }
        SharedPreferences prefs = getAppContext().getSharedPreferences("chappie", Context.MODE_PRIVATE);
        return prefs.getInt(patchMd5, 0);
    }

    /**
     * Kept in the version-scoped preferences, so it reads 0 again after the app version changes.
     */
    public static int getDataVersion() {
        return getPatchPrefs().getInt("data_version", 0);
    }

    public static void setDataVersion(int dataVersion) {
        final SharedPreferences prefs = getPatchPrefs();
        prefs.edit().putInt("data_version", dataVersion).apply();
    }

    /**
     * Each app version gets its own file, chappie_patch_<first>_<second> from
     * AppUtils.getVersion(), so saved patch state does not survive an app upgrade; null when the
     * version is unavailable.
     */
    private static SharedPreferences getPatchPrefs() {
        final Context context = getAppContext();
        Pair<String, Integer> version = AppUtils.getVersion();
        SharedPreferences prefs = null;
        if (version != null) {
            prefs = context.getSharedPreferences("chappie_patch_" + version.first + "_" + version.second, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Persists the raw description under "data" so loadPatchInfo can replay it on the next start,
     * then acts on it: empty or null rolls back through cleanPatch, anything else goes to
     * applyPatchInfo.
     */
    public final void savePatchInfo(String patchInfo) {
        // 保存补丁信息
        SharedPreferences prefs = getPatchPrefs();
        if (prefs != null) {
            prefs.edit().putString("data", patchInfo).apply();
        }
        if (TextUtils.isEmpty(patchInfo)) {
            TinkerLog.d("Chappie.AppClient",
                    "clean patch...");
            cleanPatch();
        } else {
            TinkerLog.d("Chappie.AppClient",
                    "use patch info..." + patchInfo);
            applyPatchInfo(patchInfo);
        }
    }

    /**
     * Replays the last description saved for this app version; does nothing when the preferences
     * are unavailable or empty.
     */
    public final void loadPatchInfo() {
        // 启动时加载保存的信息
        SharedPreferences prefs = getPatchPrefs();
        if (prefs != null) {
            String patchInfo = prefs.getString("data", "");
            if (TextUtils.isEmpty(patchInfo)) {
                TinkerLog.d("Chappie.AppClient", "no cache config data...");
            } else {
                TinkerLog.d("Chappie.AppClient", "find cache config data..." + patchInfo);
                applyPatchInfo(patchInfo);
            }
        }
    }

    /**
     * Malformed JSON, or a missing downloadUrl or md5 key (getString throws), ends in the catch
     * below and is only logged.
     */
    private void applyPatchInfo(String patchInfo) {
        try {
            JSONObject json = new JSONObject(patchInfo);
            String downloadUrl = json.getString("downloadUrl");
            String patchMd5 = json.getString("md5");
            int dataVersion = json.optInt("version", -1);
            // version is optional in the JSON but must be positive; a missing one becomes -1 and
            // is rejected here.
            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(patchMd5) || dataVersion <= 0) {
                TinkerLog.e("Chappie.AppClient",
                        "patch info losing...");
                return;
            }
            // 本地补丁已经是最新 skip
            String installedVersion = getInstalledVersion();
            // A patch counts as installed when Tinker's current version equals its md5.
            if (!TextUtils.isEmpty(installedVersion) && TextUtils.equals(installedVersion, patchMd5)) {
                TinkerLog.i("Chappie.AppClient",
                        "patch already installed");
                return;
            }
            // 1. 保存补丁的版本号
            SharedPreferences prefs = getAppContext().getSharedPreferences("chappie", Context.MODE_PRIVATE);
            // Recorded before any download, so getSavedVersion can map this md5 to its data
            // version.
            prefs.edit().putInt(patchMd5, dataVersion).apply();

            // 2. 已经下载, 校验md5, 成功则安装
            final File patch = new File(getPatchPath(dataVersion));
            // A missing file, or a directory at that path, means nothing usable was downloaded for
            // this version.
            if (!patch.exists() || patch.isDirectory()) {
                // 3. 未执行过更新, 开启补丁升级
                downloadPatch(downloadUrl, patchMd5, dataVersion);
            } else {
                // A mismatching file is only deleted here; it is downloaded again the next time
                // this description is applied, such as the next loadPatchInfo.
                String md5 = computeFileMd5(patch, 102400);
                if (!TextUtils.equals(patchMd5, md5)) {
                    // 补丁被篡改, 删除
                    AppUtils.deleteFile(patch);
                } else {
                    // 安装补丁
                    installPatch(patch.getAbsolutePath());
                }
            }
        } catch (Throwable e) {
            TinkerLog.printErrStackTrace("Chappie.AppClient",
                    e, "parse patch info error");
        }
    }

    /**
     * Runs on the calling thread. Streams the URL into the version's .jdpatch file through a 1 KB
     * buffer. On any error, the partial file is deleted and nothing is reported.
     */
    private static void downloadPatch(String downloadUrl, String md5, int dataVersion) {
        final String destPath = getPatchPath(dataVersion);
        final File output = new File(destPath);

        InputStream is = null;
        OutputStream os = null;
        try {
            URL url = new URL(downloadUrl);
            URLConnection conn = (URLConnection) ShooterUrlConnectionInstrumentation.openConnection(url.openConnection());
            conn.connect();
            // 输入流
            is = new BufferedInputStream(conn.getInputStream());
            // 输出流
            os = new FileOutputStream(output);
            byte[] buffer = new byte[1024];
            int len;
            // 开始读取
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } catch (Throwable e) {
            try {
                TinkerLog.printErrStackTrace("Chappie.AppClient",
                        e, "downLoadPatch:");
            } finally {
                closeQuietly(os);
                closeQuietly(is);
                AppUtils.deleteFile(output);
            }
            return;
        }
        // Closed before hashing so every written byte is in the file when it is read back.
        closeQuietly(os);
        closeQuietly(is);

        //校验md5
        String fileMd5 = null;
        if (destPath != null) {
            File destFile = new File(destPath);
            if (destFile.exists()) {
                fileMd5 = computeFileMd5(destFile, 102400);
            }
        }
        // False when fileMd5 is null, for example for an empty download, so such a file is
        // deleted.
        if (TextUtils.equals(md5, fileMd5)) {
            // 3. 未执行过更新, 开启补丁升级
            new StatUploader("downloaded", dataVersion).reportEvents(new DownloadedEventCallback(dataVersion));
            installPatch(destPath);
        } else {
            AppUtils.deleteFile(output);
        }
    }

    /**
     * Tinker performs the installation from this path; anything the call throws is logged and
     * swallowed.
     */
    private static void installPatch(String destPath) {
        try {
            // 安装补丁
            TinkerInstaller.onReceiveUpgradePatch(getAppContext(), destPath);
        } catch (Throwable t) {
            TinkerLog.printErrStackTrace("Chappie.AppClient",
                    t, "");
        }
    }

    /**
     * Does nothing when Tinker has no patch loaded. With killWhenBackground set, a KillTask is
     * built with a BackgroundListener that rolls back and kills all processes in the background;
     * otherwise the patch is removed at once.
     */
    public static void cleanPatch() {
        try {
            if (!Tinker.with(getAppContext()).isTinkerLoaded()) {
                TinkerLog.w("Chappie.AppClient", "tinker is not loaded, just return");
                return;
            }
            if (killWhenBackground) {
                new BackgroundMonitor.KillTask(Chappie.getApplicationLike().getApplication(), new BackgroundListener());
            } else {
                rollbackPatch();
            }
        } catch (Throwable e) {
            TinkerLog.printErrStackTrace("Chappie.AppClient",
                    e, "clean patch error ");
        }
    }

    /**
     * Package-private for BackgroundListener. The callback runs before Tinker cleans the patch,
     * and an exception from it skips the cleanup.
     */
    static void rollbackPatch() {
        try {
            if (rollbackCallback != null) {
                rollbackCallback.onPatchRollback();
            }
            TinkerApplicationHelper.cleanPatch(Chappie.getApplicationLike());
        } catch (Throwable t) {
            TinkerLog.printErrStackTrace("Chappie.AppClient",
                    t, "");
        }
    }

    /**
     * Reads the "localPatch" flag from the same version-scoped file as getPatchPrefs; false when
     * the app version is unavailable or the flag was never written.
     */
    public static boolean isLocalPatch() {
        final Context context = getAppContext();
        boolean isLocal = false;
        Pair<String, Integer> version = AppUtils.getVersion();
        if (version != null) {
            SharedPreferences prefs = context.getSharedPreferences("chappie_patch_" +
                    version.first + "_" + version.second, Context.MODE_PRIVATE);
            isLocal = prefs.getBoolean("localPatch", false);
        }
        return isLocal;
    }

    public static void setAppContext(Context appContext) {
        AppClient.appContext = appContext;
    }

    /**
     * Throws until setAppContext has been called, which almost every method here depends on.
     */
    public static Context getAppContext() {
        if (appContext == null) {
            throw new RuntimeException("context is null, please init first");
        }
        return appContext;
    }

    /**
     * Hashes the whole stream in chunks of maxReadSize bytes and returns 32 lowercase hex digits;
     * null when maxReadSize is not positive or reading fails. The stream is left open for the
     * caller.
     */
    public static String computeMd5(InputStream inputStream, int maxReadSize) {
        if (maxReadSize <= 0) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hexString = new StringBuilder(32);
            int len;
            byte[] bytes = new byte[maxReadSize];
            while ((len = inputStream.read(bytes)) != -1) {
                digest.update(bytes, 0, len);
            }
            // generate md5 result
            byte[] result = digest.digest();
            for (byte aResult : result) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair:
                // byte 0x0A gives 266, "10a", then "0a".
                hexString.append(Integer.toString((aResult & 0xFF) + 0x100, 16).substring(1));
            }
            return hexString.toString();
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * The chunk size is the file length capped at 102400, yet the whole file is hashed; an empty
     * file gives chunk size 0, so the result is null.
     */
    public static String computeFileMd5(File file, int maxReadSize) {
        if (file == null || !file.exists()) {
            return null;
        }
        String md5 = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            md5 = computeMd5(fis, (int) (102400L > file.length() ? file.length() : 102400L));
            fis.close();
        } catch (Exception ignore) {
            return null;
        } finally {
            closeQuietly(fis);
        }
        return md5;
    }

    /**
     * Null or non-closeable objects are ignored, and any exception from close is swallowed.
     */
    public static void closeQuietly(Object closeable) {
        if (null == closeable) return;
        try {
            if (closeable instanceof Closeable) {
                ((Closeable) closeable).close();
            } else if (closeable instanceof AutoCloseable) {
                ((AutoCloseable) closeable).close();
            } else if (closeable instanceof ZipFile) {
                ((ZipFile) closeable).close();
            }
        } catch (Throwable ignored) {
            //doesnt matter
        }
    }

    /**
     * Kills the app's other processes first, then its own; the last call normally does not return.
     */
    public static void killAllProcesses() {
        try {
            ShareTinkerInternals.killAllOtherProcess(Chappie.getApplicationLike().getApplication());
        } catch (Throwable t) {
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * AES in CBC mode with PKCS5 padding: the key must be 16, 24 or 32 bytes and the IV 16 bytes.
     * Output is padded to the next multiple of 16, so 20 input bytes give 32. Any failure becomes
     * a RuntimeException.
     */
    public static byte[] encryptAes(byte[] content, byte[] encryptKey, byte[] iv) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(encryptKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(content);
        } catch (Exception e) {
            throw new RuntimeException("encrypt error", e);
        }
    }

    /**
     * Uses sign as the HMAC-SHA256 key and returns the 32-byte MAC as 64 uppercase hex digits, or
     * an empty string when initialisation or hashing throws.
     */
    public static String hmacSha256Hex(byte[] data, byte[] sign) {
        String hex = "";
        try {
            SecretKeySpec secretKey = new SecretKeySpec(sign, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            byte[] result = mac.doFinal(data);
            hex = toHex(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex;
    }

    private static String toHex(byte[] input) {
        StringBuilder hash = new StringBuilder();
        for (int i = 0; input != null && i < input.length; i++) {
            String hex = Integer.toHexString(input[i] & 0xFF);
            if (hex.length() == 1) {
                // pad single hex digit with a leading zero
                hash.append('0');
            }
            hash.append(hex);
        }
        return hash.toString().toUpperCase();
    }

}
