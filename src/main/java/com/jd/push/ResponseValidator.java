/*
 * Decides whether parsed response data counts as success before it is delivered.
 */
package com.jd.push;

public interface ResponseValidator {
    <T> boolean isSuccess(T data);
}
