/*
 * Predicate that decides, by tag position, whether a tag is accepted.
 */
package com.jd.flowtag;

public interface TagFilter {
    boolean accept(int position);
}
