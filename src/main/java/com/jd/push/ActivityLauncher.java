/*
 * Turns an incoming Intent into a JumpCommand and hands it to SchemeChecker.dispatch, which routes
 * it to a handler class. A JumpCommand is a destination name ("des") plus a Bundle of extras.
 * Intents carrying a data URI are parsed from the URI's "params" query value when the host is
 * "virtual". Any other host gives a command with an empty destination. Intents without data are
 * read from their extras, either a "jumpDes" string or a serialized "command". Whenever no
 * destination results, the optional Callback may receive onFail with code 1, and an
 * InterfaceActivity host is finished so it is not left open with nowhere to go.
 */
package com.jd.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

import org.json.JSONObject;

public class ActivityLauncher {

    private final static String TAG = ActivityLauncher.class.getSimpleName();

    /**
     * Same as launch with no callback, so failures are never reported, only acted on.
     */
    public static void handle(Context context, Intent intent) {
        launch(context, intent, null);
    }

    public static void launch(Context context, Intent intent, Callback callback) {
        JumpCommand command = createCommand(intent);
        dispatchCommand(context, command, callback);
    }

    /**
     * Matches by simple class name only, so an Activity subclass named InterfaceActivity in any
     * package is finished; contexts that are not Activities are ignored.
     */
    public static void finishInterfaceActivity(Context context) {
        if (context instanceof Activity) {
            if (context.getClass().getSimpleName().equals("InterfaceActivity")) {
                ((Activity) context).finish();
            }
        }
    }

    private static void dispatchCommand(Context context, JumpCommand command, Callback callback) {
        // An empty destination covers both the fallback command from a non-"virtual" URI and a URI
        // that JumpCommand could not parse.
        if (command == null || TextUtils.isEmpty(command.getDes())) {
            // A null command (no data and no extras, or an exception while reading extras) is
            // never reported to the callback. Fallback commands have no "params" key, so onFail
            // then receives null.
            if (callback != null && command != null && command.extras != null) {
                callback.onFail(command.extras.getString("params"), 1);
            }

            // 如果当前页面是 InterfaceActivity 不处理dispatchCommand则会找不到去处，此时则应该 finish 掉
            finishInterfaceActivity(context);
            return;
        }

        executeCommand(context, command, callback);
    }

    /**
     * Skips the empty-destination check in dispatchCommand; SchemeChecker.dispatch still answers
     * an empty destination with onFail code 2.
     */
    public static void executeCommand(final Context context, final JumpCommand command, final Callback callback) {
        SchemeChecker.dispatch(command.getDes(), context, command.getExtras(), callback);
    }

