/*
 * Marker interface with no methods; a type carries the mark by implementing it.
 */
package com.jd.push;

public interface WebMarker {

}
