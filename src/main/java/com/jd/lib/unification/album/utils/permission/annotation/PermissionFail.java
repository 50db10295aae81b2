/*
 * Marks a no-argument listener method that PermissionHelper finds by reflection, hence runtime
 * retention, and calls when this request code is refused.
 */
package com.jd.lib.unification.album.utils.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method PermissionHelper calls when a permission of the request is refused.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionFail {
    int requestCode();
}
