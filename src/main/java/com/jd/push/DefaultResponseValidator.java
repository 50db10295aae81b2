/*
 * Starts from failure and marks a response successful only when a JSON object's integer "code"
 * reads as 0, or when the input is not a JSON object at all. A missing or non-numeric code, or any
 * exception thrown while reading it, leaves the result false.
 */
package com.jd.push;

import com.jd.framework.json.FrameworkJsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认的响应校验。
 * <ul>
 *     <li>JSONObject 与 FrameworkJsonObject 仅在 code 为 0 时代表成功，读取 code 失败即代表失败。</li>
 *     <li>其他类型（包括 null）默认代表成功。</li>
 * </ul>
 */
public class DefaultResponseValidator implements ResponseValidator {
    @Override
    public <T> boolean isSuccess(T data) {
        // Starting from false lets every caught exception fall through to a failed result without
        // further code.
        boolean success = false;
        if (data instanceof JSONObject) {
            try {
                success = ((JSONObject) data).getInt("code") == 0;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // 其他异常视为失败
            }
        } else if (data instanceof FrameworkJsonObject) {
            try {
                success = ((FrameworkJsonObject) data).getInt("code") == 0;
            } catch (FrameworkJsonException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // 其他异常视为失败
            }
        } else {
            // Null lands here because instanceof is false for null; a byte[] or String body is
            // likewise reported as success without inspection.
            success = true;
        }
        return success;
    }
}
