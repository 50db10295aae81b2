// Stand-in for the JD base reporting SDK (com.jd.amon.sdk, not served by any registry): a small
// working replacement that queues records and posts them as JSON to the report URL of the manifest
// meta-data "com.jd.amon.sdk.REPORT_URL"; module strategies come from "com.jd.amon.sdk.STRATEGY_URL".
package com.jd.amon.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jd.push.JdBaseReporterConfig;
import com.jd.push.StrategyResponse;
import com.jd.sentry.strategy.BlockDetectStrategy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class JdBaseReporter {

    public static final String META_REPORT_URL = "com.jd.amon.sdk.REPORT_URL";
    public static final String META_STRATEGY_URL = "com.jd.amon.sdk.STRATEGY_URL";

    private static final JdBaseReporter INSTANCE = new JdBaseReporter();

    private final ExecutorService queue = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "JdBaseReporter");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Context context;
    private JdBaseReporterConfig config;
    private String accountId;
    private String uuid;

    private String setting(String key) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? null : meta.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Asks the strategy server whether module typeId/chId reports; null when there is no server
     * or it does not answer.
     */
    public StrategyResponse requestStrategy(String typeId, String chId) {
        String url = setting(META_STRATEGY_URL);
        if (url == null) {
            return null;
        }
        try {
            JSONObject body = header("strategy");
            body.put("typeId", typeId).put("chId", chId);
            JSONObject json = new JSONObject(post(url, body));
            StrategyResponse response = new StrategyResponse();
            response.rt = json.optString("rt");
            response.ret = json.optString("ret");
            response.param = json.optString("param");
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Queues the records; one worker posts each batch in order.
     */
    public void report(List<? extends Map<String, ?>> list, String version, String typeId, String chId) {
        final String url = setting(META_REPORT_URL);
        if (url == null || list == null || list.isEmpty()) {
            return;
        }
        try {
            final JSONObject body = header(version);
            body.put("typeId", typeId).put("chId", chId);
            JSONArray data = new JSONArray();
            for (Map<String, ?> map : list) {
                data.put(new JSONObject(map));
            }
            body.put("data", data);
            queue.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ReportCore.getInstance().getStrategy().update(post(url, body));
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    private JSONObject header(String version) throws Exception {
        JSONObject body = new JSONObject();
        String account = accountId;
        if (config != null && config.getAccountIdConfig() != null) {
            account = config.getAccountIdConfig().getAccountId();
        }
        String id = uuid;
        if (config != null && config.getUuidConfig() != null) {
            id = config.getUuidConfig().getUuid();
        }
        body.put("appId", config == null ? null : config.getAppId());
        body.put("sdkVersion", config == null ? null : config.getSdkVersion());
        body.put("version", version);
        body.put("accountId", account);
        body.put("uuid", id);
        return body;
    }

    private static String post(String url, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while (in != null && (n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public static class Holder {
        public static JdBaseReporter getInstance() {
            return INSTANCE;
        }
    }

    public static class ReporterManager {
        private static final ReporterManager MANAGER = new ReporterManager();

        public static ReporterManager getInstance() {
            return MANAGER;
        }

        public void init(Application application, JdBaseReporterConfig config, boolean debug) {
            INSTANCE.context = application;
            INSTANCE.config = config;
            INSTANCE.accountId = config.getAccountId();
            INSTANCE.uuid = config.getUuid();
        }

        /**
         * The module's switch comes from the strategy server on the queue's worker.
         */
        public void registerStrategy(final BlockDetectStrategy strategy) {
            INSTANCE.queue.execute(new Runnable() {
                @Override
                public void run() {
                    strategy.onStrategy(INSTANCE.requestStrategy(strategy.getTypeId(), strategy.getChId()));
                }
            });
        }

        public void updateAccountId(String accountId) {
            INSTANCE.accountId = accountId;
        }

        public void updateUUID(String uuid) {
            INSTANCE.uuid = uuid;
        }
    }

    public static class ErrorReporter {
        private static final ErrorReporter ERROR = new ErrorReporter();

        public static ErrorReporter getInstance() {
            return ERROR;
        }

        public void report(Map<String, ?> map, String version) {
            Object typeId = map.get("typeId");
            Object chId = map.get("chId");
            INSTANCE.report(java.util.Collections.singletonList(map), version,
                    String.valueOf(typeId), String.valueOf(chId));
        }
    }

    public static class ReportCore {
        private static final ReportCore CORE = new ReportCore();
        private final ReportStrategy strategy = new ReportStrategy();

        public static ReportCore getInstance() {
            return CORE;
        }

        public ReportStrategy getStrategy() {
            return strategy;
        }
    }

    /**
     * Upload rules; a server answer carrying any of these keys replaces the value.
     */
    public static class ReportStrategy {
        private volatile boolean realTime;
        private volatile long timeSlice = 60;
        private volatile int maxCountPerSlice = 100;
        private volatile long uploadCount = 50;
        private volatile long uploadInterval = 30;
        private volatile long cacheLimit = 500;
        private volatile long cached;

        public boolean isRealTimeEnabled() {
            return realTime;
        }

        public boolean isRealTime(String actionId, String actionName) {
            return realTime;
        }

        public long getTimeSlice() {
            return timeSlice;
        }

        public int getMaxCountPerSlice() {
            return maxCountPerSlice;
        }

        public Long getUploadCount(String networkType) {
            return uploadCount;
        }

        public long getUploadInterval(String networkType) {
            return uploadInterval;
        }

        public boolean isCacheFull(String networkType) {
            return ++cached >= cacheLimit;
        }

        public void update(String response) {
            cached = 0;
            try {
                JSONObject json = new JSONObject(response);
                realTime = json.has("realTime") ? "1".equals(json.optString("realTime")) : realTime;
                timeSlice = json.optLong("timeSlice", timeSlice);
                maxCountPerSlice = json.optInt("maxCountPerSlice", maxCountPerSlice);
                uploadCount = json.optLong("uploadCount", uploadCount);
                uploadInterval = json.optLong("uploadInterval", uploadInterval);
                cacheLimit = json.optLong("cacheLimit", cacheLimit);
            } catch (Exception ignored) {
            }
        }
    }
}
