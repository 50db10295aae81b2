/*
 * Sends reports immediately on a dedicated worker thread. report stamps each map with the SDK
 * version and offers the batch to an unbounded queue; the worker takes batches one at a time,
 * turns the maps into a JSON array and posts it. A failed post stores the batch's JSON strings in
 * the report database so the timed path can upload them later. start has to run before anything is
 * sent, since the constructor only creates the thread.
 */
package com.jd.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeReporter extends ReportChannel {

    private Thread thread;
    private LinkedBlockingQueue<ArrayList<HashMap<String,String>>> queue
            = new LinkedBlockingQueue<ArrayList<HashMap<String,String>>>();

    public RealTimeReporter(Context context) {
        this.context = context;
        thread = new Thread(worker,"realTime-Thread");
        Logger.debug("实时上报模块初始化");
    }

    Runnable worker = new Runnable() {
        public void run() {
            while (true) {
                ArrayList<HashMap<String,String>> list = null;
                try {
                    // If the take is interrupted, list stays null, toJsonArray returns null and
                    // upload returns, so the loop simply waits again.
                    list = queue.take();
                    Logger.debug("获取数据并进行上报");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                JSONArray array = toJsonArray(list);
                upload(array);
            }
        }
    };

    /**
     * Returns null for a null or empty batch; maps whose JSON is empty or fails to parse are left
     * out, so the array can be shorter than the batch.
     */
    private JSONArray toJsonArray(ArrayList<HashMap<String, String>> list) {
        JSONArray array = null;
        if (list != null && list.size() > 0) {
            array = new JSONArray();
            for (HashMap<String, String> map : list) {
                 String json = toJson(map);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        array.put(new JSONObject(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return array;
    }

    private void upload(final JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        Logger.debug("数据不为空 开启网络请求");
        HttpSender sender = new HttpSender();
        sender.setUrl(UrlConfig.getReportUrl());
        Logger.debug(UrlConfig.getReportUrl());
        sender.setData(array, context);
        sender.setCallback(new UploadCallback() {

            @Override
            public void onError() {
                Logger.debug("数据上报(onError) 数据存入数据库");
                // Only a failed request is saved; a success just feeds the response to the
                // strategy, and no retry happens here.
                save(array);
            }

            @Override
            public void onSuccess(String response) {
                Logger.debug("数据上报(onSuccess)");
                com.jd.amon.sdk.JdBaseReporter.ReportCore.getInstance().getStrategy().update(response);
            }
        });
        sender.send();
    }

    private void save(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        final int length = array.length();
        for (int i = 0; i < length; i++) {
            // optString on a JSONObject element yields its JSON text, the same string form
            // BatchWriter stores.
            list.add(array.optString(i));
        }
        ReportDatabase.getInstance(context).insert(list);
    }

    @Override
    public synchronized void start() {
        // The started flag and synchronized keep the worker from being started twice, which
        // Thread.start would reject with an exception.
        if (!started) {
            thread.start();
            started = true;
            Logger.debug("实时上报模块启动");
        }
    }

    @Override
    public void report(ArrayList<HashMap<String, String>> body, String version) {
        if (body != null && body.size() > 0) {
            // 为每一条数据增加sdk版本
            for (int i = 0; i < body.size(); i++) {
                body.get(i).put("sdkVersion", version);
            }
            // The caller's maps are changed in place and the same list is queued, so later changes
            // by the caller can reach the worker.
            queue.offer(body);
            Logger.debug("实时上报接收数据并开始处理");
        }
    }

    @Override
    public void report(HashMap<String, String> body, String version) {
        if (body != null) {
            // 为每一条数据增加sdk版本
            body.put("sdkVersion", version);
            ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String, String>>();
            list.add(body);
            queue.offer(list);
            Logger.debug("实时上报接收数据并开始处理");
        }

    }
}
