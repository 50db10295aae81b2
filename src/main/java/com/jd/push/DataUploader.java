/*
 * Runs one upload pass: reads up to the strategy's per-network count of stored records, parses
 * each record's content into a JSON array and posts it to the report URL. On success the sent
 * records are deleted, the strategy is updated from the response and listener.onFinished runs; on
 * a send error, or on unparseable content after deleting the batch, listener.onFailed runs. With a
 * zero or negative count or no stored records it returns without calling the listener.
 */
package com.jd.push;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUploader {

    public static void upload(final Context context, final UploadListener listener) {
        String networkType = NetworkUtil.getNetworkType(context);
        // 获取上传长度
        Long countLimit = com.jd.amon.sdk.JdBaseReporter.ReportCore.getInstance().getStrategy().getUploadCount(networkType);
        if (countLimit <= 0) {
            return;
        }
        final JSONArray array = new JSONArray();
        ReportDatabase db = ReportDatabase.getInstance(context);
        final ArrayList<DataRecord> records = db.query(countLimit);
        long firstId = -1;
        long lastId = -1;
        if (records.size() > 0) {
            try {
                // Read before any content is parsed, so a corrupt record still bounds the delete.
                lastId = Long.parseLong(records.get(records.size() - 1).getId());
                for (int i = 0; i < records.size(); i++) {
                    DataRecord record = records.get(i);
                    if (i == 0) {
                        firstId = Long.parseLong(record.getId());
                    }
                    array.put(new JSONObject(record.getContent()));
                }
                Logger.debug("准备上传的数据的firstId :" + firstId + "lastId :" + lastId);
            } catch (Throwable t) {
                t.printStackTrace();
                Logger.debug("准备上传的数据格式已损坏,删除掉");
                ReportDatabase.getInstance(context).delete(records, firstId, lastId);
                listener.onFailed();
                return;
            }
        } else {
            return;
        }

        HttpSender sender = new HttpSender();
        sender.setUrl(UrlConfig.getReportUrl());
        Logger.debug(UrlConfig.getReportUrl());
        sender.setData(array, context);
        // The callback captures this call's records list, so onSuccess works out the sent id range
        // from the same rows rather than from a new query.
        sender.setCallback(new UploadCallback() {
            @Override
            public void onSuccess(String response) {

                Logger.debug(response);
                try {
                    long localFirst = Long.parseLong(records.get(0).getId());
                    long localLast = Long.parseLong(records.get(records.size() - 1).getId());
                    ReportDatabase.getInstance(context).delete(records, localFirst, localLast);
                    Logger.debug("上传成功,删除的 firstId :" + localFirst + "lastId :" + localLast);
                    // An exception during the delete or strategy update is only printed, and the
                    // listener is still told the pass finished.
                    com.jd.amon.sdk.JdBaseReporter.ReportCore.getInstance().getStrategy().update(response);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                listener.onFinished();

            }

            @Override
            public void onError() {
                listener.onFailed();
            }
        });
        sender.send();
    }

    /**
     * TimedReporter implements this and re-posts the next upload message from either callback.
     */
    public interface UploadListener {

        void onFinished();
        void onFailed();

    }
}
