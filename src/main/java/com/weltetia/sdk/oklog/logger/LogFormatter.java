/*
 * Turns logger arguments into text and maps numeric levels to names. Arrays of any primitive or
 * object type print element by element, and several arguments are joined with ", ". A helper
 * appends a throwable's stack trace to a message. All methods are static and keep no state.
 */
package com.weltetia.sdk.oklog.logger;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

final class LogFormatter {

    /**
     * Any value other than the five android.util.Log priorities listed maps to "UNKNOWN".
     */
    static String levelName(int level) {
        switch (level) {
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.VERBOSE:
                return "VERBOSE";
            default:
                return "UNKNOWN";
        }
    }

    public static String stringify(Object ob) {
        if (ob == null) return "null";
        // Non-array objects use their own toString; the checks below exist because an array's
        // toString shows only its type and hash.
        if (!ob.getClass().isArray()) return ob.toString();
        if (ob instanceof boolean[]) return Arrays.toString((boolean[]) ob);
        if (ob instanceof byte[]) return Arrays.toString((byte[]) ob);
        if (ob instanceof char[]) return Arrays.toString((char[]) ob);
        if (ob instanceof short[]) return Arrays.toString((short[]) ob);
        if (ob instanceof int[]) return Arrays.toString((int[]) ob);
        if (ob instanceof long[]) return Arrays.toString((long[]) ob);
        if (ob instanceof float[]) return Arrays.toString((float[]) ob);
        if (ob instanceof double[]) return Arrays.toString((double[]) ob);
        // deepToString also expands nested arrays, e.g. new Object[]{1, new int[]{2}} gives "[1,
        // [2]]".
        if (ob instanceof Object[]) return Arrays.deepToString((Object[]) ob);
        return "";
    }

    public static String appendStackTrace(Throwable t, String msg) {
        if (t != null) {
            if (!TextUtils.isEmpty(msg)) {
                // With message "boom" the result is "boom : " followed by the full trace; an empty
                // or null message yields just the trace.
                msg = msg + " : " + Log.getStackTraceString(t);
            } else {
                msg = Log.getStackTraceString(t);
            }
        }
        return msg;
    }

    public static String formatMessage(Object... content) {

        if (null == content || content.length == 0) {
            return "";
        }
        // A single argument goes through stringify, so one array argument prints its elements.
        if (1 == content.length) {

            return stringify(content[0]);
        }

        StringBuffer fmt = new StringBuffer();
        for (int i = 0; i < content.length; i++) {
            fmt.append("%s, ");
        }
        // For three arguments the pattern is "%s, %s, %s" once the trailing ", " is cut; here each
        // argument is rendered by %s, not by stringify.
        return String.format(fmt.substring(0, fmt.length() - 2), content);
    }
}
