/*
 * An empty public class with no fields, constructors or methods.
 */
package com.jd.verify.common;

public class VerifyPlaceholder {
}
