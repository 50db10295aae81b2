/*
 * Serializable list entry that pairs a display name with a lower-cased spelling for search; the
 * spelling is never null.
 */
package com.jd.push;

import java.io.Serializable;

/**
 * An entry of the search list: its name and its spelling (lower case).
 */
public class City implements Serializable {
    private String name;
    private String spelling = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpelling() {
        return spelling;
    }

    public void setSpelling(String spelling) {
        // Null is stored as "" and any case is lowered, so "BeiJing" is kept as "beijing".
        this.spelling = spelling == null ? "" : spelling.toLowerCase();
    }
}