    public static JumpCommand createCommand(Intent intent) {
        JumpCommand command = null;

        Uri uri = intent.getData();
        if (uri != null) {

            // An Intent with no action counts as external; this value is what fromUri stores under
            // "isFromMInside".
            boolean isExternal = TextUtils.isEmpty(intent.getAction());

            if ("virtual".equals(uri.getHost())) {
                command = fromUri(uri, isExternal);
            } else {
                command = createFallbackCommand(uri, isExternal);
            }

        } else {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // extras prefixed with "param_" are copied again without the prefix
                    String jumpDes = extras.getString("jumpDes", "");
                    Bundle jumpExtras = new Bundle();
                    Set<String> keys = extras.keySet();
                    for (String key : keys) {
                        // The prefix is cut after the first underscore, so "param_id" becomes "id"
                        // and "param_a_b" becomes "a_b". Only String, Integer and Long values are
                        // copied; other types are left out of the unprefixed copy.
                        if (key.startsWith("param_")) {
                            Object value = extras.get(key);
                            key = key.substring(key.indexOf("_") + 1);

                            if (value instanceof String) {
                                jumpExtras.putString(key, (String) value);
                            } else if (value instanceof Integer) {
                                jumpExtras.putInt(key, (int) value);
                            } else if (value instanceof Long) {
                                jumpExtras.putLong(key, (long) value);
                            }
                        }
                    }
                    // Runs after the loop, so the original keys, prefixed ones included, are also
                    // present, and an original key overwrites a stripped one. With "id"="1" and
                    // "param_id"="2", jumpExtras ends with id "1".
                    jumpExtras.putAll(extras);
                    if (!TextUtils.isEmpty(jumpDes)) {
                        command = new JumpCommand(jumpDes, jumpExtras);
                    } else {
                        // Without "jumpDes" the command must come pre-built as a serialized
                        // "command"; a wrong type throws, is logged below, and leaves command
                        // null.
                        command = (JumpCommand) extras.getSerializable("command");
                    }
                }
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "createCommand error", e);
            }
        }

        return command;
    }

    /**
     * Returns null rather than an empty command when parsing left no destination, so
     * dispatchCommand finishes the host without calling onFail.
     */
    private static JumpCommand fromUri(Uri uri, boolean isExternal) {

        JumpCommand command = new JumpCommand(uri);
        if (TextUtils.isEmpty(command.getDes())) {
            command = null;
        } else {
            Bundle extra = command.getExtras();
            // SchemeChecker.invokeHandler reads this flag to choose between re-dispatching and
            // finishing InterfaceActivity after a failure.
            extra.putBoolean("isFromMInside", isExternal);
            if (!isExternal) {
                extra.putString("isFromOpenApp", "1");
            }
        }

        return command;
    }

    /**
     * Both branches return an empty destination, so the result always takes the failure path in
     * dispatchCommand; they differ only in the "isFromOpenApp" marker.
     */
    private static JumpCommand createFallbackCommand(Uri uri, boolean isExternal) {
        Bundle extra = new Bundle();
        if (!isExternal) {
            extra.putString("isFromOpenApp", "1");
            return new JumpCommand("", extra);
        }

        return new JumpCommand("", extra);
    }

    public static class JumpCommand {

        private String des = "";
        private Bundle extras = new Bundle();

        /**
         * Each early return leaves des as "" and extras as an empty Bundle, which callers treat as
         * no command. To get a destination, the scheme must be supported, "params" must be
         * present, the parsed JSON must have category "jump", and "des" must be non-empty.
         */
        public JumpCommand(Uri uri) {
            if (!SchemeChecker.isSupported(uri.getScheme())) {
                return;
            }

            String params = uri.getQueryParameter("params");
            if (TextUtils.isEmpty(params)) {
                return;
            }
            // Strips at most one double quote from each end, so a value such as "{…}" written
            // inside quotes parses as bare JSON.
            if (params.startsWith("\"")) {
                params = params.substring(1);
            }

            String paramsStr = params.endsWith("\"") ? params.substring(0, params.length() - 1) : params;
            JSONObject paramsJson = SchemeChecker.parseParams(paramsStr, uri);

            if (paramsJson == null) {
                return;
            }

            WrappedJsonObject paramsWJson = new WrappedJsonObject(paramsJson);

            String category = paramsWJson.optString("category");
            if (TextUtils.isEmpty(category) || !"jump".equals(category)) {
                return;
            }

            des = paramsWJson.optString("des");
            if (TextUtils.isEmpty(des)) {
                return;
            }

            // Every top-level JSON value becomes an extra. "params" is then set to the full JSON
            // text, replacing any JSON key of that name; this text is what callbacks receive.
            extras = SchemeChecker.jsonToBundle(paramsWJson);
            extras.putString("params", paramsJson.toString());
        }

        public JumpCommand(String des, Bundle extras) {
            this.des = des;
            this.extras = extras;
        }

        public String getDes() {
            return des;
        }

        public Bundle getExtras() {
            return extras;
        }

    }

    /**
     * onSuccess receives the "params" extra after the handler returns. onFail receives code 1 for
     * a missing command, a missing context or a handler that threw, and code 2 for a missing map,
     * an empty destination or one with no mapping.
     */
    public interface Callback {
        void onSuccess(String params);
        void onFail(String params, int errorCode);
    }
}
