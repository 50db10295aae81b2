/*
 * Uploads the files a web page asks for and reports progress and the collected responses back to
 * the page by calling its JavaScript callbacks. startUpload parses the request, records the
 * callback names and the default URL, and starts one FileUploadTask per file entry. Each task
 * posts its file through HttpClient and reports to a shared UploadCallback. Every finished task,
 * whether it succeeded or failed, advances doneCount, and when doneCount reaches totalCount,
 * notifyUploadFinished sends the results array. Both notify methods post through the host activity
 * before running script in the host's WebView.
 */
package com.jd.push;

import android.text.TextUtils;

import java.io.File;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {
    private static final String TAG = FileUploader.class.getName();
    private final WebUiBinder     host;
    /**
     * The counts are floats, so doneCount / totalCount divides without integer truncation.
     */
    private       float           totalCount        = 0;
    private       float           doneCount         = 0;
    /**
     * Only successful responses are added, so the array can hold fewer entries than there were
     * files.
     */
    private       JSONArray       results           = new JSONArray();
    private       String          uploadCallbackName;
    private       String          uploadProcessCallbackName;
    private       String          uploadUrl;

    public FileUploader(WebUiBinder host) {
        this.host = host;
    }

    /**
     * Expects a JSON object whose filesAddress is itself a JSON array encoded as a string. An
     * empty request or a parse error still ends in notifyUploadFinished, so the page gets an
     * answer.
     */
    public void startUpload(String json) {
        LogUtils.debug(TAG, "uploadFileByLocalAddress:" + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object     = new JSONObject(json);
                String     filePath   = object.optString("filesAddress");
                uploadCallbackName = object.optString("uploadCallbackName");
                uploadProcessCallbackName = object.optString("uploadProcessCallbackName");
                uploadUrl = object.optString("uploadUrl");
                if (!TextUtils.isEmpty(filePath)) {
                    JSONArray array = new JSONArray(filePath);
                    totalCount = array.length();
                    for (int i = 0; i < array.length(); i++) {
                        // Each entry can carry filePath, serverRecName, its own uploadUrl and
                        // extra form fields under parm.
                        JSONObject fileParams = array.getJSONObject(i);
                        new FileUploadTask(fileParams, new UploadCallback() {
                            @Override
                            public void onSuccess(String json) {
                                doneCount++;
                                if (!TextUtils.isEmpty(json)) {
                                    // A response that parses as a JSON object or array is stored
                                    // as structured JSON. Anything else is stored as the raw
                                    // string.
                                    Object value = parseJsonValue(json);
                                    if (value != null) {
                                        results.put(value);
                                    } else {
                                        results.put(json);
                                    }
                                }
                                // With several files, progress is the finished fraction: after 1
                                // of 3 uploads it reports about 0.333.
                                if (totalCount > 1) {
                                    notifyProgress(doneCount / totalCount);
                                }
                                if (doneCount == totalCount) {
                                    notifyUploadFinished();
                                }
                            }

                            @Override
                            public void onFailure(String json) {
                                doneCount++;
                                if (totalCount > 1) {
                                    notifyProgress(doneCount / totalCount);
                                }
                                if (doneCount == totalCount) {
                                    notifyUploadFinished();
                                }
                            }

                            @Override
                            public void onProgress(float progress) {
                                // Byte-level progress is forwarded only when there is a single
                                // file. With several files the page gets the finished fraction
                                // instead.
                                if (totalCount == 1)
                                    notifyProgress(progress);
                            }
                        }).execute();
                    }
                }
                // With no file to upload no task answers, so the page is answered here.
                if (totalCount == 0) {
                    notifyUploadFinished();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                notifyUploadFinished();
            }
        } else {
            notifyUploadFinished();
        }
    }


    /**
     * Sends the collected results to the page's upload callback as one JSON string argument.
     */
    private void notifyUploadFinished() {
        host.getActivity().post(new Runnable() {
            @Override
            public void run() {
                String data = results.toString();
                LogUtils.debug(TAG, data);
                // 以转义后的JS字符串传入，避免结果中的引号破坏脚本
                host.getWebView().runJavascript("javascript:" + uploadCallbackName + "(" + JSONObject.quote(data) + ");");

            }
        });
    }


    /**
     * The progress value reaches the page as a quoted string, for example '0.5'.
     */
    private void notifyProgress(final float progress) {
        host.getActivity().post(new Runnable() {
            @Override
            public void run() {
                String data = progress + "";
                host.getWebView().runJavascript("javascript:" + uploadProcessCallbackName + "('" + data + "');");
            }
        });
    }



    interface UploadCallback {
        void onSuccess(String msg);

        void onFailure(String msg);

        void onProgress(float progress);
    }

    /**
     * Handles one file upload. It reports the upload's outcome and any progress updates to its
     * callback.
     */
    class FileUploadTask {
        private final JSONObject     params;
        private final UploadCallback callback;

        public FileUploadTask(JSONObject params, UploadCallback callback) {
            this.params = params;
            this.callback = callback;
        }

        public void execute() {
            String filePath       = params.optString("filePath");
            File   file           = new File(filePath);
            String currentUrl = params.optString("uploadUrl");
            // The entry's own URL wins. The request-wide uploadUrl is used when the entry's URL is
            // empty.
            String uploadURL = TextUtils.isEmpty(currentUrl) ? uploadUrl : currentUrl;
            RequestBuilder builder = HttpClient.post().addFile(params.optString("serverRecName"), file.getName(), file).url(uploadURL);
            JSONObject param             = params.optJSONObject("parm");
            if (param != null) {
                Iterator<String> iterator = param.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Extra values are sent as text: the "" + opt concatenation turns numbers and
                    // booleans into strings and a JSON null into "null".
                    builder.addParams(key, "" + param.opt(key));
                }
            }
            builder.build().execute(new HttpCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.debug(TAG, "onError =   " + e.getMessage());
                    // The error message becomes the failure argument, but onFailure does not pass
                    // it on to the page.
                    callback.onFailure(e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.debug(TAG, "onResponse =   " + response);
                    callback.onSuccess(response);
                }

                @Override
                public void onProgress(float progress, long speed, int id) {
                    callback.onProgress(progress);
                }
            });
        }
    }



    /**
     * Tries a JSON object first, then an array. Returns null when the text is neither.
     */
    public static Object parseJsonValue(String jsonStr) {
        Object obj = parseJsonObject(jsonStr);
        if (obj == null) {
            obj = parseJsonArray(jsonStr);
        }
        return obj;
    }

    public static JSONObject parseJsonObject(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            // Returns null instead of throwing when the text is not a JSON object.
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
        }
        return jsonObject;

    }

    public static JSONArray parseJsonArray(String jsonStr) {
        JSONArray array = null;
        try {
            // Returns null instead of throwing when the text is not a JSON array.
            array = new JSONArray(jsonStr);
        } catch (JSONException e) {
        }
        return array;
    }

}
